/*
 * Builds the upcoming reminder list from the current document and plan states.
 */
package com.example.ui.viewmodel

import com.example.data.FinancialDocRecord
import com.example.data.InstallmentPlanRecord
import com.example.domain.DueReminderItem
import com.example.domain.FinanceCalculator

/**
 * A Loading or Error state counts as an empty list, so one loaded list still yields reminders.
 */
internal suspend fun upcomingReminders(
    docsState: UiState<List<FinancialDocRecord>>,
    plansState: UiState<List<InstallmentPlanRecord>>
): List<DueReminderItem> = FinanceCalculator.collectUpcomingReminders(
    docs = if (docsState is UiState.Success) docsState.data else emptyList(),
    plans = if (plansState is UiState.Success) plansState.data else emptyList()
)
