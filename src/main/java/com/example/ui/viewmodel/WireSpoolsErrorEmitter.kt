/*
 * Emits a wire spool error state into a flow.
 */
package com.example.ui.viewmodel

import com.example.data.WireSpoolRecord
import kotlinx.coroutines.flow.FlowCollector

/**
 * Uses a fixed message when the cause has none.
 */
internal suspend fun FlowCollector<UiState<List<WireSpoolRecord>>>.emitWireSpoolsError(cause: Throwable) =
    emit(UiState.Error(cause.localizedMessage ?: "خطا در دریافت موجودی انبار سیم"))
