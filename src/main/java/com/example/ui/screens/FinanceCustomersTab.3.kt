package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.CustomerRecord
import com.example.data.InvoiceCurrencyUnit
import com.example.domain.CustomerAccountingSummary
import com.example.domain.FinanceCalculator
import com.example.domain.PersianDateUtil
import com.example.ui.theme.amberWarning
import com.example.ui.theme.copperPrimary
import com.example.ui.theme.emeraldSuccess
import com.example.ui.theme.pumpTealTertiary
import com.example.ui.theme.roseError

// Content of the customers list: totals card, pending imports, search and add row,
// filter and sort chips, then either the empty state or one card per customer.
private fun LazyListScope.customersContent(
    unregisteredDrafts: List<CustomerDraft>,
    filteredSummaries: List<CustomerAccountingSummary>,
    customers: List<CustomerRecord>,
    alertCount: Int,
    totalReceivables: Long,
    currency: InvoiceCurrencyUnit,
    totalAdvances: Long,
    totalCustomerSales: Long,
    totalPendingChecksAmt: Long,
    onImportCustomers: (List<CustomerDraft>) -> Unit,
    searchQuery: MutableState<String>,
    editingCustomer: MutableState<CustomerRecord?>,
    filterMode: MutableState<CustomerAccountFilter>,
    sortMode: MutableState<CustomerSortMode>,
    inspectingCustomerId: MutableState<String?>,
    onCreateInvoiceForCustomer: (CustomerAccountingSummary) -> Unit,
    paymentTargetSummary: MutableState<CustomerAccountingSummary?>,
    context: Context,
    pendingDeleteCustomer: MutableState<CustomerRecord?>,
) {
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
                    // The count in the title is customers.size, the whole register, not the
                    // filtered list, so it does not change while searching; digits are converted
                    // to Persian numerals before display.
                    Text(
                        "\u062d\u0633\u0627\u0628\u062f\u0627\u0631\u06cc \u0645\u0634\u062a\u0631\u06cc\u0627\u0646 \u062b\u0627\u0628\u062a (" +
                            PersianDateUtil.toPersianDigits(customers.size.toString()) + ")",
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleSmall,
                    )
                    // The alert badge is drawn only for a positive count; zero or a negative value
                    // hides it instead of showing a zero badge.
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
                // Receivables and advances share one row, each half given weight 1f so both take
                // equal width whatever the formatted amounts are.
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
                            // All four totals are formatted with the same currency unit, so the
                            // caller has to pass every amount in that unit.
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
                            Text(
                                FinanceCalculator.formatCurrency(totalAdvances, currency),
                                color = pumpTealTertiary,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.labelMedium,
                            )
                        }
                    }
                }
                // Sales and pending cheques use the same equal-weight half layout as the row above
                // so the four boxes line up in a grid.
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
    // The pending-imports panel is a separate list item that is left out entirely when the draft
    // list is empty, so no blank panel takes up space.
    if (unregisteredDrafts.isNotEmpty()) {
        item {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = MaterialTheme.shapes.medium,
                color = emeraldSuccess.copy(alpha = 0.1f),
                border = BorderStroke(1.dp, emeraldSuccess.copy(alpha = 0.45f)),
            ) {
                unregisteredDraftsContent(onImportCustomers, unregisteredDrafts)
            }
        }
    }
    item {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The query is written straight into the shared state on every keystroke; filtering is
            // done by the caller, which hands back filteredSummaries.
            OutlinedTextField(
                value = searchQuery.value,
                onValueChange = { searchQuery.value = it },
                modifier = Modifier.weight(1f),
                placeholder = { Text("جستجو") },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                singleLine = true,
                shape = MaterialTheme.shapes.large,
            )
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
            // Each chip row gets its own rememberScrollState, so scrolling the filter row leaves
            // the sort row where it was; the state lives only as long as this item stays composed.
            Row(
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // One chip per enum entry in declaration order, so adding an entry to
                // CustomerAccountFilter adds a chip with no change here; the test tag is built
                // from the entry name, so renaming an entry changes its tag.
                CustomerAccountFilter.entries.forEach { f ->
                    FilterChip(
                        selected = filterMode.value == f,
                        onClick = { filterMode.value = f },
                        label = { Text(f.labelFa) },
                        modifier = Modifier.testTag("customer_filter_" + f.name),
                    )
                }
            }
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
                // Sort chips follow CustomerSortMode declaration order, and exactly one is shown
                // selected because the comparison is against the single sortMode value.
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
    // The empty state is driven by the filtered list, not by customers, so it shows both when
    // nothing is registered and when a search or filter hides every customer; the inner checks on
    // customers pick which case to describe.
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
                    // Title depends on customers, not on filteredSummaries, so an active filter
                    // that hides all customers is told apart from an empty register.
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
                    // The extra add button appears only when no customer exists at all; when a
                    // filter merely hides everyone, the add button in the search row is still
                    // there.
                    if (customers.isEmpty()) {
                        Button(onClick = { editingCustomer.value = CustomerRecord() }) {
                            Icon(Icons.Default.Add, contentDescription = null)
                        }
                    }
                }
            }
        }
    } else {
        // Keyed by customer id so each card keeps its own remembered state when filtering or
        // sorting reorders the list; ids must be unique within filteredSummaries or LazyColumn
        // throws on duplicate keys.
        items(filteredSummaries, key = { it.customer.id }) { summary ->
            CustomerAccountCard(
                summary = summary,
                currency = currency,
                context = context,
                onInspect = { inspectingCustomerId.value = summary.customer.id },
                onCreateInvoice = { onCreateInvoiceForCustomer(summary) },
                onRecordPayment = { paymentTargetSummary.value = summary },
                onEdit = { editingCustomer.value = summary.customer },
                onDelete = { pendingDeleteCustomer.value = summary.customer },
            )
        }
    }
    // Trailing space so the last card is not flush against the bottom edge of the list.
    item {
        Spacer(modifier = Modifier.height(24.dp))
    }
}
