/*
 * Emits a catalog UiState.Error with the throwable's localized message, or fixed fallback text.
 */
package com.example.ui.viewmodel

import com.example.data.CatalogItemRecord
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<UiState<List<CatalogItemRecord>>>.catalogStateError(e: Throwable) {
    emit(UiState.Error(e.localizedMessage ?: "خطا در دریافت کاتالوگ"))
}
