package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.BillingCycle
import com.example.data.PlanTier
import com.example.data.SupportTicketRecord
import com.example.data.SupportTicketStatus

/** Fires a code with the form's current values (an empty hardware binding). */
private fun createCodeFromState(
    cycle: MutableState<BillingCycle>,
    customDaysStr: MutableState<String>,
    tier: MutableState<PlanTier>,
    partnerName: MutableState<String>,
    salePriceStr: MutableState<String>,
    notes: MutableState<String>,
    onCreateCode: (
        PlanTier,
        BillingCycle,
        Int?,
        String?,
        String?,
        Long,
        String?
    ) -> Unit
) {
    // Custom day counts are clamped to 1..1095 days
    val customDays = if (cycle.value == BillingCycle.CUSTOM) {
        // Non-numeric or empty input yields null rather than a clamp, so the callback gets no day
        // count; e.g. "2000" becomes 1095 and "0" becomes 1.
        customDaysStr.value.toIntOrNull()?.coerceIn(1, 1095)
    } else null
    // Argument order must match the callback's positional parameters; the fourth is passed as an
    // empty string, not null. An unparsable or blank sale price falls back to 0.
    onCreateCode(
        tier.value,
        cycle.value,
        customDays,
        "",
        partnerName.value,
        salePriceStr.value.toLongOrNull() ?: 0L,
        notes.value
    )
}

@Composable
private fun AdminTicketsTab(
    tickets: List<com.example.data.SupportTicketRecord>,
    isBusy: Boolean,
    onReply: (String, SupportTicketStatus, String?) -> Unit
) {
    var openOnly by remember { mutableStateOf(true) }
    // Keyed on both the list and the toggle so the filter reruns when either changes and is
    // otherwise reused across recompositions.
    val shown = remember(tickets, openOnly) {
        if (openOnly) tickets.filter {
            it.statusEnum == SupportTicketStatus.OPEN ||
                it.statusEnum == SupportTicketStatus.IN_PROGRESS
        } else tickets
    }

    LazyColumn(
        modifier = Modifier
            .widthIn(max = 840.dp)
            .fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The toggle row is always the first item, so it stays visible even when no tickets are
        // shown.
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = openOnly, onCheckedChange = { openOnly = it })
                Text("Open-only")
            }
        }
        // The empty message distinguishes no tickets at all from tickets hidden by the open-only
        // filter.
        if (shown.isEmpty()) {
            item {
                Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                    Text(
                        if (tickets.isEmpty()) "No tickets yet." else "No OPEN/IN_PROGRESS tickets. Toggle 'Open-only' to see all.",
                        color = Cream, fontSize = 13.sp
                    )
                }
            }
        } else {
            // Keying rows by id keeps each card's state attached to its ticket when the filter or
            // list reorders items.
            items(shown, key = { it.id }) { ticket ->
                SupportTicketAdminCard(ticket = ticket, isBusy = isBusy, onReply = onReply)
            }
        }
    }
}
