/*
 * Shows the admin tab for activation codes as one scrolling list: a creation form card first, then
 * an optional per-partner summary of sold codes, then one row per code, and a trailing spacer. The
 * form's field values are held here as saveable state and passed down to adminCodesTabCardContent
 * with a change callback for each field, so the card itself keeps no state. Creating, deleting,
 * copying and sharing a code are not done here; each is handed to the caller's callbacks with the
 * affected record. The summary is derived from `codes` and is rebuilt only when that list changes.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.ActivationCodeRecord
import com.example.data.SalesConfig
import com.example.domain.PersianDateUtil
import com.example.ui.theme.CopperPrimary

@Composable
private fun AdminCodesTab(
    isBusy: Boolean,
    salesConfig: SalesConfig?,
    codes: List<ActivationCodeRecord>,
    lastGeneratedCode: String?,
    onCreateCode: (String, String, Long?, String, String, String, String?) -> Unit,
    onDeleteCode: (ActivationCodeRecord) -> Unit,
    onCopyCode: (ActivationCodeRecord) -> Unit,
    onShareCode: (ActivationCodeRecord) -> Unit,
    modifier: Modifier = Modifier
) {
    // rememberSaveable keeps what the admin has typed across configuration changes such as
    // rotation. Tier and cycle start at "standard" and "monthly", and the other fields start
    // empty. Price and custom days are stored as raw text, exactly as typed.
    var tier by rememberSaveable { mutableStateOf("standard") }
    var cycle by rememberSaveable { mutableStateOf("monthly") }
    var salePriceStr by rememberSaveable { mutableStateOf("") }
    var customDaysStr by rememberSaveable { mutableStateOf("") }
    var partnerName by rememberSaveable { mutableStateOf("") }
    var notes by rememberSaveable { mutableStateOf("") }

    // تعداد و جمع مبلغ کدهای فروخته‌شدهٔ هر بازاریاب؛
    // فقط وقتی `codes` تغییر کند دوباره محاسبه می‌شود.
    val partnerTotalsByName = remember(codes) {
        // Only records whose status is exactly "sold" and whose partner name is not blank are
        // counted, and names are grouped by exact string match. Each name maps to a pair of
        // (number of codes, sum of salePrice). For example, two sold codes for one partner at
        // 100000 and 50000, plus an unsold one, give that partner (2, 150000).
        codes
            .filter { it.status == "sold" && it.partnerName.isNotBlank() }
            .groupBy { it.partnerName }
            .mapValues { (_, list) -> list.size to list.sumOf { it.salePrice } }
    }
    // Everything is a lazy item, so a long code list only composes the rows on screen, with 6dp
    // spacing and padding around them.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(6.dp, 6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // The creation form is always the first item, whether or not any codes exist.
        item {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = MaterialTheme.shapes.large,
                border = BorderStroke(1.dp, CopperPrimary.copy(alpha = 0.55f))
            ) {
                // فرم ساخت کد جدید
                adminCodesTabCardContent(
                    isBusy = isBusy,
                    onCreateCode = onCreateCode,
                    lastGeneratedCode = lastGeneratedCode,
                    salesConfig = salesConfig,
                    tier = tier, onTierChange = { tier = it },
                    cycle = cycle, onCycleChange = { cycle = it },
                    salePriceStr = salePriceStr, onSalePriceChange = { salePriceStr = it },
                    customDaysStr = customDaysStr, onCustomDaysChange = { customDaysStr = it },
                    partnerName = partnerName, onPartnerChange = { partnerName = it },
                    notes = notes, onNotesChange = { notes = it },
                    onCopyCode = onCopyCode,
                    onShareCode = onShareCode
                )
            }
        }

        // خلاصه فروش عمده به تفکیک بازاریاب — محاسبه شده
        // با `remember(codes)` بالا، بدون بازمحاسبه در هر رندر
        if (partnerTotalsByName.isNotEmpty()) {
            // This card appears only when at least one sold code has a partner name. Otherwise the
            // code rows follow the form directly.
            item {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = MaterialTheme.shapes.large,
                    color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f)
                ) {
                    Column(
                        modifier = Modifier.padding(12.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = "خلاصه کدهای صادرشده به تفکیک بازاریاب:",
                            style = androidx.compose.material3.MaterialTheme.typography.labelLarge,
                            fontWeight = FontWeight.Bold
                        )
                        // The lines follow groupBy's order, which is the order in which each
                        // partner first appears in `codes`. The count is converted to Persian
                        // digits, and the total is formatted with formatPriceToman before "تومان"
                        // is added.
                        partnerTotalsByName.forEach { (name, pair) ->
                            val (count, total) = pair
                            Text(
                                text = "• $name: ${PersianDateUtil.toPersianDigits(count.toString())} کد (${formatPriceToman(total)} تومان)",
                                style = androidx.compose.material3.MaterialTheme.typography.labelMedium
                            )
                        }
                    }
                }
            }
        }

        // کلید هر ردیف خود کد است، یا شناسه اگر کد خالی باشد
        items(
            items = codes,
            key = { code -> code.code.ifBlank { code.id } }
        ) { code ->
            AdminCodeRow(
                code = code,
                onCopy = { onCopyCode(code) },
                onShare = { onShareCode(code) },
                onDelete = { onDeleteCode(code) }
            )
        }

        // This fixed 24dp gap after the last row keeps the final code from sitting flush against
        // the bottom edge of the list.
        item {
            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}
