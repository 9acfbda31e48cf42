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
import com.example.domain.MonthlyFinanceSummary
import com.example.domain.PartyBalanceEntry
import kotlin.Pair
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class FinanceViewModel(
    private val repository: FinanceRepository,
    private val preferences: WorkshopPreferences
) : ViewModel() {

    /**
     * A fixed user id; every user of this ViewModel acts as this same id.
     */
    private val userId: String = "demo_user_sys_admin"

    // Initial Shamsi (year, month) for the annual chart and monthly summary
    private val initialYm: Pair<Int, Int> = Pair(1405, 1)

    // Current tab index
    private val _activeTab = MutableStateFlow(FinanceTab.DASHBOARD)
    val activeTab: StateFlow<FinanceTab> = _activeTab.asStateFlow()

    // Filtering search handlers
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()
    private val _invoiceTypeFilter = MutableStateFlow<InvoiceType?>(null) // null denotes ALL
    val invoiceTypeFilter: StateFlow<InvoiceType?> = _invoiceTypeFilter.asStateFlow()

    // Catalog filtering handlers
    private val _catalogSearchQuery = MutableStateFlow("")
    val catalogSearchQuery: StateFlow<String> = _catalogSearchQuery.asStateFlow()
    private val _catalogCategoryFilter = MutableStateFlow<String?>(null) // null denotes ALL
    val catalogCategoryFilter: StateFlow<String?> = _catalogCategoryFilter.asStateFlow()

    // Unified Reports Date & Customer Filter
    private val _reportCustomerFilter = MutableStateFlow<String?>(null) // null denotes ALL
    val reportCustomerFilter: StateFlow<String?> = _reportCustomerFilter.asStateFlow()
    /**
     * Both bounds span the whole year 1405 by default, so reports start filtered to that year
     * rather than unfiltered.
     */
    private val _reportFromShamsi = MutableStateFlow("1405/01/01")
    val reportFromShamsi: StateFlow<String> = _reportFromShamsi.asStateFlow()
    private val _reportToShamsi = MutableStateFlow("1405/12/29")
    val reportToShamsi: StateFlow<String> = _reportToShamsi.asStateFlow()

    // Annual chart states (منتخب سال شمسی جاری)
    private val _selectedYear = MutableStateFlow(initialYm.first)
    val selectedYear: StateFlow<Int> = _selectedYear.asStateFlow()
    private val _selectedMonth = MutableStateFlow(initialYm.second)
    val selectedMonth: StateFlow<Int> = _selectedMonth.asStateFlow()

    // UI Mutating / Action Flags
    private val _isMutating = MutableStateFlow(false)
    val isMutating: StateFlow<Boolean> = _isMutating.asStateFlow()
    private val _feedback = MutableStateFlow("")
    val feedback: StateFlow<String> = _feedback.asStateFlow()

    // Consume state vector flow blocks
    val invoicesState = repository.allInvoices
        .map { list -> UiState.Success(list) as UiState<List<InvoiceRecord>> }
        .catch { emit(UiState.Error(it.message ?: "خطا در بارگذاری فاکتورها")) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), UiState.Loading)

    /**
     * Each list flow starts in Loading, becomes Success on every upstream emission, and after an
     * upstream failure emits a single Error and then completes without retrying.
     */
    val docsState = repository.allDocs
        .map { list -> UiState.Success(list) as UiState<List<FinancialDocRecord>> }
        .catch { emit(UiState.Error(it.message ?: "خطا در واکشی دفتر اسناد")) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), UiState.Loading)

    val plansState = repository.allPlans
        .map { list -> UiState.Success(list) as UiState<List<InstallmentPlanRecord>> }
        .catch { emit(UiState.Error(it.message ?: "خطا در واکشی قراردادها")) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), UiState.Loading)

    val catalogState = repository.allCatalog
        .map { list -> UiState.Success(list) as UiState<List<CatalogItemRecord>> }
        .catch { emit(UiState.Error(it.message ?: "خطا در واکشی کاتالوگ")) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), UiState.Loading)

    // Anbardari sim (Wire Spool) states
    private val _wireSearchQuery = MutableStateFlow("")
    val wireSearchQuery: StateFlow<String> = _wireSearchQuery.asStateFlow()
    private val _wireFilterConductor = MutableStateFlow<ConductorType?>(null) // null = all
    val wireFilterConductor: StateFlow<ConductorType?> = _wireFilterConductor.asStateFlow()
    private val _wireOnlyShortage = MutableStateFlow(false)
    val wireOnlyShortage: StateFlow<Boolean> = _wireOnlyShortage.asStateFlow()
    private val _pendingPrefillInvoice = MutableStateFlow<InvoiceRecord?>(null)
    val pendingPrefillInvoice: StateFlow<InvoiceRecord?> = _pendingPrefillInvoice.asStateFlow()
    private val _isSyncingBackup = MutableStateFlow(false)
    val isSyncingBackup: StateFlow<Boolean> = _isSyncingBackup.asStateFlow()

    /**
     * Default settings are shown until the preferences store emits its first value.
     */
    val invoiceSettings = preferences.invoiceSettingsFlow
        .stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5000),
            WorkshopInvoiceSettings()
        )

    /**
     * Starts at zero until the repository emits, so a zero here does not prove nothing is pending.
     */
    val pendingBackupCount: StateFlow<Int> = repository.pendingBackupCount
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    val wireSpoolsState = repository.allWireSpools
        .map { list -> UiState.Success(list) as UiState<List<WireSpoolRecord>> }
        .catch { emit(UiState.Error(it.message ?: "خطا در واکشی انبار سیم")) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), UiState.Loading)

    /**
     * Loading and Error both collapse to an empty list, so consumers of this flow cannot tell a
     * failed load from an empty warehouse.
     */
    val wireSpoolsList: StateFlow<List<WireSpoolRecord>> = wireSpoolsState.map { s ->
        when (s) {
            is UiState.Success -> s.data
            else -> emptyList()
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val wireShortageSpools: StateFlow<List<WireSpoolRecord>> = wireSpoolsList.map { list ->
        list.filter { it.isBelowThreshold }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val wireShortageCount: StateFlow<Int> = wireShortageSpools.map { it.size }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    /**
     * The four-flow combine with a vararg lambda delivers values as an untyped array, so the casts
     * rely on this argument order; reordering the flows above breaks the casts at runtime.
     */
    val filteredWireSpools: StateFlow<List<WireSpoolRecord>> = combine(
        wireSpoolsList,
        wireSearchQuery,
        wireFilterConductor,
        wireOnlyShortage
    ) { args ->
        @Suppress("UNCHECKED_CAST")
        val list = args[0] as List<WireSpoolRecord>
        val q = args[1] as String
        val condType = args[2] as ConductorType?
        val onlyShortage = args[3] as Boolean

        // Blank query matches everything; brandName is nullable, so a null brand never matches a
        // non-blank query and only modelName can.
        list.filter { s ->
            val mQuery = q.isBlank() ||
                s.modelName.contains(q, ignoreCase = true) ||
                (s.brandName?.contains(q, ignoreCase = true) ?: false)
            // A null conductor filter means all types.
            val mCond = condType == null || s.conductor == condType
            // With onlyShortage set, only spools whose isBelowThreshold is true are kept, the same
            // set wireShortageSpools exposes.
            val mShort = !onlyShortage || s.isBelowThreshold
            mQuery && mCond && mShort
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val customersState = repository.allCustomers
        .map { list -> UiState.Success(list) as UiState<List<CustomerRecord>> }
        .catch { emit(UiState.Error(it.message ?: "خطا در واکشی مشتریان")) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), UiState.Loading)

    /**
     * Loading and Error collapse to an empty list, the same as for wire spools.
     */
    val customersList: StateFlow<List<CustomerRecord>> = customersState.map { s ->
        when (s) {
            is UiState.Success -> s.data
            else -> emptyList()
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Aggregated & Filtered properties
    val filteredCatalogItems: StateFlow<List<CatalogItemRecord>> = combine(
        catalogState,
        catalogSearchQuery,
        catalogCategoryFilter
    ) { state, query, cat ->
        val list = if (state is UiState.Success) state.data else emptyList()
        list.filter {
            val mQuery = query.isBlank() || it.name.contains(query, ignoreCase = true)
            val mCat = cat == null || it.category == cat
            mQuery && mCat
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val filteredInvoices: StateFlow<List<InvoiceRecord>> = combine(
        invoicesState,
        searchQuery,
        invoiceTypeFilter
    ) { state, query, type ->
        val list = if (state is UiState.Success) state.data else emptyList()
        // Both the invoice list and the docs list share searchQuery, so typing in one screen
        // filters the other too.
        list.filter {
            val mQuery = query.isBlank() || it.customerName.contains(query, ignoreCase = true) || it.invoiceNumber.contains(query, ignoreCase = true)
            val mType = type == null || it.invoiceType == type
            mQuery && mType
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Customer matching is exact and case-sensitive, unlike the substring search in
     * filteredInvoices.
     */
    val filteredReportInvoices: StateFlow<List<InvoiceRecord>> = combine(
        invoicesState,
        reportCustomerFilter,
        reportFromShamsi,
        reportToShamsi
    ) { state, custName, from, to ->
        val list = if (state is UiState.Success) state.data else emptyList()
        list.filter { inv ->
            val mCust = custName == null || inv.customerName == custName
            // Dates are compared as plain strings, so "yyyy/MM/dd" order only holds when every
            // month and day is zero-padded; "1405/2/01" would sort after "1405/12/29". A blank
            // bound disables that side of the range.
            val mFrom = from.isBlank() || inv.invoiceDateShamsi >= from
            val mTo = to.isBlank() || inv.invoiceDateShamsi <= to
            mCust && mFrom && mTo
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val filteredDocs: StateFlow<List<FinancialDocRecord>> = combine(
        docsState,
        searchQuery
    ) { state, query ->
        val list = if (state is UiState.Success) state.data else emptyList()
        // Docs have no type filter; only the shared text query applies, matched against customer
        // name, category and title.
        list.filter {
            val mQuery = query.isBlank() || it.customerName.contains(query, ignoreCase = true) || it.category.contains(query, ignoreCase = true) || it.title.contains(query, ignoreCase = true)
            mQuery
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val upcomingReminders: StateFlow<List<DueReminderItem>> = combine(
        plansState,
        invoicesState
    ) { pState, invState ->
        val plans = if (pState is UiState.Success) pState.data else emptyList()
        val invs = if (invState is UiState.Success) invState.data else emptyList()
        // Reminders are computed against the same fixed date used in stats, so this list equals
        // stats.upcomingReminders for the same inputs.
        FinanceLedgerEngine.getDueReminders(plans, invs, "1404/12/29")
    }.stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    /**
     * Only the year changes; selectedMonth is kept, so the monthly summary moves to the same month
     * of the new year.
     */
    fun syncAnnualChartTo(year: Int) {
        _selectedYear.value = year
    }

    /**
     * Lazily starts on first subscriber and then keeps running for the life of viewModelScope,
     * unlike the WhileSubscribed flows that stop 5 seconds after the last subscriber leaves.
     */
    val annualChartSeries: StateFlow<List<AnnualMonthlyPoint>> = combine(
        plansState,
        invoicesState,
        selectedYear
    ) { pState, invState, year ->
        val plans = if (pState is UiState.Success) pState.data else emptyList()
        val invs = if (invState is UiState.Success) invState.data else emptyList()
        FinanceLedgerEngine.getAnnualChartData(year, plans, invs)
    }.stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    /**
     * The initial summary is pinned to year 1405 month 1, matching initialYm; changing one without
     * the other shows a wrong period until the first emission.
     */
    val monthlySummary: StateFlow<MonthlyFinanceSummary> = combine(
        plansState,
        invoicesState,
        selectedYear,
        selectedMonth
    ) { pState, invState, year, mon ->
        val plans = if (pState is UiState.Success) pState.data else emptyList()
        val invs = if (invState is UiState.Success) invState.data else emptyList()
        FinanceLedgerEngine.getMonthlySummary(year, mon, plans, invs)
    }.stateIn(viewModelScope, SharingStarted.Lazily, MonthlyFinanceSummary(year = 1405, month = 1))

    /**
     * Debtors and creditors follow the selected month, not the whole-history totals shown in
     * stats.
     */
    val debtorsList: StateFlow<List<PartyBalanceEntry>> = monthlySummary.map { summary ->
        summary.debtors
    }.stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    val creditorsList: StateFlow<List<PartyBalanceEntry>> = monthlySummary.map { summary ->
        summary.creditors
    }.stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    // Aggregated Dashboard Stats
    val stats: StateFlow<FinanceDashboardStats> = combine(
        invoicesState,
        plansState
    ) { invState, plansState ->
        val invoicesList = if (invState is UiState.Success) invState.data else emptyList()
        val plans = if (plansState is UiState.Success) plansState.data else emptyList()

        // The reference date is fixed rather than read from the clock, and it must match the
        // initial value passed to stateIn and the date used by upcomingReminders, or the dashboard
        // and reminder list disagree.
        val nowShamsi = "1404/12/29"

        var nersAcc = 0L
        var sersAcc = 0L
        var debtorsBal = 0L
        var creditorsBal = 0L
        var pendingCount = 0

        invoicesList.forEach { inv ->
            when (inv.invoiceType) {
                // The `when` has no `else`, so a new InvoiceType entry is not counted in either
                // outstanding total.
                InvoiceType.NERKHI -> nersAcc += inv.remainingDebt
                InvoiceType.SERKHI -> sersAcc += inv.remainingDebt
            }
            // Counted independently of type, so pendingInvoicesCount can include invoices with
            // debt in neither total if the enum grows.
            if (inv.remainingDebt > 0) {
                pendingCount++
            }
        }

        // A plan with both a debtor and a creditor name adds its remaining balance to both totals,
        // so debtorsBalance plus creditorsBalance can exceed the sum of all plan balances.
        plans.forEach { plan ->
            if (plan.remainingBalance > 0) {
                if (plan.debtorName.isNotBlank()) {
                    debtorsBal += plan.remainingBalance
                }
                if (plan.creditorName.isNotBlank()) {
                    creditorsBal += plan.remainingBalance
                }
            }
        }

        // Reminders are recomputed here rather than taken from upcomingReminders so the stats
        // snapshot is built from one consistent pair of invoice and plan lists.
        val reminders = FinanceLedgerEngine.getDueReminders(plans, invoicesList, nowShamsi)

        FinanceDashboardStats(
            nerkhiTotalOutstanding = nersAcc,
            serkhiTotalOutstanding = sersAcc,
            nowShamsi = nowShamsi,
            debtorsBalance = debtorsBal,
            creditorsBalance = creditorsBal,
            upcomingReminders = reminders,
            pendingInvoicesCount = pendingCount
        )
    }.stateIn(viewModelScope, SharingStarted.Lazily, FinanceDashboardStats("1404/12/29"))
}
