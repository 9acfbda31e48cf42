package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.data.BillingCycle
import com.example.data.PlanTier
import com.example.data.SalesConfig
import com.example.ui.theme.CopperPrimary
import com.example.ui.theme.EmeraldSuccess
import com.example.ui.theme.JetBrainsMonoFontFamily

private val SECTION_CARD_SPACING = 14.dp

// Card body of the admin code-generation tab: plan and billing-cycle chips, the custom-day and
// price fields, the partner and notes fields, the generate button and the generated-code row.
@Composable
private fun ColumnScope.adminCodesTabCardContent(
    isBusy: Boolean,
    onCreateCode: (PlanTier, BillingCycle, Int, String, Long, String?, String?) -> Unit,
    lastGeneratedCode: String?,
    salesConfig: SalesConfig,
    tierState: MutableState<PlanTier>,
    cycleState: MutableState<BillingCycle>,
    salePriceState: MutableState<String>,
    customDaysState: MutableState<String>,
    partnerNameState: MutableState<String>,
    notesState: MutableState<String>,
    onCopyCode: (String) -> Unit,
    onShareCode: (String) -> Unit
) {
    Column(
        modifier = Modifier.padding(SECTION_CARD_SPACING),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Default.Key, contentDescription = null, tint = CopperPrimary)
            Text("ساخت کد فعال‌سازی یک‌بارمصرف", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
        }

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Each tier chip writes the new tier first and then re-syncs the price, so
            // syncDefaultPrice reads the updated tier together with the current cycle. Reversing
            // the two steps would price the old tier.
            FilterChip(
                selected = tierState.value == PlanTier.PRO,
                onClick = {
                    tierState.value = PlanTier.PRO
                    syncDefaultPrice(salesConfig, salePriceState, tierState.value, cycleState.value)
                },
                label = { Text("پرو") }
            )
            FilterChip(
                selected = tierState.value == PlanTier.TECH,
                onClick = {
                    tierState.value = PlanTier.TECH
                    syncDefaultPrice(salesConfig, salePriceState, tierState.value, cycleState.value)
                },
                label = { Text("تکنیسین") }
            )
        }

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Same order as the tier chips: set the cycle, then recompute the default price for
            // the tier and cycle now in force.
            FilterChip(
                selected = cycleState.value == BillingCycle.M6,
                onClick = {
                    cycleState.value = BillingCycle.M6
                    syncDefaultPrice(salesConfig, salePriceState, tierState.value, cycleState.value)
                },
                label = { Text("۶ ماهه") }
            )
            FilterChip(
                selected = cycleState.value == BillingCycle.M12,
                onClick = {
                    cycleState.value = BillingCycle.M12
                    syncDefaultPrice(salesConfig, salePriceState, tierState.value, cycleState.value)
                },
                label = { Text("۱۲ ماهه") }
            )
            // Unlike the other chips, picking CUSTOM does not call syncDefaultPrice, so the price
            // field keeps whatever value the previous selection left in it.
            FilterChip(
                selected = cycleState.value == BillingCycle.CUSTOM,
                onClick = { cycleState.value = BillingCycle.CUSTOM },
                label = { Text("روزهای دلخواه") }
            )
        }

        // The day-count field only exists while CUSTOM is selected. Its text survives in
        // customDaysState when another cycle is chosen, but it is ignored on generate because the
        // button substitutes 181.
        if (cycleState.value == BillingCycle.CUSTOM) {
            OutlinedTextField(
                value = customDaysState.value,
                onValueChange = { input ->
                    customDaysState.value = input.filter { it.isDigit() }
                },
                label = { Text("تعداد روز") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.fillMaxWidth().bringIntoViewOnImeFocus()
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            OutlinedTextField(
                value = partnerNameState.value,
                onValueChange = { partnerNameState.value = it },
                label = { Text("نام همکار / فروشنده") },
                singleLine = true,
                modifier = Modifier.weight(1f).bringIntoViewOnImeFocus()
            )
            // The price keeps only digits, so toLongOrNull on generate fails only for empty text
            // or a value too large for Long, and both become 0.
            OutlinedTextField(
                value = salePriceState.value,
                onValueChange = { input -> salePriceState.value = input.filter { it.isDigit() } },
                label = { Text("مبلغ فروش") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.weight(1f).bringIntoViewOnImeFocus()
            )
        }

        OutlinedTextField(
            value = notesState.value,
            onValueChange = { notesState.value = it },
            label = { Text("یادداشت") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().bringIntoViewOnImeFocus()
        )

        // Non-custom cycles always send 181 as the day count, whichever of M6 or M12 is picked. A
        // custom cycle sends the parsed field, or 0 when the field is empty or overflows Int, so
        // the receiver of onCreateCode must handle zero days. Blank price text becomes 0L the same
        // way, and the last argument is always null from this button.
        Button(
            onClick = {
                val customDays = if (cycleState.value == BillingCycle.CUSTOM) customDaysState.value.toIntOrNull() ?: 0 else 181
                onCreateCode(
                    tierState.value,
                    cycleState.value,
                    customDays,
                    partnerNameState.value,
                    salePriceState.value.toLongOrNull() ?: 0L,
                    notesState.value,
                    null
                )
            },
            modifier = Modifier.fillMaxWidth().height(48.dp).testTag("admin_generate_code_button"),
            enabled = !isBusy
        ) {
            Text("تولید و ذخیره کد فعال‌سازی")
        }

        // The result row is shown only for a non-null, non-blank code. This lets lastGeneratedCode
        // be passed straight to the copy and share callbacks as a String.
        if (!lastGeneratedCode.isNullOrBlank()) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = MaterialTheme.shapes.medium,
                color = EmeraldSuccess.copy(alpha = 0.12f),
                border = BorderStroke(1.dp, EmeraldSuccess.copy(alpha = 0.55f))
            ) {
                Row(
                    modifier = Modifier.padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // A monospaced font keeps characters such as O and 0 apart when an admin reads
                    // the code aloud or retypes it.
                    Text(
                        text = lastGeneratedCode,
                        color = EmeraldSuccess,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium.copy(fontFamily = JetBrainsMonoFontFamily)
                    )
                    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                        IconButton(onClick = { onCopyCode(lastGeneratedCode) }) {
                            Icon(Icons.Default.ContentCopy, contentDescription = "کپی کد")
                        }
                        IconButton(onClick = { onShareCode(lastGeneratedCode) }) {
                            Icon(Icons.Default.Share, contentDescription = "اشتراک")
                        }
                    }
                }
            }
        }
    }
}
