/*
 * Collapses the shared menu flag, then hands the captured invoice record to the edit callback.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.data.InvoiceRecord

class EditInvoiceAction(
    private val onEdit: (InvoiceRecord) -> Unit,
    private val inv: InvoiceRecord,
    private val menuExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        perform()
    }

    fun perform() {
        // The flag is cleared first, so the menu is already closed when the edit callback runs.
        menuExpanded.value = false
        onEdit(inv)
    }
}
