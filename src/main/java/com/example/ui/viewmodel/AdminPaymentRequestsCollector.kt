/*
 * Writes each emitted payment-request list into the view model's admin payment requests value,
 * replacing the previous list wholesale.
 */
package com.example.ui.viewmodel

import com.example.data.PaymentRequestRecord
import kotlinx.coroutines.flow.FlowCollector

internal class AdminPaymentRequestsCollector(private val viewModel: CommercialViewModel) : FlowCollector<List<PaymentRequestRecord>> {
    override suspend fun emit(value: List<PaymentRequestRecord>) {
        viewModel._adminPaymentRequests.value = value
    }
}
