package com.example.ui.screens

import android.content.Intent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.InvoiceItem
import com.example.data.InvoiceRecord
import com.example.data.MotorRecord
import com.example.domain.FinanceCalculator
import com.example.domain.FinancePdfGenerator
import com.example.domain.PersianDateUtil
import com.example.ui.theme.AmberWarning
import com.example.ui.theme.RoseError
import com.example.ui.viewmodel.FinanceTab
import com.example.ui.viewmodel.FinanceViewModel
import com.example.ui.viewmodel.UiState
import java.util.Date

@Composable
fun FinanceScreen(
    viewModel: FinanceViewModel,
    motors: List<MotorRecord>,
    canAccessFinanceWrite: Boolean = true,
    canAccessTechnicalWrite: Boolean = true,
    isSuspended: Boolean = false,
    statusReason: String = "",
    onRequireFinanceUpgrade: () -> Unit = {},
    onRequireSubscription: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val activeTab by viewModel.activeTab.collectAsStateWithLifecycle()
    val stats by viewModel.stats.collectAsStateWithLifecycle()
    val searchQuery by viewModel.searchQuery.collectAsStateWithLifecycle()
    val typeFilter by viewModel.invoiceTypeFilter.collectAsStateWithLifecycle()
    val invoices by viewModel.filteredInvoices.collectAsStateWithLifecycle()
    val reportInvoices by viewModel.filteredReportInvoices.collectAsStateWithLifecycle()
    val reportCustomerFilter by viewModel.reportCustomerFilter.collectAsStateWithLifecycle()
    val reportFromShamsi by viewModel.reportFromShamsi.collectAsStateWithLifecycle()
    val reportToShamsi by viewModel.reportToShamsi.collectAsStateWithLifecycle()
    val invoicesState by viewModel.invoicesState.collectAsStateWithLifecycle()
    val docsState by viewModel.docsState.collectAsStateWithLifecycle()
    val docs by viewModel.filteredDocs.collectAsStateWithLifecycle()
    val plansState by viewModel.plansState.collectAsStateWithLifecycle()
    val catalogState by viewModel.catalogState.collectAsStateWithLifecycle()
    val catalogItems by viewModel.filteredCatalogItems.collectAsStateWithLifecycle()
    val catalogSearchQuery by viewModel.catalogSearchQuery.collectAsStateWithLifecycle()
    val catalogCategoryFilter by viewModel.catalogCategoryFilter.collectAsStateWithLifecycle()
    val customers by viewModel.customersList.collectAsStateWithLifecycle()
    val reminders by viewModel.upcomingReminders.collectAsStateWithLifecycle()
    val annualSeries by viewModel.annualChartSeries.collectAsStateWithLifecycle()
    val monthlySummary by viewModel.monthlySummary.collectAsStateWithLifecycle()
    val debtors by viewModel.debtorsList.collectAsStateWithLifecycle()
    val creditors by viewModel.creditorsList.collectAsStateWithLifecycle()
    val selectedYear by viewModel.selectedYear.collectAsStateWithLifecycle()
    val settings by viewModel.invoiceSettings.collectAsStateWithLifecycle()
    val wireSpools by viewModel.filteredWireSpools.collectAsStateWithLifecycle()
    val wireShortageSpools by viewModel.wireShortageSpools.collectAsStateWithLifecycle()
    val wireShortageCount by viewModel.wireShortageCount.collectAsStateWithLifecycle()
    val wireSearchQuery by viewModel.wireSearchQuery.collectAsStateWithLifecycle()
    val wireFilterConductor by viewModel.wireFilterConductor.collectAsStateWithLifecycle()
    val wireOnlyShortage by viewModel.wireOnlyShortage.collectAsStateWithLifecycle()
    val isMutating by viewModel.isMutating.collectAsStateWithLifecycle()
    val pendingPrefillInvoice by viewModel.pendingPrefillInvoice.collectAsStateWithLifecycle()

    var editingInvoice by remember { mutableStateOf<InvoiceRecord?>(null) }
    var previewInvoice by remember { mutableStateOf<InvoiceRecord?>(null) }
    var pendingDeleteInvoice by remember { mutableStateOf<InvoiceRecord?>(null) }

    // Each list falls back to empty while its state is loading or failed, so the customers,
    // checks, installments and reports tabs render with no rows instead of waiting; only a
    // UiState.Success contributes data.
    val currentInvoices = (invoicesState as? UiState.Success)?.data.orEmpty()
    val currentCatalogItems = (catalogState as? UiState.Success)?.data.orEmpty()
    val currentDocs = (docsState as? UiState.Success)?.data.orEmpty()
    val currentPlans = (plansState as? UiState.Success)?.data.orEmpty()

    // Auto-open a prefilled invoice when one is pending.
    LaunchedEffect(pendingPrefillInvoice) {
        // The pending invoice is copied into local editor state and then consumed, so this effect
        // runs once per prefill; without the consume call the same invoice would reopen every time
        // the key changed back to it.
        pendingPrefillInvoice?.let { pre ->
            editingInvoice = pre
            // Clearing happens after editingInvoice is set, so the editor already holds the
            // invoice when the view model drops it.
            viewModel.consumePendingPrefillInvoice()
        }
    }

    // While editingInvoice is non-null the editor dialog is composed; both close and save set it
    // back to null, and save hands the invoice to the view model first.
    editingInvoice?.let { invoice ->
        val allCategories = settings.customCatalogCategories()
        InvoiceEditorDialog(
            invoice = invoice,
            motors = motors,
            customers = customers,
            catalogItems = currentCatalogItems,
            catalogCategories = allCategories,
            currencyUnit = settings.currencyUnit,
            nextInvoiceNumber = viewModel.nextDefaultInvoiceNumber(),
            isMutating = isMutating,
            onClose = { editingInvoice = null },
            onSave = {
                viewModel.saveInvoice(it)
                editingInvoice = null
            }
        )
    }

    // Share, print and label print are all refused while suspended and routed to the subscription
    // flow; read-only finance access alone does not block them, so viewing and printing existing
    // records stays possible.
    previewInvoice?.let { invoice ->
        InvoicePreviewDialog(
            invoice = invoice,
            settings = settings,
            onClose = { previewInvoice = null },
            onSharePdf = {
                if (isSuspended) {
                    onRequireSubscription()
                } else {
                    // The PDF is rebuilt on every action from the current settings, so a changed
                    // shop header or card details shows up in the next share or print.
                    val pdf = FinancePdfGenerator.generateInvoicePdf(context, invoice, settings)
                    FinancePdfGenerator.sharePdf(context, pdf, "فاکتور " + invoice.invoiceNumber)
                }
            },
            onPrint = {
                if (isSuspended) {
                    onRequireSubscription()
                } else {
                    val pdf = FinancePdfGenerator.generateInvoicePdf(context, invoice, settings)
                    FinancePdfGenerator.printPdf(context, pdf, "Kalafin_" + invoice.invoiceNumber)
                }
            },
            onPrintLabel = {
                if (isSuspended) {
                    onRequireSubscription()
                } else {
                    // The label action produces the same invoice PDF and job name as the normal
                    // print.
                    val pdf = FinancePdfGenerator.generateInvoicePdf(context, invoice, settings)
                    FinancePdfGenerator.printPdf(context, pdf, "Kalafin_" + invoice.invoiceNumber)
                }
            }
        )
    }

    // Deletion goes through this confirmation; the invoice is removed only on confirm, and
    // dismissing or cancelling just clears the pending value.
    pendingDeleteInvoice?.let { invoice ->
        AlertDialog(
            onDismissRequest = { pendingDeleteInvoice = null },
            title = { Text("تأیید حذف اسناد مالی") },
            text = {
                Text(
                    "آیا از حذف ${invoice.invoiceTypeEnum.labelFa} شماره ${PersianDateUtil.toPersianDigits(invoice.invoiceNumber)} («${invoice.title}») اطمینان دارید؟ این عملیات قابل بازگشت نیست."
                )
            },
            confirmButton = {
                Button(
                    onClick = {
                        viewModel.deleteInvoice(invoice)
                        pendingDeleteInvoice = null
                    },
                    modifier = Modifier.testTag("confirm_delete_invoice_button")
                ) {
                    Text("تایید")
                }
            },
            dismissButton = {
                TextButton(onClick = { pendingDeleteInvoice = null }) {
                    Text("انصراف")
                }
            }
        )
    }

    // Keyed on activeTab so the section is recomputed only when the tab changes, which keeps the
    // chip row in step with the tab row.
    val activeSection = remember(activeTab) { FinanceSection.fromTab(activeTab) }

    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopCenter
    ) {
        // The content width is capped at 840dp and centered by the outer Box, so wide screens do
        // not stretch the tables.
        Column(modifier = Modifier.widthIn(max = 840.dp).fillMaxSize()) {
        // The banner shows when the account is suspended or finance write access is off.
        // Suspension takes priority for colour, text and button target even if write access is
        // also missing.
        if (isSuspended || !canAccessFinanceWrite) {
            val bannerColor = if (isSuspended) RoseError else AmberWarning
            // Branch order matters: a suspended account with a reason shows the reason, a
            // suspended account without one shows the generic block text, and otherwise the
            // missing technical write access (subscription ended) is reported before the plan
            // upgrade message.
            val bannerText = when {
                isSuspended && statusReason.isNotBlank() ->
                    "حساب کاربری مسدود شده است (فقط مشاهده سوابق) • علت: $statusReason"
                isSuspended ->
                    "حساب کاربری مسدود شده است • دسترسی ثبت، ویرایش و چاپ متوقف شد."
                !canAccessTechnicalWrite -> "پایان دوره اشتراک (فقط مشاهده سوابق) • برای ثبت فاکتور، چک و اقساط اشتراک تهیه کنید."
                else -> "حالت مشاهده سوابق • ثبت فاکتور، چک و اقساط جدید نیازمند پلن جامع PRO است."
            }
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 6.dp)
                    .testTag("finance_readonly_banner"),
                shape = MaterialTheme.shapes.medium,
                color = bannerColor.copy(alpha = 0.14f),
                border = BorderStroke(1.dp, bannerColor.copy(alpha = 0.65f))
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Text(
                        text = bannerText,
                        modifier = Modifier.weight(1f),
                        color = if (isSuspended) RoseError else MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.Bold
                    )
                    // A suspended account is sent to the subscription flow; any other read-only
                    // state is sent to the finance upgrade flow.
                    TextButton(onClick = if (isSuspended) onRequireSubscription else onRequireFinanceUpgrade) {
                        Text(if (isSuspended) "جزئیات / رفع مسدودیت" else "ارتقا / تمدید")
                    }
                }
            }
        }

        // Banner for upcoming due checks and installments
        if (reminders.isNotEmpty()) {
            DueRemindersBanner(
                reminders = reminders,
                currencyUnit = settings.currencyUnit,
                onOpenChecks = { viewModel.selectTab(FinanceTab.CHECKS) },
                onOpenInstallments = { viewModel.selectTab(FinanceTab.INSTALLMENTS) }
            )
        }

        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 2.dp
        ) {
            Column {
                // Module selection row
                ScrollableTabRow(
                    selectedTabIndex = FinanceTab.entries.indexOf(activeTab),
                    modifier = Modifier.fillMaxWidth(),
                    containerColor = MaterialTheme.colorScheme.surface,
                    contentColor = MaterialTheme.colorScheme.primary,
                    edgePadding = 8.dp
                ) {
                    FinanceTab.entries.forEach { tab ->
                        Tab(
                            selected = activeTab == tab,
                            onClick = { viewModel.selectTab(tab) },
                            text = {
                                Text(
                                    text = if (tab == FinanceTab.WIRE_INVENTORY && wireShortageCount > 0) {
                                        "${tab.labelFa} (${PersianDateUtil.toPersianDigits(wireShortageCount.toString())})"
                                    } else {
                                        tab.labelFa
                                    },
                                    fontWeight = if (activeTab == tab) FontWeight.Bold else FontWeight.Normal
                                )
                            }
                        )
                    }
                }

                // Section chips for the tabs grouped under the active section
                val sectionTabs = when (activeSection) {
                    FinanceSection.OPERATIONS -> listOf(FinanceTab.INVOICES, FinanceTab.CHECKS, FinanceTab.INSTALLMENTS)
                    FinanceSection.CONTACTS -> listOf(FinanceTab.CUSTOMERS)
                    FinanceSection.INVENTORY -> listOf(FinanceTab.WIRE_INVENTORY, FinanceTab.CATALOG)
                    FinanceSection.PLANNING -> listOf(FinanceTab.REPORTS)
                    FinanceSection.SETTINGS -> listOf(FinanceTab.SETTINGS)
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 6.dp)
                        .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    sectionTabs.forEach { tab ->
                        AssistChip(
                            onClick = { viewModel.selectTab(tab) },
                            label = { Text(tab.labelFa) },
                            colors = AssistChipDefaults.assistChipColors(
                                containerColor = if (activeTab == tab) {
                                    MaterialTheme.colorScheme.primary.copy(alpha = 0.15f)
                                } else {
                                    Color.Transparent
                                }
                            )
                        )
                    }
                }
            }
        }

        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f))

                // Finance write actions check canAccessFinanceWrite and lead to the upgrade flow,
                // while wire inventory writes check canAccessTechnicalWrite and lead to the
                // subscription flow instead.
                when (activeTab) {
                    FinanceTab.INVOICES -> {
                        InvoicesTabContent(
                            invoices = invoices,
                            currencyUnit = settings.currencyUnit,
                            searchQuery = searchQuery,
                            onSearchChange = { viewModel.updateSearchQuery(it) },
                            typeFilter = typeFilter,
                            onTypeFilterChange = { viewModel.selectInvoiceTypeFilter(it) },
                            onCreateInvoice = {
                                if (!canAccessFinanceWrite) {
                                    onRequireFinanceUpgrade()
                                } else {
                                    // A new invoice starts with the next default number and the
                                    // current Shamsi year and month; the remaining fields come
                                    // from InvoiceRecord defaults.
                                    val (jy, jm) = FinanceCalculator.currentShamsiYearMonth()
                                    editingInvoice = InvoiceRecord(
                                        invoiceNumber = viewModel.nextDefaultInvoiceNumber(),
                                        shamsiYear = jy,
                                        shamsiMonth = jm
                                    )
                                }
                            },
                            onPreview = { previewInvoice = it },
                            onEdit = {
                                if (!canAccessFinanceWrite) {
                                    onRequireFinanceUpgrade()
                                } else {
                                    editingInvoice = it
                                }
                            },
                            onDelete = {
                                if (!canAccessFinanceWrite) {
                                    onRequireFinanceUpgrade()
                                } else {
                                    pendingDeleteInvoice = it
                                }
                            },
                            onSettle = { inv ->
                                if (!canAccessFinanceWrite) {
                                    onRequireFinanceUpgrade()
                                } else {
                                    viewModel.quickSettleInvoice(inv)
                                }
                            },
                            onShareText = { ctx, inv ->
                                val summary = buildString {
                                    appendLine(settings.shopName.ifBlank { "کارگاه سیم\u200cپیچی کلافین" })
                                    appendLine("${inv.invoiceTypeEnum.labelFa} شماره: ${PersianDateUtil.toPersianDigits(inv.invoiceNumber)}")
                                    appendLine("تاریخ: ${PersianDateUtil.toPersianDigits(inv.shamsiDate)}")
                                    if (inv.partyName.isNotBlank()) {
                                        appendLine("مشتری: ${inv.partyName}")
                                    }
                                    appendLine("موضوع: ${inv.title}")
                                    appendLine("جمع کل: ${FinanceCalculator.formatCurrency(inv.totalAmount, settings.currencyUnit)}")
                                    appendLine("پرداخت\u200cشده: ${FinanceCalculator.formatCurrency(inv.paidAmount, settings.currencyUnit)}")
                                    appendLine("مانده قابل پرداخت: ${FinanceCalculator.formatCurrency(inv.remainingAmount, settings.currencyUnit)}")
                                    // Card number and IBAN are appended only when an amount is
                                    // still owed and the setting allows showing bank details; each
                                    // line is skipped when its value is blank.
                                    if (inv.remainingAmount > 0L && settings.showBankCard) {
                                        if (settings.cardNumber1.isNotBlank()) {
                                            appendLine("شماره کارت: ${PersianDateUtil.toPersianDigits(settings.cardNumber1)} (${settings.bankName})")
                                        }
                                        if (settings.iban.isNotBlank()) {
                                            appendLine("شبا: ${settings.iban}")
                                        }
                                    }
                                }.trim()
                                val intent = Intent(Intent.ACTION_SEND).apply {
                                    type = "text/plain"
                                    putExtra(Intent.EXTRA_SUBJECT, "خلاصه فاکتور " + inv.invoiceNumber)
                                    putExtra(Intent.EXTRA_TEXT, summary)
                                }
                                ctx.startActivity(Intent.createChooser(intent, "ارسال خلاصه فاکتور"))
                            },
                            onSharePdf = { ctx, inv ->
                                if (isSuspended) {
                                    onRequireSubscription()
                                } else {
                                    val pdf = FinancePdfGenerator.generateInvoicePdf(ctx, inv, settings)
                                    FinancePdfGenerator.sharePdf(ctx, pdf, "فاکتور " + inv.invoiceNumber)
                                }
                            },
                            onPrint = { ctx, inv ->
                                if (isSuspended) {
                                    onRequireSubscription()
                                } else {
                                    val pdf = FinancePdfGenerator.generateInvoicePdf(ctx, inv, settings)
                                    FinancePdfGenerator.printPdf(ctx, pdf, "Kalafin_" + inv.invoiceNumber)
                                }
                            },
                            onPrintLabel = { ctx, inv ->
                                if (isSuspended) {
                                    onRequireSubscription()
                                } else {
                                    val pdf = FinancePdfGenerator.generateInvoicePdf(ctx, inv, settings)
                                    FinancePdfGenerator.printPdf(ctx, pdf, "Kalafin_" + inv.invoiceNumber)
                                }
                            }
                        )
                    }
                    FinanceTab.CUSTOMERS -> {
                        FinanceCustomersTab(
                            customers = customers,
                            motors = motors,
                            invoices = currentInvoices,
                            financialDocs = currentDocs,
                            installmentPlans = currentPlans,
                            settings = settings,
                            onSaveCustomer = {
                                if (!canAccessFinanceWrite) {
                                    onRequireFinanceUpgrade()
                                } else {
                                    viewModel.saveCustomer(it)
                                }
                            },
                            onDeleteCustomer = {
                                if (!canAccessFinanceWrite) {
                                    onRequireFinanceUpgrade()
                                } else {
                                    viewModel.deleteCustomer(it)
                                }
                            },
                            onImportCustomers = {
                                if (!canAccessFinanceWrite) {
                                    onRequireFinanceUpgrade()
                                } else {
                                    viewModel.importCustomersBatch(it)
                                }
                            },
                            onQuickCreateInvoice = { cust ->
                                if (!canAccessFinanceWrite) {
                                    onRequireFinanceUpgrade()
                                } else {
                                    // The view model prepares the invoice and exposes it as
                                    // pendingPrefillInvoice, which the LaunchedEffect above opens
                                    // in the editor.
                                    viewModel.prepareInvoiceForCustomer(cust)
                                }
                            },
                            onSettleInvoice = { inv ->
                                if (!canAccessFinanceWrite) {
                                    onRequireFinanceUpgrade()
                                } else {
                                    viewModel.quickSettleInvoice(inv)
                                }
                            },
                            onRecordPayment = { cust, amount, docType, title, checkNumber, bankName, dueShamsi, dueEpochMs, allocateFifo, notes ->
                                if (!canAccessFinanceWrite) {
                                    onRequireFinanceUpgrade()
                                } else {
                                    viewModel.recordCustomerPayment(
                                        cust, amount, docType, title, checkNumber, bankName,
                                        dueShamsi, dueEpochMs, allocateFifo, notes
                                    )
                                }
                            }
                        )
                    }
                    FinanceTab.CATALOG -> {
                        FinanceCatalogTab(
                            catalogItems = catalogItems,
                            catalogSearchQuery = catalogSearchQuery,
                            onCatalogSearchChange = { viewModel.updateCatalogSearch(it) },
                            availableCategories = settings.customCatalogCategories(),
                            selectedCategory = catalogCategoryFilter,
                            onCategoryChange = { viewModel.selectCatalogCategory(it) },
                            onAddCustomCategory = { viewModel.addCustomCatalogCategory(it) },
                            currencyUnit = settings.currencyUnit,
                            onSaveItem = {
                                if (!canAccessFinanceWrite) {
                                    onRequireFinanceUpgrade()
                                } else {
                                    viewModel.saveCatalogItem(it)
                                }
                            },
                            onDeleteItem = {
                                if (!canAccessFinanceWrite) {
                                    onRequireFinanceUpgrade()
                                } else {
                                    viewModel.deleteCatalogItem(it)
                                }
                            },
                            onInsertStarterCatalog = {
                                if (!canAccessFinanceWrite) {
                                    onRequireFinanceUpgrade()
                                } else {
                                    viewModel.insertStarterCatalog()
                                }
                            },
                            onUseItem = { catItem ->
                                if (!canAccessFinanceWrite) {
                                    onRequireFinanceUpgrade()
                                } else {
                                    // A catalog item becomes a one-line sales invoice with
                                    // quantity 1.0 at the item's unit price, dated now, with
                                    // "سرویس" as the unit when the item has none.
                                    val (jy, jm) = FinanceCalculator.currentShamsiYearMonth()
                                    val now = System.currentTimeMillis()
                                    editingInvoice = InvoiceRecord(
                                        invoiceNumber = viewModel.nextDefaultInvoiceNumber(),
                                        invoiceType = "SALES",
                                        title = catItem.name,
                                        shamsiDate = PersianDateUtil.formatShamsiDate(Date(now)),
                                        shamsiYear = jy,
                                        shamsiMonth = jm,
                                        issuedAtEpochMs = now,
                                        items = listOf(
                                            InvoiceItem(catItem.name, 1.0, catItem.unit.ifBlank { "سرویس" }, catItem.unitPrice)
                                        ),
                                        notes = catItem.name
                                    )
                                    // Switching to the invoices tab happens after the editor state
                                    // is set, so the dialog opens over the invoice list.
                                    viewModel.selectTab(FinanceTab.INVOICES)
                                }
                            }
                        )
                    }
                    FinanceTab.CHECKS -> {
                        FinanceChecksTab(
                            docs = currentDocs,
                            invoices = currentInvoices,
                            currencyUnit = settings.currencyUnit,
                            onAddDoc = {
                                if (!canAccessFinanceWrite) {
                                    onRequireFinanceUpgrade()
                                } else {
                                    viewModel.createFinancialDoc(it)
                                }
                            },
                            onUpdateDocStatus = { id, status ->
                                if (!canAccessFinanceWrite) {
                                    onRequireFinanceUpgrade()
                                } else {
                                    viewModel.updateCheckStatus(id, status)
                                }
                            },
                            onEndorseCheck = { id, endorsee, invoice ->
                                if (!canAccessFinanceWrite) {
                                    onRequireFinanceUpgrade()
                                } else {
                                    viewModel.endorseCheck(id, endorsee, invoice)
                                }
                            },
                            onDeleteDoc = {
                                if (!canAccessFinanceWrite) {
                                    onRequireFinanceUpgrade()
                                } else {
                                    viewModel.deleteFinancialDoc(it)
                                }
                            }
                        )
                    }
                    FinanceTab.INSTALLMENTS -> {
                        FinanceInstallmentsTab(
                            plans = currentPlans,
                            invoices = currentInvoices,
                            currencyUnit = settings.currencyUnit,
                            onAddPlan = {
                                if (!canAccessFinanceWrite) {
                                    onRequireFinanceUpgrade()
                                } else {
                                    viewModel.createInstallmentPlan(it)
                                }
                            },
                            onPayInstallment = {
                                if (!canAccessFinanceWrite) {
                                    onRequireFinanceUpgrade()
                                } else {
                                    viewModel.payNextInstallment(it)
                                }
                            },
                            onDeletePlan = {
                                if (!canAccessFinanceWrite) {
                                    onRequireFinanceUpgrade()
                                } else {
                                    viewModel.deleteInstallmentPlan(it)
                                }
                            }
                        )
                    }
                    FinanceTab.WIRE_INVENTORY -> {
                        WireInventoryScreen(
                            spools = wireSpools,
                            shortageSpools = wireShortageSpools,
                            searchQuery = wireSearchQuery,
                            filterConductor = wireFilterConductor,
                            onlyShortage = wireOnlyShortage,
                            shopName = settings.shopName,
                            onSearchChange = { viewModel.updateWireSearch(it) },
                            onConductorFilter = { viewModel.selectWireConductorFilter(it) },
                            onToggleShortage = { viewModel.setWireOnlyShortage(it) },
                            onSaveSpool = { spool ->
                                if (!canAccessTechnicalWrite) {
                                    onRequireSubscription()
                                } else {
                                    viewModel.saveWireSpool(spool)
                                }
                            },
                            onRestock = { spool, grams ->
                                if (!canAccessTechnicalWrite) {
                                    onRequireSubscription()
                                } else {
                                    viewModel.restockWireSpool(spool, grams)
                                }
                            },
                            onConsumeManual = { id, grams ->
                                if (!canAccessTechnicalWrite) {
                                    onRequireSubscription()
                                } else {
                                    viewModel.consumeWireSpoolManual(id, grams)
                                }
                            },
                            onDeleteSpool = {
                                if (!canAccessTechnicalWrite) {
                                    onRequireSubscription()
                                } else {
                                    viewModel.deleteWireSpool(it)
                                }
                            },
                            onInsertStarter = {
                                if (!canAccessTechnicalWrite) {
                                    onRequireSubscription()
                                } else {
                                    viewModel.insertStarterWireSpools()
                                }
                            },
                            onBuildShareText = { viewModel.buildWireInventoryReport(settings) },
                            modifier = Modifier.weight(1f)
                        )
                    }
                    FinanceTab.REPORTS -> {
                        FinanceReportsTab(
                            stats = stats,
                            annualSeries = annualSeries,
                            monthlySummary = monthlySummary,
                            debtors = debtors,
                            creditors = creditors,
                            selectedYear = selectedYear,
                            onYearChange = { viewModel.setSelectedYear(it) },
                            onPreviousMonth = { viewModel.previousMonth() },
                            onNextMonth = { viewModel.nextMonth() },
                            searchQuery = searchQuery,
                            onSearchChange = { viewModel.updateSearchQuery(it) },
                            customerFilter = reportCustomerFilter,
                            onCustomerFilterChange = { viewModel.updateReportCustomerFilter(it) },
                            fromShamsi = reportFromShamsi,
                            onFromShamsiChange = { viewModel.updateReportFromShamsi(it) },
                            toShamsi = reportToShamsi,
                            onToShamsiChange = { viewModel.updateReportToShamsi(it) },
                            onClearFilters = { viewModel.clearReportFilters() },
                            customers = customers,
                            filteredInvoices = reportInvoices,
                            financialDocs = docs,
                            installmentPlans = currentPlans,
                            settings = settings,
                            onAddDoc = { doc ->
                                if (!canAccessFinanceWrite) {
                                    onRequireFinanceUpgrade()
                                } else {
                                    viewModel.createFinancialDoc(doc)
                                }
                            },
                            onDeleteDoc = { id ->
                                if (!canAccessFinanceWrite) {
                                    onRequireFinanceUpgrade()
                                } else {
                                    viewModel.deleteFinancialDoc(id)
                                }
                            },
                            onShowFeedback = { viewModel.showFeedback(it) }
                        )
                    }
                    FinanceTab.SETTINGS -> {
                        FinanceSettingsTab(
                            settings = settings,
                            onSaveSettings = { updated ->
                                if (!canAccessFinanceWrite) {
                                    onRequireFinanceUpgrade()
                                } else {
                                    viewModel.saveSettings(updated)
                                }
                            }
                        )
                    }
                }
        }
    }
}
