/*
 * Shows the finance area as a scrollable tab row above the content of one tab, inside an RTL
 * wrapper. Every view model flow is collected here on each composition, and each tab receives only
 * the values and callbacks it needs. Three local nullable invoice slots (edit, preview, pending
 * delete) are set by the invoices tab's callbacks and control dialogs drawn over the tab content.
 * Share, print and open-PDF actions check the subscription's suspended flag first and call the
 * subscription callback instead of building a PDF.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.InvoiceRecord
import com.example.data.InvoiceType
import com.example.domain.FinancePdfGenerator
import com.example.ui.viewmodel.FinanceTab
import com.example.ui.viewmodel.FinanceViewModel

/**
 * role decides only canEdit for the invoices tab, subscriptionState supplies the suspended flag
 * used to block PDF output, and onRequireSubscription is called whenever a blocked action is
 * tapped.
 */
@Composable
fun FinanceScreen(
    paddingValues: PaddingValues,
    viewModel: FinanceViewModel,
    role: AppRole,
    subscriptionState: SubscriptionState,
    onRequireSubscription: () -> Unit
) {
    // The context is read during composition because CompositionLocal values cannot be read inside
    // the click lambdas below, where PDF generation, sharing and printing use it.
    val context = LocalContext.current
    // This is read once per recomposition for the preview dialog callbacks, while the tabs read
    // subscriptionState.isSuspended directly; both give the same value.
    val isSuspended = subscriptionState.isSuspended
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so these
    // values freeze in the background and resume on return. All flows are subscribed here no
    // matter which tab is active.
    val activeTab by viewModel.activeTab.collectAsStateWithLifecycle()
    val stats by viewModel.dashboardStats.collectAsStateWithLifecycle()
    val searchQuery by viewModel.invoiceSearchQuery.collectAsStateWithLifecycle()
    val typeFilter by viewModel.invoiceTypeFilter.collectAsStateWithLifecycle()
    val filteredInvoices by viewModel.filteredInvoices.collectAsStateWithLifecycle()
    val filteredReportInvoices by viewModel.filteredReportInvoices.collectAsStateWithLifecycle()
    val reportCustomerFilter by viewModel.reportCustomerFilter.collectAsStateWithLifecycle()
    val reportFromShamsi by viewModel.reportFromShamsi.collectAsStateWithLifecycle()
    val reportToShamsi by viewModel.reportToShamsi.collectAsStateWithLifecycle()
    // The invoices tab receives both invoicesState and the filtered list, so it can show the
    // overall load state alongside the filtered rows.
    val invoicesState by viewModel.invoicesState.collectAsStateWithLifecycle()
    val docsState by viewModel.financialDocsState.collectAsStateWithLifecycle()
    val filteredDocs by viewModel.filteredFinancialDocs.collectAsStateWithLifecycle()
    val plansState by viewModel.installmentPlansState.collectAsStateWithLifecycle()
    val catalogState by viewModel.catalogState.collectAsStateWithLifecycle()
    val filteredCatalogItems by viewModel.filteredCatalogItems.collectAsStateWithLifecycle()
    val catalogSearchQuery by viewModel.catalogSearchQuery.collectAsStateWithLifecycle()
    val catalogCategoryFilter by viewModel.catalogCategoryFilter.collectAsStateWithLifecycle()
    val customers by viewModel.customers.collectAsStateWithLifecycle()
    val reminders by viewModel.dueReminders.collectAsStateWithLifecycle()
    val chartSeries by viewModel.annualSeries.collectAsStateWithLifecycle()
    val monthlySummary by viewModel.monthlySummary.collectAsStateWithLifecycle()
    val debtorsList by viewModel.debtorsList.collectAsStateWithLifecycle()
    val creditorsList by viewModel.creditorsList.collectAsStateWithLifecycle()
    val selectedYear by viewModel.selectedReportYear.collectAsStateWithLifecycle()
    val settings by viewModel.workshopSettings.collectAsStateWithLifecycle()
    val filteredWireSpools by viewModel.filteredWireSpools.collectAsStateWithLifecycle()
    val wireShortageSpools by viewModel.wireShortageSpools.collectAsStateWithLifecycle()
    val wireShortageCount by viewModel.wireShortageCount.collectAsStateWithLifecycle()
    val wireSearchQuery by viewModel.wireSearchQuery.collectAsStateWithLifecycle()
    val wireFilterConductor by viewModel.wireFilterConductor.collectAsStateWithLifecycle()
    val wireOnlyShortage by viewModel.wireOnlyShortage.collectAsStateWithLifecycle()
    val isMutating by viewModel.isMutating.collectAsStateWithLifecycle()
    val pendingPrefill by viewModel.pendingPrefill.collectAsStateWithLifecycle()

    // These three slots live only in this composition, so an open dialog is lost if FinanceScreen
    // leaves composition. A non-null value means the matching dialog is showing.
    var editingInvoice by remember { mutableStateOf<InvoiceRecord?>(null) }
    var previewInvoice by remember { mutableStateOf<InvoiceRecord?>(null) }
    var pendingDeleteInvoice by remember { mutableStateOf<InvoiceRecord?>(null) }

    // Only ADMIN and INVOICE_PRINT_EDIT get true, and every other role gets false. This flag
    // reaches only the invoices tab; other tabs do not receive it.
    val canEdit = role == AppRole.ADMIN || role == AppRole.INVOICE_PRINT_EDIT

    RtlRoot {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            // Tabs are emitted in FinanceTab.entries order, so the active tab's ordinal equals its
            // position in the row. Tapping a tab only asks the view model to change activeTab, and
            // the highlight moves once the new value is collected.
            ScrollableTabRow(selectedTabIndex = activeTab.ordinal) {
                FinanceTab.entries.forEach { tab ->
                    Tab(
                        selected = activeTab == tab,
                        onClick = { viewModel.selectTab(tab) },
                        text = { Text(tab.fa) }
                    )
                }
            }

            // Only the branch for the active tab is composed, so switching tabs removes the
            // previous tab from composition along with any state it remembered internally.
            when (activeTab) {
                FinanceTab.Dashboard -> FinanceDashboardTab(
                    stats = stats,
                    monthly = monthlySummary
                )
                FinanceTab.Reminders -> FinanceRemindersTab(
                    reminders = reminders,
                    isSuspended = subscriptionState.isSuspended,
                    onRequireSubscription = onRequireSubscription,
                    context = context,
                    viewModel = viewModel,
                    settings = settings
                )
                FinanceTab.Plans -> FinancePlansTabContent(
                    viewModel = viewModel,
                    plansState = plansState,
                    isSuspended = subscriptionState.isSuspended,
                    onRequireSubscription = onRequireSubscription,
                    context = context,
                    settings = settings
                )
                FinanceTab.Documents -> FinanceDocumentsTabContent(
                    viewModel = viewModel,
                    docsState = docsState,
                    filteredDocs = filteredDocs,
                    customers = customers,
                    isSuspended = subscriptionState.isSuspended,
                    onRequireSubscription = onRequireSubscription,
                    context = context,
                    settings = settings
                )
                FinanceTab.Catalog -> FinanceCatalogTabContent(
                    viewModel = viewModel,
                    catalogState = catalogState,
                    filteredItems = filteredCatalogItems,
                    searchQuery = catalogSearchQuery,
                    categoryFilter = catalogCategoryFilter,
                    isSuspended = subscriptionState.isSuspended,
                    onRequireSubscription = onRequireSubscription
                )
                // The assistant tab receives only the view model and reads whatever it needs from
                // it directly.
                FinanceTab.Assistant -> FinanceAiAssistantTab(viewModel)
                // The wire inventory tab gets view model method references rather than the view
                // model, so its searches, filters, saves, length adjustments and deletes go
                // straight to those methods.
                FinanceTab.WireInventory -> FinanceWireInventoryTab(
                    spools = filteredWireSpools,
                    shortageSpools = wireShortageSpools,
                    shortageCount = wireShortageCount,
                    searchQuery = wireSearchQuery,
                    filterConductor = wireFilterConductor,
                    onlyShortage = wireOnlyShortage,
                    onSearchChanged = viewModel::setWireSearchQuery,
                    onFilterConductor = viewModel::setWireFilterConductor,
                    onFilterOnlyShortage = viewModel::setWireFilterOnlyShortage,
                    onSaveItem = viewModel::saveWireSpool,
                    onAdjustLength = viewModel::adjustWireLength,
                    onDeleteItem = viewModel::deleteWireSpool
                )
                // The new-document buttons call the view model directly. Preview, edit and delete
                // only store the chosen invoice in local state, which opens the matching dialog
                // below instead of acting at once.
                FinanceTab.Invoices -> FinanceInvoicesTab(
                    stats = stats,
                    searchQuery = searchQuery,
                    typeFilter = typeFilter,
                    invoices = filteredInvoices,
                    invoicesState = invoicesState,
                    canEdit = canEdit,
                    isMutating = isMutating,
                    onSearchChanged = { viewModel.setInvoiceSearchQuery(it) },
                    onTypeFilterChanged = { viewModel.setInvoiceTypeFilter(it) },
                    onNewProforma = { viewModel.startNewProforma() },
                    onNewCommercial = { viewModel.startNewInvoice(InvoiceType.COMMERCIAL) },
                    onNewSales = { viewModel.startNewSalesInvoice() },
                    onPreview = { previewInvoice = it },
                    onEdit = { editingInvoice = it },
                    onDelete = { pendingDeleteInvoice = it }
                )
                // The reports tab uses filteredReportInvoices with its own customer and Shamsi
                // date range filters, separate from the invoices tab's search and type filter.
                FinanceTab.Reports -> FinanceReportsTab(
                    customers = customers,
                    chartSeries = chartSeries,
                    monthlySummary = monthlySummary,
                    debtorsList = debtorsList,
                    creditorsList = creditorsList,
                    selectedYear = selectedYear,
                    isSuspended = subscriptionState.isSuspended,
                    onRequireSubscription = onRequireSubscription,
                    context = context,
                    viewModel = viewModel,
                    settings = settings,
                    filteredInvoices = filteredReportInvoices,
                    customerFilter = reportCustomerFilter,
                    fromShamsi = reportFromShamsi,
                    toShamsi = reportToShamsi
                )
            }
        }

        // The dialog closes through dismiss or through the lambda passed to saveInvoice. Until
        // that lambda runs, editingInvoice stays set and the dialog remains open.
        if (editingInvoice != null) {
            InvoiceEditDialog(
                initial = editingInvoice,
                customers = customers,
                onDismiss = { editingInvoice = null },
                onSave = { updated ->
                    viewModel.saveInvoice(updated) { editingInvoice = null }
                }
            )
        }

        // let binds a non-null invoice, so all three callbacks use the invoice that was set when
        // the dialog was composed.
        previewInvoice?.let { inv ->
            InvoicePreviewDialog(
                invoice = inv,
                onDismiss = { previewInvoice = null },
                onShare = {
                    if (isSuspended) {
                        // Each of the three actions checks the suspended flag first. When
                        // suspended, no PDF is generated and only onRequireSubscription runs.
                        onRequireSubscription()
                    } else {
                        // The PDF is rebuilt from the invoice and the current settings on every
                        // tap, so changed workshop settings appear in the next share without
                        // reopening the dialog.
                        val pdf = FinancePdfGenerator.generateInvoicePdf(context, inv, settings)
                        FinancePdfGenerator.sharePdf(context, pdf, "فاکتور ${inv.invoiceNumber}")
                    }
                },
                onPrint = {
                    if (isSuspended) {
                        onRequireSubscription()
                    } else {
                        val pdf = FinancePdfGenerator.generateInvoicePdf(context, inv, settings)
                        // The print job name uses a Latin prefix plus the invoice number, while
                        // the share title is a Persian label plus the same number.
                        FinancePdfGenerator.printPdf(context, pdf, "Kalafin_${inv.invoiceNumber}")
                    }
                },
                onOpenPdf = {
                    if (isSuspended) {
                        onRequireSubscription()
                    } else {
                        // Generation runs before the viewer check, so a PDF is produced even when
                        // no app can open it.
                        val pdf = FinancePdfGenerator.generateInvoicePdf(context, inv, settings)
                        // Falls back to a message when no PDF viewer app is installed
                        if (!FinancePdfGenerator.openPdfInAcrobatOrViewer(context, pdf)) {
                            viewModel.showFeedback("برنامه Acrobat Reader یا نمایشگر PDF یافت نشد.")
                        }
                    }
                }
            )
        }

        // Shown while an invoice is pending deletion. The message text reads the number through a
        // safe call because the slot can be cleared while the dialog is still composed.
        if (pendingDeleteInvoice != null) {
            // Confirm deletes by id only if the slot is still set, then clears it. Dismissing or
            // cancelling just clears the slot and deletes nothing.
            AlertDialog(
                onDismissRequest = { pendingDeleteInvoice = null },
                title = { Text("حذف فاکتور") },
                text = { Text("فاکتور ${pendingDeleteInvoice?.invoiceNumber} حذف شود؟") },
                confirmButton = {
                    Button(onClick = {
                        pendingDeleteInvoice?.let { viewModel.deleteInvoice(it.id) }
                        pendingDeleteInvoice = null
                    }) { Text("حذف") }
                },
                dismissButton = {
                    TextButton(onClick = { pendingDeleteInvoice = null }) { Text("انصراف") }
                }
            )
        }
    }
}
