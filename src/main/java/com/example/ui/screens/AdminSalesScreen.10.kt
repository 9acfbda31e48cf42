/*
 * Builds the admin support-ticket list as LazyList items, for use inside a lazy column. The two
 * chips only write the shared `openOnly` flag. The function never filters by that flag itself: it
 * renders whatever `shown` holds and uses the full `tickets` list only for the chip counts and the
 * empty-state wording. Each ticket card keeps its own reply draft and blank-input error,
 * remembered per ticket id. A valid submit goes out through `onReply` with the RESOLVED status.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.SupportTicketRecord
import com.example.data.SupportTicketStatus

// List content of the admin tickets tab: filter chips, then either an empty-state message
// or one card per shown ticket, then a trailing item.
private fun LazyListScope.adminTicketsTabContent(
    shown: List<SupportTicketRecord>,
    openOnly: MutableState<Boolean>,
    tickets: List<SupportTicketRecord>,
    isBusy: Boolean,
    onReply: (SupportTicketRecord, SupportTicketStatus, String) -> Unit
) {
    item {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The open count covers both OPEN and IN_PROGRESS. For tickets with statuses OPEN,
            // IN_PROGRESS and RESOLVED, this chip shows 2 and the all-tickets chip shows 3.
            FilterChip(
                selected = openOnly.value,
                onClick = { openOnly.value = true },
                label = {
                    val openCount = tickets.count {
                        it.statusEnum == SupportTicketStatus.OPEN ||
                            it.statusEnum == SupportTicketStatus.IN_PROGRESS
                    }
                    Text("تیکت‌های باز ($openCount)")
                }
            )
            FilterChip(
                selected = !openOnly.value,
                onClick = { openOnly.value = false },
                label = { Text("همه تیکت‌ها (${tickets.size})") }
            )
        }
    }

    // The message depends on why the list is empty. If the open-only view is on and tickets exist,
    // the empty list means none are open, and the text points to the all-tickets chip. Otherwise
    // the list is empty because no tickets exist, and the text says so.
    if (shown.isEmpty()) {
        item {
            Surface(
                modifier = Modifier.fillMaxWidth().testTag("admin_tickets_empty"),
                shape = MaterialTheme.shapes.large,
                color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f)
            ) {
                Text(
                    text = if (openOnly.value && tickets.isNotEmpty())
                        "تیکت بازی در انتظار پاسخ نیست. برای مشاهده یا ویرایش تیکت‌های قبلی، «همه تیکت‌ها» را انتخاب کنید."
                    else
                        "هنوز تیکت پشتیبانی از طرف کاربران ثبت نشده است.",
                    modifier = Modifier.padding(16.dp),
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    } else {
        // Keying by id ties each card's remembered state to its ticket when the list reorders or
        // is filtered. Compose requires these keys to be unique within the list.
        items(shown, key = { it.id }) { ticket ->
            var replyText by remember(ticket.id) { mutableStateOf(ticket.adminReply) }
            var showBlankReplyError by remember(ticket.id) { mutableStateOf(false) }
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("admin_ticket_${ticket.id}"),
                shape = MaterialTheme.shapes.large,
                color = when (ticket.statusEnum) {
                    SupportTicketStatus.RESOLVED -> MaterialTheme.colorScheme.tertiaryContainer.copy(alpha = 0.45f)
                    SupportTicketStatus.IN_PROGRESS -> MaterialTheme.colorScheme.secondaryContainer.copy(alpha = 0.45f)
                    else -> MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f)
                }
            ) {
                Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("${ticket.reference} — ${ticket.type} — ${ticket.summary}", fontWeight = FontWeight.Medium)
                    Text("کاربر: ${ticket.userDisplayName}", style = MaterialTheme.typography.bodySmall)
                    Text("وضعیت کنونی: ${ticket.statusEnum.persianName} — ${formatPersianDate(ticket.createdAt)}", style = MaterialTheme.typography.bodySmall)
                    // A blank details field shows a fixed placeholder instead of an empty line.
                    Text("شرح: ${ticket.details.ifBlank { "جزئیات تکمیلی ثبت نشده است." }}", style = MaterialTheme.typography.bodySmall)
                    // The stored reply is echoed only once the ticket is resolved and the reply
                    // has non-whitespace text.
                    if (ticket.adminReply.isNotBlank() && ticket.statusEnum == SupportTicketStatus.RESOLVED) {
                        Surface(
                            shape = MaterialTheme.shapes.large,
                            color = MaterialTheme.colorScheme.tertiaryContainer.copy(alpha = 0.55f)
                        ) {
                            Text(
                                "پاسخ ثبت‌شده: ${ticket.adminReply}",
                                style = MaterialTheme.typography.bodySmall,
                                modifier = Modifier.padding(10.dp)
                            )
                        }
                    }
                    OutlinedTextField(
                        value = replyText,
                        onValueChange = {
                            replyText = it
                            showBlankReplyError = false
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("admin_ticket_reply_${ticket.id}"),
                        label = { Text("پاسخ پشتیبانی بر اساس پرونده تیکت") },
                        minLines = 2,
                        isError = showBlankReplyError
                    )
                    if (showBlankReplyError) {
                        Text(
                            text = "پاسخ نمی‌تواند خالی یا فقط متشکل از فاصله باشد.",
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    Button(
                        onClick = {
                            if (replyText.isNotBlank()) {
                                showBlankReplyError = false
                                // Submitting always marks the ticket RESOLVED. This card never
                                // sends any other status.
                                onReply(ticket, SupportTicketStatus.RESOLVED, replyText)
                            } else {
                                showBlankReplyError = true
                            }
                        },
                        enabled = !isBusy && ticket.statusEnum != SupportTicketStatus.RESOLVED,
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("admin_ticket_reply_submit_${ticket.id}")
                    ) {
                        // The label switches to a locked notice for resolved tickets, matching the
                        // disabled state above.
                        Text(if (ticket.statusEnum == SupportTicketStatus.RESOLVED) "پاسخ ثبت‌شده قفل است" else "ثبت پاسخ پیش از انجام تراکنش")
                    }
                }
            }
        }
    }

    // The trailing spacer keeps 16dp of space after the last card or the empty-state message.
    item {
        Spacer(modifier = Modifier.height(16.dp))
    }
}
