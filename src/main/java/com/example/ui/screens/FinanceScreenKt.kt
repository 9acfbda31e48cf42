/*
 * Builds the rows of a lazy list of invoices, one card per invoice keyed by its id. Each card
 * shows the invoice's label, type, customer, grand total, payment status, item count, note,
 * voice-note control and signature flag, followed by a row of action icons. Clicks are not handled
 * here: each button passes the invoice, and for export actions the caller's Context, to a callback
 * from the caller. The caller owns `playingVoiceId` and `mediaPlayer` as MutableState, so all rows
 * share one player and at most one row shows the stop state.
 */
package com.example.ui.screens

import android.content.Context
import android.media.MediaPlayer
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Payment
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.example.data.InvoiceCurrencyUnit
import com.example.data.InvoicePaymentStatus
import com.example.data.InvoiceRecord
import com.example.data.InvoiceType
import com.example.ui.theme.ComponentShapes
import com.example.ui.theme.CyberTeal
import com.example.ui.theme.SkyBlue
import com.example.ui.theme.copperPrimary

/**
 * Extension on LazyListScope, so it must be called inside a LazyColumn or LazyRow content block.
 * Invoices are emitted in the order given. Both voice-playback states are read and written by
 * every row, so the caller must keep them in remembered state that outlives any single row.
 */
private fun LazyListScope.invoicesTabLazyContent(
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
    onSharePdf: (InvoiceRecord, Context) -> Unit,
    context: Context,
    onShareText: (InvoiceRecord, Context) -> Unit,
    onPrintPdf: (InvoiceRecord, Context) -> Unit,
    onOpenAcrobat: (InvoiceRecord, Context) -> Unit,
    onEdit: (InvoiceRecord) -> Unit,
    onDeleteRequest: (InvoiceRecord) -> Unit
) {
        // Keying by `id` keeps each row's remembered `menuExpanded` flag attached to its invoice
        // when the list is reordered or shortened. Lazy lists reject duplicate keys, so ids must
        // be unique within `invoices`.
        items(invoices, key = { it.id }) { inv ->
            var menuExpanded by remember { mutableStateOf(false) }
            // The `when` has no `else`, so it must cover every payment status. A new status value
            // will not compile until it gets a colour here.
            val statusColor = when (inv.paymentStatus) {
                InvoicePaymentStatus.PAID -> Color(0xFF2E7D32)
                InvoicePaymentStatus.PARTIAL -> Color(0xFFF9A825)
                InvoicePaymentStatus.UNPAID -> Color(0xFFC62828)
            }
            // One card per invoice. The inner Row places a text column on the left and the action
            // icons on the right.
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                shape = ComponentShapes.card
            ) {
                // Vertically centres the icon buttons against the text column, however many
                // optional lines that column shows.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // With `weight(1f)`, the icon buttons are measured first and this column takes
                    // whatever width is left. That is six or seven buttons, depending on whether
                    // quick settle is shown, so long labels wrap rather than push the icons off
                    // the card.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        Text(
                            text = inv.displayInvoiceLabel,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleSmall
                        )
                        Text(
                            text = inv.invoiceType.labelFa,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall
                        )
                        // A blank customer name drops the line entirely rather than showing an
                        // empty label.
                        if (inv.customerName.isNotBlank()) {
                            Text(
                                "مشتری: ${inv.customerName}",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                        // The total goes through `toLong()` before formatting. If `grandTotal`
                        // holds a fractional value, the fraction is truncated toward zero, e.g.
                        // 1500.9 is shown as 1500.
                        Text(
                            "جمع کل: ${inv.grandTotal.toLong().formatCurrency(true, currency)}",
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.bodySmall
                        )
                        // The status label takes the colour chosen above, so the status can be
                        // told apart without reading the text.
                        Text(
                            inv.paymentStatus.labelFa,
                            color = statusColor,
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.labelSmall
                        )
                        // The item count line appears only when there is at least one item, e.g.
                        // three items show the count 3.
                        if (inv.items.isNotEmpty()) {
                            Text(
                                "ردیف‌ها: ${inv.items.size} آیتم | بخش‌بندی نرخ صنف و کارگری",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                        // The image check comes first, so a note that counts as an image is never
                        // also printed as text. When it is an image, the `notes` string itself is
                        // the model that AsyncImage loads.
                        if (inv.notes.isImageNote) {
                            Card(
                                modifier = Modifier.padding(top = 4.dp),
                                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
                            ) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    // A 48dp thumbnail, cropped and clipped to the medium shape,
                                    // keeps the card height small whatever the image's
                                    // proportions.
                                    AsyncImage(
                                        model = inv.notes,
                                        contentDescription = "تصویر فاکتور",
                                        contentScale = ContentScale.Crop,
                                        modifier = Modifier
                                            .size(48.dp)
                                            .clip(ComponentShapes.md)
                                    )
                                    Spacer(Modifier.width(8.dp))
                                    Text("یادداشت تصویری فاکتور", style = MaterialTheme.typography.labelSmall)
                                }
                            }
                        } else if (inv.notes.isNotBlank()) {
                            Text(
                                "یادداشت: ${inv.notes}",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                        // The label and play/stop button exist only when `voiceNote` is non-blank.
                        // That string is later passed unchanged to `setDataSource`.
                        if (inv.voiceNote.isNotBlank()) {
                            Text(
                                "شرح صوتی: ۱ پیوند صوتی مطابق دیتابیس موجودی",
                                color = MaterialTheme.colorScheme.tertiary,
                                fontWeight = FontWeight.SemiBold,
                                style = MaterialTheme.typography.labelSmall
                            )
                            // This button both starts and stops playback. Its colour, icon and
                            // label all compare `playingVoiceId` with this invoice's id, and
                            // reading that MutableState during composition makes every row
                            // recompose when playback moves between invoices.
                            Button(
                                onClick = {
                                    // Tapping the invoice that is playing stops it; otherwise its voice note starts
                                    if (playingVoiceId.value == inv.id) {
                                        // Stop then release frees the player's resources. Nulling
                                        // both states afterwards makes this row, and every other
                                        // row, show the play state again.
                                        mediaPlayer.value?.stop()
                                        mediaPlayer.value?.release()
                                        mediaPlayer.value = null
                                        playingVoiceId.value = null
                                    } else {
                                        // On failure the catch finds playingVoiceId and
                                        // mediaPlayer already cleared, because the previous player
                                        // is released and dropped just below, so no later stop or
                                        // release call reaches a released player.
                                        try {
                                            // Only one player is kept: the previous invoice's
                                            // player is released and its state cleared before a new
                                            // one is made, so starting a second voice note stops
                                            // the first.
                                            mediaPlayer.value?.release()
                                            mediaPlayer.value = null
                                            playingVoiceId.value = null
                                            // The new player is assigned only after the whole
                                            // `apply` block returns. If `setDataSource`, `prepare`
                                            // or `start` throws, `mediaPlayer` stays null.
                                            // `prepare()` is the synchronous variant and returns
                                            // only once the source is ready to play.
                                            mediaPlayer.value = MediaPlayer().apply {
                                                setDataSource(inv.voiceNote)
                                                prepare()
                                                start()
                                                // When a voice note plays to its end, the listener
                                                // clears the playing id, so the button reverts to
                                                // play. It then releases this player and drops the
                                                // shared reference, so a later tap does not touch a
                                                // released instance.
                                                setOnCompletionListener {
                                                    playingVoiceId.value = null
                                                    release()
                                                    mediaPlayer.value = null
                                                }
                                            }
                                            // The playing id is set only after `start()` has
                                            // returned. A failed start therefore never leaves a
                                            // row showing the stop state.
                                            playingVoiceId.value = inv.id
                                        } catch (e: Exception) {
                                            // The toast uses the `context` passed in by the
                                            // caller. Both states were already cleared, so after a
                                            // failure the row simply shows play again.
                                            Toast.makeText(context, "پخش صدا با خطا مواجه شد.", Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                },
                                modifier = Modifier.padding(top = 4.dp),
                                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = if (playingVoiceId.value == inv.id) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.tertiary,
                                    contentColor = MaterialTheme.colorScheme.onTertiary
                                )
                            ) {
                                // The icon swaps between stop and play using the same id
                                // comparison as the colour and label.
                                Icon(
                                    if (playingVoiceId.value == inv.id) Icons.Default.Stop else Icons.Default.PlayArrow,
                                    null,
                                    modifier = Modifier.size(16.dp)
                                )
                                Spacer(Modifier.width(6.dp))
                                // The label text follows the same comparison, so colour, icon and
                                // text always agree for this row.
                                Text(if (playingVoiceId.value == inv.id) "توقف گزارش صوتی" else "پخش گزارش صوتی", style = MaterialTheme.typography.labelSmall)
                            }
                        }
                        // Shows one of two words depending on `showSignatureText`, so the line is
                        // present on every card whether or not the flag is set.
                        Text(
                            "امضای دیجیتال قابل اتصال: ${if (inv.showSignatureText) "متن" else "خالی"}",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.secondary
                        )
                    }
                    // The test tag embeds the invoice id, so UI tests can find the preview button
                    // for one specific invoice in the list.
                    IconButton(
                        onClick = { onPreview(inv) },
                        modifier = Modifier.testTag("invoice_preview_${inv.id}")
                    ) {
                        Icon(
                            Icons.Default.Info,
                            "پیش‌نمایش چاپی فاکتور",
                            tint = MaterialTheme.colorScheme.primary
                        )
                    }

                    // Quick settle appears only for PARTIAL and UNPAID invoices. A PAID invoice
                    // has one fewer icon, which gives the text column more width.
                    if (inv.paymentStatus != InvoicePaymentStatus.PAID) {
                        IconButton(onClick = { onQuickSettle(inv) }) {
                            Icon(
                                Icons.Default.Payment,
                                "تسویه سریع کلی فاکتور نقدی",
                                tint = copperPrimary
                            )
                        }
                    }
                    // The PDF share, text share, print and external-open actions all receive the
                    // `context` parameter, not one looked up inside the row. Whatever the caller
                    // passes is what these actions use.
                    IconButton(onClick = { onSharePdf(inv, context) }) {
                        Icon(Icons.Default.PictureAsPdf, "اشتراکگذاری استاندارد PDF فاکتور", tint = SkyBlue)
                    }
                    IconButton(onClick = { onShareText(inv, context) }) {
                        Icon(Icons.Default.Share, "ارسال متنی فاکتور", tint = CyberTeal)
                    }
                    IconButton(onClick = { onPrintPdf(inv, context) }) {
                        Icon(Icons.Default.Print, "چاپ داخلی PDF", tint = MaterialTheme.colorScheme.secondary)
                    }
                    IconButton(onClick = { onOpenAcrobat(inv, context) }) {
                        Icon(Icons.Default.Download, "بازکردن در نرم‌افزار خارجی و ذخیره", tint = MaterialTheme.colorScheme.tertiary)
                    }
                    // The Box makes the dropdown anchor to the overflow button, so the menu opens
                    // beside it and not at the row's start.
                    Box {
                        IconButton(onClick = { menuExpanded = true }) {
                            Icon(Icons.Default.MoreVert, "گزینه‌های فاکتور")
                        }
                        // Dismissing by tapping outside or pressing back only resets this row's
                        // flag. No callback runs.
                        DropdownMenu(
                            expanded = menuExpanded,
                            onDismissRequest = { menuExpanded = false }
                        ) {
                            // The menu is closed before `onEdit` is called, so the row's flag is
                            // already reset if the caller navigates away or recomposes the list.
                            DropdownMenuItem(
                                text = { Text("ویرایش فاکتور") },
                                leadingIcon = { Icon(Icons.Default.Edit, null) },
                                onClick = {
                                    menuExpanded = false
                                    onEdit(inv)
                                }
                            )
                            // Only the invoice is handed to `onDeleteRequest` after the menu
                            // closes. Nothing is removed from `invoices` here, so the row stays
                            // until the caller supplies a list without it.
                            DropdownMenuItem(
                                text = { Text("حذف فاکتور") },
                                leadingIcon = { Icon(Icons.Default.Delete, null, tint = MaterialTheme.colorScheme.error) },
                                onClick = {
                                    menuExpanded = false
                                    onDeleteRequest(inv)
                                }
                            )
                        }
                    }
                }
            }
        }
    }
