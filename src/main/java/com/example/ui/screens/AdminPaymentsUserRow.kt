/*
 * Draws one row of an admin user list in Jetpack Compose. The class implements a composable
 * function type, so an instance can be passed directly wherever composable content is expected,
 * and calling it runs invoke. The constructor carries the user entry, precomputed labels and
 * colours, callbacks, and MutableState holders shared with the enclosing screen. invoke lays out a
 * header (email with an optional copy button, an info line and a status badge), an optional reason
 * line, and three action buttons whose click handlers are built once per key set with remember and
 * handed those shared holders.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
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
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.data.BillingCycle
import com.example.data.PlanTier
import com.example.data.UserDirectoryEntry
import com.example.ui.theme.roseError
import java.util.Locale

/** One row of the admin users list: email, status badge and quick-action buttons. */
internal class AdminPaymentsUserRow(
    private val user: UserDirectoryEntry,
    private val statusColor: Color,
    private val emailCounts: Map<String, Int>,
    private val lastSeenLabel: String,
    private val expLabel: String,
    private val onCopyEmail: (String) -> Unit,
    private val statusBadge: String,
    private val isBusy: Boolean,
    private val onDirectActivate: (String, String, String, PlanTier, BillingCycle, Int) -> Unit,
    private val onLoadUserMessages: (String) -> Unit,
    private val directTier: MutableState<PlanTier>,
    private val directCycle: MutableState<BillingCycle>,
    private val messageTargetUser: MutableState<UserDirectoryEntry?>,
    private val messageTitle: MutableState<String>,
    private val messageBody: MutableState<String>,
    private val suspendReason: MutableState<String>,
    private val suspendTargetUser: MutableState<UserDirectoryEntry?>,
) : @Composable () -> Unit {
    /**
     * Every composable read comes from constructor properties, so the row redraws only when the
     * caller builds it with new values; the suppressions cover the long layout and its literal
     * sizes.
     */
    @Suppress("LongMethod", "MagicNumber")
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                    // The email is trimmed before both display and lookup, so surrounding spaces
                    // neither show up nor stop a count match.
                    val userEmailStr = user.email.trim()
                    val emailDupCount = if (userEmailStr.isNotBlank()) {
                        emailCounts[userEmailStr.lowercase(Locale.ROOT)] ?: 0
                    } else { 0 }
                    // Shared emails get a short user-id suffix so the rows stay distinguishable
                    val isEmailDuplicate = emailDupCount > 1
                    val displayValue = if (isEmailDuplicate) {
                        "$userEmailStr (#${user.userId.take(6)})"
                    } else {
                        // A blank email falls back to showing the raw userId, so the label is
                        // never empty unless the id is too.
                        userEmailStr.ifBlank { user.userId }
                    }
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(displayValue, Modifier.weight(1f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
                        // The copy button appears only when there is an email, so the copy
                        // callback never receives a blank string.
                        if (userEmailStr.isNotBlank()) {
                            // The handler is rebuilt only when the callback or the email changes,
                            // which keeps the onClick argument stable across recompositions.
                            val copyClick = remember(onCopyEmail, userEmailStr) {
                                CopyEmailClick(onCopyEmail, userEmailStr)
                            }
                            IconButton(onClick = copyClick, modifier = Modifier.size(36.dp)) {
                                Icon(imageVector = Icons.Filled.ContentCopy, contentDescription = "Copy email", modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.primary)
                            }
                        }
                    }
                    // Suspended users get no expiry segment; a blank display name is replaced with
                    // a fixed placeholder in both variants.
                    val infoText = if (user.isSuspended) {
                        "${user.displayName.ifBlank { "بدون نام" }} • آخرین ورود: $lastSeenLabel"
                    } else {
                        "${user.displayName.ifBlank { "بدون نام" }} • اعتبار تا $expLabel • آخرین ورود: $lastSeenLabel"
                    }
                    // The info line turns to the error colour for suspended users, matching the
                    // reason line below.
                    Text(infoText, color = if (user.isSuspended) roseError else MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                }
                // The badge background is the status colour at 14% alpha, with the text in the
                // full colour, so one value drives both.
                Surface(color = statusColor.copy(alpha = 0.14f), shape = RoundedCornerShape(8.dp)) { Text(statusBadge, modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp), color = statusColor, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall) }
            }
            // The reason line is shown only when the user is suspended and a reason is recorded.
            if (user.isSuspended && user.statusReason.isNotBlank()) {
                Text("دلیل ثبت‌شده: ${user.statusReason}", color = roseError, style = MaterialTheme.typography.labelSmall)
            }
            // Quick actions: filled activate button, outlined message and suspend buttons
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                // The handler is keyed on the callback and the user only; directTier and
                // directCycle are passed as holders rather than as their current values.
                val activateClick = remember(onDirectActivate, user) {
                    ActivateClick(onDirectActivate, user, directTier, directCycle)
                }
                // All three buttons are disabled while isBusy is true, and each test tag embeds
                // the userId so tests can target a specific row.
                Button(
                    onClick = activateClick,
                    modifier = Modifier.weight(1f).height(48.dp).testTag("admin_activate_user_${user.userId}"),
                    enabled = !isBusy,
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp),
                ) {
                    // The label switches on suspension state; long text is cut to one line with an
                    // ellipsis.
                    val actText = if (user.isSuspended) "تعلیق بریده شود و تغییر پلن نسبت داده شود؟" else "تغییر پلن"
                    Text(actText, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                // The message handler receives the title, body and target holders, and is rebuilt
                // only when the user or the load callback changes.
                val messageClick = remember(user, onLoadUserMessages) {
                    MessageClick(user, onLoadUserMessages, messageTargetUser, messageTitle, messageBody)
                }
                OutlinedButton(
                    onClick = messageClick,
                    modifier = Modifier.weight(1f).height(48.dp).testTag("admin_message_user_${user.userId}"),
                    enabled = !isBusy,
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp),
                ) { Text("ارسال پیام", maxLines = 1, overflow = TextOverflow.Ellipsis) }
                // The suspend handler is keyed on the user alone and receives the reason and
                // target holders.
                val suspendClick = remember(user) {
                    SuspendClick(user, suspendReason, suspendTargetUser)
                }
                // The error colour is set both as the button content colour and on the text
                // itself.
                OutlinedButton(
                    onClick = suspendClick,
                    modifier = Modifier.weight(1f).height(48.dp).testTag("admin_suspend_user_${user.userId}"),
                    enabled = !isBusy,
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = roseError),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp),
                ) { Text("تعلیق", color = roseError, maxLines = 1, overflow = TextOverflow.Ellipsis) }
            }
        }
    }
}
