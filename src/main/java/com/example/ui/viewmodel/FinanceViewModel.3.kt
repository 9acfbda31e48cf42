/*
 * Exposes the workshop's finance data to the UI as StateFlows. Raw database streams from
 * FinanceRepository are wrapped in UiState, which starts as Loading, and are then narrowed by
 * private MutableStateFlow filters that the UI reads back through read-only views. A second layer
 * combines the loaded lists and passes them to FinanceCalculator to build reminders, annual and
 * monthly summaries, debtor and creditor balances, and dashboard stats. Every derived flow uses
 * WhileSubscribed(5000), so its upstream work stops five seconds after the last collector leaves.
 * Most derived lists fall back to an empty list or zero values until each source they need has
 * emitted Success.
 */
package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.CatalogItemRecord
import com.example.data.ConductorType
import com.example.data.CustomerRecord
import com.example.data.FinanceRepository
import com.example.data.FinancialDocRecord
import com.example.data.InstallmentPlanRecord
import com.example.data.InvoiceItem
import com.example.data.InvoiceRecord
import com.example.data.InvoiceType
import com.example.data.MotorRecord
import com.example.data.WireSpoolRecord
import com.example.data.WorkshopInvoiceSettings
import com.example.data.WorkshopPreferences
import com.example.domain.AnnualMonthlyPoint
import com.example.domain.DueReminderItem
import com.example.domain.FinanceCalculator
import com.example.domain.MonthlyFinanceSummary
import com.example.domain.PartyBalanceEntry
import com.example.domain.PersianDateUtil
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString

/**
 * Builds its preferences store and repository from the Application. Every flow is launched in
 * viewModelScope, so all collection ends when the ViewModel is cleared.
 */
class FinanceViewModel(application: Application) : ViewModel() {

    // Preferences & Tabs
    private val preferences = WorkshopPreferences(application)
    /**
     * Supplies every database-backed flow below, which lets them all share one data source.
     */
    private val repository = FinanceRepository(application)
    /**
     * The screen opens on the dashboard tab.
     */
    private val _activeTab = MutableStateFlow(FinanceTab.DASHBOARD)
    val activeTab: StateFlow<FinanceTab> = _activeTab

    // Global search & Filters
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery

    private val _invoiceTypeFilter = MutableStateFlow<InvoiceType?>(null) // null means All Types
    val invoiceTypeFilter: StateFlow<InvoiceType?> = _invoiceTypeFilter

    private val _catalogSearchQuery = MutableStateFlow("")
    val catalogSearchQuery: StateFlow<String> = _catalogSearchQuery

    private val _catalogCategoryFilter = MutableStateFlow<String?>(null) // null = ALL
    val catalogCategoryFilter: StateFlow<String?> = _catalogCategoryFilter

    private val _reportCustomerFilter = MutableStateFlow("")
    val reportCustomerFilter: StateFlow<String> = _reportCustomerFilter

    /**
     * A blank value means there is no lower date bound. filteredReportInvoices compares the value
     * only through FinanceCalculator.shamsiDateToSort.
     */
    private val _reportFromShamsi = MutableStateFlow("") // e.g. 1402/01/01
    val reportFromShamsi: StateFlow<String> = _reportFromShamsi

    private val _reportToShamsi = MutableStateFlow("")
    val reportToShamsi: StateFlow<String> = _reportToShamsi

    // Selected month & year
    private val currentYm = FinanceCalculator.currentShamsiYearMonth()
    /**
     * The year and month are computed once, at construction, from the pair returned by
     * currentShamsiYearMonth, where first is the year and second is the month. The same pair seeds
     * the initial value of monthlySummary.
     */
    private val _selectedYear = MutableStateFlow(currentYm.first)
    val selectedYear: StateFlow<Int> = _selectedYear

    private val _selectedMonth = MutableStateFlow(currentYm.second)
    val selectedMonth: StateFlow<Int> = _selectedMonth

    // Pending Prefill Document (from motor/customer screens)
    private val _pendingPrefillInvoice = MutableStateFlow<InvoiceRecord?>(null)
    /**
     * Holds an invoice draft handed over from another screen. Null means there is nothing to
     * prefill.
     */
    val pendingPrefillInvoice: StateFlow<InvoiceRecord?> = _pendingPrefillInvoice

    // Busy & feedback states
    val isMutating: StateFlow<Boolean> = MutableStateFlow(false)
    val isSyncingBackup: StateFlow<Boolean> = MutableStateFlow(false)
    /**
     * Null means no message is currently shown.
     */
    private val _feedback = MutableStateFlow<String?>(null)
    val feedback: StateFlow<String?> = _feedback

    // Flows from preferences
    val invoiceSettings = preferences.settingsFlow.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = WorkshopInvoiceSettings()
    )
    /**
     * Reads 0 until the preferences flow emits its first value.
     */
    val pendingBackupCount = preferences.pendingBackupCountFlow.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = 0
    )

    // Flows from Database Tables
    // Invoice items JSON is parsed into itemsList
    val invoicesState: StateFlow<UiState<List<InvoiceRecord>>> = repository.observeInvoices()
        .map { list -> UiState.Success(list.map { inv -> 
            val itemsList = try {
                // A null or blank items column gives an empty list. Any parse exception also gives
                // an empty list, so one malformed row cannot fail the whole invoice list.
                // ignoreUnknownKeys lets stored JSON carry fields that InvoiceItem does not
                // declare.
                if (inv.items.isNullOrBlank()) emptyList<InvoiceItem>() 
                else kotlinx.serialization.json.Json { ignoreUnknownKeys = true }.decodeFromString<List<InvoiceItem>>(inv.items)
            } catch (err: Exception) {
                emptyList<InvoiceItem>()
            }
            // The raw items string stays on the record, and the decoded list is attached as
            // itemsList.
            inv.copy(itemsList = itemsList)
        } as List<InvoiceRecord>) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), UiState.Loading)

    /**
     * Stays at Loading until the repository's first emission, then re-emits Success on every
     * change to the table.
     */
    val docsState: StateFlow<UiState<List<FinancialDocRecord>>> = repository.observeFinancialDocs()
        .map { UiState.Success(it as List<FinancialDocRecord>) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), UiState.Loading)

    val plansState: StateFlow<UiState<List<InstallmentPlanRecord>>> = repository.observeInstallmentPlans()
        .map { UiState.Success(it as List<InstallmentPlanRecord>) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), UiState.Loading)

    val catalogState: StateFlow<UiState<List<CatalogItemRecord>>> = repository.observeCatalogItems()
        .map { UiState.Success(it as List<CatalogItemRecord>) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), UiState.Loading)

    // Wire Spool filters combine
    val wireSearchQuery: StateFlow<String> = MutableStateFlow("")
    val wireFilterConductor: StateFlow<ConductorType?> = MutableStateFlow<ConductorType?>(null)
    val wireOnlyShortage: StateFlow<Boolean> = MutableStateFlow(false)

    /**
     * Recomputes whenever any of the three filters or the spool table emits. A spool is kept only
     * if it passes all three tests. For example, with query "cu", no conductor filter and the
     * shortage flag set, a spool survives only if isLowOrEmpty is true and "cu" appears, ignoring
     * case, in alloyRef, in the conductor's labelFa, or in mainWireHint.
     */
    val wireSpoolsState: StateFlow<UiState<List<WireSpoolRecord>>> = combine(wireSearchQuery, wireFilterConductor, wireOnlyShortage, repository.observeWireSpools()) { query, cond, short, data ->
        val filtered = data.filter { spool ->
            val matchesQuery = query.isBlank() || 
                spool.alloyRef.contains(query, ignoreCase = true) ||
                spool.conductorEnum.labelFa.contains(query, ignoreCase = true) ||
                spool.mainWireHint.contains(query, ignoreCase = true)
            
            // A null conductor filter accepts every conductor type.
            val matchesCond = cond == null || spool.conductorEnum == cond
            // When the shortage flag is false, every spool passes this test.
            val matchesShort = !short || spool.isLowOrEmpty
            matchesQuery && matchesCond && matchesShort
        }
        UiState.Success(filtered)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), UiState.Loading)

    /**
     * Filters customers by name, phone or unit. _searchQuery is shared with filteredInvoices and
     * filteredDocs, so one search box narrows all three lists at once.
     */
    val customersState: StateFlow<UiState<List<CustomerRecord>>> = combine(_searchQuery, repository.observeCustomers()) { query, data ->
        val filtered = data.filter { cust ->
            query.isBlank() || 
            cust.name.contains(query, ignoreCase = true) || 
            cust.phone.contains(query, ignoreCase = true) ||
            cust.unit.contains(query, ignoreCase = true)
        }
        UiState.Success(filtered)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), UiState.Loading)

    /**
     * Unwraps the customer list for callers that do not handle UiState, giving an empty list while
     * loading.
     */
    val customersList: StateFlow<List<CustomerRecord>> = customersState.map { if (it is UiState.Success) it.data else emptyList() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Filtered flows for dashboard-ready actions
    val filteredCatalogItems: StateFlow<List<CatalogItemRecord>> = combine(catalogState, _catalogSearchQuery, _catalogCategoryFilter) { state, query, catFilter ->
        if (state !is UiState.Success) emptyList()
        else {
            // The category must match exactly, while the query is a case-insensitive substring
            // check against name, phase or notes. A blank query keeps every item in the chosen
            // category.
            state.data.filter { item ->
                val matchesCat = catFilter == null || item.category == catFilter
                val matchesQuery = query.isBlank() || item.itemName.contains(query, ignoreCase = true) || item.phase.contains(query, ignoreCase = true) || item.notes.contains(query, ignoreCase = true)
                matchesCat && matchesQuery
            }
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val filteredInvoices: StateFlow<List<InvoiceRecord>> = combine(invoicesState, _searchQuery, _invoiceTypeFilter) { state, query, type ->
        if (state !is UiState.Success) emptyList()
        else {
            // The type filter is an exact enum match. The text query is checked against the
            // invoice number, customer name and title.
            state.data.filter { inv ->
                val matchesType = type == null || inv.typeEnum == type
                val matchesQuery = query.isBlank() || inv.number.contains(query, ignoreCase = true) || inv.customerName.contains(query, ignoreCase = true) || inv.title.contains(query, ignoreCase = true)
                matchesType && matchesQuery
            }
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Filters for the report screen, independent of the global search. The list is empty until
     * invoices have loaded.
     */
    val filteredReportInvoices: StateFlow<List<InvoiceRecord>> = combine(invoicesState, _reportCustomerFilter, _reportFromShamsi, _reportToShamsi) { state, cust, from, to ->
        if (state !is UiState.Success) emptyList()
        else {
            // Only SALES invoices ever appear in the report, whatever the other filters say.
            state.data.filter { inv ->
                val matchesSalesType = inv.typeEnum == InvoiceType.SALES
                val matchesCust = cust.isBlank() || inv.customerName.contains(cust, ignoreCase = true)
                
                // compare shamsi dates as sortable keys
                val matchesFrom = from.isBlank() || FinanceCalculator.shamsiDateToSort(inv.invoiceDateShamsi) >= FinanceCalculator.shamsiDateToSort(from)
                // Both bounds are inclusive, and a blank bound disables that side. For example, a
                // from value of 1402/01/01 with a blank to value keeps every sales invoice dated
                // on or after that day.
                val matchesTo = to.isBlank() || FinanceCalculator.shamsiDateToSort(inv.invoiceDateShamsi) <= FinanceCalculator.shamsiDateToSort(to)
                
                matchesSalesType && matchesCust && matchesFrom && matchesTo
            }
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Documents match the shared search query through their title, party name or notes.
     */
    val filteredDocs: StateFlow<List<FinancialDocRecord>> = combine(docsState, _searchQuery) { state, query ->
        if (state !is UiState.Success) emptyList()
        else {
            state.data.filter { doc ->
                query.isBlank() || doc.title.contains(query, ignoreCase = true) || doc.partyName.contains(query, ignoreCase = true) || doc.notes.contains(query, ignoreCase = true)
            }
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Financial logic calculus states
    // 1. Due list reminder
    val upcomingReminders: StateFlow<List<DueReminderItem>> = plansState.map { plansStateVal ->
        if (plansStateVal !is UiState.Success) emptyList()
        else FinanceCalculator.buildDueReminders(plansStateVal.data).take(10)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // 2. Annual and monthly summaries
    private val treeInputs = combine(invoicesState, plansState, docsState) { inv, plans, docs -> Triple(inv, plans, docs) }

    /**
     * Rebuilt for the selected year whenever invoices, plans, documents or the year change. It
     * stays empty until all three sources are Success.
     */
    val annualChartSeries: StateFlow<List<AnnualMonthlyPoint>> = combine(treeInputs, selectedYear) { (invState, plansState, docsState), year ->
        if (invState !is UiState.Success || plansState !is UiState.Success || docsState !is UiState.Success) emptyList()
        else FinanceCalculator.buildAnnualSeries(year, invState.data, plansState.data, docsState.data)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * While any source is loading, the summary carries the selected month and year with zero
     * amounts and counts, so the UI can still label the period.
     */
    val monthlySummary: StateFlow<MonthlyFinanceSummary> = combine(treeInputs, selectedYear, selectedMonth) { (invState, plansState, docsState), year, month ->
        if (invState !is UiState.Success || plansState !is UiState.Success || docsState !is UiState.Success) {
            MonthlyFinanceSummary(month, year, 0.0, 0.0, 0.0, 0, 0, emptyList())
        } else FinanceCalculator.buildMonthlySummary(year, month, invState.data, plansState.data, docsState.data)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), MonthlyFinanceSummary(currentYm.second, currentYm.first, 0.0, 0.0, 0.0, 0, 0, emptyList()))

    // 3. Debtors & Creditors lists
    val debtorsList: StateFlow<List<PartyBalanceEntry>> = combine(treeInputs, customersState) { (invState, plansState, _), custState ->
        if (invState !is UiState.Success || plansState !is UiState.Success) emptyList()
        else {
            // Customers that have not loaded yet fall back to an empty list rather than blocking
            // the result. Financial documents are not used for debtors.
            val customers = if (custState is UiState.Success) custState.data else emptyList()
            FinanceCalculator.buildDebtorEntries(invState.data, plansState.data, customers)
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Unlike debtorsList, this also depends on the selected year and month, so changing the period
     * recomputes the creditors.
     */
    val creditorsList: StateFlow<List<PartyBalanceEntry>> = combine(treeInputs, customersState, selectedYear, selectedMonth) { (invState, plansState, docsState), custState, year, month ->
        if (invState !is UiState.Success || plansState !is UiState.Success || docsState !is UiState.Success) emptyList()
        else {
            val customers = if (custState is UiState.Success) custState.data else emptyList()
            FinanceCalculator.buildCreditorEntries(year, month, invState.data, plansState.data, docsState.data, customers)
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Stat numbers dashboard
    val stats: StateFlow<FinanceDashboardStats> = combine(invoicesState, plansState, wireSpoolsState) { invState, plansState, _ ->
        if (invState !is UiState.Success || plansState !is UiState.Success) FinanceDashboardStats(0, 0, 0, 0, 0, 0.0, 0.0, 0.0, 0.0, 0L, 0L, 0)
        else FinanceCalculator.buildDashboardStats(invState.data, plansState.data)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), FinanceDashboardStats(0, 0, 0, 0, 0, 0.0, 0.0, 0.0, 0.0, 0L, 0L, 0))

    // States for wire manager screens
    val wireSpoolsList: StateFlow<List<WireSpoolRecord>> = wireSpoolsState.map { if (it is UiState.Success) it.data else emptyList() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Built from the already-filtered spool list, so the shortage set follows the current search
     * and conductor filter. For example, with a conductor filter set, only low or empty spools of
     * that conductor are counted.
     */
    val wireShortageSpools: StateFlow<List<WireSpoolRecord>> = wireSpoolsList.map { list -> list.filter { it.isLowOrEmpty } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * The badge number equals the size of the shortage list and reads 0 until the spools have
     * loaded.
     */
    val wireShortageCount: StateFlow<Int> = wireShortageSpools.map { it.size }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)
        
    /**
     * Applies the same query, conductor and shortage tests as wireSpoolsState to that flow's list.
     * It gives an empty list while the spools are still Loading.
     */
    val filteredWireSpools: StateFlow<List<WireSpoolRecord>> = combine(wireSearchQuery, wireFilterConductor, wireOnlyShortage, wireSpoolsState) { query, cond, short, state ->
        if (state !is UiState.Success) emptyList()
        else {
            state.data.filter { spool ->
                val matchesQ = query.isBlank() || 
                    spool.alloyRef.contains(query, ignoreCase = true) ||
                    spool.conductorEnum.labelFa.contains(query, ignoreCase = true) ||
                    spool.mainWireHint.contains(query, ignoreCase = true)
                val matchesCond = cond == null || spool.conductorEnum == cond
                val matchesShort = !short || spool.isLowOrEmpty
                matchesQ && matchesCond && matchesShort
            }
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

}
