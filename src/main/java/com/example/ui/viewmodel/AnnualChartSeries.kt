/*
 * Turns an invoice UiState into annual monthly chart points for one fiscal year via
 * FinanceCalculator.
 */
package com.example.ui.viewmodel

import com.example.data.InvoiceRecord
import com.example.domain.AnnualMonthlyPoint
import com.example.domain.FinanceCalculator

internal suspend fun annualChartSeries(
    records: UiState<List<InvoiceRecord>>,
    fiscalYear: Int,
): List<AnnualMonthlyPoint> {
    // Any non-Success state counts as having no records.
    val list = (records as? UiState.Success)?.data ?: emptyList()
    return FinanceCalculator.buildAnnualChartSeries(list, fiscalYear)
}
