/*
 * Emits a customer-list UiState.Error with the throwable's localized message, or fixed fallback
 * text when absent.
 */
package com.example.ui.viewmodel

import com.example.data.CustomerRecord
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<UiState<List<CustomerRecord>>>.customersStateError(e: Throwable) {
    emit(UiState.Error(e.localizedMessage ?: "خطا در دریافت مشتریان ثابت"))
}
