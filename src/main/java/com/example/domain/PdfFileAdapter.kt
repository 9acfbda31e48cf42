/*
 * Hands a finished PDF file to the Android print framework: onLayout reports it as a document
 * without reading it, and onWrite copies its bytes to the print destination.
 */
package com.example.domain

import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

// واگذاری فایل PDF آماده به سرویس چاپ اندروید
class PdfFileAdapter(private val pdfFile: File) : PrintDocumentAdapter() {
    override fun onLayout(oldAttributes: PrintAttributes?, newAttributes: PrintAttributes?, cancellationSignal: CancellationSignal?, callback: LayoutResultCallback?, extras: Bundle?) {
        if (cancellationSignal?.isCanceled == true) { callback?.onLayoutCancelled(); return }
        // No page count is set, so it stays unknown, and true tells the framework the layout
        // changed.
        val info = PrintDocumentInfo.Builder(pdfFile.name).setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build()
        callback?.onLayoutFinished(info, true)
    }

    override fun onWrite(pages: Array<out PageRange>?, destination: ParcelFileDescriptor?, cancellationSignal: CancellationSignal?, callback: WriteResultCallback?) {
        if (cancellationSignal?.isCanceled == true) { callback?.onWriteCancelled(); return }
        try {
            // کپی بایت‌به‌بایت فایل PDF به مقصد چاپ سیستمی
            FileInputStream(pdfFile).use { input ->
                FileOutputStream(destination?.fileDescriptor).use { output -> input.copyTo(output) }
            }
            // The whole file is copied whatever ranges were requested, so all pages are reported,
            // and any exception goes to onWriteFailed with its message.
            callback?.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
        } catch (e: Exception) { callback?.onWriteFailed(e.message) }
    }
}
