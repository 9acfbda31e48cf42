/*
 * Draws one activation code as a row: a text column with the code, its tier, duration and partner,
 * and its redeemed state, then copy, share and, for unused codes, delete buttons. The instance is
 * invoked as a composable with a ColumnScope that the body never uses. Each button's handler is a
 * small action object that passes item.code to its callback.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.data.ActivationCodeRecord
import com.example.domain.PersianDateUtil
import com.example.ui.theme.amberWarning
import com.example.ui.theme.emeraldSuccess
import com.example.ui.theme.JetBrainsMonoFontFamily

internal class AdminCodeRowContent(
    private val onCopyCode: (String) -> Unit,
    private val item: ActivationCodeRecord,
    private val onShareCode: (String) -> Unit,
    private val onDeleteCode: (String) -> Unit,
) : (@androidx.compose.runtime.Composable() (ColumnScope) -> Unit) {
    @Composable
    override fun invoke(scope: ColumnScope) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // weight(1f) gives the text column all the width left over, so the icon buttons stay
            // packed at the row's end.
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(text = item.code, style = MaterialTheme.typography.titleSmall.copy(fontFamily = JetBrainsMonoFontFamily), fontWeight = FontWeight.Bold)
                // Builds the detail line: a 30-day record with a blank partnerName shows the tier
                // label, a bullet, then 30 in Persian digits and the word for days. A non-blank
                // partnerName appends a third bullet segment naming it.
                Text(text = "${item.getTierEnum().shortLabelFa} • ${PersianDateUtil.toPersianDigits(item.durationDays.toString())} روز${if (item.partnerName.isNotBlank()) " • معرف: ${item.partnerName}" else ""}", style = MaterialTheme.typography.labelSmall)
                Text(text = if (item.redeemed) "مصرف\u200cشده توسط: ${item.redeemedByEmail}" else "آماده تحویل (استفاده\u200cنشده)", style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold, color = if (item.redeemed) amberWarning else emeraldSuccess)
            }
            // Keying remember on both the callback and the item keeps one action instance across
            // recompositions until either of them changes.
            val copyCode = remember(onCopyCode, item) {
                CopyCodeAction(onCopyCode, item)
            }
            IconButton(onClick = copyCode, content = ComposableSingletonsAdminSalesScreenKt.copyCodeIcon)
            val shareCode = remember(onShareCode, item) {
                ShareCodeAction(onShareCode, item)
            }
            IconButton(onClick = shareCode, content = ComposableSingletonsAdminSalesScreenKt.shareCodeIcon)
            // Only codes that are still unused can be deleted
            if (!item.redeemed) {
                val deleteCode = remember(onDeleteCode, item) {
                    DeleteCodeAction(onDeleteCode, item)
                }
                IconButton(onClick = deleteCode, content = ComposableSingletonsAdminSalesScreenKt.deleteCodeIcon)
            }
        }
    }
}
