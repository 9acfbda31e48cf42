/*
 * Filters loaded financial documents by a free-text query, a party-name filter and an inclusive
 * Shamsi date range, keeping the input order; a non-Success state yields an empty list.
 */
package com.example.ui.viewmodel

import com.example.data.FinancialDocRecord
import com.example.domain.FinanceCalculator

internal suspend fun filteredDocs(
    docsState: UiState<List<FinancialDocRecord>>,
    searchQuery: String,
    searchCustFilter: String,
    searchDateFrom: String,
    searchDateTo: String,
): List<FinancialDocRecord> {
    val list = (docsState as? UiState.Success)?.data ?: emptyList()
    val q = searchQuery.trim().lowercase()
    val custQ = searchCustFilter.trim().lowercase()
    // Bounds and document dates are normalized the same way; an empty normalized bound leaves that
    // side of the range open.
    val fromN = FinanceCalculator.normalizeShamsiDateForCompare(searchDateFrom)
    val toN = FinanceCalculator.normalizeShamsiDateForCompare(searchDateTo)
    return list
        .filter { doc ->
            val matchQ = q.isEmpty() || listOf(
                doc.title,
                doc.partyName,
                doc.checkNumber,
                doc.bankName,
                doc.endorsedTo,
            ).any { it.lowercase().contains(q) }
            val matchC = custQ.isEmpty() ||
                doc.partyName.lowercase().contains(custQ)
            // Documents without a date are never excluded by the date range
            val dDeal = FinanceCalculator.normalizeShamsiDateForCompare(doc.shamsiDate)
            // Both range ends are inclusive string comparisons.
            val afterF = fromN.isEmpty() || dDeal.isEmpty() || dDeal >= fromN
            val beforeT = toN.isEmpty() || dDeal.isEmpty() || dDeal <= toN
            matchQ && matchC && afterF && beforeT
        }
}
