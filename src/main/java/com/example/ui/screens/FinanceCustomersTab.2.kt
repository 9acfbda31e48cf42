package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.CustomerRecord
import com.example.domain.CustomerAccountingSummary

// Read and write helpers for the tab's state holders and the click handlers that update them.

private fun readSearchQuery(searchQuery: MutableState<String>): String = searchQuery.value

private fun writeSearchQuery(searchQuery: MutableState<String>, query: String) {
    searchQuery.value = query
}

private fun readFilterMode(filterMode: MutableState<CustomerAccountFilter>): CustomerAccountFilter = filterMode.value

private fun writeFilterMode(filterMode: MutableState<CustomerAccountFilter>, filter: CustomerAccountFilter) {
    filterMode.value = filter
}

private fun readSortMode(sortMode: MutableState<CustomerSortMode>): CustomerSortMode = sortMode.value

private fun writeSortMode(sortMode: MutableState<CustomerSortMode>, mode: CustomerSortMode) {
    sortMode.value = mode
}

private fun readEditingCustomer(editingCustomer: MutableState<CustomerRecord?>): CustomerRecord? = editingCustomer.value

/**
 * Null means no customer is being edited; internal so handlers outside this file can close the
 * editor.
 */
internal fun writeEditingCustomer(editingCustomer: MutableState<CustomerRecord?>, record: CustomerRecord?) {
    editingCustomer.value = record
}

private fun readInspectingCustomerId(inspectingCustomerId: MutableState<String?>): String? = inspectingCustomerId.value

internal fun writeInspectingCustomerId(inspectingCustomerId: MutableState<String?>, id: String?) {
    inspectingCustomerId.value = id
}

private fun readPaymentTargetSummary(
    paymentTargetSummary: MutableState<CustomerAccountingSummary?>
): CustomerAccountingSummary? = paymentTargetSummary.value

internal fun writePaymentTargetSummary(
    paymentTargetSummary: MutableState<CustomerAccountingSummary?>,
    summary: CustomerAccountingSummary?
) {
    paymentTargetSummary.value = summary
}

private fun readPendingDeleteCustomer(pendingDeleteCustomer: MutableState<CustomerRecord?>): CustomerRecord? = pendingDeleteCustomer.value

internal fun writePendingDeleteCustomer(pendingDeleteCustomer: MutableState<CustomerRecord?>, record: CustomerRecord?) {
    pendingDeleteCustomer.value = record
}

/**
 * Clears the inspected customer before running the callback, so the inspection view is already
 * closed when invoice creation starts and does not reopen on the next recomposition.
 */
private fun createInvoiceAndClearInspection(
    onCreateInvoiceForCustomer: (CustomerRecord) -> Unit,
    cust: CustomerRecord,
    inspectingCustomerId: MutableState<String?>
) {
    // Ordering matters: if the callback throws, the inspection state is still cleared rather than
    // left pointing at a customer.
    writeInspectingCustomerId(inspectingCustomerId, null)
    onCreateInvoiceForCustomer(cust)
}

/**
 * A non-null summary here marks a payment as in progress; writing null elsewhere dismisses it.
 */
private fun selectPaymentTarget(
    summary: CustomerAccountingSummary,
    paymentTargetSummary: MutableState<CustomerAccountingSummary?>
) {
    writePaymentTargetSummary(paymentTargetSummary, summary)
}

/**
 * The delete callback gets only the id, and the pending record is cleared afterwards, so a
 * throwing callback leaves the confirmation pending.
 */
private fun deleteCustomerAndClearPending(
    onDeleteCustomer: (String) -> Unit,
    cust: CustomerRecord,
    pendingDeleteCustomer: MutableState<CustomerRecord?>
) {
    onDeleteCustomer(cust.id)
    writePendingDeleteCustomer(pendingDeleteCustomer, null)
}
