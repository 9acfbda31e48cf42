package com.example.ui.screens

import com.example.data.FinancialDocRecord

/**
 * Click handler that passes only the cheque's id to the delete callback.
 */
class DeleteCheckAction(
    private val onDeleteCheck: (String) -> Unit,
    private val chk: FinancialDocRecord
) : () -> Unit {
    override fun invoke() {
        onDeleteCheck(chk.id)
    }
}
