/*
 * Holds the pieces that the invoice card and its row menu draw, as composables with no state of
 * their own. The badge, status and totals functions pass straight through to InvoiceTypeBadge,
 * InvoiceStatusLabel and InvoiceTotalsRow. The chip and button labels are built here from an icon,
 * a spacer and a text. The button label functions emit those three children with no layout of
 * their own, so they sit side by side only inside a caller that lays its content in a row, such as
 * a button. The menu entries come from an InvoiceMenuContent built with the card's callbacks.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.data.InvoiceCurrencyUnit
import com.example.data.InvoiceRecord

/**
 * The icon and label contents of the invoice card ([InvoiceCardContent]): the badge, status and
 * totals rows, the attachment chip, the button labels and the row menu's entries.
 */
internal object FinanceScreenSingletons {

    /** Type badge, tinted with the card's type colour. */
    @Composable
    fun typeBadge(invoice: InvoiceRecord, typeColor: Color) = InvoiceTypeBadge(invoice, typeColor)

    /** Payment status label, tinted with the card's status colour. */
    @Composable
    fun statusLabel(invoice: InvoiceRecord, statusColor: Color) = InvoiceStatusLabel(invoice, statusColor)

    /** Total and remaining amount. */
    @Composable
    fun totalsRow(invoice: InvoiceRecord, currency: InvoiceCurrencyUnit) = InvoiceTotalsRow(invoice, currency)

    /** Chip of an attached image. */
    @Composable
    fun imageAttachmentChip() {
        // The padding gives the chip its inner margin, and the row centres the 16 dp icon against
        // the small label.
        Row(modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            // The icon has no content description because the text beside it already names the
            // chip.
            Icon(Icons.Default.Image, contentDescription = null, modifier = Modifier.size(16.dp))
            Spacer(Modifier.width(4.dp))
            Text("تصویر پیوست", style = MaterialTheme.typography.labelSmall)
        }
    }

    /** Voice note button label: play, or stop while this invoice's note plays. */
    @Composable
    fun voiceNoteButtonLabel(invoice: InvoiceRecord, playingVoiceId: MutableState<String?>) {
        // The Row keeps VoiceNoteButtonLabel's children on one centred line, whatever scope the
        // caller gives.
        Row(verticalAlignment = Alignment.CenterVertically) { VoiceNoteButtonLabel(invoice, playingVoiceId) }
    }

    /** Preview button label. */
    @Composable
    fun previewButtonLabel() {
        // Icons are 18 dp in every button label. The gap is 6 dp here and 4 dp in the others. The
        // description is null because the label text is read instead.
        Icon(Icons.Default.Visibility, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        Text("پیش‌نمایش و چاپ")
    }

    /** Quick settle button label. */
    @Composable
    fun settleButtonLabel() {
        Icon(Icons.Default.Payments, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(4.dp))
        Text("تسویه")
    }

    /** PDF share button label. */
    @Composable
    fun sharePdfButtonLabel() {
        Icon(Icons.Default.PictureAsPdf, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(4.dp))
        Text("PDF")
    }

    /** Row menu icon. */
    @Composable
    fun menuIcon() = Icon(Icons.Default.MoreVert, contentDescription = "گزینه‌های فاکتور")

    /** The row menu's entries ([InvoiceMenuContent]). */
    @Composable
    fun menuItems(
        menuExpanded: MutableState<Boolean>,
        onSharePdf: (Context, InvoiceRecord) -> Unit,
        context: Context,
        invoice: InvoiceRecord,
        onShareText: (Context, InvoiceRecord) -> Unit,
        onPrintPdf: (Context, InvoiceRecord) -> Unit,
        onOpenAcrobat: (Context, InvoiceRecord) -> Unit,
        onEdit: (InvoiceRecord) -> Unit,
        onDeleteRequest: (InvoiceRecord) -> Unit
    ) {
        // InvoiceMenuContent is built with all nine arguments in its constructor order, and
        // Content() is called with it as receiver. The Column stacks the entries it emits one
        // under another.
        Column {
            with(
                InvoiceMenuContent(
                    menuExpanded, onSharePdf, context, invoice, onShareText, onPrintPdf, onOpenAcrobat, onEdit, onDeleteRequest
                )
            ) { Content() }
        }
    }
}
