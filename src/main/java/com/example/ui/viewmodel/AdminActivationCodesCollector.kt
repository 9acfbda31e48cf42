/*
 * Writes each emitted activation-code list into the view model's admin codes value, replacing the
 * previous list wholesale.
 */
package com.example.ui.viewmodel

import com.example.data.ActivationCodeRecord
import kotlinx.coroutines.flow.FlowCollector

internal class AdminActivationCodesCollector(private val viewModel: CommercialViewModel) : FlowCollector<List<ActivationCodeRecord>> {
    override suspend fun emit(value: List<ActivationCodeRecord>) {
        viewModel._adminCodes.value = value
    }
}
