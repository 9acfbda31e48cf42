/*
 * Invoking suspends on the view model repository's payment-request fetch and returns its result.
 */
package com.example.ui.viewmodel

internal class PaymentRequestsFetch(private val viewModel: CommercialViewModel) {
    suspend operator fun invoke() = viewModel.repository.fetchAllPaymentRequestsFromServer()
}
