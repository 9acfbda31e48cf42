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

data class FinancialDashboardState(
    val invoices: List<InvoiceRecord> = emptyList(),
    val checks: List<FinancialDocRecord> = emptyList(),
    val docs: List<FinancialDocRecord> = emptyList()
)

/**
 * Holds the customer, invoice, check and document lists for one user, plus the invoice filters.
 * Every collection and payment coroutine runs in viewModelScope, so all of it stops when the
 * ViewModel is cleared.
 */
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

        // Whitespace-only queries count as blank and do not filter.
        if (query.isNotBlank()) {
            filtered = filtered.filter { inv ->
                inv.partyName.contains(query, ignoreCase = true) ||
                (inv.partyPhone?.contains(query) == true) ||
                (inv.invoiceNumber?.contains(query, ignoreCase = true) == true)
            }
        }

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
     * Each remote flow replaces its state wholesale on every emission, including Loading and error
     * values.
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

    fun setInvoiceSearchQuery(query: String) {
        _invoiceSearchQuery.value = query
    }

    fun setInvoiceStatusFilter(status: PaymentStatus?) {
        _invoiceStatusFilter.value = status
    }

    fun clearFeedback() {
        _feedback.value = null
    }

    fun recordCustomerPayment(
        customer: CustomerRecord,
        amount: Long,
        docType: FinancialDocType,
        title: String,
        checkNumber: String,
        bankName: String,
        dueShamsiDate: String,
        dueEpochMs: Long,
        allocateFifoToInvoices: Boolean,
        notes: String,
        onSuccess: () -> Unit
    ) {
        // Zero or negative amounts return silently. No feedback is set and onSuccess is not
        // called.
        if (amount <= 0) return
        viewModelScope.launch {
            _isMutating.value = true
            val nowShamsi = PersianDateUtil.formatShamsiDate(Date())

            // Only CHECK_RECEIVED takes the check path. Cash or transfer without
            // allocateFifoToInvoices, and every other type, fall through to the single-document
            // branch.
            val isCheck = docType == FinancialDocType.CHECK_RECEIVED
            val isCashOrTransfer = docType == FinancialDocType.CASH_IN || docType == FinancialDocType.TRANSFER_IN

            // Invoices matching this customer
            val allInvoices = (invoicesState.value as? UiState.Success)?.data ?: emptyList()
            val custInvoices = allInvoices.filter { inv ->
                FinanceCalculator.matchPartyToCustomer(inv.partyName, inv.partyPhone, customer)
            }

            if (isCheck) {
                // Register received check
                val checkTitle = title.ifBlank { "چک دریافتی از ${customer.name}" }
                val checkDoc = FinancialDocRecord(
                    docType = "CHECK_RECEIVED",
                    title = checkTitle,
                    partyName = customer.name,
                    amount = amount,
                    dateShamsi = nowShamsi,
                    checkNumber = checkNumber,
                    bankName = bankName,
                    checkDateShamsi = dueShamsiDate,
                    checkDateEpoch = dueEpochMs,
                    checkStatus = "PENDING",
                    notes = notes
                )
                val res = repository.createFinancialDoc(userId, checkDoc)
                // The busy flag is cleared before feedback and onSuccess run, so the UI is idle
                // again when the callback fires.
                _isMutating.value = false
                if (res.isSuccess) {
                    _feedback.value = "چک دریافتی در حساب مشتری و بخش چک‌ها ثبت شد."
                    onSuccess()
                } else {
                    // Feedback is set only when the result carries an exception. onSuccess is
                    // never called on failure.
                    res.exceptionOrNull()?.let { e -> _feedback.value = "خطا در ثبت چک: ${e.localizedMessage}" }
                }
            } else if (isCashOrTransfer && allocateFifoToInvoices) {
                // Perform FIFO tasvieh (cash/transfer allocation)
                val allocations = FinanceCalculator.previewFifoInvoiceAllocation(custInvoices, amount)
                // Starts at the full amount. Whatever FIFO allocation does not consume is recorded
                // as a separate remainder document.
                var remainingCash = amount
                var failed = false

                for (alloc in allocations) {
                    val inv = alloc.invoice
                    // Each allocated document title ends with the number of the invoice it
                    // settles, so per-invoice documents can be told apart.
                    val docTitle = (if (title.isBlank()) docType.labelFa else title) + " (تسویه فاکتور ${inv.invoiceNumber})"
                    
                    // Create document record
                    val doc = FinancialDocRecord(
                        docType = docType.name,
                        title = docTitle,
                        partyName = customer.name,
                        amount = alloc.appliedAmount,
                        invoiceId = inv.id,
                        invoiceNumber = inv.invoiceNumber,
                        dateShamsi = nowShamsi,
                        checkStatus = "NONE",
                        notes = notes
                    )
                    val docRes = repository.createFinancialDoc(userId, doc)
                    if (docRes.isSuccess) {
                        // Update invoice paid amount
                        val newPaid = inv.paidAmount + alloc.appliedAmount
                        // Worked example: total 1000, already paid 400, applied 600 gives 1000, so
                        // PAID. An invoice with total 0 never becomes PAID; any positive payment
                        // leaves it PARTIAL.
                        val newStatus = when {
                            inv.totalAmount > 0 && newPaid >= inv.totalAmount -> PaymentStatus.PAID
                            newPaid > 0 -> PaymentStatus.PARTIAL
                            else -> PaymentStatus.UNPAID
                        }
                        repository.updateInvoicePayment(userId, inv.id, newPaid, newStatus)
                        // The remainder goes down only after a document was created. An allocation
                        // whose document failed therefore stays in remainingCash and ends up in
                        // the remainder document below.
                        remainingCash -= alloc.appliedAmount
                    } else {
                        failed = true
                    }
                }

                // Record any unallocated remainder as a credit
                if (remainingCash > 0) {
                    // A non-blank custom title is used unchanged for the remainder document. The
                    // blank-title default marks it as an advance or credit.
                    val extraDocTitle = if (title.isBlank()) "${docType.labelFa} (علی‌الحساب / بستانکاری)" else title
                    val extraDoc = FinancialDocRecord(
                        docType = docType.name,
                        title = extraDocTitle,
                        partyName = customer.name,
                        amount = remainingCash,
                        dateShamsi = nowShamsi,
                        checkStatus = "NONE",
                        notes = notes
                    )
                    val res = repository.createFinancialDoc(userId, extraDoc)
                    if (res.isFailure) failed = true
                }

                _isMutating.value = false
                // Any failed document creation marks the whole operation as partly failed.
                // Documents already created are kept, and onSuccess is not called.
                if (!failed) {
                    // The count shown is the number of invoices that received part of the payment.
                    _feedback.value = if (allocations.isNotEmpty()) {
                        "دریافتی ثبت و به ${PersianDateUtil.toPersianDigits(allocations.size.toString())} فاکتور قدیمی‌تر تخصیص یافت."
                    } else {
                        "دریافتی در حساب مشتری به عنوان بستانکاری ثبت شد."
                    }
                    onSuccess()
                } else {
                    _feedback.value = "بخشی از عملیات ثبت دریافتی با خطا مواجه شد."
                }
            } else {
                // Single document without invoice allocation
                val doc = FinancialDocRecord(
                    docType = docType.name,
                    title = title.ifBlank { "${docType.labelFa} — ${customer.name}" },
                    partyName = customer.name,
                    amount = amount,
                    dateShamsi = nowShamsi,
                    checkStatus = "NONE",
                    notes = notes
                )
                val res = repository.createFinancialDoc(userId, doc)
                _isMutating.value = false
                if (res.isSuccess) {
                    _feedback.value = "سند مالی در حساب مشتری ثبت شد."
                    onSuccess()
                } else {
                    res.exceptionOrNull()?.let { e -> _feedback.value = "خطا در ثبت سند: ${e.localizedMessage}" }
                }
            }
        }
    }

    /**
     * colorHex is a packed ARGB value with the alpha byte first.
     */
    data class InvoiceAgingBadge(
        val days: Int,
        val label: String,
        val colorHex: Long
    )

    fun getInvoiceAgeBadge(inv: InvoiceRecord): InvoiceAgingBadge {
        val age = FinanceCalculator.daysOfInvoiceAge(inv.dateShamsi)
        /**
         * Boundaries in days: 13 is green, 14 through 30 is amber, and 31 or more is red.
         */
        return when {
            age < 14 -> InvoiceAgingBadge(age, "در حد جاری", 0xFF4CAF50) // green
            age <= 30 -> InvoiceAgingBadge(age, "نیازمند پیگیری", 0xFFFFC107) // amber
            else -> InvoiceAgingBadge(age, "تاکید نهایی مطالبه", 0xFFF44336) // red
        }
    }
}
