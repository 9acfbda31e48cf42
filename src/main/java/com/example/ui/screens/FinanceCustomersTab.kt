/*
 * Builds a customer accounting tab in Jetpack Compose: it turns the customer, motor, invoice,
 * document and installment-plan lists into one FinanceCalculator summary per customer, then shows
 * totals, a banner for customers not yet registered, search, filter and sort chips, and one card
 * per customer. The tab creates every state holder itself: three for search, filter and sort, and
 * four for dialogs, holding the customer being edited, the id of the profile being inspected, the
 * payment target and the customer pending deletion. It hands those MutableState objects to the
 * list-building extension, whose click handlers write them; the tab reads them on the next
 * composition to decide which dialogs to show. Data changes never happen here: saves, deletes,
 * imports, invoices and payments go out through the callbacks, and each dialog is closed by
 * setting its holder back to null.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.GroupAdd
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.CustomerRecord
import com.example.data.FinancialDocRecord
import com.example.data.FinancialDocType
import com.example.data.InstallmentPlanRecord
import com.example.data.InvoiceCurrencyUnit
import com.example.data.InvoiceRecord
import com.example.data.MotorRecord
import com.example.data.WorkshopInvoiceSettings
import com.example.domain.CustomerAccountingSummary
import com.example.domain.FinanceCalculator
import com.example.domain.PersianDateUtil
import com.example.ui.theme.EmeraldSuccess
import com.example.ui.theme.amberWarning
import com.example.ui.theme.copperPrimary
import com.example.ui.theme.emeraldSuccess
import com.example.ui.theme.pumpTealTertiary
import com.example.ui.theme.roseError

/**
 * Stateless about data: every list comes from the caller, and every change leaves through a
 * callback. Each dialog holder follows one rule: non-null means that dialog is composed, and null
 * closes it. The dialogs are composed before the LazyColumn. Two of them can be open together,
 * because the profile dialog can open the payment dialog without closing itself.
 */
@Composable
fun FinanceCustomersTab(
    customers: List<CustomerRecord>,
    motors: List<MotorRecord>,
    invoices: List<InvoiceRecord>,
    docs: List<FinancialDocRecord>,
    plans: List<InstallmentPlanRecord>,
    settings: WorkshopInvoiceSettings,
    onSaveCustomer: (CustomerRecord) -> Unit,
    onDeleteCustomer: (String) -> Unit,
    onImportCustomers: (List<CustomerRecord>) -> Unit,
    onCreateInvoiceForCustomer: (CustomerRecord) -> Unit,
    onQuickSettleInvoice: (InvoiceRecord) -> Unit,
    onRecordCustomerPayment: (
        customer: CustomerRecord,
        amount: Long,
        docType: FinancialDocType,
        reference: String,
        checkNumber: String,
        checkBankName: String,
        checkDueDateShamsi: String,
        checkDueDateEpochMs: Long,
        allocateFIFO: Boolean,
        notes: String
    ) -> Unit
) {
    // Read here because customersContent is a LazyListScope extension, not a composable, so it
    // cannot read composition locals outside its item lambdas; the context is passed down to every
    // card.
    val context = LocalContext.current
    // One currency unit from settings is used by every formatted total, card and dialog below.
    val currency = settings.currencyUnit

    // Filters and search states
    val searchQueryState = remember { mutableStateOf("") }
    // Read-only delegates, so the values can serve as remember keys for the filtered list; writes
    // arrive through the state objects passed to customersContent.
    val searchQuery by searchQueryState
    val filterModeState = remember { mutableStateOf(CustomerAccountFilter.ALL) }
    val filterMode by filterModeState
    val sortModeState = remember { mutableStateOf(CustomerSortMode.MOST_DEBT) }
    val sortMode by sortModeState

    // Dialog states
    val showEditCustomerDialogState = remember { mutableStateOf<CustomerRecord?>(null) }
    // A var delegate lets the dialog lambdas below close the dialog by plain assignment, while the
    // same holder object is shared with the list items that open it.
    var showEditCustomerDialog by showEditCustomerDialogState
    val inspectingProfileCustomerIdState = remember { mutableStateOf<String?>(null) }
    var inspectingProfileCustomerId by inspectingProfileCustomerIdState
    val paymentTargetSummaryState = remember { mutableStateOf<CustomerAccountingSummary?>(null) }
    var paymentTargetSummary by paymentTargetSummaryState
    val pendingDeleteCustomerState = remember { mutableStateOf<CustomerRecord?>(null) }
    var pendingDeleteCustomer by pendingDeleteCustomerState

    // One summary per customer, in the order of the customers list. The block reruns only when one
    // of the five lists changes, compared with equals; settings is not a key, so a change to it
    // alone does not rebuild the summaries.
    val allSummaries = remember(customers, motors, invoices, docs, plans) {
        customers.map { customer ->
            FinanceCalculator.buildCustomerAccountingSummary(
                customer = customer,
                motors = motors,
                invoices = invoices,
                docs = docs,
                plans = plans
            )
        }
    }

    // Detect customers who exist in sales/inventory ledgers but lack a CRM registration
    val unregisteredDrafts = remember(customers, invoices, motors) {
        // Depends only on customers, invoices and motors; changes to documents or plans never
        // change the drafts banner.
        FinanceCalculator.findUnregisteredCustomerDrafts(customers, invoices, motors)
    }

    // Aggregates summary cards
    val totalReceivables = remember(allSummaries) { allSummaries.filter { it.netBalance > 0 }.sumOf { it.netBalance } }
    val totalAdvances = remember(allSummaries) { allSummaries.filter { it.netBalance < 0 }.sumOf { -it.netBalance } }
    val totalCustomerSales = remember(allSummaries) { allSummaries.sumOf { it.totalSalesAmount } }
    val totalPendingChecksAmt = remember(allSummaries) { allSummaries.sumOf { it.pendingChecksAmount } }
    // Counts customers, not problems: a customer who is over the limit and also has two bounced
    // checks adds 1.
    val alertCount = remember(allSummaries) { allSummaries.count { it.isOverCreditLimit || it.bouncedChecksCount > 0 } }

    // 1. Editor Dialog Integration
    showEditCustomerDialog?.let { customerToEdit ->
        CustomerEditorDialog(
            customer = customerToEdit,
            currency = currency,
            onDismiss = { showEditCustomerDialog = null },
            onSave = { updated ->
                onSaveCustomer(updated)
                showEditCustomerDialog = null
            }
        )
    }

    // 2. Rich Profile Details Dialog Tree Integration
    val targetSummary = allSummaries.find { it.customer.id == inspectingProfileCustomerId }
    // The profile is found by id on every composition, so it always shows the latest summary. If
    // the id stops matching any customer, for example after a delete, find returns null and the
    // dialog disappears without an explicit close.
    targetSummary?.let { summary ->
        val cust = summary.customer

        // Linked records are found by matching the party name and phone against the customer
        // through FinanceCalculator.matchPartyToCustomer, not by a stored customer id.
        val linkedMotors = motors.filter {
            FinanceCalculator.matchPartyToCustomer(it.customerName, it.customerPhone, cust)
        }

        val linkedInvoices = invoices.filter {
            FinanceCalculator.matchPartyToCustomer(it.partyName, it.partyPhone, cust)
        }

        // Documents are matched on party name alone; an empty string is passed where the other
        // lists pass a phone.
        val linkedDocs = docs.filter {
            FinanceCalculator.matchPartyToCustomer(it.partyName, "", cust)
        }

        // Installment plans matched by customer name and phone
        val linkedInstallmentPlans = plans.filter {
            // Plans use the same name-and-phone matching as motors and invoices.
            FinanceCalculator.matchPartyToCustomer(it.customerName, it.customerPhone, cust)
        }

        // Creating an invoice from here calls the callback first and then closes the profile.
        // Opening a payment sets only the payment target, so the profile stays open underneath and
        // is still there after the payment dialog closes. Quick settle is passed straight through
        // and closes nothing.
        CustomerProfileLedgerDialog(
            summary = summary,
            linkedMotors = linkedMotors,
            linkedInvoices = linkedInvoices,
            linkedDocs = linkedDocs,
            linkedInstallmentPlans = linkedInstallmentPlans,
            settings = settings,
            onDismiss = { inspectingProfileCustomerId = null },
            onCreateInvoiceForCustomer = {
                onCreateInvoiceForCustomer(cust)
                inspectingProfileCustomerId = null
            },
            onTriggerPaymentDialog = {
                paymentTargetSummary = summary
            },
            onSettleIndividualInvoice = onQuickSettleInvoice
        )
    }

    // 3. Payment Dialog Integration
    paymentTargetSummary?.let { summary ->
        val cust = summary.customer
        // The balance comes from the summary object stored when the target was chosen. The holder
        // keeps that object, so it is not replaced when allSummaries is recomputed; the balance
        // stays at its selection-time value while the dialog is open.
        val bal = summary.netBalance
        // Unlike the balance, the invoice list is filtered again from the current invoices on
        // every composition.
        val linkedInvs = invoices.filter {
            FinanceCalculator.matchPartyToCustomer(it.partyName, it.partyPhone, cust)
        }

        // The dialog's values are forwarded by position: its third value goes to reference, the
        // fourth to checkNumber and the fifth to checkBankName, in the callback's parameter order,
        // so both lambdas must keep the same order if either changes. The dialog closes only after
        // the callback returns.
        CustomerPaymentDialog(
            customer = cust,
            currentBalance = bal,
            customerInvoices = linkedInvs,
            currency = currency,
            onDismiss = { paymentTargetSummary = null },
            onRecordPayment = { amount, docType, title, refNum, bankNm, checkDueSh, checkDueMs, applyFIFO, notesStr ->
                onRecordCustomerPayment(
                    cust,
                    amount,
                    docType,
                    title,
                    refNum,
                    bankNm,
                    checkDueSh,
                    checkDueMs,
                    applyFIFO,
                    notesStr
                )
                paymentTargetSummary = null
            }
        )
    }

    // 4. Delete Confirmation Verification
    pendingDeleteCustomer?.let { customerToDelete ->
        AlertDialog(
            onDismissRequest = { pendingDeleteCustomer = null },
            title = { Text("حذف حساب کاربری مشتری") },
            text = { Text("آیا از حذف «${customerToDelete.name}» از فهرست مشتریان ثابت اطمینان دارید؟ فاکتورها و سوابق قبلی پاک نخواهند شد.") },
            confirmButton = {
                Button(
                    modifier = Modifier.testTag("confirm_delete_customer_button"),
                    onClick = {
                        deleteCustomerAndClearPending(onDeleteCustomer, customerToDelete, pendingDeleteCustomerState)
                    }
                ) { Text("حذف دائمی") }
            },
            dismissButton = {
                TextButton(onClick = { pendingDeleteCustomer = null }) { Text("انصراف") }
            }
        )
    }

    // Apply filtering and text search logic
    val filteredSummaries = remember(searchQuery, allSummaries, filterMode, sortMode) {
        // Trimming and lowercasing make "  Ali " search as "ali". A blank or whitespace-only query
        // becomes empty and matches every customer.
        val q = searchQuery.trim().lowercase()
        val filtered = allSummaries.filter { summary ->
            val cust = summary.customer
            // Each field is lowercased and checked for a substring. The group's labelFa is
            // searched as well, so typing a group label lists every customer in that group.
            val searchMatch = q.isEmpty() ||
                    cust.name.lowercase().contains(q) ||
                    cust.unit.lowercase().contains(q) ||
                    cust.phone.lowercase().contains(q) ||
                    cust.companyCode.lowercase().contains(q) ||
                    cust.address.lowercase().contains(q) ||
                    cust.customerGroupEnum.labelFa.lowercase().contains(q)

            // The when is exhaustive over the enum with no else branch, so adding a filter entry
            // forces a new branch here. The chip row picks up new entries automatically.
            val typeMatch = when (filterMode) {
                CustomerAccountFilter.ALL -> true
                CustomerAccountFilter.DEBTORS -> summary.netBalance > 0
                // Only an exact zero counts as settled: a balance of 1 falls under DEBTORS, and a
                // balance of -1 falls under CREDITORS.
                CustomerAccountFilter.SETTLED -> summary.netBalance == 0L
                CustomerAccountFilter.CREDITORS -> summary.netBalance < 0
                // A customer qualifies with either pending checks or bounced checks; one of them
                // is enough.
                CustomerAccountFilter.CHECKS -> summary.pendingChecksCount > 0 || summary.bouncedChecksCount > 0
                CustomerAccountFilter.OVER_LIMIT -> summary.isOverCreditLimit
            }
            // Search and filter must both pass, so a filter chip narrows the search results
            // instead of replacing them.
            searchMatch && typeMatch
        }

        // The sorts are stable, so ties keep the order of the customers list.
        when (sortMode) {
            // Largest debtor first. Example: balances 300, 0 and -200 appear in that order, so
            // creditors always sink to the bottom.
            CustomerSortMode.MOST_DEBT -> filtered.sortedByDescending { it.netBalance }
            CustomerSortMode.MOST_SALES -> filtered.sortedByDescending { it.totalSalesAmount }
            // Plain String ordering: it is case-sensitive and follows character codes, with no
            // locale collation.
            CustomerSortMode.NAME_ASC -> filtered.sortedBy { it.customer.name }
        }
    }

    // RENDERS
    LazyColumn(
        modifier = Modifier
            .fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // The state holders themselves are passed, not their values, so clicks inside the list can
        // write them directly and trigger the dialogs above on the next composition.
        customersContent(
            unregisteredDrafts = unregisteredDrafts,
            filteredSummaries = filteredSummaries,
            customers = customers,
            alertCount = alertCount,
            totalReceivables = totalReceivables,
            currency = currency,
            totalAdvances = totalAdvances,
            totalCustomerSales = totalCustomerSales,
            totalPendingChecksAmt = totalPendingChecksAmt,
            onImportCustomers = onImportCustomers,
            searchQuery = searchQueryState,
            editingCustomer = showEditCustomerDialogState,
            filterMode = filterModeState,
            sortMode = sortModeState,
            inspectingCustomerId = inspectingProfileCustomerIdState,
            onCreateInvoiceForCustomer = onCreateInvoiceForCustomer,
            paymentTargetSummary = paymentTargetSummaryState,
            context = context,
            pendingDeleteCustomer = pendingDeleteCustomerState
        )
    }
}

// Content of the customers list: totals card, pending imports, search and add row,
// filter and sort chips, then either the empty state or one card per customer.
private fun LazyListScope.customersContent(
    unregisteredDrafts: List<CustomerRecord>,
    filteredSummaries: List<CustomerAccountingSummary>,
    customers: List<CustomerRecord>,
    alertCount: Int,
    totalReceivables: Long,
    currency: InvoiceCurrencyUnit,
    totalAdvances: Long,
    totalCustomerSales: Long,
    totalPendingChecksAmt: Long,
    onImportCustomers: (List<CustomerRecord>) -> Unit,
    searchQuery: MutableState<String>,
    editingCustomer: MutableState<CustomerRecord?>,
    filterMode: MutableState<CustomerAccountFilter>,
    sortMode: MutableState<CustomerSortMode>,
    inspectingCustomerId: MutableState<String?>,
    onCreateInvoiceForCustomer: (CustomerRecord) -> Unit,
    paymentTargetSummary: MutableState<CustomerAccountingSummary?>,
    context: Context,
    pendingDeleteCustomer: MutableState<CustomerRecord?>,
) {
    // The header card is always the first item, even when the list below is empty.
    item {
        Card(
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            border = BorderStroke(1.dp, copperPrimary.copy(alpha = 0.45f)),
        ) {
            Column(
                modifier = Modifier.padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The count in the title is customers.size, all registered customers, not the
                    // filtered count. The digits go through PersianDateUtil.toPersianDigits before
                    // display.
                    Text(
                        "\u062d\u0633\u0627\u0628\u062f\u0627\u0631\u06cc \u0645\u0634\u062a\u0631\u06cc\u0627\u0646 \u062b\u0627\u0628\u062a (" +
                            PersianDateUtil.toPersianDigits(customers.size.toString()) + ")",
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleSmall,
                    )
                    // The badge appears only when at least one customer is flagged; it shows the
                    // same number as alertCount.
                    if (alertCount > 0) {
                        Surface(
                            shape = MaterialTheme.shapes.small,
                            color = roseError.copy(alpha = 0.14f),
                        ) {
                            Text(
                                PersianDateUtil.toPersianDigits(alertCount.toString()) +
                                    " \u0647\u0634\u062f\u0627\u0631 \u0627\u0639\u062a\u0628\u0627\u0631/\u0686\u06a9",
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                                color = roseError,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                }
                // Each row holds two tiles with weight(1f), which split the row width evenly.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Surface(
                        modifier = Modifier.weight(1f),
                        shape = MaterialTheme.shapes.small,
                        color = roseError.copy(alpha = 0.08f),
                    ) {
                        Column(modifier = Modifier.padding(8.dp)) {
                            Text(
                                "\u062c\u0645\u0639 \u0645\u0637\u0627\u0644\u0628\u0627\u062a (\u0628\u062f\u0647\u06a9\u0627\u0631\u0627\u0646)",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelSmall,
                            )
                            // Every tile formats its total with FinanceCalculator.formatCurrency
                            // and the tab's currency, and colours the amount to match its tile.
                            Text(
                                FinanceCalculator.formatCurrency(totalReceivables, currency),
                                color = roseError,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.labelMedium,
                            )
                        }
                    }
                    Surface(
                        modifier = Modifier.weight(1f),
                        shape = MaterialTheme.shapes.small,
                        color = pumpTealTertiary.copy(alpha = 0.08f),
                    ) {
                        Column(modifier = Modifier.padding(8.dp)) {
                            Text(
                                "\u0628\u0633\u062a\u0627\u0646\u06a9\u0627\u0631\u06cc / \u067e\u06cc\u0634\u200c\u067e\u0631\u062f\u0627\u062e\u062a",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelSmall,
                            )
                            // totalAdvances is already positive because the sum negates negative
                            // balances, so no sign handling is needed here.
                            Text(
                                FinanceCalculator.formatCurrency(totalAdvances, currency),
                                color = pumpTealTertiary,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.labelMedium,
                            )
                        }
                    }
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Surface(
                        modifier = Modifier.weight(1f),
                        shape = MaterialTheme.shapes.small,
                        color = emeraldSuccess.copy(alpha = 0.08f),
                    ) {
                        Column(modifier = Modifier.padding(8.dp)) {
                            Text(
                                "\u0641\u0631\u0648\u0634 \u06a9\u0644 \u0645\u0634\u062a\u0631\u06cc\u0627\u0646 \u062b\u0627\u0628\u062a",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelSmall,
                            )
                            Text(
                                FinanceCalculator.formatCurrency(totalCustomerSales, currency),
                                color = emeraldSuccess,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.labelMedium,
                            )
                        }
                    }
                    Surface(
                        modifier = Modifier.weight(1f),
                        shape = MaterialTheme.shapes.small,
                        color = amberWarning.copy(alpha = 0.1f),
                    ) {
                        Column(modifier = Modifier.padding(8.dp)) {
                            Text(
                                "\u0686\u06a9\u200c\u0647\u0627\u06cc \u062f\u0631 \u062c\u0631\u06cc\u0627\u0646",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelSmall,
                            )
                            Text(
                                FinanceCalculator.formatCurrency(totalPendingChecksAmt, currency),
                                color = amberWarning,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.labelMedium,
                            )
                        }
                    }
                }
            }
        }
    }
    // The banner item is added only when there are drafts, so no empty row takes up space
    // otherwise.
    if (unregisteredDrafts.isNotEmpty()) {
        item {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = MaterialTheme.shapes.medium,
                color = emeraldSuccess.copy(alpha = 0.1f),
                border = BorderStroke(1.dp, emeraldSuccess.copy(alpha = 0.45f)),
            ) {
                // The same drafts list is passed on, so the import button acts on every draft, not
                // only the names shown.
                UnregisteredDraftsBanner(unregisteredDrafts, onImportCustomers)
            }
        }
    }
    // Search field and add button share one row; the field takes all the width the button leaves.
    item {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Every keystroke writes the shared state, which changes the searchQuery key and
            // recomputes filteredSummaries in the tab.
            OutlinedTextField(
                value = searchQuery.value,
                onValueChange = { searchQuery.value = it },
                modifier = Modifier.weight(1f),
                placeholder = { Text("جستجو") },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                singleLine = true,
                shape = MaterialTheme.shapes.large,
            )
            // A fresh default CustomerRecord in the editing holder makes the tab compose the
            // editor dialog; the test tag lets UI tests find the button.
            Button(
                onClick = { editingCustomer.value = CustomerRecord() },
                modifier = Modifier.height(52.dp).testTag("add_fixed_customer_button"),
            ) {
                Icon(Icons.Default.Add, contentDescription = null)
            }
        }
    }
    item {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Chips are built from the enum entries in declaration order, and only the entry
                // equal to the current value is shown selected. Test tags follow the entry name,
                // for example customer_filter_DEBTORS.
                CustomerAccountFilter.entries.forEach { f ->
                    FilterChip(
                        selected = filterMode.value == f,
                        onClick = { filterMode.value = f },
                        label = { Text(f.labelFa) },
                        modifier = Modifier.testTag("customer_filter_" + f.name),
                    )
                }
            }
            // Each chip row has its own remembered scroll state, so the two rows scroll
            // independently.
            Row(
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "\u0645\u0631\u062a\u0628\u200c\u0633\u0627\u0632\u06cc:",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
                // The sort chips work like the filter chips but carry no test tags.
                CustomerSortMode.entries.forEach { mode ->
                    FilterChip(
                        selected = sortMode.value == mode,
                        onClick = { sortMode.value = mode },
                        label = { Text(mode.labelFa) },
                    )
                }
            }
        }
    }
    // The empty state replaces the cards whenever the filter and search leave nothing. Its heading
    // tells apart having no customers at all from having customers that the current filter hides.
    if (filteredSummaries.isEmpty()) {
        item {
            Card(
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                border = BorderStroke(1.dp, pumpTealTertiary.copy(alpha = 0.55f)),
            ) {
                Column(
                    modifier = Modifier.padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Text(
                        if (customers.isEmpty()) {
                            "\u0645\u0634\u062a\u0631\u06cc \u062b\u0627\u0628\u062a\u06cc \u062b\u0628\u062a \u0646\u0634\u062f\u0647 \u0627\u0633\u062a"
                        } else {
                            "\u0645\u0634\u062a\u0631\u06cc \u0628\u0627 \u0627\u06cc\u0646 \u0641\u06cc\u0644\u062a\u0631 \u06cc\u0627\u0641\u062a \u0646\u0634\u062f"
                        },
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    Text(
                        "\u0645\u0634\u062a\u0631\u06cc\u0627\u0646 \u0648 \u0634\u0631\u06a9\u062a\u200c\u0647\u0627\u06cc \u062b\u0627\u0628\u062a \u06a9\u0627\u0631\u06af\u0627\u0647 \u0631\u0627 \u0628\u0627 \u0633\u0642\u0641 \u0627\u0639\u062a\u0628\u0627\u0631\u060c \u062a\u062e\u0641\u06cc\u0641 \u0627\u062e\u062a\u0635\u0627\u0635\u06cc \u0648 \u0645\u0627\u0646\u062f\u0647 \u062d\u0633\u0627\u0628 \u0627\u0648\u0644 \u062f\u0648\u0631\u0647 \u062b\u0628\u062a \u06a9\u0646\u06cc\u062f \u062a\u0627 \u062f\u0641\u062a\u0631 \u0645\u0639\u06cc\u0646 \u06a9\u0627\u0645\u0644\u060c \u062a\u0633\u0648\u06cc\u0647 \u062e\u0648\u062f\u06a9\u0627\u0631 \u0641\u0627\u06a9\u062a\u0648\u0631\u0647\u0627 \u0648 \u062e\u0631\u0648\u062c\u06cc PDF \u0635\u0648\u0631\u062a\u062d\u0633\u0627\u0628 \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0628\u0627\u0634\u062f.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // The add button appears here only when no customer exists. When a filter
                    // alone hides everyone, the user already has the add button in the search row.
                    if (customers.isEmpty()) {
                        Button(onClick = { editingCustomer.value = CustomerRecord() }) {
                            Icon(Icons.Default.Add, contentDescription = null)
                        }
                    }
                }
            }
        }
    } else {
        // Keys tie each card's item state to the customer id across re-sorting; Compose requires
        // lazy item keys to be unique, so two customers with the same id would throw. The card's
        // invoice button clears any inspected profile before calling out. Its payment button opens
        // the payment dialog directly, with no profile behind it.
        items(filteredSummaries, key = { it.customer.id }) { summary ->
            CustomerAccountCard(
                summary = summary,
                currency = currency,
                context = context,
                onInspect = { inspectingCustomerId.value = summary.customer.id },
                onCreateInvoice = { createInvoiceAndClearInspection(onCreateInvoiceForCustomer, summary.customer, inspectingCustomerId) },
                onRecordPayment = { selectPaymentTarget(summary, paymentTargetSummary) },
                onEdit = { editingCustomer.value = summary.customer },
                onDelete = { pendingDeleteCustomer.value = summary.customer },
            )
        }
    }
    // A trailing spacer item, so the last card is not flush with the bottom edge.
    item {
        Spacer(modifier = Modifier.height(24.dp))
    }
}

// Row listing up to three customers that appear in records but are not registered yet,
// with a button that imports all of them.
@Composable
private fun UnregisteredDraftsBanner(
    unregisteredDrafts: List<CustomerRecord>,
    onImportCustomers: (List<CustomerRecord>) -> Unit
) {
    Row(
        modifier = Modifier.padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Icon(
            imageVector = Icons.Default.GroupAdd,
            contentDescription = null,
            tint = EmeraldSuccess
        )
        Column(modifier = Modifier.weight(1f)) {
            // The count uses the full draft list, so five drafts read as five here even though
            // only three names are listed below.
            Text(
                text = "${PersianDateUtil.toPersianDigits(unregisteredDrafts.size.toString())} مشتری در فاکتورها یا الکتروموتورها ثبت‌نشده است",
                color = EmeraldSuccess,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelMedium
            )
            // Only the first three names are joined for display; an empty name still adds a
            // separator.
            Text(
                text = unregisteredDrafts.take(3).joinToString("، ") { it.name },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall
            )
        }
        // Imports the whole draft list in one call, including names not shown in the row above.
        OutlinedButton(
            onClick = { onImportCustomers(unregisteredDrafts) },
            modifier = Modifier.testTag("auto_import_customers_button")
        ) { Text(text = "ثبت خودکار") }
    }
}

// Read and write helpers for the tab's state holders and the click handlers that update them.

private fun readSearchQuery(searchQuery: MutableState<String>): String = searchQuery.value

private fun writeSearchQuery(searchQuery: MutableState<String>, query: String) {
    searchQuery.value = query
}

private fun readFilterMode(filterMode: MutableState<CustomerAccountFilter>): CustomerAccountFilter = filterMode.value

private fun writeFilterMode(filterMode: MutableState<CustomerAccountFilter>, filter: CustomerAccountFilter) {
    filterMode.value = filter
}

private fun readSortMode(sortMode: MutableState<CustomerSortMode>): CustomerSortMode = sortMode.value

private fun writeSortMode(sortMode: MutableState<CustomerSortMode>, mode: CustomerSortMode) {
    sortMode.value = mode
}

private fun readEditingCustomer(editingCustomer: MutableState<CustomerRecord?>): CustomerRecord? = editingCustomer.value

internal fun writeEditingCustomer(editingCustomer: MutableState<CustomerRecord?>, record: CustomerRecord?) {
    editingCustomer.value = record
}

private fun readInspectingCustomerId(inspectingCustomerId: MutableState<String?>): String? = inspectingCustomerId.value

/**
 * Both clicks and the invoice helper below go through this setter; null closes the profile dialog.
 */
internal fun writeInspectingCustomerId(inspectingCustomerId: MutableState<String?>, id: String?) {
    inspectingCustomerId.value = id
}

private fun readPaymentTargetSummary(
    paymentTargetSummary: MutableState<CustomerAccountingSummary?>
): CustomerAccountingSummary? = paymentTargetSummary.value

/**
 * A non-null summary opens the payment dialog, which reads its balance from this exact object.
 */
internal fun writePaymentTargetSummary(
    paymentTargetSummary: MutableState<CustomerAccountingSummary?>,
    summary: CustomerAccountingSummary?
) {
    paymentTargetSummary.value = summary
}

private fun readPendingDeleteCustomer(pendingDeleteCustomer: MutableState<CustomerRecord?>): CustomerRecord? = pendingDeleteCustomer.value

/**
 * null closes the delete confirmation; a record opens it for that customer.
 */
internal fun writePendingDeleteCustomer(pendingDeleteCustomer: MutableState<CustomerRecord?>, record: CustomerRecord?) {
    pendingDeleteCustomer.value = record
}

/**
 * Clears the inspected profile first, then calls out. The profile dialog's own invoice button does
 * these in the opposite order; either way the profile ends up closed.
 */
private fun createInvoiceAndClearInspection(
    onCreateInvoiceForCustomer: (CustomerRecord) -> Unit,
    cust: CustomerRecord,
    inspectingCustomerId: MutableState<String?>
) {
    writeInspectingCustomerId(inspectingCustomerId, null)
    onCreateInvoiceForCustomer(cust)
}

/**
 * Sets only the payment target; no profile is opened, so dismissing the payment dialog returns
 * straight to the list.
 */
private fun selectPaymentTarget(
    summary: CustomerAccountingSummary,
    paymentTargetSummary: MutableState<CustomerAccountingSummary?>
) {
    writePaymentTargetSummary(paymentTargetSummary, summary)
}

/**
 * Deletes by id and then clears the confirmation. If onDeleteCustomer throws, the clear is skipped
 * and the dialog stays open for that customer.
 */
private fun deleteCustomerAndClearPending(
    onDeleteCustomer: (String) -> Unit,
    cust: CustomerRecord,
    pendingDeleteCustomer: MutableState<CustomerRecord?>
) {
    onDeleteCustomer(cust.id)
    writePendingDeleteCustomer(pendingDeleteCustomer, null)
}
