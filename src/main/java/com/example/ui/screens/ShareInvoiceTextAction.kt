/*
 * Collapses the shared menu flag, then passes the captured context and invoice record to the
 * text-share callback.
 */
package com.example.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.example.data.InvoiceRecord

class ShareInvoiceTextAction(
    private val onShareText: (Context, InvoiceRecord) -> Unit,
    private val context: Context,
    private val inv: InvoiceRecord,
    private val menuExpanded: MutableState<Boolean>
) : () -> Unit {
    /**
     * Delegates to perform, so calling either entry point has the same effect.
     */
    override fun invoke() {
        perform()
    }

    fun perform() {
        menuExpanded.value = false
        onShareText(context, inv)
    }
}
