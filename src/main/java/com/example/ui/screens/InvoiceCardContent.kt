/*
 * Draws the body of one invoice card in Compose, from a header of type, number, age and status,
 * down through title, party, date, linked motor, items, totals and attachments to a row of
 * actions. Every piece of data comes from the InvoiceRecord, and every effect goes out through a
 * callback or one of the caller's MutableState holders. Click handlers are small action objects,
 * mostly wrapped in remember keyed on what they capture, so one is rebuilt only when those inputs
 * change. Badges, labels, totals and menu entries are drawn by FinanceScreenSingletons, and this
 * class arranges and styles them.
 */
package com.example.ui.screens

import android.content.Context
import android.media.MediaPlayer
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.data.InvoiceCurrencyUnit
import com.example.data.InvoiceRecord
import com.example.data.InvoiceType
import com.example.data.PaymentStatus
import com.example.domain.PersianDateUtil
import com.example.ui.theme.CopperPrimary
import com.example.ui.viewmodel.FinanceViewModel
import java.io.File

/**
 * Card body for one invoice, invoked from a card's ColumnScope content. All state it changes (menu
 * open flag, playing voice id, player) is owned by the caller and passed in as MutableState, so this
 * object itself holds no state across recompositions.
 */
internal class InvoiceCardContent(
    private val invoice: InvoiceRecord,
    private val statusColor: Color,
    private val typeColor: Color,
    private val currency: InvoiceCurrencyUnit,
    private val playingVoiceId: MutableState<String?>,
    private val mediaPlayer: MutableState<MediaPlayer?>,
    private val onPreview: (InvoiceRecord) -> Unit,
    private val onQuickSettle: (InvoiceRecord) -> Unit,
    private val onSharePdf: (Context, InvoiceRecord) -> Unit,
    private val context: Context,
    private val menuExpanded: MutableState<Boolean>,
    private val onShareText: (Context, InvoiceRecord) -> Unit,
    private val onPrintPdf: (Context, InvoiceRecord) -> Unit,
    private val onOpenAcrobat: (Context, InvoiceRecord) -> Unit,
    private val onEdit: (InvoiceRecord) -> Unit,
    private val onDeleteRequest: (InvoiceRecord) -> Unit,
    private val getInvoiceAgeBadge: (InvoiceRecord) -> FinanceViewModel.InvoiceAgingBadge
) {
    /**
     * Being an operator lets the caller write content(this) from inside a card's column lambda,
     * passing its own ColumnScope.
     */
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // The caller's ColumnScope becomes the receiver, and the padded Column inside stacks every
        // section 8dp apart.
        with(columnScope) {
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {

        // Header: type badge + number + status
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weight takes all width the age badge and status surface leave over, which pushes
            // those two to the far end of the header.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Type and status badges both sit on their own colour at 14% alpha, so each tint
                // matches its label colour.
                Surface(
                    shape = MaterialTheme.shapes.small,
                    color = typeColor.copy(alpha = 0.14f)
                ) {
                    FinanceScreenSingletons.typeBadge(invoice = invoice, typeColor = typeColor)
                }
                // Invoice numbers are shown in Persian digits, and the date further down is
                // treated the same way.
                Text(
                    text = PersianDateUtil.toPersianDigits(invoice.invoiceNumber),
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.Bold
                )
            }
            // An invoice with something left to pay shows its age badge beside its status; the
            // weighted row above keeps the two together.
            if (invoice.paymentStatusEnum != PaymentStatus.PAID) {
                // The badge is fetched again on each recomposition and only for invoices that are
                // not PAID, and its colorHex is turned straight into a Compose Color.
                val ageBadge = getInvoiceAgeBadge(invoice)
                Text(
                    text = ageBadge.label,
                    modifier = Modifier.padding(horizontal = 6.dp),
                    color = Color(ageBadge.colorHex),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelSmall
                )
            }
            Surface(
                shape = MaterialTheme.shapes.small,
                color = statusColor.copy(alpha = 0.14f)
            ) {
                FinanceScreenSingletons.statusLabel(invoice = invoice, statusColor = statusColor)
            }
        }

        // Title
        Text(
            invoice.title,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold
        )

        // Party and date
        val partyText = invoice.partyName.ifBlank { "—" }
        // A unit is appended only when non-blank: party "" and unit "A" give "— (A)", while party
        // "X" and a blank unit give just "X".
        val unitText = if (invoice.customerUnit.isNotBlank()) " (${invoice.customerUnit})" else ""
        Text(
            "طرف حساب: $partyText$unitText • تاریخ: ${PersianDateUtil.toPersianDigits(invoice.shamsiDate)}",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )

        // Linked motor (if any)
        if (invoice.linkedMotorTitle.isNotBlank()) {
            Text(
                "الکتروموتور متصل: ${invoice.linkedMotorTitle}",
                style = MaterialTheme.typography.labelSmall,
                color = CopperPrimary
            )
        }

        // Compact item summary
        if (invoice.itemsSummary.isNotBlank()) {
            // Long item lists are cut to two lines with an ellipsis, so the card height stays
            // bounded.
            Text(
                "اقلام: ${invoice.itemsSummary}",
                style = MaterialTheme.typography.labelSmall,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }

        // Key financial summary
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.small,
            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f)
        ) {
            // The totals sit on surfaceVariant at 45% alpha across the full width, which sets them
            // apart from the text above.
            FinanceScreenSingletons.totalsRow(invoice = invoice, currency = currency)
        }

        // A blank path short-circuits before any File is built, and a set path whose file is gone
        // also yields false, so the chip or button is hidden. This check touches storage on every
        // recomposition.
        val hasImage = invoice.attachmentImagePath.isNotBlank() && File(invoice.attachmentImagePath).exists()
        val hasVoice = invoice.voiceNotePath.isNotBlank() && File(invoice.voiceNotePath).exists()
        // The attachment row is only composed when at least one attachment exists, so an invoice
        // without any adds no empty row or spacing.
        if (hasImage || hasVoice) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                if (hasImage) {
                    Surface(shape = MaterialTheme.shapes.small, color = MaterialTheme.colorScheme.surfaceVariant) {
                        FinanceScreenSingletons.imageAttachmentChip()
                    }
                }
                if (hasVoice) {
                    OutlinedButton(
                        onClick = remember(invoice, this) {
                            VoicePlaybackAction(invoice, this, playingVoiceId, mediaPlayer)
                        }
                    ) { FinanceScreenSingletons.voiceNoteButtonLabel(invoice = invoice, playingVoiceId = playingVoiceId) }
                }
            }
        }

        // The divider separates the descriptive sections from the action row below it.
        HorizontalDivider()

        // Quick actions
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Preview takes the remaining width through weight(1f), while the second button and
            // the menu icon keep their natural width, and all share a 48dp height.
            Button(
                onClick = remember(onPreview, invoice) { InvoicePreviewClick(onPreview, invoice) },
                modifier = Modifier
                    .weight(1f)
                    .height(48.dp),
            ) {
                FinanceScreenSingletons.previewButtonLabel()
            }

            // Settle appears only for a non-proforma invoice that is not PAID, such as a partly
            // paid sale. A proforma, or any PAID invoice, gets Share PDF in that slot instead. The
            // test tag carries the invoice id, so each card's button can be found separately.
            if (invoice.invoiceTypeEnum != InvoiceType.PROFORMA && invoice.paymentStatusEnum != PaymentStatus.PAID) {
                OutlinedButton(
                    onClick = remember(onQuickSettle, invoice) { QuickSettleInvoiceAction(onQuickSettle, invoice) },
                    modifier = Modifier
                        .height(48.dp)
                        .testTag("quick_settle_invoice_${invoice.id}")
                ) {
                    FinanceScreenSingletons.settleButtonLabel()
                }
            } else {
                OutlinedButton(
                    onClick = remember(onSharePdf, context, invoice) { SharePdfAction(onSharePdf, context, invoice) },
                    modifier = Modifier.height(48.dp)
                ) {
                    FinanceScreenSingletons.sharePdfButtonLabel()
                }
            }

            // The Box gives the DropdownMenu an anchor at the icon button, with TopStart
            // alignment.
            Box(contentAlignment = Alignment.TopStart) {
                // The expand action is built fresh on each composition rather than remembered.
                IconButton(
                    onClick = ExpandMenuAction(menuExpanded),
                    modifier = Modifier
                        .size(48.dp)
                        .testTag("invoice_more_menu_${invoice.id}")
                ) {
                    FinanceScreenSingletons.menuIcon()
                }
                // Visibility reads menuExpanded.value, so writing that shared state from any
                // action recomposes and shows or hides the menu. Dismissal is remembered against
                // the same holder.
                DropdownMenu(
                    expanded = menuExpanded.value,
                    onDismissRequest = remember(menuExpanded) { CollapseMenuAction(menuExpanded) },
                ) {
                    // The menu items receive the expanded state along with every remaining
                    // callback and the context, so each entry can close the menu and run its
                    // action.
                    FinanceScreenSingletons.menuItems(
                        menuExpanded = menuExpanded,
                        onSharePdf = onSharePdf,
                        context = context,
                        invoice = invoice,
                        onShareText = onShareText,
                        onPrintPdf = onPrintPdf,
                        onOpenAcrobat = onOpenAcrobat,
                        onEdit = onEdit,
                        onDeleteRequest = onDeleteRequest
                    )
                }
            }
        }
    }
        }
    }

}
