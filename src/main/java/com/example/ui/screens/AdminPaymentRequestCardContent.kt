/*
 * Renders one admin-facing card for a payment request. The card shows the payer's identity with a
 * tinted status badge, the plan and price, the transfer details and the user's optional note. The
 * class takes all its data and callbacks from the caller and draws itself when invoked inside a
 * ColumnScope. The admin-note text lives in a MutableState passed in, so the caller owns it and
 * can read or reset it. Only pending requests show the note field and the approve and reject
 * buttons, which pass that note to the caller's callbacks and are disabled while isBusy is true.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.PaymentRequestRecord
import com.example.data.PaymentRequestStatus
import com.example.ui.theme.copperPrimary
import com.example.ui.theme.roseError

/**
 * Holds no state of its own. Everything the card shows or reports comes from these read-only
 * constructor parameters, so a changed request or busy flag needs a new instance.
 */
internal class AdminPaymentRequestCardContent(
    private val request: PaymentRequestRecord,
    private val adminNoteState: MutableState<String>,
    private val statusColor: Color,
    private val isBusy: Boolean,
    private val onApprove: (PaymentRequestRecord, String) -> Unit,
    private val onReject: (String, String) -> Unit,
) {
    /**
     * Must be called with a ColumnScope receiver in scope. It emits one Column padded by 14 dp,
     * with 8 dp gaps between its rows.
     */
    @Composable
    operator fun ColumnScope.invoke() {
                    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top,
                        ) {
                            // weight(1f) gives the name column all the width the badge leaves, so
                            // a long name wraps instead of squeezing the badge.
                            Column(modifier = Modifier.weight(1f)) {
                                // Fall back to the account name when no payer name was given.
                                Text(
                                    text = request.payerName.ifBlank { request.userDisplayName },
                                    fontWeight = FontWeight.Bold,
                                    style = MaterialTheme.typography.titleSmall,
                                )
                                Text(
                                    text = request.userEmail,
                                    style = MaterialTheme.typography.labelSmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                            // The badge background is the status colour at 14% opacity, and the
                            // summary draws the label in the full colour on top of it.
                            Surface(
                                color = statusColor.copy(alpha = 0.14f),
                                shape = RoundedCornerShape(8.dp),
                            ) {
                                AdminPaymentRequestSummary(request = request, statusColor = statusColor)
                            }
                        }
                        // Plan line: the tier's short label, then the billing cycle in
                        // parentheses, then the price formatted by formatPriceToman followed by
                        // the toman unit.
                        Text(
                            text = "پلن: ${request.tierEnum.shortLabelFa} (${request.cycleEnum.labelFa}) • مبلغ: ${formatPriceToman(request.amountToman)} تومان",
                            color = copperPrimary,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.labelLarge,
                        )
                        // A blank tracking code is shown as a dash, and the referrer segment is
                        // added only when referralCode is not blank. For example, card digits 1234
                        // with no tracking or referral code give the last-four label with 1234,
                        // then the tracking label with a dash, and nothing after it.
                        Text(
                            text = "۴ رقم آخر: ${request.cardLast4} • پیگیری: ${request.trackingCode.ifBlank { "-" }}${if (request.referralCode.isNotBlank()) " • معرف: ${request.referralCode}" else ""}",
                            style = MaterialTheme.typography.bodySmall,
                        )
                        // The user's transfer note row is left out entirely when the note is
                        // blank, so no empty label appears.
                        if (request.transferNote.isNotBlank()) {
                            Text(
                                text = "یادداشت کاربر: ${request.transferNote}",
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }

                        // Any status other than PENDING makes the card read-only, with no note
                        // field and no buttons.
                        if (request.statusEnum == PaymentRequestStatus.PENDING) {
                            // Each keystroke is written straight into the caller's state, so both
                            // buttons below read the latest text when tapped.
                            OutlinedTextField(
                                value = adminNoteState.value,
                                onValueChange = { adminNoteState.value = it },
                                label = { Text("یادداشت ادمین") },
                                singleLine = true,
                                modifier = Modifier.fillMaxWidth().bringIntoViewOnImeFocus(),
                            )
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                // Approve sends the whole record plus the current note. The test
                                // tag includes the request id (for example admin_approve_r1 for id
                                // r1), so a test can target one card's approve button.
                                Button(
                                    onClick = {
                                        onApprove(request, adminNoteState.value)
                                    },
                                    enabled = !isBusy,
                                    modifier = Modifier
                                        .weight(1f)
                                        .height(48.dp)
                                        .testTag("admin_approve_${request.id}"),
                                ) {
                                    Text("تایید پرداخت")
                                }
                                // Reject is drawn outlined in roseError and splits the row width
                                // equally with approve through weight(1f). Unlike approve, it
                                // passes only request.id and the note.
                                OutlinedButton(
                                    onClick = {
                                        onReject(request.id, adminNoteState.value)
                                    },
                                    enabled = !isBusy,
                                    modifier = Modifier
                                        .weight(1f)
                                        .height(48.dp),
                                    colors = ButtonDefaults.outlinedButtonColors(contentColor = roseError),
                                ) {
                                    Text("رد درخواست")
                                }
                            }
                        }
                    }
    }
}

/** The request's status in its status colour, the text of the card's status badge. */
@Composable
private fun AdminPaymentRequestSummary(request: PaymentRequestRecord, statusColor: Color) {
    // The padding sets the badge's size around the label inside the tinted Surface.
    Text(
        text = request.statusEnum.labelFa,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        color = statusColor,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelSmall,
    )
}
