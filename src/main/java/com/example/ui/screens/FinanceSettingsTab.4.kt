package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.InvoiceColumnId
import com.example.data.WorkshopInfoPlacement
import com.example.ui.theme.copperPrimary

/**
 * Card body of the finance settings: where the workshop info is printed in the PDF,
 * and the invoice column list with visibility, title and ordering controls.
 */
@Composable
fun ColumnScope.PlacementAndColumnsSection(
    colOrder: SnapshotStateList<InvoiceColumnId>,
    infoPlacement: MutableState<WorkshopInfoPlacement>,
    hiddenCols: MutableState<Set<InvoiceColumnId>>,
    colTitleRow: MutableState<String>,
    colTitleDesc: MutableState<String>,
    colTitleQty: MutableState<String>,
    colTitleUnitPrice: MutableState<String>,
    colTitleTotal: MutableState<String>
) {
            // Workshop info placement comes first, then the column list; both read and write the
            // state holders passed in, so the caller owns persistence.
            Column(
                  modifier = Modifier.padding(16.dp),
                  verticalArrangement = Arrangement.spacedBy(10.dp),
                  horizontalAlignment = Alignment.Start
              ) {
                  // Section Header: Workshop Info Placement
                  Text(
                                      text = "چیدمان ستون‌ها و جایگاه ثابت آدرس کارگاه",
                                      style = MaterialTheme.typography.titleMedium,
                                      fontWeight = FontWeight.Bold
                                  )
                                  // The radio cards below come one per WorkshopInfoPlacement
                                  // entry, in declaration order.
                                  Text(
                                      text = "محل قرارگیری آدرس، تلفن و مشخصات کارگاه در چاپ PDF:",
                                      style = MaterialTheme.typography.labelLarge,
                                      fontWeight = FontWeight.SemiBold
                                  )

                  // Interactively selectable radio cards
                  for (place in WorkshopInfoPlacement.entries) {
                      // The whole card is clickable as well as the radio button, so both set the
                      // same placement and the highlight follows infoPlacement.value.
                      Surface(
                          modifier = Modifier
                              .fillMaxWidth()
                              .clickable { infoPlacement.value = place },
                          shape = MaterialTheme.shapes.medium,
                          color = if (infoPlacement.value == place)
                              MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.45f)
                          else MaterialTheme.colorScheme.surface,
                          border = BorderStroke(
                              width = 1.dp,
                              color = if (infoPlacement.value == place) copperPrimary else MaterialTheme.colorScheme.outline.copy(alpha = 0.35f)
                          )
                      ) {
                          // Horizontal padding keeps the radio button off the card border.
                          Row(
                              modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                              verticalAlignment = Alignment.CenterVertically,
                              horizontalArrangement = Arrangement.spacedBy(10.dp)
                          ) {
                              // onClick repeats the card's action so tapping the radio itself also
                              // selects this placement.
                              RadioButton(
                                  selected = infoPlacement.value == place,
                                  onClick = { infoPlacement.value = place },
                                  colors = RadioButtonDefaults.colors(
                                      selectedColor = copperPrimary,
                                      unselectedColor = MaterialTheme.colorScheme.outline
                                  )
                              )
                              // weight(1f) lets the title and description take the space left
                              // after the radio button, so long text wraps instead of pushing the
                              // row wider.
                              Column(modifier = Modifier.weight(1f)) {
                                  val cardTitle: String
                                  val cardDesc: String
                                  // cardTitle and cardDesc are vals assigned exactly once in each
                                  // branch; the else branch makes sure both are definitely
                                  // assigned for any placement not listed above.
                                  when (place) {
                                      WorkshopInfoPlacement.TABLE_ADD_COLUMN -> {
                                          cardTitle = AppStrings.FINANCE_PLACEMENT_TABLE_COL
                                          cardDesc = AppStrings.FINANCE_PLACEMENT_TABLE_COL_DESC
                                      }
                                      WorkshopInfoPlacement.FOOTER_AS_ADDITIONAL_ITEMS -> {
                                          cardTitle = AppStrings.FINANCE_PLACEMENT_FOOTER_ITEM
                                          cardDesc = AppStrings.FINANCE_PLACEMENT_FOOTER_TABLE
                                      }
                                      WorkshopInfoPlacement.FOOTER_AS_TEXT -> {
                                          cardTitle = AppStrings.FINANCE_PLACEMENT_FOOTER_TEXT
                                          cardDesc = AppStrings.FINANCE_PLACEMENT_HEADER_DESC
                                      }
                                      else -> {
                                          cardTitle = AppStrings.FINANCE_PLACEMENT_NONE
                                          // Unlike the other branches this description is written
                                          // inline and not taken from AppStrings.
                                          cardDesc = "اطلاعات کارگاه در چاپ فاکتور درج یا نمایش داده نخواهد شد"
                                      }
                                  }
                                  // Bold title above a smaller, muted description so each option
                                  // reads as a card.
                                  Text(
                                      text = cardTitle,
                                      style = MaterialTheme.typography.bodyMedium,
                                      fontWeight = FontWeight.Bold
                                  )
                                  // lineHeight is fixed at 18.sp so wrapped descriptions keep even
                                  // spacing.
                                  Text(
                                      text = cardDesc,
                                      style = MaterialTheme.typography.bodySmall,
                                      color = MaterialTheme.colorScheme.onSurfaceVariant,
                                      lineHeight = 18.sp
                                  )
                              }
                          }
                      }
                  }

                  // Separates the placement choice from the column table controls.
                  HorizontalDivider()

                  // Rows below follow colOrder, so the order shown here is the order columns take
                  // in the table.
                  Text(
                      text = "ترتیب، نمایش و تغییر عنوان ستون‌های جدول فاکتور:",
                      style = MaterialTheme.typography.labelLarge,
                      fontWeight = FontWeight.SemiBold
                  )

                  // Editable ordering and visibility metrics for columns
                  for (index in colOrder.indices) {
                      // Looked up by position on every recomposition, so after a move each row
                      // shows whichever column now sits at that index.
                      val id = colOrder[index]
                      // A column is visible unless its id is in hiddenCols, so an empty set shows
                      // every column.
                      val isVisible = !hiddenCols.value.contains(id)
                      // This when has no else branch, so it must cover every InvoiceColumnId;
                      // adding a column means adding a branch here and in onValueChange below, or
                      // it won't compile.
                      val activeTitle = when (id) {
                          InvoiceColumnId.ROW_NUM -> colTitleRow.value
                          InvoiceColumnId.DESCRIPTION -> colTitleDesc.value
                          InvoiceColumnId.QTY_UNIT -> colTitleQty.value
                          InvoiceColumnId.UNIT_PRICE -> colTitleUnitPrice.value
                          InvoiceColumnId.TOTAL_PRICE -> colTitleTotal.value
                      }

                      // One row per column: visibility toggle, editable title, and the two move
                      // buttons.
                      Row(
                          modifier = Modifier.fillMaxWidth(),
                          verticalAlignment = Alignment.CenterVertically,
                          horizontalArrangement = Arrangement.spacedBy(4.dp)
                      ) {
                          // Visibility status toggle
                          IconButton(onClick = {
                              hiddenCols.value = if (isVisible) {
                                  // Sets are replaced rather than mutated so that assigning a new
                                  // instance to the MutableState triggers recomposition; adding an
                                  // id already present leaves the set unchanged.
                                  hiddenCols.value + id
                              } else {
                                  // Removing an id that is not in the set leaves it unchanged, so
                                  // repeated taps cannot fail.
                                  hiddenCols.value - id
                              }
                          }) {
                              // The icon and tint show the current state: filled Visibility in
                              // copper when shown, VisibilityOff in a muted color when hidden.
                              Icon(
                                  imageVector = if (isVisible) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
                                  contentDescription = "نمایش یا مخفی‌سازی ستون",
                                  tint = if (isVisible) copperPrimary else MaterialTheme.colorScheme.onSurfaceVariant
                              )
                          }

                          // Dynamic header text update
                          OutlinedTextField(
                                            value = activeTitle,
                                            onValueChange = { newTitle ->
                                                when (id) {
                                                    // Each edit writes straight into the matching title
                                                    // state; an empty title is stored as typed.
                                                    InvoiceColumnId.ROW_NUM -> colTitleRow.value = newTitle
                                                    InvoiceColumnId.DESCRIPTION -> colTitleDesc.value = newTitle
                                                    InvoiceColumnId.QTY_UNIT -> colTitleQty.value = newTitle
                                                    InvoiceColumnId.UNIT_PRICE -> colTitleUnitPrice.value = newTitle
                                                    InvoiceColumnId.TOTAL_PRICE -> colTitleTotal.value = newTitle
                                                }
                                            },
                                            modifier = Modifier.weight(1f),
                                            label = { Text("ستون " + (index + 1)) },
                                            singleLine = true
                                        )

                        // Column Order controls: Move UP
                        IconButton(
                            onClick = {
                                val item = colOrder.removeAt(index)
                                colOrder.add(index - 1, item)
                            },
                            enabled = index > 0
                        ) {
                            // The right arrow moves the column to a lower index; with the
                            // AutoMirrored icon the arrow direction follows layout direction.
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                                contentDescription = "جابجایی به جلو"
                            )
                        }

                        // Column Order controls: Move DOWN
                        IconButton(
                            onClick = {
                                val item = colOrder.removeAt(index)
                                colOrder.add(index + 1, item)
                            },
                            enabled = index < colOrder.lastIndex
                        ) {
                            // The left arrow moves the column to a higher index, i.e. later in the
                            // invoice table.
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                                contentDescription = "جابجایی به عقب"
                            )
                        }
                    }
                }
            }
}
