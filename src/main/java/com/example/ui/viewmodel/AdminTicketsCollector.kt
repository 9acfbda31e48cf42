/*
 * Writes each emitted support-ticket list into the view model's admin tickets value, replacing the
 * previous list wholesale.
 */
package com.example.ui.viewmodel

import com.example.data.SupportTicketRecord
import kotlinx.coroutines.flow.FlowCollector

internal class AdminTicketsCollector(private val viewModel: CommercialViewModel) : FlowCollector<List<SupportTicketRecord>> {
    override suspend fun emit(value: List<SupportTicketRecord>) {
        viewModel._adminTickets.value = value
    }
}
