/*
 * Collapses the shared menu flag, then hands the captured invoice record to the delete-request
 * callback.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.data.InvoiceRecord

class RequestInvoiceDeleteAction(
    private val onDeleteRequest: (InvoiceRecord) -> Unit,
    private val inv: InvoiceRecord,
    private val menuExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        perform()
    }

    fun perform() {
        // The flag is cleared before the callback runs, so the menu is closed first.
        menuExpanded.value = false
        onDeleteRequest(inv)
    }
}
