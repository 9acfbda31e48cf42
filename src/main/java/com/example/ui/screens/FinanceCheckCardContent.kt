/*
 * Renders one cheque record as the body of a card inside a column. The body holds a header with a
 * customer or personal label and a status chip, then the amount, number, bank and due date, an
 * optional endorsement line, and a scrollable row of actions. The parent passes in the record, the
 * callbacks and the shared endorseTarget state through the constructor, and Content reads them at
 * composition time. Each click handler is an action object held by remember, so it is rebuilt only
 * when its keys change. A pending cheque gets confirm and bounced buttons, plus an endorse button
 * if it was received; the share and delete buttons show for every status.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.CheckStatus
import com.example.data.FinancialDocRecord
import com.example.data.InvoiceCurrencyUnit
import com.example.domain.FinanceCalculator
import com.example.domain.PersianDateUtil
import com.example.ui.theme.PumpTealTertiary

/**
 * Holds everything one card needs. The caller owns endorseTarget, and this class only passes it to
 * EndorseOpenAction; what that action writes to it is up to that action.
 */
class FinanceCheckCardContent(
    private val chk: FinancialDocRecord,
    private val currency: InvoiceCurrencyUnit,
    private val isReceived: Boolean,
    private val statusColor: Color,
    private val onUpdateCheckStatus: (FinancialDocRecord, CheckStatus) -> Unit,
    private val context: Context,
    private val onDeleteCheck: (String) -> Unit,
    private val endorseTarget: MutableState<FinancialDocRecord?>
) {
    /**
     * An extension on ColumnScope, so it can only be called from inside a Column or similar scope.
     */
    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier.padding(14.dp), 
            verticalArrangement = Arrangement.spacedBy(6.dp), 
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                Modifier.fillMaxWidth(), 
                Arrangement.SpaceBetween, 
                Alignment.CenterVertically
            ) {
                // The label prefix depends on isReceived. If partyName is blank, chk.title is
                // shown instead: a blank party with the title "Rent" on a received cheque shows
                // the customer prefix followed by "Rent".
                Text(
                    text = if (isReceived) "چک مشتری: ${chk.partyName.ifBlank { chk.title }}" 
                           else "چک شخصی: ${chk.partyName.ifBlank { chk.title }}", 
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleSmall
                )
                // The chip background is statusColor at 14% alpha, and StatusChipContent gets the
                // same full colour, so the chip and its content share one hue.
                Surface(
                    color = statusColor.copy(alpha = 0.14f), 
                    shape = MaterialTheme.shapes.small
                ) {
                    StatusChipContent(chk, statusColor)
                }
            }
            Text(
                text = "مبلغ: ${FinanceCalculator.formatCurrency(chk.amount, currency)}", 
                fontWeight = FontWeight.Bold, 
                color = MaterialTheme.colorScheme.primary
            )
            // A blank cheque number or bank name shows a dash. The due date has no such fallback
            // and is only converted to Persian digits.
            Text(
                text = "شماره چک: ${chk.checkNumber.ifBlank { "—" }}  •  " +
                    "بانک: ${chk.bankName.ifBlank { "—" }}  •  " +
                    "سررسید: ${PersianDateUtil.toPersianDigits(chk.dueShamsiDate)}", 
                style = MaterialTheme.typography.bodySmall
            )
            // Shows only when the cheque has been endorsed to someone, meaning endorsedTo is not
            // blank.
            if (chk.endorsedTo.isNotBlank()) {
                Text(
                    text = "خرج\u200cشده به: ${chk.endorsedTo}", 
                    color = PumpTealTertiary, 
                    fontWeight = FontWeight.SemiBold, 
                    style = MaterialTheme.typography.bodySmall
                )
            }
            HorizontalDivider()
            // A pending received cheque can show five controls here. Horizontal scrolling keeps
            // them at full size on narrow screens instead of squeezing them.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()), 
                horizontalArrangement = Arrangement.spacedBy(6.dp), 
                verticalAlignment = Alignment.Top
            ) {
                // Status-changing actions are offered only while the cheque is PENDING; once it
                // has any other status, only share and delete remain.
                if (chk.checkStatusEnum == CheckStatus.PENDING) {
                    OutlinedButton(
                        onClick = remember(onUpdateCheckStatus, chk) { ConfirmStatusAction(onUpdateCheckStatus, chk) }
                    ) {
                        Text("وصول / تأیید", fontWeight = FontWeight.Bold)
                    }
                    if (isReceived) {
                        // The remember here is keyed on chk alone, unlike the other handlers,
                        // which also key on their callbacks.
                        OutlinedButton(
                            onClick = remember(chk) { EndorseOpenAction(chk, endorseTarget) }
                        ) {
                            Text("خرج\u200cکردن", fontWeight = FontWeight.Bold)
                        }
                    }
                    OutlinedButton(
                        onClick = remember(onUpdateCheckStatus, chk) { MarkStatusActionStatus(onUpdateCheckStatus, chk) }
                    ) {
                        Text("برگشتی", fontWeight = FontWeight.Bold)
                    }
                }
                // Keyed on context, chk and currency, because the shared text depends on the
                // record and its currency formatting.
                OutlinedButton(
                    onClick = remember(context, chk, currency) { ShareCheckAction(context, chk, currency) }
                ) {
                    Text("ارسال چت", fontWeight = FontWeight.Bold)
                }
                // The delete handler is built from the whole record, but onDeleteCheck takes only
                // a String.
                IconButton(
                    onClick = remember(onDeleteCheck, chk) { DeleteCheckAction(onDeleteCheck, chk) }
                ) {
                    Icon(
                        Icons.Filled.Delete, 
                        "حذف", 
                        tint = MaterialTheme.colorScheme.error
                    )
                }
            }
        }
    }
}
