/*
 * Draws one catalog item as a single row inside the caller's Column: a thumbnail or an empty
 * placeholder, then the name, unit and formatted price, then three icon actions. The composable
 * keeps no state of its own. Add and delete report back through callbacks, the first with the
 * whole record and the second with only its id. Edit writes the record into a MutableState that
 * the caller owns and observes. As a ColumnScope extension, it can only be called from inside a
 * Column.
 */
package com.example.ui.screens

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddShoppingCart
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.CatalogItemRecord
import com.example.data.InvoiceCurrencyUnit
import com.example.domain.FinanceCalculator
import com.example.ui.theme.copperPrimary
import com.example.ui.theme.emeraldSuccess

/* ── Card content for a single catalog item: thumbnail, details and actions ──── */
@Composable
internal fun ColumnScope.CatalogItemCardContent(
    record: CatalogItemRecord,
    bmp: Bitmap?,
    currency: InvoiceCurrencyUnit,
    onDeleteItem: (String) -> Unit,
    onAddToNewInvoice: (CatalogItemRecord) -> Unit,
    editingItemState: MutableState<CatalogItemRecord?>
) {
    Row(
        modifier = Modifier.padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Image thumbnail
        if (bmp != null) {
            // Crop fills the 52dp square and trims whichever side of the bitmap overflows, instead
            // of leaving empty bands.
            Image(
                bitmap = bmp.asImageBitmap(),
                contentDescription = record.name,
                modifier = Modifier.size(52.dp).clip(MaterialTheme.shapes.medium),
                contentScale = ContentScale.Crop
            )
        } else {
            // When bmp is null, this tinted Surface of the same size keeps the text and buttons
            // aligned with rows that have images.
            Surface(modifier = Modifier.size(52.dp), shape = MaterialTheme.shapes.medium, color = copperPrimary.copy(alpha = 0.1f)) {}
        }

        // weight(1f) gives this column all the width left after the fixed thumbnail and the three
        // buttons, so a long name takes less room here rather than pushing the buttons off the
        // row.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text(text = record.name, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                Surface(shape = MaterialTheme.shapes.small, color = MaterialTheme.colorScheme.surfaceVariant) {
                    Text(record.unit, modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp), style = MaterialTheme.typography.labelSmall)
                }
                // The unit appears twice: once as the chip above, and once after a fixed prefix.
                Text("هر ${record.unit}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            }
            // The same unitPrice renders differently depending on the currency passed in.
            Text(
                text = FinanceCalculator.formatCurrency(record.unitPrice, currency),
                color = emeraldSuccess,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodySmall
            )
        }

        IconButton(onClick = { onAddToNewInvoice(record) }) {
            Icon(Icons.Filled.AddShoppingCart, contentDescription = "افزودن به پیش‌فاکتور", tint = copperPrimary, modifier = Modifier.size(20.dp))
        }
        // Assigning the value recomposes whatever reads editingItemState; this card never clears
        // it, so resetting it is the caller's job.
        IconButton(onClick = { editingItemState.value = record }) {
            Icon(Icons.Outlined.Edit, contentDescription = "ویرایش کالا", tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(20.dp))
        }
        // Only the id leaves the card, so any confirmation and the removal itself happen in the
        // caller.
        IconButton(onClick = { onDeleteItem(record.id) }) {
            Icon(Icons.Outlined.DeleteOutline, contentDescription = "حذف کالا", tint = androidx.compose.material3.MaterialTheme.colorScheme.error, modifier = Modifier.size(20.dp))
        }
    }
}
