/*
 * Invoking suspends on the view model repository's activation-code fetch and returns its result.
 */
package com.example.ui.viewmodel

internal class ActivationCodesFetch(private val viewModel: CommercialViewModel) {
    suspend operator fun invoke() = viewModel.repository.fetchAllActivationCodesFromServer()
}
