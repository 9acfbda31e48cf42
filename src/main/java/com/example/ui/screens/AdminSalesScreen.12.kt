/*
 * Three private composables each take exactly the parameters of one screen composable and pass
 * them straight through, unchanged and by position. Each returns that call's Unit result. None
 * holds or changes any state.
 */
package com.example.ui.screens

import androidx.compose.runtime.Composable
import com.example.data.SalesConfig
import com.example.data.SupportTicketRecord
import com.example.data.SupportTicketStatus

// Restart helpers that re-invoke the screen's composables with their saved parameters.

@Composable
private fun adminSalesScreenRestart(isBusy: Boolean,
    salesConfig: SalesConfig,
    orders: List<Any>,
    products: List<Any>,
    customers: List<Any>,
    tickets: List<Any>,
    query: String,
    isSaving: Boolean,
    onRefresh: () -> Unit,
    onAction1: (Any, Any) -> Unit,
    onAction2: (Any, Any) -> Unit,
    onAction3: (Any, Any, Any, Any, Any, Any) -> Unit,
    onAction4: (Any, Any, Any, Any, Any) -> Unit,
    onAction5: (Any, Any, Any, Any, Any, Any, Any) -> Unit,
    onAction6: (Any) -> Unit,
    onAction7: (Any, Any, Any) -> Unit,
    onAction8: (Any) -> Unit,
    onAction9: (Any) -> Unit,
    title: String,
    onAction10: () -> Unit,
    count: Int,
    items: List<Any>,
    onAction11: (Any) -> Unit,
    onAction12: (Any, Any, Any, Any, Any) -> Unit) {
    // Arguments are positional, so their order must follow AdminSalesScreen's parameter list.
    // isBusy and isSaving are both Boolean, and query and title are both String, so swapping
    // either pair would still compile.
    return AdminSalesScreen(
        isBusy,
        salesConfig,
        orders,
        products,
        customers,
        tickets,
        query,
        isSaving,
        onRefresh,
        onAction1,
        onAction2,
        onAction3,
        onAction4,
        onAction5,
        onAction6,
        onAction7,
        onAction8,
        onAction9,
        title,
        onAction10,
        count,
        items,
        onAction11,
        onAction12
    )
}

@Composable
private fun adminSalesSettingsTabRestart(salesConfig: SalesConfig,
    configSaveCount: Int,
    isBusy: Boolean,
    onReloadFromServer: () -> Unit,
    onSave: (SalesConfig) -> Unit) {
    // onSave is passed as is, so any SalesConfig the tab gives it goes directly to the caller's
    // handler with no step added here.
    return AdminSalesSettingsTab(
        salesConfig,
        configSaveCount,
        isBusy,
        onReloadFromServer,
        onSave
    )
}

@Composable
private fun adminTicketsTabRestart(tickets: List<SupportTicketRecord>, isBusy: Boolean, onReply: (String, SupportTicketStatus, String) -> Unit) {
    // onReply's two String parameters share a type, so only AdminTicketsTab's own use tells them
    // apart.
    return AdminTicketsTab(
        tickets,
        isBusy,
        onReply
    )
}
