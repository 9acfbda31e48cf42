/*
 * A click handler that sends one fixed status for the cheque it captured.
 */
package com.example.ui.screens

import com.example.data.CheckStatus
import com.example.data.FinancialDocRecord

/**
 * Marks a pending cheque as cleared (وصول / پاس‌شده).
 */
class ConfirmStatusAction(
    private val onUpdateCheckStatus: (FinancialDocRecord, CheckStatus) -> Unit,
    private val chk: FinancialDocRecord
) : () -> Unit {
    override fun invoke() {
        // Always CLEARED, whatever the cheque's current status is.
        onUpdateCheckStatus(chk, CheckStatus.CLEARED)
    }
}
