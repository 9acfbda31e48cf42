package com.example.ui.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Starts all five fetches in the receiver scope and waits for each; the returned list order is
 * fixed (payments, tickets, codes, users, config), so callers index it by position.
 */
internal suspend fun CoroutineScope.loadAdminData(
    viewModel: CommercialViewModel,
): List<Result<Any>> {
    // هر پنج درخواست هم‌زمان اجرا می‌شوند؛ نتایج به همین ترتیب برگردانده می‌شوند.
    val paymentsDeferred = async { viewModel.fetchPayments(token = null, useCursor = false) }
    val ticketsDeferred = async { viewModel.fetchTickets(token = null, useCursor = false) }
    val codesDeferred = async { viewModel.fetchDiscountCodes(useCursor = false) }
    val usersDeferred = async { viewModel.fetchUsers(useCursor = false) }
    val cfgDeferred = async { viewModel.fetchConfig(token = null, useCursor = false) }

    // Awaits run in list order, so a slow payments fetch delays reading the others but not their
    // execution.
    return listOf(
        paymentsDeferred.await(),
        ticketsDeferred.await(),
        codesDeferred.await(),
        usersDeferred.await(),
        cfgDeferred.await(),
    )
}
