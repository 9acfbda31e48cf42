/*
 * Emits a financial-document UiState.Error holding the throwable's localized message, falling back
 * to fixed text when null.
 */
package com.example.ui.viewmodel

import com.example.data.FinancialDocRecord
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<UiState<List<FinancialDocRecord>>>.docsStateError(e: Throwable) {
    emit(UiState.Error(e.localizedMessage ?: "خطا در دریافت اسناد مالی"))
}
