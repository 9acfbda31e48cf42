/*
 * Shows one support ticket to an admin: a header with category, user and date, a tinted status
 * chip, the message and device details, any earlier reply, then a reply field and a row of action
 * buttons. The two MutableState holders are shared with the caller. The field writes replyText on
 * each keystroke, and the buttons read it when clicked. The Send button sets showBlankReplyError
 * and typing clears it. EmeraldReplyContent draws the earlier reply. Each button hands onReply a
 * different target status, and isBusy disables all of them together.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Send
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.data.SupportTicketRecord
import com.example.data.SupportTicketStatus
import com.example.domain.PersianDateUtil
import com.example.ui.theme.EmeraldSuccess

/**
 * Renders one support ticket with its reply form. The caller owns replyText and
 * showBlankReplyError, so typed text and the error flag live outside this composable. Every action
 * goes through onReply with the ticket id, the status it sets and the reply text.
 */
@Composable
internal fun ColumnScope.AdminTicketsReplyContent(
    ticket: SupportTicketRecord,
    replyText: MutableState<String>,
    showBlankReplyError: MutableState<Boolean>,
    statusColor: Color,
    dateLabel: String,
    isBusy: Boolean,
    onReply: (
        String,
        SupportTicketStatus,
        String
    ) -> Unit
) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) lets this column take only the width left after the status chip is
            // measured, so long names or emails wrap instead of pushing the chip out of the row.
            Column(
                modifier = Modifier.weight(1f)
            ) {
                // When userDisplayName is blank or whitespace, ifBlank substitutes a fixed
                // fallback label, so the header never shows an empty name after the category.
                Text(
                    text = "${ticket.categoryLabelFa} • ${ticket.userDisplayName.ifBlank { "کاربر کلافین" }}",
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = "${ticket.userEmail} • تاریخ: $dateLabel",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // The chip background is statusColor at 14% opacity. The caller chooses statusColor,
            // so nothing here maps a status to a color.
            Surface(
                shape = RoundedCornerShape(8.dp),
                color = statusColor.copy(alpha = 0.14f)
            ) {
                StatusChipContent(
                    ticket = ticket,
                    statusColor = statusColor
                )
            }
        }

        Text(
            text = ticket.message,
            style = MaterialTheme.typography.bodySmall
        )

        Text(
            text = "${ticket.deviceSummary} • نسخه ${ticket.appVersion} • پلن ${ticket.planTier}",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )

        // The earlier-reply box appears only when adminReply holds non-whitespace text. An empty
        // or blank reply hides the box entirely.
        if (ticket.adminReply.isNotBlank()) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = MaterialTheme.shapes.small,
                color = EmeraldSuccess.copy(alpha = 0.1f),
                border = BorderStroke(1.dp, EmeraldSuccess.copy(alpha = 0.45f))
            ) {
                EmeraldReplyContent(ticket = ticket)
            }
        }

        // The field stays editable while isBusy is true; only the buttons below are disabled. Its
        // test tag includes ticket.id, so each ticket's field can be found separately when several
        // tickets are on screen.
        OutlinedTextField(
            value = replyText.value,
            onValueChange = { next ->
                replyText.value = next
                // Typing a non-blank reply clears the validation error
                if (next.isNotBlank()) {
                    // Only non-blank input clears the flag, and blank input never sets it again.
                    // For example, with the flag true, typing "a" clears it, and deleting back to
                    // "" leaves it false until Send is pressed again.
                    showBlankReplyError.value = false
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .bringIntoViewOnImeFocus()
                .testTag("admin_ticket_reply_input_${ticket.id}"),
            label = { Text("پاسخ ادمین") },
            placeholder = { Text("پاسخ خود را بنویسید") },
            supportingText = if (showBlankReplyError.value) {
                { Text("متن پاسخ نمی‌تواند خالی باشد") }
            } else {
                // Passing null rather than an empty Text leaves the supporting-text slot out when
                // there is no error.
                null
            },
            isError = showBlankReplyError.value,
            maxLines = 5,
            minLines = 2
        )

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Send is the only action that checks the text. isBlank also catches whitespace-only
            // input, so "   " raises the error instead of calling onReply with ANSWERED.
            Button(
                onClick = {
                    if (replyText.value.isBlank()) {
                        showBlankReplyError.value = true
                    } else {
                        onReply(
                            ticket.id,
                            SupportTicketStatus.ANSWERED,
                            replyText.value
                        )
                    }
                },
                modifier = Modifier
                    .weight(1f)
                    .height(48.dp)
                    .testTag("admin_ticket_send_reply_${ticket.id}"),
                enabled = !isBusy
            ) {
                Icon(
                    imageVector = Icons.Rounded.Send,
                    contentDescription = null
                )
                Spacer(modifier = Modifier.width(4.dp))
                Text("ارسال پاسخ")
            }

            // The in-progress action is offered only while the ticket is OPEN. For any other
            // status, the row holds just Send and the close button.
            if (ticket.statusEnum == SupportTicketStatus.OPEN) {
                // This button skips the blank check and passes whatever is in the field, including
                // an empty string.
                OutlinedButton(
                    onClick = {
                        onReply(
                            ticket.id,
                            SupportTicketStatus.IN_PROGRESS,
                            replyText.value
                        )
                    },
                    modifier = Modifier
                        .height(48.dp)
                        .testTag("admin_ticket_in_progress_${ticket.id}"),
                    enabled = !isBusy
                ) {
                    Text("در حال بررسی")
                }
            }

            // The close button is always shown. Like the in-progress button, it passes the current
            // text without the blank check, so a ticket can be closed with an empty field.
            OutlinedButton(
                onClick = {
                    onReply(
                        ticket.id,
                        SupportTicketStatus.CLOSED,
                        replyText.value
                    )
                },
                modifier = Modifier
                    .height(48.dp)
                    .testTag("admin_ticket_close_${ticket.id}"),
                enabled = !isBusy
            ) {
                Text("بستن")
            }
        }
    }
}

/** The reply already given: who answered and when, then the text. */
@Composable
private fun EmeraldReplyContent(ticket: SupportTicketRecord) {
    // The ticket date arrives already formatted as dateLabel, but repliedAt is formatted here with
    // PersianDateUtil.formatShamsi.
    Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(
            text = "پاسخ پشتیبانی • ${ticket.repliedByEmail} • ${PersianDateUtil.formatShamsi(ticket.repliedAt)}",
            color = EmeraldSuccess,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelSmall
        )
        // The reply text is shown as stored, below the header line that names who replied and
        // when.
        Text(text = ticket.adminReply, style = MaterialTheme.typography.bodySmall)
    }
}
