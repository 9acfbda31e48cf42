package com.example.domain

import android.content.Context
import android.print.PrintAttributes
import android.print.PrintManager
import java.io.File

/**
 * The app's PDF documents handed to the system: printing a finished PDF file.
 */
object FinancePdfGenerator {

    /** Sends [file] to the system print dialog as an A4 job named [jobName]. */
    fun printPdf(context: Context, file: File, jobName: String) {
        val printManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
        printManager.print(
            jobName,
            PdfFileAdapter(file),
            PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).build(),
        )
    }
}
