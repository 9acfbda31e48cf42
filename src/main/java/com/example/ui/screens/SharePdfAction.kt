/*
 * Passes the captured context and invoice record to a PDF-share callback; unlike
 * ShareInvoicePdfAction, it changes no menu state.
 */
package com.example.ui.screens

import android.content.Context

import com.example.data.InvoiceRecord

class SharePdfAction(
    private val onSharePdf: (Context, InvoiceRecord) -> Unit,
    private val context: Context,
    private val inv: InvoiceRecord
) : () -> Unit {
    override fun invoke() {
        perform()
    }

    fun perform() {
        onSharePdf(context, inv)
    }
}
