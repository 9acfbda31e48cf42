/*
 * Builds one month's finance summary from the invoice and document states through the calculator.
 */
package com.example.ui.viewmodel

import com.example.data.FinancialDocRecord
import com.example.data.InvoiceRecord
import com.example.domain.FinanceCalculator
import com.example.domain.MonthlyFinanceSummary

internal suspend fun monthlySummary(
    invS: UiState<List<InvoiceRecord>>,
    docsS: UiState<List<FinancialDocRecord>>,
    year: Int,
    month: Int,
): MonthlyFinanceSummary {
    // Non-success states count as empty lists, so a summary is still produced while data loads or
    // fails.
    val invs = (invS as? UiState.Success)?.data.orEmpty()
    val docs = (docsS as? UiState.Success)?.data.orEmpty()
    return FinanceCalculator.buildMonthlySummary(invs, docs, year, month)
}
