/*
 * Holds the finance screens' state as read-only StateFlows and runs their actions against the
 * repository and preferences. Repository observation flows are wrapped, cached with stateIn in
 * viewModelScope, and combined with the filter flows into the filtered lists, reports, reminders
 * and dashboard stats. Each action launches a coroutine, calls a repository method that returns a
 * Result, toggles isMutating or isSyncingBackup around that call, and reports the outcome as one
 * Persian message in feedback. Payment actions read the cached invoice list from
 * invoicesState.value to work out new paid amounts, so they can act on an invoice only after that
 * flow has emitted Success. The prefill builders set pendingPrefillInvoice and switch to the
 * invoices tab, and consumePendingPrefillInvoice clears it again.
 */
package com.example.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.CatalogItemRecord
import com.example.data.CheckStatus
import com.example.data.ConductorType
import com.example.data.CustomerRecord
import com.example.data.FinanceRepository
import com.example.data.FinancialDocRecord
import com.example.data.FinancialDocType
import com.example.data.InstallmentPlanRecord
import com.example.data.InvoiceItem
import com.example.data.InvoiceRecord
import com.example.data.InvoiceType
import com.example.data.MotorRecord
import com.example.data.PaymentStatus
import com.example.data.WireSpoolRecord
import com.example.data.WorkshopInvoiceSettings
import com.example.data.WorkshopPreferences
import com.example.domain.AnnualMonthlyPoint
import com.example.domain.DueReminderItem
import com.example.domain.FinanceCalculator
import com.example.domain.MonthlyFinanceSummary
import com.example.domain.PartyBalanceEntry
import com.example.domain.PersianDateUtil
import com.example.domain.WindingCalculator
import java.util.Date
import kotlin.Pair
import kotlin.math.abs
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The finance side's state and actions for one user: invoices, documents and cheques, installment
 * plans, the catalog, customers and the wire stock, with their filters, reports and cloud backup.
 */
class FinanceViewModel(
    private val repository: FinanceRepository,
    private val preferences: WorkshopPreferences,
    private val userId: String
) : ViewModel() {

    // Initial Shamsi (year, month) for the annual chart and monthly summary
    private val initialYm: Pair<Int, Int> = FinanceCalculator.currentShamsiYearMonth()

    // Current tab index
    private val _activeTab = MutableStateFlow(FinanceTab.INVOICES)
    /**
     * Read-only view of the selected tab; selectTab and the three prefill builders are what change
     * it.
     */
    val activeTab: StateFlow<FinanceTab> = _activeTab.asStateFlow()

    // Filtering search handlers
    private val _searchQuery = MutableStateFlow("")
    /**
     * One query is shared by filteredInvoices, filteredReportInvoices and filteredDocs, so typing
     * it narrows the invoice list and both report lists together.
     */
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()
    /**
     * Feeds only filteredInvoices; the report lists ignore the invoice type.
     */
    private val _invoiceTypeFilter = MutableStateFlow<InvoiceType?>(null) // null denotes ALL
    val invoiceTypeFilter: StateFlow<InvoiceType?> = _invoiceTypeFilter.asStateFlow()

    // Catalog filtering handlers
    private val _catalogSearchQuery = MutableStateFlow("")
    val catalogSearchQuery: StateFlow<String> = _catalogSearchQuery.asStateFlow()
    /**
     * addCustomCatalogCategory also writes this, switching the catalog to the category it just
     * created.
     */
    private val _catalogCategoryFilter = MutableStateFlow<String?>(null) // null denotes ALL
    val catalogCategoryFilter: StateFlow<String?> = _catalogCategoryFilter.asStateFlow()

    // Unified Reports Date & Customer Filter
    private val _reportCustomerFilter = MutableStateFlow("")
    /**
     * Shared by filteredReportInvoices and filteredDocs, so the customer filter narrows report
     * invoices and documents alike; clearReportFilters resets it to an empty string.
     */
    val reportCustomerFilter: StateFlow<String> = _reportCustomerFilter.asStateFlow()
    // Blank bounds leave that side of the date range open, so reports start unfiltered.
    private val _reportFromShamsi = MutableStateFlow("")
    val reportFromShamsi: StateFlow<String> = _reportFromShamsi.asStateFlow()
    private val _reportToShamsi = MutableStateFlow("")
    val reportToShamsi: StateFlow<String> = _reportToShamsi.asStateFlow()

    // Annual chart states (منتخب سال شمسی جاری)
    private val _selectedYear = MutableStateFlow(initialYm.first)
    /**
     * Drives both annualChartSeries and monthlySummary. setSelectedYear, previousMonth and
     * nextMonth keep it within 1390 to 1450, while syncAnnualChartTo stores the year exactly as
     * given.
     */
    val selectedYear: StateFlow<Int> = _selectedYear.asStateFlow()
    private val _selectedMonth = MutableStateFlow(initialYm.second)
    /**
     * Stays in 1..12 because previousMonth and nextMonth wrap it around the year boundary instead
     * of stepping past it.
     */
    val selectedMonth: StateFlow<Int> = _selectedMonth.asStateFlow()

    // UI Mutating / Action Flags
    private val _isMutating = MutableStateFlow(false)
    /**
     * True while an action waits on the repository. Most actions clear it before they set
     * feedback. deleteCustomer, deleteCatalogItem, deleteFinancialDoc, deleteInstallmentPlan and
     * the wire stock updates never set it.
     */
    val isMutating: StateFlow<Boolean> = _isMutating.asStateFlow()
    private val _feedback = MutableStateFlow<String?>(null)
    /**
     * Holds only the latest message, so a later action overwrites an unread one; clearFeedback and
     * showFeedback set it directly.
     */
    val feedback: StateFlow<String?> = _feedback.asStateFlow()

    // Consume state vector flow blocks
    val invoicesState = InvoicesFlow(repository.observeInvoices(userId))
        .catch { emitInvoicesStateError(it) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), UiState.Loading)

    /**
     * Same shape as invoicesState: catch hands upstream errors to an error helper, and stateIn
     * caches the latest value starting from UiState.Loading. WhileSubscribed(5000) keeps the
     * upstream collected for five seconds after the last collector leaves, so a quick resubscribe
     * does not restart it.
     */
    val docsState = FinancialDocsFlow(repository.observeFinancialDocs(userId))
        .catch { docsStateError(it) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), UiState.Loading)

    /**
     * Plans feed upcomingReminders and stats, and payNextInstallment works from the plan record it
     * is given rather than from this state.
     */
    val plansState = InstallmentPlansFlow(repository.observeInstallmentPlans(userId))
        .catch { emitPlansStateError(it) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), UiState.Loading)

    /**
     * The source for filteredCatalogItems; catalog actions write through the repository and do not
     * touch this flow.
     */
    val catalogState = FinanceViewModelCatalogItemsFlow(repository.observeCatalogItems(userId))
        .catch { catalogStateError(it) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), UiState.Loading)

    // Anbardari sim (Wire Spool) states
    private val _wireSearchQuery = MutableStateFlow("")
    val wireSearchQuery: StateFlow<String> = _wireSearchQuery.asStateFlow()
    /**
     * Only the exact conductor passed to selectWireConductorFilter is kept; null shows every
     * conductor.
     */
    private val _wireFilterConductor = MutableStateFlow<ConductorType?>(null) // null = all
    val wireFilterConductor: StateFlow<ConductorType?> = _wireFilterConductor.asStateFlow()
    /**
     * When true, filteredWireSpools is asked to keep only spools counted as short.
     */
    private val _wireOnlyShortage = MutableStateFlow(false)
    val wireOnlyShortage: StateFlow<Boolean> = _wireOnlyShortage.asStateFlow()
    /**
     * Set by prepareBlankInvoice, prepareInvoiceFromMotor and prepareInvoiceForCustomer, and
     * cleared by consumePendingPrefillInvoice; a second prepare call replaces an unconsumed
     * record.
     */
    private val _pendingPrefillInvoice = MutableStateFlow<InvoiceRecord?>(null)
    val pendingPrefillInvoice: StateFlow<InvoiceRecord?> = _pendingPrefillInvoice.asStateFlow()
    /**
     * backupNowToCloud and restoreFromCloud return at once while this is true, so a backup and a
     * restore are not started while another one is still running.
     */
    private val _isSyncingBackup = MutableStateFlow(false)
    val isSyncingBackup: StateFlow<Boolean> = _isSyncingBackup.asStateFlow()

    /**
     * nextDefaultInvoiceNumber reads .value, which stays the default WorkshopInvoiceSettings()
     * until this flow has been collected at least once.
     */
    val invoiceSettings = preferences.invoiceSettings
        .stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5000),
            WorkshopInvoiceSettings()
        )

    /**
     * Starts at 0 until the repository emits; the auto-backup check in init reads the repository
     * flow directly instead of this cached value.
     */
    val pendingBackupCount: StateFlow<Int> = repository.observePendingBackupCount(userId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    /**
     * Every derived wire list below is built on top of this one state.
     */
    val wireSpoolsState = FinanceViewModelWireSpoolsFlow(repository.observeWireSpools(userId))
        .catch { emitWireSpoolsError(it) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), UiState.Loading)

    /**
     * insertStarterWireSpools reads .value from here, so it works from whatever list was last
     * cached.
     */
    val wireSpoolsList: StateFlow<List<WireSpoolRecord>> = FinanceViewModelWireSpoolsListFlow(wireSpoolsState)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * buildShortagePurchaseListText reads .value from here, and wireShortageCount is its size.
     */
    val wireShortageSpools: StateFlow<List<WireSpoolRecord>> = FinanceViewModelWireShortageFlow(wireSpoolsList)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val wireShortageCount: StateFlow<Int> = ListSizeFlow(wireShortageSpools)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    /**
     * The package-qualified name is needed because an unqualified filteredWireSpools inside the
     * class resolves to this property and not to the top-level function. A change in any of the
     * four inputs recomputes the list.
     */
    val filteredWireSpools: StateFlow<List<WireSpoolRecord>> = combine(
        wireSpoolsList,
        wireSearchQuery,
        wireFilterConductor,
        wireOnlyShortage
    ) { list, q, condType, onlyShortage ->
        com.example.ui.viewmodel.filteredWireSpools(list, q, condType, onlyShortage)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * customersList unwraps this state into a plain list, starting empty.
     */
    val customersState = FinanceViewModelCustomersFlow(repository.observeCustomers(userId))
        .catch { customersStateError(it) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), UiState.Loading)

    val customersList: StateFlow<List<CustomerRecord>> = CustomersListFlow(customersState)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Aggregated & Filtered properties
    val filteredCatalogItems: StateFlow<List<CatalogItemRecord>> = combine(
        catalogState,
        catalogSearchQuery,
        catalogCategoryFilter
    ) { state, query, cat ->
        com.example.ui.viewmodel.filteredCatalogItems(state, query, cat)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Same qualified-call pattern as filteredWireSpools; the result starts as an empty list until
     * invoicesState emits.
     */
    val filteredInvoices: StateFlow<List<InvoiceRecord>> = combine(
        invoicesState,
        searchQuery,
        invoiceTypeFilter
    ) { state, query, type ->
        com.example.ui.viewmodel.filteredInvoices(state, query, type)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Uses the five-flow combine overload; the date bounds are passed as the raw Shamsi strings
     * the user typed.
     */
    val filteredReportInvoices: StateFlow<List<InvoiceRecord>> = combine(
        invoicesState,
        searchQuery,
        reportCustomerFilter,
        reportFromShamsi,
        reportToShamsi
    ) { state, query, custName, from, to ->
        com.example.ui.viewmodel.filteredReportInvoices(state, query, custName, from, to)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Filtered by the same query, customer and date bounds as filteredReportInvoices, so the two
     * report lists stay in step.
     */
    val filteredDocs: StateFlow<List<FinancialDocRecord>> = combine(
        docsState,
        searchQuery,
        reportCustomerFilter,
        reportFromShamsi,
        reportToShamsi
    ) { state, query, custName, from, to ->
        com.example.ui.viewmodel.filteredDocs(state, query, custName, from, to)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Lazily starts collecting on the first subscriber and keeps going for the life of
     * viewModelScope; stats also consumes this flow.
     */
    val upcomingReminders: StateFlow<List<DueReminderItem>> = combine(
        docsState,
        plansState
    ) { dState, pState ->
        com.example.ui.viewmodel.upcomingReminders(dState, pState)
    }.stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    /**
     * Writes the year without the 1390–1450 clamp that setSelectedYear applies.
     */
    fun syncAnnualChartTo(year: Int) {
        _selectedYear.value = year
    }

    /**
     * Recomputed whenever the invoices or the selected year change; the selected month has no
     * effect here.
     */
    val annualChartSeries: StateFlow<List<AnnualMonthlyPoint>> = combine(
        invoicesState,
        selectedYear
    ) { invState, year ->
        com.example.ui.viewmodel.annualChartSeries(invState, year)
    }.stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    /**
     * The initial summary is the empty one of initialYm, the period selectedYear and selectedMonth
     * start at.
     */
    val monthlySummary: StateFlow<MonthlyFinanceSummary> = combine(
        invoicesState,
        docsState,
        selectedYear,
        selectedMonth
    ) { invState, dState, year, mon ->
        com.example.ui.viewmodel.monthlySummary(invState, dState, year, mon)
    }.stateIn(viewModelScope, SharingStarted.Lazily, FinanceCalculator.buildMonthlySummary(emptyList(), emptyList(), initialYm.first, initialYm.second))

    /**
     * Debtors (open sales) and creditors (open purchases) cover the whole invoice history, not the
     * selected month.
     */
    val debtorsList: StateFlow<List<PartyBalanceEntry>> = DebtorsBalanceFlow(invoicesState)
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    /**
     * Built, like debtorsList, from the whole cached invoice list, and kept alive by Lazily once
     * first collected.
     */
    val creditorsList: StateFlow<List<PartyBalanceEntry>> = FinanceViewModelPartyBalanceFlow(invoicesState)
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    // Aggregated Dashboard Stats
    val stats: StateFlow<FinanceDashboardStats> = combine(
        invoicesState,
        docsState,
        plansState,
        upcomingReminders,
        FinanceDashboardStatsCombiner()
    ).stateIn(viewModelScope, SharingStarted.Lazily, FinanceDashboardStats())

    /**
     * Runs once per view model instance, checking whether an automatic backup is due.
     */
    init {
        // Auto-backup: run in background when due
        viewModelScope.launch {
            // first() suspends until preferences emit, so the check uses stored settings and not
            // the default that invoiceSettings.value may still hold.
            val cfg = preferences.invoiceSettings.first()
            val pending = repository.observePendingBackupCount(userId).first()
            // An interval of 0 or less counts as 1 hour; for example 24 hours gives 24 × 3,600,000
            // = 86,400,000 ms.
            val intervalMs = cfg.backupIntervalHours.coerceAtLeast(1) * 3_600_000L
            val elapsed = System.currentTimeMillis() - cfg.lastCloudBackupEpochMs
            // A backup runs only if auto backup is on, something is pending, and the interval has
            // passed since the last backup; silent keeps feedback unchanged.
            if (cfg.backupAutoEnabled && pending > 0 && elapsed >= intervalMs) {
                backupNowToCloud(silent = true)
            }
        }
    }

    // Code generator 
    fun nextDefaultInvoiceNumber(): String {
        val settings = invoiceSettings.value
        // Counts the invoices currently cached; before invoicesState reaches Success this is 0.
        val listSize = (invoicesState.value as? UiState.Success)?.data?.size ?: 0
        // Derived from the invoice count, e.g. serialStart 1000 with 25 invoices gives "1025", and
        // without serial numbering the same count gives "KLF-126".
        return if (settings.useSerialNumber) {
            val next = settings.serialStart + listSize
            next.toString()
        } else {
            "KLF-${listSize + 101}"
        }
    }

    // Actions / callbacks
    fun selectTab(tab: FinanceTab) { _activeTab.value = tab }
    fun updateSearchQuery(query: String) { _searchQuery.value = query }
    fun selectInvoiceTypeFilter(type: InvoiceType?) { _invoiceTypeFilter.value = type }
    fun updateCatalogSearch(query: String) { _catalogSearchQuery.value = query }
    fun selectCatalogCategory(catKey: String?) { _catalogCategoryFilter.value = catKey }

    /**
     * Surrounding whitespace is trimmed and a blank name is ignored, so no empty category is
     * stored.
     */
    fun addCustomCatalogCategory(name: String) {
        val clean = name.trim()
        if (clean.isNotBlank()) {
            viewModelScope.launch {
                // The filter switch and the message below run only after this suspend call
                // returns.
                preferences.addCustomCatalogCategory(clean)
                _catalogCategoryFilter.value = clean
                _feedback.value = "تب جدید «$clean» به کاتالوگ اضافه شد."
            }
        }
    }
    fun updateReportCustomerFilter(cust: String) { _reportCustomerFilter.value = cust }
    fun updateReportFromShamsi(date: String) { _reportFromShamsi.value = date }
    fun updateReportToShamsi(date: String) { _reportToShamsi.value = date }
    /**
     * The search query is left as it is; only the report customer and date bounds are reset.
     */
    fun clearReportFilters() {
        _reportCustomerFilter.value = ""
        _reportFromShamsi.value = ""
        _reportToShamsi.value = ""
    }

    /**
     * For example 1389 becomes 1390 and 1460 becomes 1450.
     */
    fun setSelectedYear(year: Int) { _selectedYear.value = year.coerceIn(1390, 1450) }
    /**
     * Month 1 of 1403 steps back to month 12 of 1402. At 1390 the month still wraps to 12, but the
     * year stays 1390.
     */
    fun previousMonth() {
        if (_selectedMonth.value <= 1) {
            _selectedMonth.value = 12
            _selectedYear.value = (_selectedYear.value - 1).coerceAtLeast(1390)
        } else {
            _selectedMonth.value -= 1
        }
    }
    /**
     * Month 12 of 1402 steps to month 1 of 1403. At 1450 the month wraps to 1, but the year stays
     * 1450.
     */
    fun nextMonth() {
        if (_selectedMonth.value >= 12) {
            _selectedMonth.value = 1
            _selectedYear.value = (_selectedYear.value + 1).coerceAtMost(1450)
        } else {
            _selectedMonth.value += 1
        }
    }

    /**
     * Called after the UI shows a message, so the same message is not shown twice.
     */
    fun clearFeedback() { _feedback.value = null }
    fun showFeedback(msg: String) { _feedback.value = msg }

    // Prefilled invoice builders
    fun prepareBlankInvoice() {
        val ym = FinanceCalculator.currentShamsiYearMonth()
        val now = System.currentTimeMillis()
        // The date text, year, month and issueEpochMs all come from the same moment so they
        // agree with each other.
        _pendingPrefillInvoice.value = InvoiceRecord(
            invoiceNumber = nextDefaultInvoiceNumber(),
            invoiceType = "SALES",
            shamsiYear = ym.first,
            shamsiMonth = ym.second,
            shamsiDate = PersianDateUtil.formatShamsiDate(java.util.Date(now)),
            issueEpochMs = now
        )
        // The prefill stays in pendingPrefillInvoice until consumePendingPrefillInvoice clears it.
        _activeTab.value = FinanceTab.INVOICES
    }

    /**
     * Builds a sales invoice draft from a motor record, with items whose unit prices are left at 0
     * for the user to fill.
     */
    fun prepareInvoiceFromMotor(motor: MotorRecord) {
        val ym = FinanceCalculator.currentShamsiYearMonth()
        val now = System.currentTimeMillis()
        val accounting = mutableListOf<InvoiceItem>()
        accounting.add(
            InvoiceItem(
                name = "اجرت سیم‌پیچی و مونتاژ ${motor.title}",
                quantity = 1.0,
                unit = "دستگاه",
                unitPrice = 0L
            )
        )
        // The wire line is added only when the main winding has a weight; aux weight alone adds no
        // wire line.
        if (motor.mainWeightGrams > 0L) {
            // Grams to kilograms with a floor of 0.1 kg, e.g. 1200 g main plus 300 g aux gives 1.5
            // kg, while 40 g main and 0 aux gives 0.04, raised to 0.1.
            val kilos = ((motor.mainWeightGrams.toDouble() + motor.auxWeightGrams.toDouble()) / 1000.0).coerceAtLeast(0.1)
            accounting.add(
                InvoiceItem(
                    name = "سیم لاکی (${motor.conductorEnum.labelFa})",
                    quantity = kilos,
                    unit = "کیلوگرم",
                    unitPrice = 0L
                )
            )
        }
        // Links the invoice to the motor by id and title and copies the customer name, unit and
        // phone from the motor.
        val record = InvoiceRecord(
            invoiceNumber = nextDefaultInvoiceNumber(),
            invoiceType = "SALES",
            title = "خدمات سیم‌پیچی ${motor.title}",
            partyName = motor.customerName,
            customerUnit = motor.customerUnit,
            partyPhone = motor.customerPhone,
            linkedMotorId = motor.id,
            linkedMotorTitle = motor.title,
            shamsiDate = PersianDateUtil.formatShamsiDate(java.util.Date(now)),
            shamsiYear = ym.first,
            shamsiMonth = ym.second,
            issueEpochMs = now,
            items = accounting,
            notes = "الکتروموتور ${motor.powerKw}kW • ${motor.rpm} RPM"
        )
        _pendingPrefillInvoice.value = record
        _activeTab.value = FinanceTab.INVOICES
    }

    /**
     * Unlike the motor draft, this one has no items and also copies the customer's address.
     */
    fun prepareInvoiceForCustomer(customer: CustomerRecord) {
        val ym = FinanceCalculator.currentShamsiYearMonth()
        val now = System.currentTimeMillis()
        val record = InvoiceRecord(
            invoiceNumber = nextDefaultInvoiceNumber(),
            invoiceType = "SALES",
            title = "فاکتور خدمات ${customer.name}",
            partyName = customer.name,
            customerUnit = customer.unit,
            partyPhone = customer.phone,
            partyAddress = customer.address,
            shamsiDate = PersianDateUtil.formatShamsiDate(java.util.Date(now)),
            shamsiYear = ym.first,
            shamsiMonth = ym.second,
            issueEpochMs = now
        )
        _pendingPrefillInvoice.value = record
        _activeTab.value = FinanceTab.INVOICES
    }

    /**
     * Called by the UI once it has taken the prefilled record.
     */
    fun consumePendingPrefillInvoice() {
        _pendingPrefillInvoice.value = null
    }

    // Customer Operations
    fun saveCustomer(customer: CustomerRecord, onSuccess: () -> Unit = {}) {
        viewModelScope.launch {
            _isMutating.value = true
            val result = if (customer.id.isBlank()) {
                repository.createCustomer(userId, customer)
            } else {
                repository.updateCustomer(userId, customer)
            }
            // Cleared before the result is handled, so the flag is already off when onSuccess
            // runs.
            _isMutating.value = false
            result.onSuccess {
                _feedback.value = "اطلاعات مشتری ثابت ذخیره شد."
                onSuccess()
            }.onFailure { e ->
                _feedback.value = "خطا در ذخیره مشتری: ${e.localizedMessage}"
            }
        }
    }

    /**
     * Only success produces feedback; a failed delete leaves no message.
     */
    fun deleteCustomer(customerId: String) {
        viewModelScope.launch {
            val result = repository.deleteCustomer(userId, customerId)
            result.onSuccess {
                _feedback.value = "مشتری ثابت حذف شد."
            }
        }
    }

    /**
     * Creates drafts one at a time and counts the successes; failed drafts are skipped without
     * stopping the loop. For example 5 drafts with 3 successes report ۳ in Persian digits.
     */
    fun importCustomersBatch(drafts: List<CustomerRecord>) {
        if (drafts.isEmpty()) return
        viewModelScope.launch {
            _isMutating.value = true
            var addedCount = 0
            for (draft in drafts) {
                val result = repository.createCustomer(userId, draft)
                if (result.isSuccess) {
                    addedCount++
                }
            }
            _isMutating.value = false
            _feedback.value = if (addedCount > 0) {
                PersianDateUtil.toPersianDigits(addedCount.toString()) + " مشتری جدید از فاکتورها و الکتروموتورها اضافه شد."
            } else {
                "خطا در ثبت مشتریان جدید."
            }
        }
    }

    /**
     * Records a payment from a customer in one of three ways: a received check as one pending
     * document, cash or transfer spread over the customer's open invoices oldest first, or any
     * other case as one unlinked document.
     */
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
        notes: String = "",
        onSuccess: () -> Unit = {}
    ) {
        // Zero or negative amounts return without any feedback.
        if (amount <= 0) return
        viewModelScope.launch {
            _isMutating.value = true
            val nowShamsi = PersianDateUtil.formatShamsiDate(Date())

            val isCheck = docType == FinancialDocType.CHECK_RECEIVED
            val isCashOrTransfer = docType == FinancialDocType.CASH_IN || docType == FinancialDocType.TRANSFER_IN

            // Invoices matching this customer
            val allInvoices = (invoicesState.value as? UiState.Success)?.data ?: emptyList()
            // Matching is done on the invoice's party name and phone against the customer; only
            // the FIFO branch uses this list.
            val custInvoices = allInvoices.filter { inv ->
                FinanceCalculator.matchPartyToCustomer(inv.partyName, inv.partyPhone, customer)
            }

            // A received check creates only the document; no invoice paid amount changes in this
            // branch.
            if (isCheck) {
                // Register received check
                val checkTitle = title.ifBlank { "چک دریافتی از ${customer.name}" }
                val checkDoc = FinancialDocRecord(
                    docType = "CHECK_RECEIVED",
                    title = checkTitle,
                    partyName = customer.name,
                    amount = amount,
                    shamsiDate = nowShamsi,
                    checkNumber = checkNumber,
                    bankName = bankName,
                    dueShamsiDate = dueShamsiDate,
                    dueEpochMs = dueEpochMs,
                    checkStatus = "PENDING",
                    notes = notes
                )
                val res = repository.createFinancialDoc(userId, checkDoc)
                _isMutating.value = false
                if (res.isSuccess) {
                    _feedback.value = "چک دریافتی در حساب مشتری و بخش چک‌ها ثبت شد."
                    onSuccess()
                } else {
                    res.exceptionOrNull()?.let { e -> _feedback.value = "خطا در ثبت چک: ${e.localizedMessage}" }
                }
            } else if (isCashOrTransfer && allocateFifoToInvoices) {
                // Perform FIFO tasvieh (cash/transfer allocation)
                val allocations = FinanceCalculator.previewFifoInvoiceAllocation(custInvoices, amount)
                // Reduced only for allocations whose document was saved, so an amount from a
                // failed document stays in the remainder.
                var remainingCash = amount
                var failed = false

                for (alloc in allocations) {
                    val inv = alloc.invoice
                    // A blank title falls back to the document type's Persian label, and the
                    // invoice number is appended either way.
                    val docTitle = (if (title.isBlank()) docType.labelFa else title) + " (تسویه فاکتور ${inv.invoiceNumber})"
                    
                    // Create document record
                    val doc = FinancialDocRecord(
                        docType = docType.name,
                        title = docTitle,
                        partyName = customer.name,
                        amount = alloc.appliedAmount,
                        linkedInvoiceId = inv.id,
                        linkedInvoiceNumber = inv.invoiceNumber,
                        shamsiDate = nowShamsi,
                        checkStatus = "NONE",
                        notes = notes
                    )
                    // The invoice is updated only after its document is saved, so a failed
                    // document leaves that invoice's paid amount unchanged.
                    val docRes = repository.createFinancialDoc(userId, doc)
                    if (docRes.isSuccess) {
                        // Update invoice paid amount
                        val newPaid = inv.paidAmount + alloc.appliedAmount
                        // For example total 500,000 with 200,000 paid and 300,000 applied reaches
                        // 500,000 and becomes PAID; an invoice with total 0 can never become PAID
                        // here.
                        val newStatus = when {
                            inv.totalAmount > 0 && newPaid >= inv.totalAmount -> PaymentStatus.PAID
                            newPaid > 0 -> PaymentStatus.PARTIAL
                            else -> PaymentStatus.UNPAID
                        }
                        // The Result of this call is not checked, so failed reflects only document
                        // creation.
                        repository.updateInvoicePayment(userId, inv.id, newPaid, newStatus)
                        remainingCash -= alloc.appliedAmount
                    } else {
                        failed = true
                    }
                }

                // Record any unallocated remainder as a credit
                if (remainingCash > 0) {
                    val extraDocTitle = if (title.isBlank()) "${docType.labelFa} (علی‌الحساب / بستانکاری)" else title
                    val extraDoc = FinancialDocRecord(
                        docType = docType.name,
                        title = extraDocTitle,
                        partyName = customer.name,
                        amount = remainingCash,
                        shamsiDate = nowShamsi,
                        checkStatus = "NONE",
                        notes = notes
                    )
                    val res = repository.createFinancialDoc(userId, extraDoc)
                    if (res.isFailure) failed = true
                }

                _isMutating.value = false
                // onSuccess runs only when no document failed; the message counts allocations, not
                // saved documents.
                if (!failed) {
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
                    shamsiDate = nowShamsi,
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
     * colorHex is an ARGB colour as a Long, with the alpha byte first.
     */
    data class InvoiceAgingBadge(
        val days: Int,
        val label: String,
        val colorHex: Long
    )

    /**
     * For example 10 days gives green, 14 to 30 days gives amber, and 31 days or more gives red.
     */
    fun getInvoiceAgeBadge(inv: InvoiceRecord): InvoiceAgingBadge {
        val age = FinanceCalculator.daysOfInvoiceAge(inv.shamsiDate)
        return when {
            age < 14 -> InvoiceAgingBadge(age, "در حد جاری", 0xFF4CAF50) // green
            age <= 30 -> InvoiceAgingBadge(age, "نیازمند پیگیری", 0xFFFFC107) // amber
            else -> InvoiceAgingBadge(age, "تاکید نهایی مطالبه", 0xFFF44336) // red
        }
    }

    /**
     * map { } turns the create result into Result<Unit>, so both branches share one type for the
     * handlers below.
     */
    fun saveCatalogItem(item: CatalogItemRecord, onSuccess: () -> Unit = {}) {
        viewModelScope.launch {
            _isMutating.value = true
            val result = if (item.id.isBlank()) {
                repository.createCatalogItem(userId, item).map { }
            } else {
                repository.updateCatalogItem(userId, item)
            }
            _isMutating.value = false
            result.onSuccess {
                _feedback.value = "کالا / خدمت در کاتالوگ ذخیره شد."
                onSuccess()
            }.onFailure {
                _feedback.value = "خطا در ذخیره کاتالوگ: ${it.localizedMessage}"
            }
        }
    }

    /**
     * A failed delete is silent, with no message.
     */
    fun deleteCatalogItem(itemId: String) {
        viewModelScope.launch {
            val result = repository.deleteCatalogItem(userId, itemId)
            result.onSuccess {
                _feedback.value = "آیتم کاتالوگ حذف شد."
            }
        }
    }

    /**
     * The starter items come from the repository; the flag is cleared after the message is set.
     */
    fun insertStarterCatalog() {
        viewModelScope.launch {
            _isMutating.value = true
            val result = repository.insertStarterCatalog(userId)
            result.onSuccess {
                _feedback.value = "کاتالوگ نمونه کارگاه سیم‌پیچی اضافه شد."
            }.onFailure {
                _feedback.value = "خطا در افزودن کاتالوگ نمونه."
            }
            _isMutating.value = false
        }
    }

    // --- INVOICE ACTIONS ---
    fun saveInvoice(record: InvoiceRecord, onSuccess: (createdInvoiceId: String) -> Unit = {}) {
        // Create returns the new id, and the update result is mapped to record.id, so onSuccess
        // receives an id in both cases.
        viewModelScope.launch {
            _isMutating.value = true
            val result = if (record.id.isBlank()) {
                repository.createInvoice(userId, record)
            } else {
                repository.updateInvoice(userId, record).map { record.id }
            }
            _isMutating.value = false
            result.onSuccess { id ->
                _feedback.value = if (record.id.isBlank()) "فاکتور ثبت شد." else "فاکتور بروزرسانی شد."
                onSuccess(id)
            }.onFailure {
                _feedback.value = "خطا در ذخیره فاکتور: ${it.localizedMessage}"
            }
        }
    }

    /**
     * Reports success or failure; deleting does not touch documents linked to the invoice here.
     */
    fun deleteInvoice(invoiceId: String) {
        viewModelScope.launch {
            _isMutating.value = true
            val result = repository.deleteInvoice(userId, invoiceId)
            result.onSuccess {
                _feedback.value = "فاکتور حذف شد."
            }.onFailure {
                _feedback.value = "خطا در حذف فاکتور."
            }
            _isMutating.value = false
        }
    }

    /**
     * Marks the invoice PAID with paid set to the larger of total and paid, e.g. total 800 with
     * 900 already paid keeps 900; no financial document is created.
     */
    fun quickSettleInvoice(invoice: InvoiceRecord) {
        viewModelScope.launch {
            _isMutating.value = true
            // Update to fully PAID and set paidAmount to at least totalAmount
            val res = repository.updateInvoicePayment(userId, invoice.id, invoice.totalAmount.coerceAtLeast(invoice.paidAmount), PaymentStatus.PAID)
            if (res.isSuccess) {
                _feedback.value = "فاکتور با موفقیت تسویه کامل شد."
            } else {
                _feedback.value = "خطا در تسویه فاکتور: ${res.exceptionOrNull()?.localizedMessage}"
            }
            _isMutating.value = false
        }
    }

    /**
     * Logs a financial operation. If it is linked to an invoice, also updates that
     * invoice's paid amount and payment status.
     */
    fun createFinancialDoc(record: FinancialDocRecord, onSuccess: () -> Unit = {}) {
        viewModelScope.launch {
            _isMutating.value = true

            // Register the main financial document record
            val res = repository.createFinancialDoc(userId, record)
            
            // If successful and linked to an invoice, update that invoice's payment
            if (res.isSuccess && record.linkedInvoiceId.isNotBlank() && record.amount > 0) {
                // Find target invoice in local state
                val invs = (invoicesState.value as? UiState.Success)?.data ?: emptyList()
                // Looked up in the cached list; if invoices are not loaded or the id is absent,
                // the document is still saved but no invoice changes.
                val targetInv = invs.find { it.id == record.linkedInvoiceId }
                if (targetInv != null) {
                    // The upper bound is never below paid plus amount, so newPaid equals paid plus
                    // amount, e.g. total 1000, paid 400 and amount 800 gives 1200.
                    val newPaid = (targetInv.paidAmount + record.amount).coerceAtMost(targetInv.totalAmount.coerceAtLeast(targetInv.paidAmount + record.amount))
                    // Same rule as the FIFO branch: PAID needs a positive total that has been
                    // reached, and any positive paid amount is PARTIAL.
                    val newStatus = if (newPaid >= targetInv.totalAmount && targetInv.totalAmount > 0) PaymentStatus.PAID else if (newPaid > 0) PaymentStatus.PARTIAL else PaymentStatus.UNPAID
                    
                    repository.updateInvoicePayment(userId, targetInv.id, newPaid, newStatus)
                }
            }

            _isMutating.value = false
            // The message depends only on the document result, not on the invoice update.
            if (res.isSuccess) {
                _feedback.value = "سند مالی با موفقیت ثبت شد."
                onSuccess()
            } else {
                _feedback.value = "خطا در ثبت سند مالی: ${res.exceptionOrNull()?.localizedMessage}"
            }
        }
    }

    /**
     * Passes the document's current endorsedTo and endorsedInvoiceId through unchanged, so only
     * the status moves.
     */
    fun updateCheckStatus(doc: FinancialDocRecord, newStatus: CheckStatus) {
        viewModelScope.launch {
            _isMutating.value = true
            val res = repository.updateCheckStatus(userId, doc.id, newStatus, doc.endorsedTo, doc.endorsedInvoiceId)
            if (res.isSuccess) {
                _feedback.value = "وضعیت چک به «${newStatus.labelFa}» تغییر کرد."
            } else {
                _feedback.value = "خطا در تغییر وضعیت چک."
            }
            _isMutating.value = false
        }
    }

    /**
     * Endorses a check to a payee and, if a purchase invoice is given, adds the check
     * amount to that invoice's paid amount.
     */
    fun endorseCheck(checkDoc: FinancialDocRecord, endorsedTo: String, targetPurchaseInvoice: InvoiceRecord?) {
        viewModelScope.launch {
            _isMutating.value = true

            // An empty id is passed when no purchase invoice is given.
            val linkedId = targetPurchaseInvoice?.id ?: ""
            // A blank payee name falls back to the invoice's party name, then to an empty string.
            val targetName = endorsedTo.ifBlank { targetPurchaseInvoice?.partyName ?: "" }

            // Update the check status to ENDORSED
            val res = repository.updateCheckStatus(userId, checkDoc.id, CheckStatus.ENDORSED, targetName, linkedId)
            
            // The invoice is credited only if the status update succeeded and the check has a
            // positive amount; newPaid is not capped at the total.
            if (res.isSuccess && targetPurchaseInvoice != null && checkDoc.amount > 0) {
                val newPaid = targetPurchaseInvoice.paidAmount + checkDoc.amount
                val newStatus = if (newPaid >= targetPurchaseInvoice.totalAmount && targetPurchaseInvoice.totalAmount > 0) PaymentStatus.PAID else if (newPaid > 0) PaymentStatus.PARTIAL else PaymentStatus.UNPAID
                
                repository.updateInvoicePayment(userId, targetPurchaseInvoice.id, newPaid, newStatus)
            }

            _isMutating.value = false
            if (res.isSuccess) {
                _feedback.value = "چک با موفقیت به نام «$targetName» خرج شد."
            } else {
                _feedback.value = "خطا در خرج کردن چک."
            }
        }
    }

    /**
     * A failed delete is silent.
     */
    fun deleteFinancialDoc(docId: String) {
        viewModelScope.launch {
            val result = repository.deleteFinancialDoc(userId, docId)
            if (result.isSuccess) {
                _feedback.value = "سند مالی حذف شد."
            }
        }
    }

    // Installment Plan actions
    fun createInstallmentPlan(plan: InstallmentPlanRecord, onSuccess: () -> Unit = {}) {
        viewModelScope.launch {
            _isMutating.value = true
            val result = repository.createInstallmentPlan(userId, plan)
            if (result.isSuccess) {
                _feedback.value = "طرح اقساط با سررسید خودکار ثبت شد."
                onSuccess()
            }
            // On success exceptionOrNull is null, so only one of the two messages is set.
            result.exceptionOrNull()?.let {
                _feedback.value = "خطا در ثبت اقساط: ${it.localizedMessage}"
            }
            _isMutating.value = false
        }
    }

    fun payNextInstallment(plan: InstallmentPlanRecord) {
        // A plan with nothing left returns with no feedback.
        if (plan.remainingCount <= 0) return
        viewModelScope.launch {
            _isMutating.value = true
            
            // Calculate next amount using schedule builder
            val schedule = com.example.domain.FinanceCalculator.buildInstallmentSchedule(plan)
            // The first unpaid schedule entry gives the amount; if none is unpaid,
            // perInstallmentAmount is used.
            val nextEntry = schedule.firstOrNull { !it.paid }
            val nextAmt = nextEntry?.amount ?: plan.perInstallmentAmount
            // For example a 6-installment plan with 2 paid moves to 3, and it never exceeds
            // installmentCount.
            val newCount = (plan.paidInstallments + 1).coerceAtMost(plan.installmentCount)
            // The plan total is capped, but the document and invoice below still use the full
            // nextAmt.
            val newPaid = (plan.paidAmount + nextAmt).coerceAtMost(plan.totalAmount)
            
            // Update installment record progress
            val res = repository.updateInstallmentProgress(userId, plan.id, newCount, newPaid)
            if (res.isSuccess) {
                // Record installment payment transaction
                val txDoc = FinancialDocRecord(
                    docType = "INSTALLMENT_PAYMENT",
                    title = "قسط $newCount از ${plan.installmentCount} (${plan.title})",
                    partyName = plan.customerName,
                    amount = nextAmt,
                    linkedInvoiceId = plan.linkedInvoiceId,
                    shamsiDate = com.example.domain.PersianDateUtil.formatShamsiDate(Date()),
                    checkStatus = "NONE",
                    notes = "وصول خودکار قسط"
                )
                // The Result is not checked, so the success message does not depend on this
                // document.
                repository.createFinancialDoc(userId, txDoc)

                // If linked to an invoice, update invoice paid amount
                if (plan.linkedInvoiceId.isNotBlank()) {
                    // Reads the cached invoices; if they are not loaded, the linked invoice is
                    // left unchanged.
                    val currentInvoicesState = invoicesState.value
                    val currentInvoices = (currentInvoicesState as? UiState.Success)?.data ?: emptyList()
                    val inv = currentInvoices.find { it.id == plan.linkedInvoiceId }
                    if (inv != null) {
                        val invPaid = inv.paidAmount + nextAmt
                        val invStatus = if (inv.totalAmount > 0 && invPaid >= inv.totalAmount) {
                            PaymentStatus.PAID
                        } else if (invPaid > 0) {
                            PaymentStatus.PARTIAL
                        } else {
                            PaymentStatus.UNPAID
                        }
                        repository.updateInvoicePayment(userId, inv.id, invPaid, invStatus)
                    }
                }
            }
            _isMutating.value = false
            if (res.isSuccess) {
                _feedback.value = "قسط شماره ${PersianDateUtil.toPersianDigits(newCount.toString())} ثبت و وصول شد."
            }
            // Runs after the success check; a failed Result sets only this message.
            if (res.exceptionOrNull() != null) {
                _feedback.value = "خطا در ثبت پرداخت قسط."
            }
        }
    }

    fun deleteInstallmentPlan(planId: String) {
        viewModelScope.launch {
            val res = repository.deleteInstallmentPlan(userId, planId)
            if (res.isSuccess) {
                _feedback.value = "پرونده اقساط حذف شد."
            }
        }
    }

    // Settings save
    fun saveSettings(settings: WorkshopInvoiceSettings) {
        viewModelScope.launch {
            // The message is set after the save call returns.
            preferences.saveInvoiceSettings(settings)
            _feedback.value = "تنظیمات چاپ، لوگو، واحد پول و ستون‌ها ذخیره شد."
        }
    }

    // ── Backup configuration launches ──────────────────────────────────
    fun updateBackupConfig(autoEnabled: Boolean, intervalHours: Int) {
        viewModelScope.launch {
            // The new interval is used by the auto-backup check in init the next time a view model
            // is created.
            preferences.setBackupConfig(autoEnabled, intervalHours)
        }
    }

    fun backupNowToCloud(silent: Boolean = false) {
        // Checked before launch; the flag itself is set inside the coroutine.
        if (_isSyncingBackup.value) return
        viewModelScope.launch {
            _isSyncingBackup.value = true
            // On success the result is the number of changes synced.
            val result = repository.backupAllToCloud(userId)
            _isSyncingBackup.value = false
            result.onSuccess { count ->
                preferences.setLastCloudBackupEpochMs(System.currentTimeMillis())
                if (!silent) {
                    _feedback.value = if (count > 0) {
                        "پشتیبان‌گیری ابری انجام شد ($count تغییر همگام‌سازی شد)."
                    } else {
                        "تمامی داده‌ها هم‌اکنون در فضای ابری ذخیره و به‌روز هستند."
                    }
                }
            }
            result.onFailure { e ->
                if (!silent) {
                    _feedback.value = "پشتیبان‌گیری ابری ناموفق بود (داده روی گوشی محفوظ است): ${e.localizedMessage}"
                }
            }
        }
    }

    /**
     * Like backupNowToCloud, except that it always reports and that success also stamps the last
     * backup time.
     */
    fun restoreFromCloud() {
        if (_isSyncingBackup.value) return
        viewModelScope.launch {
            _isSyncingBackup.value = true
            val result = repository.restoreAllFromCloud(userId)
            _isSyncingBackup.value = false
            result.onSuccess { total ->
                preferences.setLastCloudBackupEpochMs(System.currentTimeMillis())
                _feedback.value = "بازیابی اطلاعات از فضای ابری انجام شد (${PersianDateUtil.toPersianDigits(total.toString())} پرونده و سند)."
            }
            result.onFailure { e ->
                _feedback.value = "خطا در بازیابی از فضای ابری: ${e.localizedMessage}"
            }
        }
    }

    // ── Wire spools launches ──────────────────────────────────────────
    fun updateWireSearch(query: String) {
        // This and the two setters below each feed filteredWireSpools.
        _wireSearchQuery.value = query
    }

    fun selectWireConductorFilter(conductor: ConductorType?) {
        _wireFilterConductor.value = conductor
    }

    fun setWireOnlyShortage(onlyShortage: Boolean) {
        _wireOnlyShortage.value = onlyShortage
    }

    /**
     * Blank id creates the spool, otherwise it updates; map { } aligns the two Result types.
     */
    fun saveWireSpool(spool: WireSpoolRecord, onSuccess: () -> Unit = {}) {
        viewModelScope.launch {
            _isMutating.value = true
            val result = if (spool.id.isBlank()) {
                repository.createWireSpool(userId, spool).map { }
            } else {
                repository.updateWireSpool(userId, spool)
            }
            _isMutating.value = false
            result.onSuccess {
                _feedback.value = "قرقره سیم ${WindingCalculator.formatMm(spool.wireDiameterMm)}mm در انبار ذخیره شد."
                onSuccess()
            }
            result.onFailure { e ->
                _feedback.value = "خطا در ذخیره قرقره سیم: ${e.localizedMessage}"
            }
        }
    }

    /**
     * Added grams pay off the deficit first, e.g. deficit 300 and 1000 added leaves deficit 0 and
     * adds 700 to remaining, while 200 added leaves deficit 100 and remaining unchanged.
     */
    fun restockWireSpool(spool: WireSpoolRecord, addGrams: Long) {
        if (addGrams <= 0) return
        // Deficit utilization: first use added amount to pay down deficit, excess goes to remaining
        val deficitDeduction = minOf(spool.deficitGrams, addGrams)
        val finalRemaining = (addGrams - deficitDeduction).coerceAtLeast(0L)
        val newDeficit = (spool.deficitGrams - deficitDeduction).coerceAtLeast(0L)
        // Remaining is kept within 0 to 200,000,000 grams.
        val actualRemaining = (spool.remainingGrams + finalRemaining).coerceIn(0L, 200_000_000L)

        // spoolCount goes from 0 to 1 only when some grams actually reach remaining.
        val updated = spool.copy(
            remainingGrams = actualRemaining,
            deficitGrams = newDeficit,
            spoolCount = if (spool.spoolCount == 0 && finalRemaining > 0) 1 else spool.spoolCount
        )
        // The new values come from the spool passed in, not from the stored record at save time.
        viewModelScope.launch {
            val result = repository.updateWireSpool(userId, updated)

            result.onSuccess {
                // The message shows the full amount added, including any part that went to the
                // deficit.
                _feedback.value = "به موجودی سیم ${WindingCalculator.formatMm(spool.wireDiameterMm)}mm مقدار +${WindingCalculator.formatOneDec(addGrams / 1000.0)}kg اضافه شد."
            }
            result.onFailure { e ->
                _feedback.value = "خطا در شارژ انبار سیم: ${e.localizedMessage}"
            }
        }
    }

    /** Deducts a manually entered amount from a spool; anything beyond the remaining stock is recorded as a deficit. */
    fun consumeWireSpoolManual(spool: WireSpoolRecord, usedGrams: Long) {
        if (usedGrams <= 0L) return

        // For example remaining 500 with 800 used leaves 0 remaining and an overflow of 300 added
        // to the deficit.
        val newRemaining = (spool.remainingGrams - usedGrams).coerceAtLeast(0L)
        val overflow = (usedGrams - spool.remainingGrams).coerceAtLeast(0L)
        
        val updated = spool.copy(
            remainingGrams = newRemaining,
            deficitGrams = spool.deficitGrams + overflow
        )
        
        viewModelScope.launch {
            // The message gives grams in Western digits, unlike the counts shown in Persian digits
            // elsewhere.
            repository.updateWireSpool(userId, updated).onSuccess {
                val diamStr = WindingCalculator.formatMm(spool.wireDiameterMm)
                _feedback.value = if (overflow > 0) {
                    "سیم ${diamStr}mm کسر شد (کسری فعلی: ${updated.deficitGrams}g)."
                } else {
                    "از سیم ${diamStr}mm مقدار ${usedGrams}g کسر شد."
                }
            }.onFailure {
                _feedback.value = "خطا در کسر موجودی سیم: ${it.localizedMessage}"
            }
        }
    }

    /** Deletes a wire spool from inventory */
    fun deleteWireSpool(spoolId: String) {
        viewModelScope.launch {
            // Reports both success and failure.
            repository.deleteWireSpool(userId, spoolId).onSuccess {
                _feedback.value = "قرقره از لیست انبار حذف شد."
            }.onFailure {
                _feedback.value = "خطا در حذف قرقره: ${it.localizedMessage}"
            }
        }
    }

    /** Deducts the wire used for a motor's main and auxiliary windings from spool stock */
    fun deductWireForMotor(
        conductorType: ConductorType,
        mainWireSpec: String,
        mainWeightGrams: Long,
        auxWireSpec: String = "",
        auxWeightGrams: Long = 0L
    ) {
        // Returns only when both weights are zero or less; one positive weight is enough to
        // proceed.
        if (mainWeightGrams <= 0L && auxWeightGrams <= 0L) return
        viewModelScope.launch {
            // Matching the wire specs to spools is left to the repository, which returns log lines
            // joined into one message.
            repository.deductWireForMotor(
                userId,
                conductorType,
                mainWireSpec,
                mainWeightGrams,
                auxWireSpec,
                auxWeightGrams
            ).onSuccess { logs ->
                if (logs.isNotEmpty()) {
                    _feedback.value = "بروزرسانی انبار سیم: ${logs.joinToString(" | ")}"
                }
            }.onFailure {
                _feedback.value = "خطا در کسر خودکار انبار سیم: ${it.localizedMessage}"
            }
        }
    }

    /** Adds a set of commonly used wire sizes to inventory, skipping sizes that already exist */
    fun insertStarterWireSpools() {
        viewModelScope.launch {
            _isMutating.value = true
            // If this still holds its initial empty list, no size counts as already stocked and
            // all six defaults are created.
            val currentSpools = wireSpoolsList.value
            val defaults = listOf(
                WireSpoolRecord(wireDiameterMm = 0.55, conductorType = "COPPER", remainingGrams = 5500L, minThresholdGrams = 2000L, spoolCount = 1),
                WireSpoolRecord(wireDiameterMm = 0.70, conductorType = "COPPER", remainingGrams = 7000L, minThresholdGrams = 2500L, spoolCount = 1),
                WireSpoolRecord(wireDiameterMm = 0.85, conductorType = "COPPER", remainingGrams = 1500L, minThresholdGrams = 3000L, spoolCount = 1),
                WireSpoolRecord(wireDiameterMm = 1.00, conductorType = "COPPER", remainingGrams = 9000L, minThresholdGrams = 3000L, spoolCount = 2),
                WireSpoolRecord(wireDiameterMm = 1.20, conductorType = "COPPER", remainingGrams = 4200L, minThresholdGrams = 2500L, spoolCount = 1),
                WireSpoolRecord(wireDiameterMm = 0.90, conductorType = "ALUMINUM", remainingGrams = 3500L, minThresholdGrams = 2000L, spoolCount = 1)
            )

            var addedCount = 0
            for (spool in defaults) {
                // Same conductor and a diameter within 0.015 mm counts as already stocked
                val alreadyExists = currentSpools.any { 
                    // For example an existing copper 0.56 mm spool is 0.01 from 0.55 and skips it,
                    // while 0.57 mm is 0.02 away and does not.
                    it.conductorEnum == spool.conductorEnum && abs(it.wireDiameterMm - spool.wireDiameterMm) <= 0.015
                }
                if (!alreadyExists) {
                    // The create result is not checked, so addedCount counts attempts.
                    repository.createWireSpool(userId, spool)
                    addedCount++
                }
            }
            _isMutating.value = false
            _feedback.value = if (addedCount > 0) {
                PersianDateUtil.toPersianDigits(addedCount.toString()) + " قرقره استاندارد کارگاهی به انبار سیم اضافه شد."
            } else {
                "سایزهای پرمصرف هم‌اکنون در انبار سیم وجود دارند."
            }
        }
    }

    /** Produces pure printable text description of purchasing shortages */
    fun buildShortagePurchaseListText(shopName: String = "کارگاه سیم‌پیچی نمونه"): String {
        // Reads the cached shortage list, which is empty until the wire flows have been collected.
        val shortages = wireShortageSpools.value
        if (shortages.isEmpty()) return "موجودی تمامی قرقره‌های سیم لاکی کارگاه تکمیل است."

        // Each spool gets one line numbered from 1, and trim removes the newline after the last
        // line.
        return buildString {
            // A blank shop name is replaced in the heading.
            appendLine("لیست خرید و کسری سیم لاکی — ${shopName.ifBlank { "نمونه" }}")
            appendLine("تاریخ: ${PersianDateUtil.formatShamsiDate(Date())}")
            appendLine("------------------------")
            shortages.forEachIndexed { index, spool ->
                val diamFa = WindingCalculator.formatMm(spool.wireDiameterMm)
                // Grams are shown as kilograms with one decimal, e.g. 2500 g as 2.5.
                val buyKgFa = WindingCalculator.formatOneDec(spool.recommendedRestockGrams / 1000.0)
                val remainingKgFa = WindingCalculator.formatOneDec(spool.remainingGrams / 1000.0)
                val deficitLabelFa = if (spool.deficitGrams > 0L) " (کسری قطعی: ${spool.deficitGrams}g)" else ""
                appendLine("${index + 1}. سیم ${spool.conductorEnum.labelFa} ${diamFa}mm | موجود: ${remainingKgFa}kg | پیشنهاد خرید: ${buyKgFa}kg$deficitLabelFa")
            }
        }.trim()
    }
}
