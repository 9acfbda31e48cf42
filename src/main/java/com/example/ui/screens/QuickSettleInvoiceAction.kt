/*
 * Passes the captured invoice record to the settle callback and changes no menu state.
 */
package com.example.ui.screens

import com.example.data.InvoiceRecord

class QuickSettleInvoiceAction(
    private val onQuickSettle: (InvoiceRecord) -> Unit,
    private val inv: InvoiceRecord
) : () -> Unit {
    override fun invoke() {
        perform()
    }

    fun perform() {
        onQuickSettle(inv)
    }
}
