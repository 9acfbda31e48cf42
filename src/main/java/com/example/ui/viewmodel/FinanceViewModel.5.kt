/*
 * Mirrors four per-user data streams from the Supabase client into state flows that start as
 * Loading. It derives two views from them: an invoice list narrowed by a search query and a
 * payment-status filter, and a dashboard snapshot that bundles invoices, checks and docs.
 * Collection starts in init and runs within viewModelScope. The public setters only change the
 * filter or feedback flows, and combine recomputes the derived lists whenever any of their inputs
 * emits.
 */
package com.example.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.CustomerRecord
import com.example.data.FinanceRepository
import com.example.data.FinancialDocRecord
import com.example.data.FinancialDocType
import com.example.data.InvoiceRecord
import com.example.data.PaymentStatus
import com.example.data.SupabaseClient
import com.example.domain.FinanceCalculator
import com.example.domain.PersianDateUtil
import java.util.Date
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Each list is empty while its source state is not Success, so a consumer cannot tell "no data"
 * from "not loaded yet".
 */
data class FinancialDashboardState(
    val invoices: List<InvoiceRecord> = emptyList(),
    val checks: List<FinancialDocRecord> = emptyList(),
    val docs: List<FinancialDocRecord> = emptyList()
)

@OptIn(ExperimentalCoroutinesApi::class)
class FinanceViewModel(
    private val repository: FinanceRepository,
    private val supabaseClient: SupabaseClient,
    private val userId: String
) : ViewModel() {

    // UI States Flows
    private val _customersState = MutableStateFlow<UiState<List<CustomerRecord>>>(UiState.Loading)
    val customersState: StateFlow<UiState<List<CustomerRecord>>> = _customersState.asStateFlow()

    private val _invoicesState = MutableStateFlow<UiState<List<InvoiceRecord>>>(UiState.Loading)
    val invoicesState: StateFlow<UiState<List<InvoiceRecord>>> = _invoicesState.asStateFlow()

    private val _checksState = MutableStateFlow<UiState<List<FinancialDocRecord>>>(UiState.Loading)
    val checksState: StateFlow<UiState<List<FinancialDocRecord>>> = _checksState.asStateFlow()

    private val _docsState = MutableStateFlow<UiState<List<FinancialDocRecord>>>(UiState.Loading)
    val docsState: StateFlow<UiState<List<FinancialDocRecord>>> = _docsState.asStateFlow()

    // Search & Status filters for Invoices
    private val _invoiceSearchQuery = MutableStateFlow("")
    val invoiceSearchQuery: StateFlow<String> = _invoiceSearchQuery.asStateFlow()

    private val _invoiceStatusFilter = MutableStateFlow<PaymentStatus?>(null)
    val invoiceStatusFilter: StateFlow<PaymentStatus?> = _invoiceStatusFilter.asStateFlow()

    // Derived filtered list of invoices for display
    val filteredInvoices = combine(invoicesState, invoiceSearchQuery, invoiceStatusFilter) { state, query, status ->
        val list = (state as? UiState.Success)?.data ?: emptyList()
        var filtered = list

        // A blank query skips text matching. Name and invoice number match case-insensitively, the
        // phone is a plain substring match, and a null phone or number never matches; for example,
        // query "ali" keeps partyName "Ali Rezaei".
        if (query.isNotBlank()) {
            filtered = filtered.filter { inv ->
                inv.partyName.contains(query, ignoreCase = true) ||
                (inv.partyPhone?.contains(query) == true) ||
                (inv.invoiceNumber?.contains(query, ignoreCase = true) == true)
            }
        }

        // Null status means no status filter; otherwise both filters apply, so query "12" plus a
        // status keeps only invoices that pass both.
        if (status != null) {
            filtered = filtered.filter { inv -> inv.paymentStatus == status }
        }

        filtered
    }

    // Loading flag and feedback message for mutating actions
    private val _isMutating = MutableStateFlow(false)
    val isMutating: StateFlow<Boolean> = _isMutating.asStateFlow()

    private val _feedback = MutableStateFlow<String?>(null)
    val feedback: StateFlow<String?> = _feedback.asStateFlow()

    /**
     * Initializers and init blocks run in source order, so the flows above already exist here;
     * each collection lasts until viewModelScope is cancelled, and every emitted UiState replaces
     * the whole state value.
     */
    init {
        // Collect the data flows
        supabaseClient.getActiveCustomersFlow(userId)
            .onEach { _customersState.value = it }
            .launchIn(viewModelScope)

        supabaseClient.getAllInvoicesFlow(userId)
            .onEach { _invoicesState.value = it }
            .launchIn(viewModelScope)

        supabaseClient.getAllChecksFlow(userId)
            .onEach { _checksState.value = it }
            .launchIn(viewModelScope)

        supabaseClient.getAllDocumentsFlow(userId)
            .onEach { _docsState.value = it }
            .launchIn(viewModelScope)
    }

    // Derived dashboard aggregating all balances
    val dashboardState = combine(
        invoicesState,
        checksState,
        docsState
    ) { invSt, chkSt, docSt ->
        FinancialDashboardState(
            invoices = (invSt as? UiState.Success)?.data ?: emptyList(),
            checks = (chkSt as? UiState.Success)?.data ?: emptyList(),
            docs = (docSt as? UiState.Success)?.data ?: emptyList()
        )
    }

    /**
     * StateFlow ignores a value equal to the current one, so setting the same query again triggers
     * no recomputation.
     */
    fun setInvoiceSearchQuery(query: String) {
        _invoiceSearchQuery.value = query
    }

    fun setInvoiceStatusFilter(status: PaymentStatus?) {
        _invoiceStatusFilter.value = status
    }

    /**
     * Setting null lets the UI stop showing the last message.
     */
    fun clearFeedback() {
        _feedback.value = null
    }

}
