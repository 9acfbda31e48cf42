/*
 * Turns one user's repository streams into StateFlows for a finance screen: invoices, financial
 * documents, installment plans, catalog items, wire spools and customers. Each stream is wrapped
 * in UiState: Loading until its first emission, then Success with the list, or Failure with a
 * message. Derived flows combine these states with editable filter flows (search text, type,
 * category and conductor filters, report customer and date bounds, selected year and month) to
 * build filtered lists and FinanceCalculator results. Every derived flow maps any non-Success
 * state to an empty list, so loading and failure look like empty data downstream. All sharing runs
 * in viewModelScope with a five-second WhileSubscribed window.
 */
package com.example.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.CatalogItemRecord
import com.example.data.ConductorType
import com.example.data.CustomerRecord
import com.example.data.FinanceRepository
import com.example.data.FinancialDocRecord
import com.example.data.InstallmentPlanRecord
import com.example.data.InvoiceRecord
import com.example.data.InvoiceType
import com.example.data.WireSpoolRecord
import com.example.data.WorkshopInvoiceSettings
import com.example.data.WorkshopPreferences
import com.example.domain.AnnualMonthlyPoint
import com.example.domain.DueReminderItem
import com.example.domain.FinanceCalculator
import com.example.domain.MonthlyFinanceSummary
import com.example.domain.PartyBalanceEntry
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class FinanceViewModel(
    private val repository: FinanceRepository,
    private val preferences: WorkshopPreferences,
    private val userId: String,
) : ViewModel() {

    /**
     * A year and month pair from FinanceCalculator. The code uses first as the year and second as
     * the month, both to seed the selection and to build the initial monthly summary.
     */
    private val initialYm = FinanceCalculator.currentShamsiYearMonth()

    /**
     * Each private MutableStateFlow below has a public read-only view made with asStateFlow, so
     * only this view model can write the value. Filters start empty or null, and the code treats
     * empty or null as "no filter".
     */
    private val _activeTab = MutableStateFlow(FinanceTab.INVOICES)
    val activeTab: StateFlow<FinanceTab> = _activeTab.asStateFlow()
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()
    private val _invoiceTypeFilter = MutableStateFlow<InvoiceType?>(null)
    val invoiceTypeFilter: StateFlow<InvoiceType?> = _invoiceTypeFilter.asStateFlow()
    private val _catalogSearchQuery = MutableStateFlow("")
    val catalogSearchQuery: StateFlow<String> = _catalogSearchQuery.asStateFlow()
    private val _catalogCategoryFilter = MutableStateFlow<String?>(null)
    val catalogCategoryFilter: StateFlow<String?> = _catalogCategoryFilter.asStateFlow()
    private val _reportCustomerFilter = MutableStateFlow("")
    val reportCustomerFilter: StateFlow<String> = _reportCustomerFilter.asStateFlow()
    private val _reportFromShamsi = MutableStateFlow("")
    val reportFromShamsi: StateFlow<String> = _reportFromShamsi.asStateFlow()
    private val _reportToShamsi = MutableStateFlow("")
    val reportToShamsi: StateFlow<String> = _reportToShamsi.asStateFlow()
    private val _selectedYear = MutableStateFlow(initialYm.first)
    val selectedYear: StateFlow<Int> = _selectedYear.asStateFlow()
    private val _selectedMonth = MutableStateFlow(initialYm.second)
    val selectedMonth: StateFlow<Int> = _selectedMonth.asStateFlow()
    private val _pendingPrefillInvoice = MutableStateFlow<InvoiceRecord?>(null)
    val pendingPrefillInvoice: StateFlow<InvoiceRecord?> = _pendingPrefillInvoice.asStateFlow()
    private val _isMutating = MutableStateFlow(false)
    val isMutating: StateFlow<Boolean> = _isMutating.asStateFlow()
    private val _isSyncingBackup = MutableStateFlow(false)
    val isSyncingBackup: StateFlow<Boolean> = _isSyncingBackup.asStateFlow()
    private val _feedback = MutableStateFlow<String?>(null)
    val feedback: StateFlow<String?> = _feedback.asStateFlow()

    /**
     * Starts from a default WorkshopInvoiceSettings until preferences emit. WhileSubscribed(5_000)
     * keeps the upstream collected for five seconds after the last collector leaves, so a short
     * gap in collectors does not restart it.
     */
    private val invoiceSettings: StateFlow<WorkshopInvoiceSettings> =
        preferences.invoiceSettings.stateIn(
            viewModelScope, SharingStarted.WhileSubscribed(5_000), WorkshopInvoiceSettings()
        )

    private val pendingBackupCount: StateFlow<Int> = repository
        .observePendingBackupCount(userId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)

    /**
     * The cast widens Success to UiState so that catch can emit a Failure into the same flow. When
     * the message is null, a fixed fallback text is used instead. After catch emits, the upstream
     * has ended; a new collection only starts when sharing stops and later restarts.
     */
    private val invoicesState: StateFlow<UiState<List<InvoiceRecord>>> = repository
        .observeInvoices(userId)
        .map { list -> UiState.Success(list) as UiState<List<InvoiceRecord>> }
        .catch { throwable -> emit(UiState.Failure(throwable.message ?: "خطای مالی")) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), UiState.Loading)

    private val docsState: StateFlow<UiState<List<FinancialDocRecord>>> = repository
        .observeFinancialDocs(userId)
        .map { list -> UiState.Success(list) as UiState<List<FinancialDocRecord>> }
        .catch { throwable -> emit(UiState.Failure(throwable.message ?: "خطای مالی")) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), UiState.Loading)

    private val plansState: StateFlow<UiState<List<InstallmentPlanRecord>>> = repository
        .observeInstallmentPlans(userId)
        .map { list -> UiState.Success(list) as UiState<List<InstallmentPlanRecord>> }
        .catch { throwable -> emit(UiState.Failure(throwable.message ?: "خطای مالی")) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), UiState.Loading)

    /**
     * Same wrapping as the other repository streams, but with its own fallback failure text.
     */
    private val catalogState: StateFlow<UiState<List<CatalogItemRecord>>> = repository
        .observeCatalogItems(userId)
        .map { list -> UiState.Success(list) as UiState<List<CatalogItemRecord>> }
        .catch { throwable -> emit(UiState.Failure(throwable.message ?: "خطا در کاتالوگ")) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), UiState.Loading)

    private val _wireSearchQuery = MutableStateFlow("")
    val wireSearchQuery: StateFlow<String> = _wireSearchQuery.asStateFlow()
    private val _wireFilterConductor = MutableStateFlow<ConductorType?>(null)
    val wireFilterConductor: StateFlow<ConductorType?> = _wireFilterConductor.asStateFlow()
    private val _wireOnlyShortage = MutableStateFlow(false)
    val wireOnlyShortage: StateFlow<Boolean> = _wireOnlyShortage.asStateFlow()

    /**
     * Wire spools get the same UiState wrapping, with their own fallback text. The three flows
     * below then flatten, narrow and count this state.
     */
    private val wireSpoolsState: StateFlow<UiState<List<WireSpoolRecord>>> = repository
        .observeWireSpools(userId)
        .map { list -> UiState.Success(list) as UiState<List<WireSpoolRecord>> }
        .catch { throwable -> emit(UiState.Failure(throwable.message ?: "خطا در انبار سیم")) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), UiState.Loading)

    /**
     * Loading and Failure both become an empty list, so the shortage list and count read zero
     * until data arrives.
     */
    private val wireSpoolsList: StateFlow<List<WireSpoolRecord>> = wireSpoolsState
        .map { state ->
            when (state) {
                is UiState.Success -> state.data
                else -> emptyList()
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * A spool counts as a shortage exactly when its isLowStock flag is set. This list feeds the
     * count below, which the dashboard stats use.
     */
    private val wireShortageSpools: StateFlow<List<WireSpoolRecord>> = wireSpoolsList
        .map { spools -> spools.filter { it.isLowStock } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    private val wireShortageCount: StateFlow<Int> = wireShortageSpools
        .map { shortage -> shortage.size }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)

    /**
     * Each time any of the four inputs changes, the full spool list is filtered again. A spool
     * passes only when all three checks hold. The query is not trimmed: a query of only spaces is
     * blank and matches everything, but " cu" is searched with its leading space.
     */
    private val filteredWireSpools: StateFlow<List<WireSpoolRecord>> = combine(
        wireSpoolsList, _wireSearchQuery, _wireFilterConductor, _wireOnlyShortage
    ) { spools, query, conductor, onlyShortage ->
        spools.filter { spool ->
            val matchesSearch = query.isBlank() ||
                spool.title.contains(query, ignoreCase = true) ||
                spool.conductorType.labelFa.contains(query, ignoreCase = true)
            // A null conductor filter accepts every conductor type. Otherwise the spool's type
            // must be equal to the filter.
            val matchesConductor = conductor == null || spool.conductorType == conductor
            // When onlyShortage is false the check passes. When it is true, only low-stock spools
            // remain.
            val matchesShortage = !onlyShortage || spool.isLowStock
            matchesSearch && matchesConductor && matchesShortage
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    private val customersState: StateFlow<UiState<List<CustomerRecord>>> = repository
        .observeCustomers(userId)
        .map { list -> UiState.Success(list) as UiState<List<CustomerRecord>> }
        .catch { throwable -> emit(UiState.Failure(throwable.message ?: "خطای مالی")) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), UiState.Loading)

    /**
     * Same flattening as the wire spools: a non-Success customer state becomes an empty list.
     */
    private val customersList: StateFlow<List<CustomerRecord>> = customersState
        .map { state ->
            when (state) {
                is UiState.Success -> state.data
                else -> emptyList()
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Filters the catalog by trimmed search text and exact category. While the catalog is loading
     * or has failed, the result is empty.
     */
    private val filteredCatalogItems: StateFlow<List<CatalogItemRecord>> = combine(
        catalogState, _catalogSearchQuery, _catalogCategoryFilter
    ) { state, queryRaw, categoryFilter ->
        val query = queryRaw.trim()
        val list = when (state) {
            is UiState.Success -> state.data
            else -> emptyList()
        }
        // The text matches the title or the category, ignoring case. An item with a null category
        // can only match through its title.
        list.filter { item ->
            val matchesSearch = query.isEmpty() ||
                item.title.contains(query, ignoreCase = true) ||
                item.category?.contains(query, ignoreCase = true) == true
            // Category comparison is exact and case-sensitive. An item with a null category never
            // matches a non-null filter.
            val matchesCategory = categoryFilter == null || item.category == categoryFilter
            matchesSearch && matchesCategory
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * The invoice list reacts to the shared search query and the invoice type filter.
     */
    private val filteredInvoices: StateFlow<List<InvoiceRecord>> = combine(
        invoicesState, _searchQuery, _invoiceTypeFilter
    ) { state, queryRaw, typeFilter ->
        val query = queryRaw.trim()
        val list = when (state) {
            is UiState.Success -> state.data
            else -> emptyList()
        }
        // The date is converted to Farsi digits and compared without ignoreCase, so a query only
        // matches the date when it is written in those digits. An invoice with a null
        // invoiceNumber can still match through its title or date.
        list.filter { invoice ->
            val matchesSearch = query.isEmpty() ||
                invoice.title.contains(query, ignoreCase = true) ||
                invoice.invoiceNumber?.contains(query, ignoreCase = true) == true ||
                FinanceCalculator.toFarsiDigits(invoice.shamsiDate).contains(query)
            val matchesType = typeFilter == null || invoice.type == typeFilter
            matchesSearch && matchesType
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Report filtering uses the same search query as the invoice tab, plus the customer text and
     * the date bounds. A record must pass all four checks.
     */
    private val filteredReportInvoices: StateFlow<List<InvoiceRecord>> = combine(
        invoicesState, _searchQuery, _reportCustomerFilter, _reportFromShamsi, _reportToShamsi
    ) { state, queryRaw, customerRaw, fromShamsi, toShamsi ->
        val query = queryRaw.trim()
        val customer = customerRaw.trim()
        val list = when (state) {
            is UiState.Success -> state.data
            else -> emptyList()
        }
        list.filter { invoice ->
            val matchesText = query.isEmpty() ||
                invoice.title.contains(query, ignoreCase = true) ||
                invoice.invoiceNumber?.contains(query, ignoreCase = true) == true ||
                FinanceCalculator.toFarsiDigits(invoice.shamsiDate).contains(query)
            // The customer text is matched against the title, party and customerId, ignoring case.
            // Null party or customerId fields simply do not match.
            val matchesCustomer = customer.isEmpty() ||
                invoice.title.contains(customer, ignoreCase = true) ||
                invoice.party?.contains(customer, ignoreCase = true) == true ||
                invoice.customerId?.contains(customer, ignoreCase = true) == true
            // Dates are compared as strings, so the bounds must use the same zero-padded layout as
            // shamsiDate. For example, "1402/05/09" >= "1402/05/01" holds, but an unpadded
            // "1402/5/1" compares out of order. Both bounds are inclusive, and a blank bound means
            // no limit.
            val matchesFrom = fromShamsi.isBlank() || invoice.shamsiDate >= fromShamsi
            val matchesTo = toShamsi.isBlank() || invoice.shamsiDate <= toShamsi
            matchesText && matchesCustomer && matchesFrom && matchesTo
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Applies the report filters to financial documents in the same way as filteredReportInvoices,
     * matching the text against docNumber instead of invoiceNumber.
     */
    private val filteredDocs: StateFlow<List<FinancialDocRecord>> = combine(
        docsState, _searchQuery, _reportCustomerFilter, _reportFromShamsi, _reportToShamsi
    ) { state, queryRaw, customerRaw, fromShamsi, toShamsi ->
        val query = queryRaw.trim()
        val customer = customerRaw.trim()
        val list = when (state) {
            is UiState.Success -> state.data
            else -> emptyList()
        }
        list.filter { doc ->
            val matchesText = query.isEmpty() ||
                doc.title.contains(query, ignoreCase = true) ||
                doc.docNumber?.contains(query, ignoreCase = true) == true ||
                FinanceCalculator.toFarsiDigits(doc.shamsiDate).contains(query)
            // Uses the same customer matching as the report invoices: title, party or customerId,
            // ignoring case. Null fields do not match.
            val matchesCustomer = customer.isEmpty() ||
                doc.title.contains(customer, ignoreCase = true) ||
                doc.party?.contains(customer, ignoreCase = true) == true ||
                doc.customerId?.contains(customer, ignoreCase = true) == true
            // Uses the same string bounds as the invoice report, so an entry with an equal date
            // passes on either side.
            val matchesFrom = fromShamsi.isBlank() || doc.shamsiDate >= fromShamsi
            val matchesTo = toShamsi.isBlank() || doc.shamsiDate <= toShamsi
            matchesText && matchesCustomer && matchesFrom && matchesTo
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Reminders are rebuilt from the documents and installment plans whenever either emits. While
     * one of them is not Success, its part is built from an empty list and the other part still
     * counts.
     */
    private val upcomingReminders: StateFlow<List<DueReminderItem>> = combine(
        docsState, plansState
    ) { docs, plans ->
        FinanceCalculator.buildDueReminders(
            docs = when (docs) {
                is UiState.Success -> docs.data
                else -> emptyList()
            },
            installmentPlans = when (plans) {
                is UiState.Success -> plans.data
                else -> emptyList()
            }
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Rebuilds the year's chart whenever the invoices or the selected year change. Changing the
     * selected month does not recompute it.
     */
    private val annualChartSeries: StateFlow<List<AnnualMonthlyPoint>> = combine(
        invoicesState, _selectedYear
    ) { state, year ->
        FinanceCalculator.buildAnnualChartSeries(
            invoices = when (state) {
                is UiState.Success -> state.data
                else -> emptyList()
            },
            year = year,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * The initial value is built with empty lists for the initial year and month. A collector
     * therefore gets a complete summary object before either repository stream has emitted.
     */
    private val monthlySummary: StateFlow<MonthlyFinanceSummary> = combine(
        invoicesState, docsState, _selectedYear, _selectedMonth
    ) { invoices, docs, year, month ->
        FinanceCalculator.buildMonthlySummary(
            invoices = when (invoices) {
                is UiState.Success -> invoices.data
                else -> emptyList()
            },
            docs = when (docs) {
                is UiState.Success -> docs.data
                else -> emptyList()
            },
            year = year,
            month = month,
        )
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        FinanceCalculator.buildMonthlySummary(
            invoices = emptyList(),
            docs = emptyList(),
            year = initialYm.first,
            month = initialYm.second,
        )
    )

    /**
     * Each emission of invoicesState runs summarizeAllExternalParties and keeps only the debtors.
     * creditorsList below repeats the same call for the creditors.
     */
    private val debtorsList: StateFlow<List<PartyBalanceEntry>> = invoicesState
        .map { state ->
            val list = when (state) {
                is UiState.Success -> state.data
                else -> emptyList()
            }
            // When invoices are loading or have failed, the summary is built from an empty list.
            FinanceCalculator.summarizeAllExternalParties(list).debtors
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    private val creditorsList: StateFlow<List<PartyBalanceEntry>> = invoicesState
        .map { state ->
            val list = when (state) {
                is UiState.Success -> state.data
                else -> emptyList()
            }
            FinanceCalculator.summarizeAllExternalParties(list).creditors
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Combines five flows into a FinanceDashboardStats, starting from its default value. The
     * invoice list is unwrapped three times, once each for sales, purchases and net profit.
     * upcomingDueCount is the current size of upcomingReminders, and wireShortageCount comes from
     * the shortage count flow, so both follow the same inputs as the lists they come from.
     */
    private val stats = combine(
        invoicesState, docsState, plansState, upcomingReminders, wireShortageCount
    ) { invoices, docs, plans, reminders, shortageCount ->
        FinanceDashboardStats(
            wireShortageCount = shortageCount,
            totalSales = FinanceCalculator.totalSales(
                when (invoices) {
                    is UiState.Success -> invoices.data
                    else -> emptyList()
                }
            ),
            totalPurchases = FinanceCalculator.totalPurchases(
                when (invoices) {
                    is UiState.Success -> invoices.data
                    else -> emptyList()
                }
            ),
            netProfit = FinanceCalculator.netProfitFromInvoices(
                when (invoices) {
                    is UiState.Success -> invoices.data
                    else -> emptyList()
                }
            ),
            activePlans = FinanceCalculator.totalOutstandingFromPlans(
                when (plans) {
                    is UiState.Success -> plans.data
                    else -> emptyList()
                }
            ),
            unpaidChecks = FinanceCalculator.totalUnpaidChecksFromDocs(
                when (docs) {
                    is UiState.Success -> docs.data
                    else -> emptyList()
                }
            ),
            upcomingDueCount = reminders.size
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), FinanceDashboardStats())

}
