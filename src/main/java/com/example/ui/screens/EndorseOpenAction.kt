package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.FinancialDocRecord

/**
 * Opens the endorse dialog for this cheque: whoever observes the state shows it and clears it.
 */
class EndorseOpenAction(
    private val chk: FinancialDocRecord,
    private val endorseTarget: MutableState<FinancialDocRecord?>
) : () -> Unit {
    override fun invoke() {
        endorseTarget.value = chk
    }
}
