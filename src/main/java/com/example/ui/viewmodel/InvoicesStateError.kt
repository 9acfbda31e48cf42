/*
 * Emits an invoice error state with the throwable's localized message, or fixed fallback text if
 * null.
 */
package com.example.ui.viewmodel

import com.example.data.InvoiceRecord
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<UiState<List<InvoiceRecord>>>.emitInvoicesStateError(throwable: Throwable) {
    emit(UiState.Error(throwable.localizedMessage ?: "خطا در دریافت فاکتورها"))
}
