/*
 * Starts five admin-data fetches for the given view model as child coroutines of the caller's
 * scope, suspends until all finish, and returns their results as one list.
 */
package com.example.ui.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.loadAdminData(
    viewModel: CommercialViewModel,
): List<Result<Any?>> {
    // هر پنج درخواست هم‌زمان اجرا می‌شوند؛ نتایج به همین ترتیب برگردانده می‌شوند.
    val paymentsDeferred = async { PaymentRequestsFetch(viewModel)() }
    val ticketsDeferred = async { SupportTicketsFetch(viewModel)() }
    val codesDeferred = async { ActivationCodesFetch(viewModel)() }
    val usersDeferred = async { UserDirectoryFetch(viewModel)() }
    val cfgDeferred = async { SalesConfigFetch(viewModel)() }

    // The list positions are fixed (payments, tickets, codes, users, sales config), so callers
    // must read results by index in this order.
    return listOf(
        paymentsDeferred.await(),
        ticketsDeferred.await(),
        codesDeferred.await(),
        usersDeferred.await(),
        cfgDeferred.await(),
    )
}
