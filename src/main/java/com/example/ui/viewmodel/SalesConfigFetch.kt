/*
 * Invoking suspends on the view model repository's sales-config fetch and returns its result.
 */
package com.example.ui.viewmodel

internal class SalesConfigFetch(private val viewModel: CommercialViewModel) {
    suspend operator fun invoke() = viewModel.repository.fetchSalesConfigFromServer()
}
