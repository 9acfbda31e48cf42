// temporary: replaced by the finance part-2 tabs at merge
// (FinanceCatalogTab, FinanceChecksTab, FinanceInstallmentsTab, WireInventoryScreen,
// FinanceReportsTab, FinanceSettingsTab, with the parameters FinanceScreen passes them).
package com.example.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.example.data.CatalogItemRecord
import com.example.data.CheckStatus
import com.example.data.ConductorType
import com.example.data.CustomerRecord
import com.example.data.FinancialDocRecord
import com.example.data.InstallmentPlanRecord
import com.example.data.InvoiceCurrencyUnit
import com.example.data.InvoiceRecord
import com.example.data.WireSpoolRecord
import com.example.data.WorkshopInvoiceSettings
import com.example.domain.AnnualMonthlyPoint
import com.example.domain.MonthlyFinanceSummary
import com.example.domain.PartyBalanceEntry
import com.example.ui.viewmodel.FinanceDashboardStats

@Composable
fun FinanceCatalogTab(
    catalogItems: List<CatalogItemRecord>,
    catalogSearchQuery: String,
    onCatalogSearchChange: (String) -> Unit,
    availableCategories: List<String>,
    selectedCategory: String?,
    onCategoryChange: (String?) -> Unit,
    onAddCustomCategory: (String) -> Unit,
    currencyUnit: InvoiceCurrencyUnit,
    onSaveItem: (CatalogItemRecord) -> Unit,
    onDeleteItem: (String) -> Unit,
    onInsertStarterCatalog: () -> Unit,
    onUseItem: (CatalogItemRecord) -> Unit
) {
}

@Composable
fun FinanceChecksTab(
    docs: List<FinancialDocRecord>,
    invoices: List<InvoiceRecord>,
    currencyUnit: InvoiceCurrencyUnit,
    onAddDoc: (FinancialDocRecord) -> Unit,
    onUpdateDocStatus: (FinancialDocRecord, CheckStatus) -> Unit,
    onEndorseCheck: (FinancialDocRecord, String, InvoiceRecord?) -> Unit,
    onDeleteDoc: (String) -> Unit
) {
}

@Composable
fun FinanceInstallmentsTab(
    plans: List<InstallmentPlanRecord>,
    invoices: List<InvoiceRecord>,
    currencyUnit: InvoiceCurrencyUnit,
    onAddPlan: (InstallmentPlanRecord) -> Unit,
    onPayInstallment: (InstallmentPlanRecord) -> Unit,
    onDeletePlan: (String) -> Unit
) {
}

@Composable
fun WireInventoryScreen(
    spools: List<WireSpoolRecord>,
    shortageSpools: List<WireSpoolRecord>,
    searchQuery: String,
    filterConductor: ConductorType?,
    onlyShortage: Boolean,
    shopName: String,
    onSearchChange: (String) -> Unit,
    onConductorFilter: (ConductorType?) -> Unit,
    onToggleShortage: (Boolean) -> Unit,
    onSaveSpool: (WireSpoolRecord) -> Unit,
    onRestock: (WireSpoolRecord, Long) -> Unit,
    onConsumeManual: (WireSpoolRecord, Long) -> Unit,
    onDeleteSpool: (String) -> Unit,
    onInsertStarter: () -> Unit,
    onBuildShareText: () -> String,
    modifier: Modifier = Modifier
) {
}

@Composable
fun FinanceReportsTab(
    stats: FinanceDashboardStats,
    annualSeries: List<AnnualMonthlyPoint>,
    monthlySummary: MonthlyFinanceSummary,
    debtors: List<PartyBalanceEntry>,
    creditors: List<PartyBalanceEntry>,
    selectedYear: Int,
    onYearChange: (Int) -> Unit,
    onPreviousMonth: () -> Unit,
    onNextMonth: () -> Unit,
    searchQuery: String,
    onSearchChange: (String) -> Unit,
    customerFilter: String,
    onCustomerFilterChange: (String) -> Unit,
    fromShamsi: String,
    onFromShamsiChange: (String) -> Unit,
    toShamsi: String,
    onToShamsiChange: (String) -> Unit,
    onClearFilters: () -> Unit,
    customers: List<CustomerRecord>,
    filteredInvoices: List<InvoiceRecord>,
    financialDocs: List<FinancialDocRecord>,
    installmentPlans: List<InstallmentPlanRecord>,
    settings: WorkshopInvoiceSettings,
    onAddDoc: (FinancialDocRecord) -> Unit,
    onDeleteDoc: (String) -> Unit,
    onShowFeedback: (String) -> Unit
) {
}

@Composable
fun FinanceSettingsTab(
    settings: WorkshopInvoiceSettings,
    onSaveSettings: (WorkshopInvoiceSettings) -> Unit
) {
}
