package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.data.CustomerRecord
import com.example.data.FinancialDocRecord
import com.example.data.FinancialDocType
import com.example.data.InstallmentPlanRecord
import com.example.data.InvoiceRecord
import com.example.data.MotorRecord
import com.example.data.WorkshopInvoiceSettings
import com.example.domain.CustomerAccountingSummary
import com.example.domain.FinanceCalculator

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
    val context = LocalContext.current
    val currency = settings.currencyUnit

    // Filters and search states
    val searchQueryState = remember { mutableStateOf("") }
    val searchQuery by searchQueryState
    val filterModeState = remember { mutableStateOf(CustomerAccountFilter.ALL) }
    val filterMode by filterModeState
    val sortModeState = remember { mutableStateOf(CustomerSortMode.MOST_DEBT) }
    val sortMode by sortModeState

    // Dialog states
    val showEditCustomerDialogState = remember { mutableStateOf<CustomerRecord?>(null) }
    var showEditCustomerDialog by showEditCustomerDialogState
    val inspectingProfileCustomerIdState = remember { mutableStateOf<String?>(null) }
    var inspectingProfileCustomerId by inspectingProfileCustomerIdState
    val paymentTargetSummaryState = remember { mutableStateOf<CustomerAccountingSummary?>(null) }
    var paymentTargetSummary by paymentTargetSummaryState
    val pendingDeleteCustomerState = remember { mutableStateOf<CustomerRecord?>(null) }
    var pendingDeleteCustomer by pendingDeleteCustomerState

    // Summaries are rebuilt only when one of these five lists changes; every customer scans all
    // records, so the cost grows with customers times records.
    val allSummaries = remember(customers, motors, invoices, docs, plans) {
        customers.map { customer ->
            FinanceCalculator.buildCustomerAccountingSummary(
                customer = customer,
                allMotors = motors,
                allInvoices = invoices,
                allDocs = docs,
                allInstallmentPlans = plans
            )
        }
    }

    // Detect customers who exist in sales/inventory ledgers but lack a CRM registration
    val unregisteredDrafts = remember(customers, invoices, motors) {
        FinanceCalculator.findUnregisteredCustomerDrafts(customers, invoices, motors)
    }

    // Aggregates summary cards
    val totalReceivables = remember(allSummaries) { allSummaries.filter { it.netBalance > 0 }.sumOf { it.netBalance } }
    // Advances are negative balances flipped to positive, so both cards show positive totals; a
    // balance of -300 adds 300 here and nothing to receivables.
    val totalAdvances = remember(allSummaries) { allSummaries.filter { it.netBalance < 0 }.sumOf { -it.netBalance } }
    val totalCustomerSales = remember(allSummaries) { allSummaries.sumOf { it.totalSalesAmount } }
    val totalPendingChecksAmt = remember(allSummaries) { allSummaries.sumOf { it.pendingChecksAmount } }
    // A customer over the credit limit who also has bounced checks still counts once.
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
    // The profile dialog is keyed by customer id rather than a stored summary, so it re-reads the
    // freshly recomputed summary whenever the lists change; if that customer is deleted, find
    // returns null and the dialog closes itself.
    targetSummary?.let { summary ->
        val cust = summary.customer

        val linkedMotors = motors.filter {
            FinanceCalculator.matchPartyToCustomer(it.customerName, it.customerPhone, cust)
        }

        val linkedInvoices = invoices.filter {
            FinanceCalculator.matchPartyToCustomer(it.partyName, it.partyPhone, cust)
        }

        // Financial docs carry only a party name, so matching passes an empty phone and relies on
        // the name alone; same-named customers can pick up each other's docs.
        val linkedDocs = docs.filter {
            FinanceCalculator.matchPartyToCustomer(it.partyName, "", cust)
        }

        // Installment plans matched by customer name and phone
        val linkedInstallmentPlans = plans.filter {
            FinanceCalculator.matchPartyToCustomer(it.customerName, it.customerPhone, cust)
        }

        // Creating an invoice from the profile closes it, but starting a payment leaves it open
        // beneath the payment dialog.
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
        // Positive netBalance means the customer owes the workshop, negative means the workshop
        // holds an advance; the dialog receives this signed value unchanged.
        val bal = summary.netBalance
        val linkedInvs = invoices.filter {
            FinanceCalculator.matchPartyToCustomer(it.partyName, it.partyPhone, cust)
        }

        // After a payment is recorded the dialog closes; the new balance appears only once the
        // caller updates docs or invoices and the summaries are rebuilt.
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
                        onDeleteCustomer(customerToDelete.id)
                        pendingDeleteCustomer = null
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
        // The query is trimmed and lowercased once, so a search of only spaces matches everyone,
        // like an empty query.
        val q = searchQuery.trim().lowercase()
        val filtered = allSummaries.filter { summary ->
            val cust = summary.customer
            // Each field is lowercased before the contains check, so matching ignores case on both
            // sides; the group is searched by its Persian label.
            val searchMatch = q.isEmpty() ||
                    cust.name.lowercase().contains(q) ||
                    cust.unit.lowercase().contains(q) ||
                    cust.phone.lowercase().contains(q) ||
                    cust.companyCode.lowercase().contains(q) ||
                    cust.address.lowercase().contains(q) ||
                    cust.customerGroupEnum.labelFa.lowercase().contains(q)

            val typeMatch = when (filterMode) {
                CustomerAccountFilter.ALL -> true
                CustomerAccountFilter.DEBTORS -> summary.netBalance > 0
                // SETTLED needs an exact zero, so a balance of 1 counts as a debtor and -1 as a
                // creditor.
                CustomerAccountFilter.SETTLED -> summary.netBalance == 0L
                CustomerAccountFilter.CREDITORS -> summary.netBalance < 0
                // Customers with either pending or bounced checks appear under CHECKS, even if
                // every pending amount is already settled in the balance.
                CustomerAccountFilter.CHECKS -> summary.pendingChecksCount > 0 || summary.bouncedChecksCount > 0
                CustomerAccountFilter.OVER_LIMIT -> summary.isOverCreditLimit
            }
            searchMatch && typeMatch
        }

        // Filtering runs before sorting, so the sort covers only the rows that passed the search
        // and filter.
        when (sortMode) {
            // MOST_DEBT sorts by signed balance, so creditors with advances fall below settled
            // customers, with the largest advance last.
            CustomerSortMode.MOST_DEBT -> filtered.sortedByDescending { it.netBalance }
            CustomerSortMode.MOST_SALES -> filtered.sortedByDescending { it.totalSalesAmount }
            // Name sort compares plain strings, so case and Persian letter order follow Unicode
            // code points rather than a locale collation.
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
        // The list receives the state holders themselves, not their values, so its controls can
        // write search, filter, sort and dialog targets straight back into this screen.
        buildCustomerList(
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
            pendingDeleteCustomer = pendingDeleteCustomerState,
            scope = this
        )
    }
}
