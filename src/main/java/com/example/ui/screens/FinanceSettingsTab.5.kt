/*
 * Two private composables fill panels of a finance settings screen for the PDF invoice: one picks
 * where the workshop info block goes, the other shows or hides invoice table columns and edits
 * their titles. Both take MutableState objects from the caller and write user choices straight
 * into them, so the caller owns that state and decides when it is saved. Column visibility is
 * stored as a set of hidden column IDs, so an ID missing from the set counts as visible. Each
 * panel builds its rows through a local composable helper defined inside its Column.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Checkbox
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.InvoiceColumnId
import com.example.data.WorkshopInfoPlacement

// ── ۳. پنل جایگاه هدر اطلاعات کارگاه ──────────────────────────────────
@Composable
private fun WorkshopInfoPlacementSection(
    infoPlacement: MutableState<WorkshopInfoPlacement>
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(14.dp)
    ) {
        Text(
            "جایگاه هدر اطلاعات کارگاه در فاکتور PDF:",
            style      = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.Bold,
            color      = MaterialTheme.colorScheme.primary
        )

        Spacer(Modifier.height(10.dp))

        // Local helper that captures infoPlacement; both the Surface and the RadioButton assign
        // the same value. Selection comes from an equality check, so exactly one row shows as
        // selected when the state holds one of the three listed values.
        @Composable
        fun placementOption(place: WorkshopInfoPlacement) {
            // The whole option is clickable, not only the radio button
            Surface(onClick = { infoPlacement.value = place }) {
                Row(
                    modifier          = Modifier.padding(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    RadioButton(
                        selected = infoPlacement.value == place,
                        onClick  = { infoPlacement.value = place }
                    )
                    // weight(1f) gives the label and description all the width left after the
                    // radio button, so long Persian descriptions wrap instead of pushing the row
                    // wider.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            place.labelFa,
                            style      = MaterialTheme.typography.bodyMedium,
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            place.descFa,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            }
        }

        // Rows appear top to bottom in this call order, and an enum value not passed here gets no
        // row.
        placementOption(WorkshopInfoPlacement.HEADER_ONLY)
        placementOption(WorkshopInfoPlacement.FOOTER_ONLY)
        placementOption(WorkshopInfoPlacement.BOTH)
    }
}

// ═══════════════════════════════════════════════════════════════════════
// ۴. پنل ستون‌های جدول فاکتور
// ═══════════════════════════════════════════════════════════════════════
@Composable
private fun InvoiceColumnsSection(
    hiddenCols: MutableState<Set<InvoiceColumnId>>,
    colTitleRow: MutableState<String>, colTitleDesc: MutableState<String>,
    colTitleQty: MutableState<String>, colTitleUnitPrice: MutableState<String>,
    colTitleTotal: MutableState<String>
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(14.dp)
    ) {
        Text(
            "ستون‌های جدول فاکتور — نمایش/مخفی:",
            style      = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.Bold,
            color      = MaterialTheme.colorScheme.primary
        )

        Spacer(Modifier.height(6.dp))

        Text(
            "ستون‌های اجباری (ردیف و عنوان کار) همیشه نمایش داده می‌شوند.",
            style    = MaterialTheme.typography.bodySmall,
            color    = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(bottom = 8.dp)
        )

        // Local helper that draws one column row; isMandatory defaults to false, so only rows that
        // pass true are locked.
        @Composable
        fun ColumnRow(
            col: InvoiceColumnId,
            titleState: MutableState<String>,
            isMandatory: Boolean = false
        ) {
            // Mandatory rows count as visible even if their ID is in hiddenCols; for example,
            // ROW_NUM in the set would still show a checked box here.
            val isVisible = col !in hiddenCols.value || isMandatory
            Row(
                modifier          = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // For mandatory rows onCheckedChange is null and enabled is false, so the box is
                // shown but cannot be toggled. Other rows ignore the new checked value and flip
                // based on isVisible instead.
                Checkbox(
                    checked         = isVisible,
                    // Toggles: a visible column gets hidden, a hidden one shown
                    onCheckedChange = if (isMandatory) null else { _ ->
                        hiddenCols.value = if (isVisible) {
                            // Set plus and minus return new sets, and the result is assigned back
                            // to the state. Adding an ID that is already hidden, or removing one
                            // that is absent, leaves the contents unchanged.
                            hiddenCols.value + col
                        } else {
                            hiddenCols.value - col
                        }
                    },
                    enabled = !isMandatory
                )
                // The fixed 110dp label width keeps the title fields lined up in every row,
                // whether or not the label carries the mandatory suffix.
                Text(
                    col.labelFa + if (isMandatory) " (اجباری)" else "",
                    style    = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.width(110.dp)
                )
                // The title field writes every keystroke into the caller's state with no trimming
                // or checks, so an empty title is kept. It stays editable for mandatory rows and
                // for hidden columns.
                OutlinedTextField(
                    value         = titleState.value,
                    onValueChange = { titleState.value = it },
                    modifier      = Modifier
                        .weight(1f, fill = false)
                        .width(130.dp),
                    singleLine    = true,
                    textStyle     = LocalTextStyle.current.copy(
                        textAlign = TextAlign.Center,
                        fontSize  = 12.sp
                    ),
                    label = { Text("عنوان", style = MaterialTheme.typography.labelSmall) }
                )
            }
        }

        // The two mandatory rows match the hint text shown above them, and each row is bound to
        // its own title state.
        ColumnRow(InvoiceColumnId.ROW_NUM,     colTitleRow,       isMandatory = true)
        ColumnRow(InvoiceColumnId.DESCRIPTION, colTitleDesc,      isMandatory = true)
        ColumnRow(InvoiceColumnId.QTY_UNIT,    colTitleQty)
        ColumnRow(InvoiceColumnId.UNIT_PRICE,  colTitleUnitPrice)
        ColumnRow(InvoiceColumnId.TOTAL_PRICE, colTitleTotal)
    }
}
