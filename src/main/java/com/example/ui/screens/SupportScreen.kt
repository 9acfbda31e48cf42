/*
 * Renders the support screen from four view-model flows (sales config, user tickets, direct
 * messages and a busy flag) and three pieces of local state: the chosen category, whether its menu
 * is open, and the draft message. The sales config becomes a list of contact buttons. Each button
 * fires an intent through the local open helper, which reports failure back through the view
 * model. Direct messages, the ticket form and the ticket list are items of one LazyColumn. Every
 * action (mark read, submit, close) calls the view model, and its flows then redraw the screen.
 */
package com.example.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.CommercialDefaults
import com.example.data.SupportCategory
import com.example.data.SupportTicketStatus
import com.example.domain.PersianDateUtil
import com.example.ui.theme.emeraldSuccess
import com.example.ui.viewmodel.CommercialViewModel
import com.example.ui.screens.ComposableSingletonsSupportScreenKt as SupportLambdas

/**
 * Support: the workshop's contacts from the sales config, the admin's direct messages, a new
 * ticket (category and message) and the user's tickets with the admin's replies.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun SupportScreen(viewModel: CommercialViewModel, onBack: () -> Unit, onOpenSubscription: () -> Unit) {
    // Each flow is collected only while the lifecycle is at least STARTED, so the screen redraws
    // whenever the view model emits a new value.
    val salesConfig by viewModel.salesConfig.collectAsStateWithLifecycle()
    val tickets by viewModel.userTickets.collectAsStateWithLifecycle()
    val messages by viewModel.directMessages.collectAsStateWithLifecycle()
    val isBusy by viewModel.isBusy.collectAsStateWithLifecycle()
    // The category and the draft message use rememberSaveable, so they survive a configuration
    // change. The menu flag uses plain remember, so the menu comes back closed.
    var category by rememberSaveable { mutableStateOf(SupportCategory.TECHNICAL) }
    var categoryMenuOpen by remember { mutableStateOf(false) }
    var message by rememberSaveable { mutableStateOf("") }
    val context = LocalContext.current
    // runCatching catches any exception from startActivity, including the case where no app
    // handles the intent. A failure shows feedback instead of crashing the screen.
    fun open(action: String, uri: String) {
        runCatching { context.startActivity(Intent(action, Uri.parse(uri))) }
            .onFailure { viewModel.showFeedback("برنامه‌ای برای باز کردن این راه ارتباطی پیدا نشد.") }
    }
    // Only digit characters survive, after normalizeAsciiDigits, so spaces, dashes and a plus sign
    // are dropped. For example, "0123 456" becomes "0123456", and the WhatsApp address then
    // carries "98123456". Any setting that ends up blank yields an empty address, and the filter
    // on the list removes that button. The call and SMS buttons share supportPhone, so they appear
    // or vanish together.
    val whatsappDigits = CommercialDefaults.normalizeAsciiDigits(salesConfig.supportWhatsapp).filter { it.isDigit() }
    // Contacts as (label lambda, intent action, address); a blank setting shows no button.
    val contacts = listOf(
        Triple(SupportLambdas.telegramButtonLabel, Intent.ACTION_VIEW, salesConfig.supportTelegram.ifNotBlank { "https://t.me/${CommercialDefaults.normalizeTelegramHandle(it)}" }),
        Triple(SupportLambdas.telegramChannelButtonLabel, Intent.ACTION_VIEW, salesConfig.supportTelegramChannel.ifNotBlank { "https://t.me/${CommercialDefaults.normalizeTelegramHandle(it)}" }),
        // wa.me takes the international number: a leading 0 stands for Iran's 98.
        Triple(SupportLambdas.whatsappButtonLabel, Intent.ACTION_VIEW, whatsappDigits.ifNotBlank { "https://wa.me/" + if (it.startsWith("0")) "98" + it.drop(1) else it }),
        Triple(SupportLambdas.callButtonLabel, Intent.ACTION_DIAL, salesConfig.supportPhone.ifNotBlank { "tel:${it.trim()}" }),
        Triple(SupportLambdas.smsButtonLabel, Intent.ACTION_SENDTO, salesConfig.supportPhone.ifNotBlank { "smsto:${it.trim()}" }),
        Triple(SupportLambdas.emailButtonLabel, Intent.ACTION_SENDTO, salesConfig.supportEmail.ifNotBlank { "mailto:${it.trim()}" }),
        Triple(SupportLambdas.websiteButtonLabel, Intent.ACTION_VIEW, CommercialDefaults.normalizeWebsiteUrl(salesConfig.websiteUrl)),
    ).filter { it.third.isNotBlank() }

    // The padding the Scaffold passes in is applied to the LazyColumn, so the first items are not
    // drawn under the top bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = SupportLambdas.supportTitle,
                navigationIcon = { IconButton(onClick = onBack, content = SupportLambdas.backIcon) },
                actions = { TextButton(onClick = onOpenSubscription, content = SupportLambdas.activationButtonLabel) },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // FlowRow wraps the contact buttons onto new lines as needed, in the order of the
            // contacts list. With no contacts, the item is still there but holds no buttons.
            item {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each triple is destructured. The label lambda becomes the button's content,
                    // and the action and address are handed to open on click.
                    contacts.forEach { (label, action, uri) -> OutlinedButton(onClick = { open(action, uri) }, content = label) }
                }
            }
            // The heading and the message cards are added only when at least one direct message
            // exists.
            if (messages.isNotEmpty()) {
                item {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("پیام‌های مدیریت", modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                        // The mark-all button appears only while some message is still unread.
                        // Once the view model marks them and the flow emits again, the button
                        // disappears.
                        if (messages.any { !it.readByUser }) {
                            TextButton(onClick = viewModel::markAllDirectMessagesRead) { Text("همه خوانده شد") }
                        }
                    }
                }
                // Keying by id keeps each card's identity stable when the list changes. LazyColumn
                // requires these keys to be unique, so duplicate ids would throw.
                items(messages, key = { it.id }) { dm ->
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(dm.title, fontWeight = FontWeight.Bold)
                            Text(dm.body, style = MaterialTheme.typography.bodySmall)
                            Text(PersianDateUtil.formatShamsi(dm.createdAt), style = MaterialTheme.typography.labelSmall)
                            // The per-message button is shown only while that message is unread.
                            // Tapping it sends just this id to the view model.
                            if (!dm.readByUser) {
                                TextButton(onClick = { viewModel.markDirectMessageRead(dm.id) }, content = SupportLambdas.markReadButtonLabel)
                            }
                        }
                    }
                }
            }
            // The ticket form is a single card: a category picker, a message field and a submit
            // button.
            item {
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Box {
                            // The field is read-only, and its onValueChange ignores input. The
                            // category changes only through the menu opened by the trailing icon,
                            // and the subtitle of the current category is shown as supporting
                            // text.
                            OutlinedTextField(
                                value = category.labelFa,
                                onValueChange = {},
                                readOnly = true,
                                label = SupportLambdas.categoryFieldLabel,
                                trailingIcon = { IconButton(onClick = { categoryMenuOpen = true }, content = SupportLambdas.categoryMenuIcon) },
                                supportingText = { Text(category.subtitleFa) },
                                modifier = Modifier.fillMaxWidth(),
                            )
                            // The menu is anchored to the surrounding Box. Dismissing it, or
                            // picking an option, resets categoryMenuOpen to false.
                            DropdownMenu(expanded = categoryMenuOpen, onDismissRequest = { categoryMenuOpen = false }) {
                                // Options are listed in the declaration order of
                                // SupportCategory.entries.
                                SupportCategory.entries.forEach { option ->
                                    DropdownMenuItem(text = { Text(option.labelFa) }, onClick = { category = option; categoryMenuOpen = false })
                                }
                            }
                        }
                        // Every keystroke is written into the saveable message state, which the
                        // submit button reads.
                        OutlinedTextField(
                            value = message,
                            onValueChange = { message = it },
                            label = SupportLambdas.messageFieldLabel,
                            placeholder = SupportLambdas.messageFieldPlaceholder,
                            minLines = 4,
                            modifier = Modifier.fillMaxWidth(),
                        )
                        // The current category and message are passed exactly as typed. The
                        // trailing lambda clears the draft when the view model invokes it, and the
                        // category is kept. The button is disabled while isBusy is true, so a
                        // second tap cannot start another submit during that work.
                        Button(
                            onClick = { viewModel.submitSupportTicket(category, message) { message = "" } },
                            enabled = !isBusy,
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text("ارسال درخواست پشتیبانی") }
                    }
                }
            }
            // This heading is always shown, even when the user has no tickets.
            item { Text("درخواست‌های شما", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold) }
            // The placeholder card is added only for an empty ticket list. The items call below
            // then adds nothing.
            if (tickets.isEmpty()) item(content = SupportLambdas.noTicketsCard)
            // Tickets are keyed by id, so each key must be unique within the list.
            items(tickets, key = { it.id }) { ticket ->
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // With weight 1f, the category-and-date text takes the remaining width
                            // and can wrap, which keeps the status chip at the end of the row.
                            Text(
                                "${ticket.categoryLabelFa} • ${PersianDateUtil.formatShamsi(ticket.createdAt)}",
                                modifier = Modifier.weight(1f),
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.labelLarge,
                            )
                            // One color drives both parts of the chip: at 14% alpha as the Surface
                            // background, and at full strength inside StatusChipContent.
                            val statusColor = supportTicketStatusColor(ticket.statusEnum)
                            Surface(shape = RoundedCornerShape(8.dp), color = statusColor.copy(alpha = 0.14f)) {
                                StatusChipContent(ticket = ticket, statusColor = statusColor)
                            }
                        }
                        Text(ticket.message, style = MaterialTheme.typography.bodySmall)
                        // The admin reply line appears only when the reply is not blank.
                        if (ticket.adminReply.isNotBlank()) {
                            Text("پاسخ پشتیبانی: ${ticket.adminReply}", color = emeraldSuccess, style = MaterialTheme.typography.bodySmall)
                        }
                        // Every status except CLOSED gets a close button. Closing sends only the
                        // ticket id to the view model.
                        if (ticket.statusEnum != SupportTicketStatus.CLOSED) {
                            OutlinedButton(onClick = { viewModel.closeSupportTicket(ticket.id) }, content = SupportLambdas.closeTicketButtonLabel)
                        }
                    }
                }
            }
            // The last item is a spacer lambda that follows the final ticket card.
            item(content = SupportLambdas.bottomSpacer)
        }
    }
}

/**
 * Blank input (empty or whitespace) returns "", which the contacts filter drops. Any other string
 * goes to the builder untrimmed. The phone and email builders trim it themselves, and the Telegram
 * builders pass it to normalizeTelegramHandle.
 */
private inline fun String.ifNotBlank(address: (String) -> String): String = if (isBlank()) "" else address(this)
