/*
 * Builds the finance area of the app in Compose. FinanceScreen collects many flows from
 * FinanceViewModel and keeps three local dialog targets: the invoice being edited, the one being
 * previewed and the one awaiting delete confirmation. It renders a stack of banners, a tab row,
 * section chips and the content of the single active FinanceTab. Most write callbacks pass a
 * permission check first: finance writes fall back to onRequireFinanceUpgrade, wire-stock writes
 * to onRequireSubscription, and PDF share, print and open fall back to onRequireSubscription while
 * the account is suspended. Tab changes always go through viewModel.selectTab, so the view model
 * owns the active tab and the section, tab row and chips follow from it. The invoice list is split
 * between InvoicesTabContent, which owns one voice-note player shared by every card, and
 * invoicesTabItems, which fills its LazyColumn.
 */
package com.example.ui.screens

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.InvoiceCurrencyUnit
import com.example.data.InvoiceItem
import com.example.data.InvoiceRecord
import com.example.data.InvoiceType
import com.example.data.MotorRecord
import com.example.data.PaymentStatus
import com.example.data.WorkshopInvoiceSettings
import com.example.domain.FinanceCalculator
import com.example.domain.FinancePdfGenerator
import com.example.domain.PersianDateUtil
import com.example.ui.theme.AmberWarning
import com.example.ui.theme.RoseError
import com.example.ui.theme.amberWarning
import com.example.ui.theme.copperPrimary
import com.example.ui.theme.emeraldSuccess
import com.example.ui.theme.pumpTealTertiary
import com.example.ui.theme.roseError
import com.example.ui.viewmodel.FinanceTab
import com.example.ui.viewmodel.FinanceViewModel
import com.example.ui.viewmodel.UiState
import java.util.Date

/**
 * The three flags gate different actions. canAccessFinanceWrite gates the invoice, customer,
 * catalog, check, installment, report-document and settings-save callbacks.
 * canAccessTechnicalWrite gates the wire inventory callbacks and also picks one of the banner
 * texts. isSuspended gates the PDF callbacks and colours the banner. statusReason only appears in
 * the banner text, and only while the account is suspended.
 */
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
    // This context is used only by the preview dialog's PDF callbacks. The list callbacks receive
    // the Context that InvoicesTabContent passes in.
    val context = LocalContext.current
    // Each of these collectors stops collecting when the lifecycle drops below STARTED, which is
    // the default for collectAsStateWithLifecycle. Because they are delegated with `by`, any new
    // emission recomposes FinanceScreen as a whole.
    val activeTab by viewModel.activeTab.collectAsStateWithLifecycle()
    val stats by viewModel.stats.collectAsStateWithLifecycle()
    val searchQuery by viewModel.searchQuery.collectAsStateWithLifecycle()
    val typeFilter by viewModel.invoiceTypeFilter.collectAsStateWithLifecycle()
    // The invoice tab gets this list. The reports tab gets reportInvoices, a separately filtered
    // flow driven by the report customer and date-range filters.
    val invoices by viewModel.filteredInvoices.collectAsStateWithLifecycle()
    val reportInvoices by viewModel.filteredReportInvoices.collectAsStateWithLifecycle()
    val reportCustomerFilter by viewModel.reportCustomerFilter.collectAsStateWithLifecycle()
    val reportFromShamsi by viewModel.reportFromShamsi.collectAsStateWithLifecycle()
    val reportToShamsi by viewModel.reportToShamsi.collectAsStateWithLifecycle()
    // These raw UiState values feed the current* lists below. The filtered variants (docs,
    // catalogItems) feed only the tabs that apply search or filters.
    val invoicesState by viewModel.invoicesState.collectAsStateWithLifecycle()
    val docsState by viewModel.docsState.collectAsStateWithLifecycle()
    // Only the reports tab receives this filtered list. The checks tab receives currentDocs, which
    // is taken unfiltered from docsState.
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
    // This value is passed only to the editor dialog.
    val isMutating by viewModel.isMutating.collectAsStateWithLifecycle()
    val pendingPrefillInvoice by viewModel.pendingPrefillInvoice.collectAsStateWithLifecycle()
    val pendingBackupCount by viewModel.pendingBackupCount.collectAsStateWithLifecycle()
    val isSyncingBackup by viewModel.isSyncingBackup.collectAsStateWithLifecycle()
    // openInvoicePdf and shortagePurchaseListText read settingsState.value at the moment they run,
    // so they use the settings from the latest composition rather than a value captured earlier.
    val settingsState = rememberUpdatedState(settings)

    // A non-null value here means the matching dialog is shown. Setting it back to null closes
    // that dialog. These values are held with remember, not rememberSaveable, so they survive
    // recomposition but are lost if the activity is recreated.
    var editingInvoice by remember { mutableStateOf<InvoiceRecord?>(null) }
    var previewInvoice by remember { mutableStateOf<InvoiceRecord?>(null) }
    var pendingDeleteInvoice by remember { mutableStateOf<InvoiceRecord?>(null) }

    // Any UiState other than Success gives an empty list here. The customers, checks and
    // installments tabs therefore see no data while the flow has not reached Success.
    val currentInvoices = (invoicesState as? UiState.Success)?.data.orEmpty()
    val currentCatalogItems = (catalogState as? UiState.Success)?.data.orEmpty()
    val currentDocs = (docsState as? UiState.Success)?.data.orEmpty()
    val currentPlans = (plansState as? UiState.Success)?.data.orEmpty()

    // Auto-open a prefilled invoice when one is pending.
    LaunchedEffect(pendingPrefillInvoice) {
        // The effect restarts each time the flow emits a different value, and a null value does
        // nothing. The invoice is copied into editingInvoice before the view model is told it was
        // consumed, so the editor opens even if the flow then changes.
        pendingPrefillInvoice?.let { pre ->
            editingInvoice = pre
            // The editor keeps its own copy in editingInvoice, so the dialog stays open no matter
            // what this call does to the pending value.
            viewModel.consumePendingPrefillInvoice()
        }
    }

    // The dialogs are composed before the main Box. The editor therefore appears whichever tab is
    // active, including when it is opened from the catalog or customers tab.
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
                if (!canAccessFinanceWrite) {
                    // Without write access the dialog stays open, because editingInvoice is not
                    // cleared, and only the upgrade prompt runs.
                    onRequireFinanceUpgrade()
                } else {
                    viewModel.saveInvoice(it)
                    // The dialog is closed only after saveInvoice has been called. Swapping the
                    // two steps would not change the save, but it would drop the invoice reference
                    // first.
                    editingInvoice = null
                }
            }
        )
    }

    previewInvoice?.let { invoice ->
        InvoicePreviewDialog(
            invoice = invoice,
            settings = settings,
            onClose = { previewInvoice = null },
            onSharePdf = {
                if (isSuspended) {
                    onRequireSubscription()
                } else {
                    // A fresh PDF is generated from the current invoice and settings on every tap.
                    // The share subject is a fixed prefix followed by the invoice number.
                    val pdf = FinancePdfGenerator.generateInvoicePdf(context, invoice, settings)
                    FinancePdfGenerator.sharePdf(context, pdf, "فاکتور " + invoice.invoiceNumber)
                }
            },
            onPrint = {
                if (isSuspended) {
                    onRequireSubscription()
                } else {
                    val pdf = FinancePdfGenerator.generateInvoicePdf(context, invoice, settings)
                    // The print job name is a fixed prefix followed by the invoice number, so
                    // separate jobs for different invoices have distinct names.
                    FinancePdfGenerator.printPdf(context, pdf, "Kalafin_" + invoice.invoiceNumber)
                }
            },
            onPrintLabel = {
                if (isSuspended) {
                    onRequireSubscription()
                } else {
                    // The label action follows exactly the same generate-and-print path as
                    // onPrint, with the same job name.
                    val pdf = FinancePdfGenerator.generateInvoicePdf(context, invoice, settings)
                    FinancePdfGenerator.printPdf(context, pdf, "Kalafin_" + invoice.invoiceNumber)
                }
            },
            onOpenPdf = { openInvoicePdf(onRequireSubscription, context, invoice, viewModel, settingsState, isSuspended) }
        )
    }

    // The invoice is deleted only through the confirm button. Dismissing the dialog or pressing
    // cancel just clears pendingDeleteInvoice.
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
                        viewModel.deleteInvoice(invoice.id)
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

    // The section is recomputed only when activeTab changes. On other recompositions the
    // remembered value is reused.
    val activeSection = remember(activeTab) { FinanceSection.fromTab(activeTab) }

    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopCenter
    ) {
        // The content is at most 840dp wide. On wider screens the Box's TopCenter alignment
        // centres it.
        Column(modifier = Modifier.widthIn(max = 840.dp).fillMaxSize()) {
        // The banner appears when the account is suspended or finance write access is missing.
        // When finance write is allowed but technical write is not, no banner is shown at all.
        if (isSuspended || !canAccessFinanceWrite) {
            val bannerColor = if (isSuspended) RoseError else AmberWarning
            // The first matching branch wins. For example, with isSuspended=false,
            // canAccessFinanceWrite=false and canAccessTechnicalWrite=false, the third text (end
            // of subscription) is chosen. With isSuspended=true and a blank reason, the second
            // text is chosen.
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
                    // The button calls the same callback that the gated actions use for the
                    // current state: subscription while suspended, otherwise the upgrade.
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
                currency = settings.currencyUnit,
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
                    // Each tab sends its own enum value to selectTab. The highlight then follows
                    // the collected activeTab, not a local flag.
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

                // Section chips, with the sub-tab chips of the active section below them
                FinanceSectionContent(
                    activeSection, viewModel, rememberUpdatedState(wireShortageCount), rememberUpdatedState(activeTab)
                )
            }
        }

        // The feedback flow is collected right here. A null value hides the card, and
        // clearFeedback is the only way the card itself dismisses it.
        viewModel.feedback.collectAsStateWithLifecycle().value?.let { msg ->
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer)
            ) {
                Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(msg, modifier = Modifier.weight(1f))
                    TextButton(onClick = { viewModel.clearFeedback() }) { Text("بستن") }
                }
            }
        }

        // The divider separates the fixed header (banners, tab row, chips, feedback) from the tab
        // body below.
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f))

                // The when covers every FinanceTab value, so each tab has exactly one body. Only
                // the wire inventory body takes Modifier.weight(1f) from the surrounding Column.
                when (activeTab) {
                    FinanceTab.INVOICES -> {
                        InvoicesTabContent(
                            invoices = invoices,
                            currency = settings.currencyUnit,
                            searchQuery = searchQuery,
                            onSearchQueryChange = { viewModel.updateSearchQuery(it) },
                            typeFilter = typeFilter,
                            onSelectTypeFilter = { viewModel.selectInvoiceTypeFilter(it) },
                            onCreateNew = {
                                if (!canAccessFinanceWrite) {
                                    onRequireFinanceUpgrade()
                                } else {
                                    // currentShamsiYearMonth returns a pair that is destructured
                                    // into year and month. Both are stored on the record,
                                    // presumably so it can be grouped by month.
                                    val (jy, jm) = FinanceCalculator.currentShamsiYearMonth()
                                    editingInvoice = InvoiceRecord(
                                        invoiceNumber = viewModel.nextDefaultInvoiceNumber(),
                                        shamsiYear = jy,
                                        shamsiMonth = jm
                                    )
                                }
                            },
                            onPreview = { previewInvoice = it },
                            getInvoiceAgeBadge = { viewModel.getInvoiceAgeBadge(it) },
                            onEdit = {
                                if (!canAccessFinanceWrite) {
                                    onRequireFinanceUpgrade()
                                } else {
                                    editingInvoice = it
                                }
                            },
                            onDeleteRequest = {
                                if (!canAccessFinanceWrite) {
                                    onRequireFinanceUpgrade()
                                } else {
                                    pendingDeleteInvoice = it
                                }
                            },
                            onQuickSettle = { inv ->
                                if (!canAccessFinanceWrite) {
                                    onRequireFinanceUpgrade()
                                } else {
                                    viewModel.quickSettleInvoice(inv)
                                }
                            },
                            onShareText = { ctx, inv ->
                                val summary = buildString {
                                    // A blank shop name is replaced by a fixed fallback name, so
                                    // the summary never starts with an empty line.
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
                                    // Bank details are added only when something is still owed and
                                    // showBankCard is on. For example, with remainingAmount 0 no
                                    // card or IBAN line appears even if both are set. Each of the
                                    // two lines is also skipped when its own field is blank.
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
                            onPrintPdf = { ctx, inv ->
                                if (isSuspended) {
                                    onRequireSubscription()
                                } else {
                                    val pdf = FinancePdfGenerator.generateInvoicePdf(ctx, inv, settings)
                                    FinancePdfGenerator.printPdf(ctx, pdf, "Kalafin_" + inv.invoiceNumber)
                                }
                            },
                            onOpenAcrobat = { ctx, inv ->
                                openInvoicePdf(onRequireSubscription, ctx, inv, viewModel, settingsState, isSuspended)
                            }
                        )
                    }
                    // The customers tab gets the unfiltered invoice, document and plan lists, so
                    // customer balances do not depend on the invoice tab's search or type filter.
                    FinanceTab.CUSTOMERS -> {
                        FinanceCustomersTab(
                            customers = customers,
                            motors = motors,
                            invoices = currentInvoices,
                            docs = currentDocs,
                            plans = currentPlans,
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
                            onCreateInvoiceForCustomer = { cust ->
                                if (!canAccessFinanceWrite) {
                                    onRequireFinanceUpgrade()
                                } else {
                                    viewModel.prepareInvoiceForCustomer(cust)
                                }
                            },
                            onQuickSettleInvoice = { inv ->
                                if (!canAccessFinanceWrite) {
                                    onRequireFinanceUpgrade()
                                } else {
                                    viewModel.quickSettleInvoice(inv)
                                }
                            },
                            onRecordCustomerPayment = { cust, amount, docType, title, checkNumber, bankName, dueShamsi, dueEpochMs, allocateFifo, notes ->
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
                    // Adding a custom category calls the view model without a write check. Saving,
                    // deleting, inserting starter data and using an item are gated.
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
                                    val (jy, jm) = FinanceCalculator.currentShamsiYearMonth()
                                    // The same timestamp feeds both the Shamsi date string and
                                    // issueEpochMs, so the two date fields describe the same
                                    // moment.
                                    val now = System.currentTimeMillis()
                                    editingInvoice = InvoiceRecord(
                                        invoiceNumber = viewModel.nextDefaultInvoiceNumber(),
                                        invoiceType = "SALES",
                                        title = catItem.name,
                                        shamsiDate = PersianDateUtil.formatShamsiDate(Date(now)),
                                        shamsiYear = jy,
                                        shamsiMonth = jm,
                                        issueEpochMs = now,
                                        items = listOf(
                                            InvoiceItem(name = catItem.name, quantity = 1.0, unit = catItem.unit.ifBlank { "سرویس" }, unitPrice = catItem.unitPrice)
                                        ),
                                        notes = catItem.name
                                    )
                                    // The dialog is composed at the top of FinanceScreen, so it
                                    // stays open across this tab switch.
                                    viewModel.selectTab(FinanceTab.INVOICES)
                                }
                            }
                        )
                    }
                    // Checks receive the unfiltered currentDocs together with the invoices, which
                    // endorseCheck can link to.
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
                    // Installment plans and their invoices come from the raw Success states. Each
                    // write goes through the finance-write check.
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
                    // Wire stock writes are gated on technical write access and fall back to the
                    // subscription prompt, not the finance upgrade. Search and filter changes are
                    // never gated.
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
                            onBuildShareText = { shortagePurchaseListText(viewModel, settingsState) },
                            modifier = Modifier.weight(1f)
                        )
                    }
                    // The reports tab shares searchQuery with the invoice tab, so changing the
                    // search here also changes the invoice tab's search.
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
                    // Only saving settings is gated. The backup configuration, backup-now and
                    // restore callbacks go to the view model directly.
                    FinanceTab.SETTINGS -> {
                        FinanceSettingsTab(
                            settings = settings,
                            onSaveSettings = { updated ->
                                if (!canAccessFinanceWrite) {
                                    onRequireFinanceUpgrade()
                                } else {
                                    viewModel.saveSettings(updated)
                                }
                            },
                            pendingBackupCount = pendingBackupCount,
                            isSyncingBackup = isSyncingBackup,
                            onUpdateBackupConfig = { auto, hours -> viewModel.updateBackupConfig(auto, hours) },
                            onBackupNow = { viewModel.backupNowToCloud() },
                            onRestoreFromCloud = { viewModel.restoreFromCloud() }
                        )
                    }
                }
        }
    }
}

// The row of section chips of the finance screen, with the sub-tab chips of the
// active section below them.
@Composable
private fun FinanceSectionContent(
    activeSection: FinanceSection,
    viewModel: FinanceViewModel,
    wireShortageCount: State<Int>,
    activeTab: State<FinanceTab>
) {
    // The section chips sit in one row, with the sub-tab chips, when present, in a second row
    // below, spaced 8dp apart.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Every section gets an equal share of the row width through weight(1f), so adding
            // sections narrows every chip.
            FinanceSection.entries.forEach { section ->
                val selected = activeSection == section
                // The alert appears only on the wire inventory section and only when the shortage
                // count is above zero. The same count is then appended to its label in Persian
                // digits.
                val shortageAlert =
                    section == FinanceSection.WIRE_INVENTORY && wireShortageCount.value > 0
                val sectionLabel = if (shortageAlert) {
                    "${section.labelFa} (${
                        PersianDateUtil.toPersianDigits(
                            wireShortageCount.value.toString()
                        )
                    })"
                } else {
                    section.labelFa
                }
                Surface(
                    onClick = {
                        if (activeSection != section) {
                            // Clicking the section already active does nothing. Any other section
                            // selects its first sub-tab, which requires each section's subTabs to
                            // be non-empty, because first() throws otherwise.
                            viewModel.selectTab(section.subTabs.first())
                        }
                    },
                    modifier = Modifier
                        .weight(1f)
                        .height(54.dp)
                        .testTag("finance_section_${section.name}"),
                    shape = MaterialTheme.shapes.medium,
                    color = when {
                        selected -> MaterialTheme.colorScheme.primaryContainer
                        else -> MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.48f)
                    },
                    border = BorderStroke(
                        1.dp,
                        when {
                            selected -> MaterialTheme.colorScheme.primary.copy(alpha = 0.7f)
                            shortageAlert -> amberWarning.copy(alpha = 0.7f)
                            else -> MaterialTheme.colorScheme.outline.copy(alpha = 0.22f)
                        }
                    )
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = 3.dp, vertical = 5.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Icon(
                            section.icon,
                            section.labelFa,
                            Modifier.size(18.dp),
                            tint = when {
                                selected -> MaterialTheme.colorScheme.primary
                                shortageAlert -> amberWarning
                                else -> MaterialTheme.colorScheme.onSurfaceVariant
                            }
                        )
                        Spacer(Modifier.height(2.dp))
                        Text(
                            sectionLabel,
                            style = MaterialTheme.typography.labelSmall,
                            color = if (selected) {
                                MaterialTheme.colorScheme.onPrimaryContainer
                            } else {
                                MaterialTheme.colorScheme.onSurfaceVariant
                            },
                            fontWeight = if (selected || shortageAlert) FontWeight.Bold else FontWeight.Medium,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }
        }

        // A section with a single sub-tab shows no second row, because its one tab is already
        // selected by the section click.
        if (activeSection.subTabs.size > 1) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The sub-tab chips read activeTab.value, so the highlight follows the view
                // model's tab even when the tab was changed from elsewhere, such as the reminders
                // banner.
                activeSection.subTabs.forEach { tab ->
                    val selected = activeTab.value == tab
                    FilterChip(
                        selected = selected,
                        onClick = { viewModel.selectTab(tab) },
                        label = {
                            Text(
                                tab.labelFa,
                                modifier = Modifier.padding(vertical = 2.dp),
                                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
                            )
                        },
                        modifier = Modifier
                            .weight(1f)
                            .testTag("finance_tab_${tab.name}")
                    )
                }
            }
        }
    }
}

/**
 * Opens an invoice's PDF outside the app. Suspension blocks the action before any file is
 * generated.
 */
private fun openInvoicePdf(
    onRequireSubscription: () -> Unit,
    ctx: android.content.Context,
    inv: InvoiceRecord,
    viewModel: FinanceViewModel,
    settings: State<WorkshopInvoiceSettings>,
    subscriptionSuspended: Boolean,
) {
    if (subscriptionSuspended) {
        onRequireSubscription()
        // The early return means no PDF is generated for a suspended account.
        return
    }
    // A new PDF is generated on every call using the settings current at that moment.
    val file = FinancePdfGenerator.generateInvoicePdf(ctx, inv, settings.value)
    // When the generator's open call returns false, the user sees a feedback message instead of a
    // silent failure.
    if (!FinancePdfGenerator.openPdfInAcrobatOrViewer(ctx, file)) {
        viewModel.showFeedback("برنامه Acrobat Reader یا نمایشگر PDF یافت نشد.")
    }
}

/**
 * Builds the shortage purchase list text in the view model, using the shop name from the latest
 * settings.
 */
private fun shortagePurchaseListText(
    viewModel: FinanceViewModel,
    settings: State<WorkshopInvoiceSettings>,
): String = viewModel.buildShortagePurchaseListText(settings.value.shopName)

/**
 * Shows a one-line reminder banner for upcoming or overdue checks and installments. It needs a
 * non-empty list, which the caller ensures.
 */
@Composable
private fun DueRemindersBanner(
    reminders: List<com.example.domain.DueReminderItem>,
    currency: InvoiceCurrencyUnit,
    onOpenChecks: () -> Unit,
    onOpenInstallments: () -> Unit,
) {
    // The first reminder decides the banner's colour and target screen.
    val first = reminders.first()
    // An overdue first reminder gives a red fill. Otherwise the fill is amber. Both are used at
    // 14% alpha.
    val container = if (first.overdue) roseError.copy(alpha = 0.14f) else amberWarning.copy(alpha = 0.14f)
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = container,
    ) {
        Row(
            Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Icon(
                Icons.Default.NotificationsActive,
                contentDescription = null,
                tint = if (first.overdue) roseError else amberWarning,
                modifier = Modifier.size(20.dp),
            )
            Column(Modifier.weight(1f)) {
                // The count covers every reminder, while the detail line below describes only the
                // first one.
                Text(
                    "${PersianDateUtil.toPersianDigits(reminders.size.toString())} یادآور سررسید نزدیک / معوق",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelLarge,
                    color = if (first.overdue) roseError else amberWarning,
                )
                // The detail line is limited to one line, so a long title is cut off rather than
                // growing the banner.
                Text(
                    "${first.title} • ${first.dueShamsiDate} (${FinanceCalculator.formatCurrency(first.amount, currency)})",
                    style = MaterialTheme.typography.labelSmall,
                    maxLines = 1,
                )
            }
            // Whether the first reminder is a check decides the target tab: checks for a check,
            // installments otherwise.
            TextButton(
                onClick = {
                    if (first.isCheck) onOpenChecks() else onOpenInstallments()
                },
            ) {
                Text(if (first.isCheck) "چک‌ها" else "اقساط")
            }
        }
    }
}

/**
 * Holds the invoice tab's list together with a voice-note player state shared by all cards, so at
 * most one player is held through this state at a time.
 */
@Composable
private fun InvoicesTabContent(
    invoices: List<InvoiceRecord>,
    currency: InvoiceCurrencyUnit,
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    typeFilter: InvoiceType?,
    onSelectTypeFilter: (InvoiceType?) -> Unit,
    onCreateNew: () -> Unit,
    onPreview: (InvoiceRecord) -> Unit,
    getInvoiceAgeBadge: (InvoiceRecord) -> FinanceViewModel.InvoiceAgingBadge,
    onEdit: (InvoiceRecord) -> Unit,
    onDeleteRequest: (InvoiceRecord) -> Unit,
    onQuickSettle: (InvoiceRecord) -> Unit,
    onShareText: (Context, InvoiceRecord) -> Unit,
    onSharePdf: (Context, InvoiceRecord) -> Unit,
    onPrintPdf: (Context, InvoiceRecord) -> Unit,
    onOpenAcrobat: (Context, InvoiceRecord) -> Unit
) {
    val context = LocalContext.current
    // playingVoiceId and mediaPlayer are shared by every invoice card. A card reads and writes
    // them to know which voice note is playing.
    val playingVoiceId = remember { mutableStateOf<String?>(null) }
    val mediaPlayer = remember { mutableStateOf<MediaPlayer?>(null) }
    // Release any voice-note player when the tab leaves the composition
    DisposableEffect(Unit) { onDispose { mediaPlayer.value?.release(); mediaPlayer.value = null } }

    // The list fills the remaining space with 16dp padding and 12dp between items. All items come
    // from invoicesTabItems.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The LazyListScope receiver is passed as the last argument, so invoicesTabItems can add
        // items from outside a scope lambda.
        invoicesTabItems(
            invoices, searchQuery, onSearchQueryChange, onCreateNew, typeFilter, onSelectTypeFilter,
            currency, playingVoiceId, mediaPlayer, onPreview, onQuickSettle, onSharePdf, context,
            onShareText, onPrintPdf, onOpenAcrobat, onEdit, onDeleteRequest, getInvoiceAgeBadge, this
        )
    }
}

/**
 * The invoice tab's list items: search and new-invoice row, type filter chips, then the empty
 * state or one [InvoiceCardContent] card per invoice, emitted into [scope].
 */
private fun invoicesTabItems(
    invoices: List<InvoiceRecord>,
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    onCreateNew: () -> Unit,
    typeFilter: InvoiceType?,
    onSelectTypeFilter: (InvoiceType?) -> Unit,
    currency: InvoiceCurrencyUnit,
    playingVoiceId: MutableState<String?>,
    mediaPlayer: MutableState<MediaPlayer?>,
    onPreview: (InvoiceRecord) -> Unit,
    onQuickSettle: (InvoiceRecord) -> Unit,
    onSharePdf: (Context, InvoiceRecord) -> Unit,
    context: Context,
    onShareText: (Context, InvoiceRecord) -> Unit,
    onPrintPdf: (Context, InvoiceRecord) -> Unit,
    onOpenAcrobat: (Context, InvoiceRecord) -> Unit,
    onEdit: (InvoiceRecord) -> Unit,
    onDeleteRequest: (InvoiceRecord) -> Unit,
    getInvoiceAgeBadge: (InvoiceRecord) -> FinanceViewModel.InvoiceAgingBadge,
    scope: LazyListScope
) = scope.run {
    // The first item is the search field with the new-invoice button beside it. It scrolls away
    // with the list rather than staying fixed.
    item {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The field shows searchQuery from the view model and reports each change back, so the
            // filtering happens in the view model, not here.
            OutlinedTextField(
                value = searchQuery,
                onValueChange = onSearchQueryChange,
                modifier = Modifier.weight(1f),
                placeholder = { Text("جستجوی فاکتور یا صورتحساب...") },
                leadingIcon = { Icon(Icons.Default.Search, null) },
                singleLine = true,
                shape = MaterialTheme.shapes.large
            )
            // The testTag gives this button a stable handle for UI tests.
            Button(
                onClick = onCreateNew,
                modifier = Modifier
                    .height(52.dp)
                    .testTag("create_invoice_button")
            ) {
                Icon(Icons.Default.Add, null)
                Spacer(Modifier.width(6.dp))
                Text("فاکتور جدید")
            }
        }
    }
    item {
        // The type chips scroll horizontally, so every InvoiceType fits on narrow screens.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            // A null filter means all types. Its chip is selected exactly when no single type is
            // chosen.
            FilterChip(
                selected = typeFilter == null,
                onClick = { onSelectTypeFilter(null) },
                label = { Text("همه انواع") }
            )
            // There is one chip per InvoiceType in declaration order, and each sends its own value
            // to the view model.
            InvoiceType.entries.forEach { type ->
                FilterChip(
                    selected = typeFilter == type,
                    onClick = { onSelectTypeFilter(type) },
                    label = { Text(type.labelFa) }
                )
            }
        }
    }
    // The check runs on the list passed in, which is already filtered. A search or type filter
    // that matches nothing therefore also shows this empty card.
    if (invoices.isEmpty()) {
        item {
            Card(
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                border = BorderStroke(1.dp, copperPrimary.copy(alpha = 0.55f))
            ) {
                Column(
                    modifier = Modifier.padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text("هنوز فاکتوری ثبت نشده است", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    Text(
                        "فاکتور فروش، خرید یا پیش‌فاکتور خود را با پیوست تصویر، شرح صوتی، امضای دیجیتال و خروجی PDF چاپی ثبت کنید.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                    Button(onClick = onCreateNew) { Text("صدور فاکتور جدید") }
                }
            }
        }
    } else {
        // Each card keeps its own menu flag; the type and status colours are chosen here.
        items(invoices, key = { it.id }) { inv ->
            val menuExpanded = remember { mutableStateOf(false) }
            // The when covers all three PaymentStatus values: paid is green, partially paid is
            // amber, unpaid is red.
            val statusColor = when (inv.paymentStatusEnum) {
                PaymentStatus.PAID -> emeraldSuccess
                PaymentStatus.PARTIAL -> amberWarning
                PaymentStatus.UNPAID -> roseError
            }
            // The when covers all three InvoiceType values. Purchase uses the tertiary teal and
            // proforma uses the theme's secondary colour.
            val typeColor = when (inv.invoiceTypeEnum) {
                InvoiceType.SALES -> copperPrimary
                InvoiceType.PURCHASE -> pumpTealTertiary
                InvoiceType.PROFORMA -> MaterialTheme.colorScheme.secondary
            }
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
            ) {
                // InvoiceCardContent is called with the arguments, and the lambda it returns is
                // invoked with this Card's ColumnScope as the receiver.
                InvoiceCardContent(
                    inv, statusColor, typeColor, currency, playingVoiceId, mediaPlayer, onPreview, onQuickSettle,
                    onSharePdf, context, menuExpanded, onShareText, onPrintPdf, onOpenAcrobat, onEdit, onDeleteRequest,
                    getInvoiceAgeBadge
                )(this)
            }
        }
    }
    // The trailing spacer keeps the last card from sitting flush against the bottom edge of the
    // list.
    item { Spacer(Modifier.height(18.dp)) }
}
