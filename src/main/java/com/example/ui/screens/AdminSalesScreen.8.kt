/*
 * Renders an admin tab as one lazy list. It shows a chip row that switches between pending and all
 * payment requests, one card per shown request, an information card, one row per directory user
 * that passes a text search and a tier filter, and a closing enforcement card. Filtering is
 * recomputed from the incoming lists on every recomposition, while toggles and per-request notes
 * live in remembered Compose state. Actions change no data here; they go to the caller's callbacks
 * with the request or user and the admin's note, tier and cycle.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.PaymentRequestRecord
import com.example.data.PaymentRequestStatus
import com.example.data.UserDirectoryEntry
import com.example.ui.theme.pumpTealTertiary

// Payments and users tab: pending/all filter chips, payment request items,
// the user directory card and the user rows.
@Composable
private fun AdminPaymentsAndUsersTab(
    paymentRequests: List<PaymentRequestRecord>,
    userDirectory: List<UserDirectoryEntry>,
    userStats: List<UserRiskStats>,
    paidUserIds: Set<String>,
    emailCounts: Map<String, Int>,
    isBusy: Boolean,
    onApprove: (PaymentRequestRecord, String) -> Unit,
    onReject: (PaymentRequestRecord, String) -> Unit,
    onCopyEmail: (String) -> Unit,
    onDirectActivate: (UserDirectoryEntry, UserTier, SubscriptionCycle, Int, String, () -> Unit) -> Unit,
    onLoadUserMessages: (UserDirectoryEntry) -> Unit,
) {
    // Starts as true, so the tab opens on pending requests only. Plain remember does not survive
    // configuration changes, so the flag resets to true after one.
    var showPendingOnly by remember { mutableStateOf(true) }
    // With 5 requests of which 2 are PENDING, the list holds 2 while the flag is set and all 5
    // otherwise.
    val shownRequests = if (showPendingOnly) {
        paymentRequests.filter { it.statusEnum == PaymentRequestStatus.PENDING }
    } else {
        paymentRequests
    }

    var userSearchQuery by remember { mutableStateOf("") }
    var userFilter by remember { mutableStateOf(SalesUserFilter.ALL) }
    // A user is kept only when both tests pass. A blank query (empty or only whitespace) matches
    // everyone. Otherwise a case-insensitive substring match on username, display name or user id
    // is enough, so "ali" keeps a user named "Ali".
    val filteredUsers = userDirectory.filter { user ->
        val matchesSearch = userSearchQuery.isBlank() ||
            user.username.contains(userSearchQuery, ignoreCase = true) ||
            user.displayName.contains(userSearchQuery, ignoreCase = true) ||
            user.userId.contains(userSearchQuery, ignoreCase = true)
        // The when is used as a value, so it must cover every SalesUserFilter constant, and a new
        // constant will not compile until it gets a branch here. ALL accepts any tier, while the
        // other two need an exact tierEnum match.
        val matchesFilter = when (userFilter) {
            SalesUserFilter.ALL -> true
            SalesUserFilter.STANDARD -> user.tierEnum == UserTier.STANDARD
            SalesUserFilter.PRIORITY -> user.tierEnum == UserTier.PRIORITY
        }
        matchesSearch && matchesFilter
    }
    // These are handed to onDirectActivate for every user row and start as STANDARD and MONTHLY.
    var directTier by remember { mutableStateOf(UserTier.STANDARD) }
    var directCycle by remember { mutableStateOf(SubscriptionCycle.MONTHLY) }
    var messageTargetUser by remember { mutableStateOf<UserDirectoryEntry?>(null) }
    var messageTitle by remember { mutableStateOf("") }
    var messageBody by remember { mutableStateOf("") }
    var suspendTargetUser by remember { mutableStateOf<UserDirectoryEntry?>(null) }
    var suspendReason by remember { mutableStateOf("تعلیق توسط مدیر") }
    // This is read once per recomposition, so every user row compares against the same instant.
    val nowMs = System.currentTimeMillis()

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        contentPadding = PaddingValues(bottom = 32.dp)
    ) {
        // The chip counts come from the full paymentRequests list, not from shownRequests, so the
        // pending count stays accurate while "all" is selected.
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                FilterChip(
                    selected = showPendingOnly,
                    onClick = { showPendingOnly = true },
                    label = { Text("در انتظار تایید (${paymentRequests.count { it.statusEnum == PaymentRequestStatus.PENDING }})") }
                )
                FilterChip(
                    selected = !showPendingOnly,
                    onClick = { showPendingOnly = false },
                    label = { Text("همه واریزها (${paymentRequests.size})") }
                )
            }
        }
        // This message appears whenever shownRequests is empty, in either chip mode.
        if (shownRequests.isEmpty()) {
            item {
                Text(
                    "واریز در انتظار تایید وجود ندارد. با انتخاب «همه واریزها» می‌توانید تاریخچه را ببینید.",
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        } else {
            // Keying by id keeps each item's remembered adminNote tied to its own request when the
            // list changes, for example when an approved request leaves the pending view. Without
            // the key, a typed note could move onto a neighbouring request.
            items(
                items = shownRequests,
                key = { it.id },
            ) { request ->
                var adminNote by remember { mutableStateOf("") }
                // The note is read when the button is clicked, so approve and reject send the
                // latest text. disabled follows isBusy and blocks actions while an operation is
                // running.
                PaymentRequestCard(
                    request = request,
                    adminNote = adminNote,
                    onAdminNoteChange = { adminNote = it },
                    disabled = isBusy,
                    onApprove = { onApprove(request, adminNote) },
                    onReject = { onReject(request, adminNote) }
                )
            }
        }

        // The divider and the card share one item, so they scroll as a unit.
        item {
            HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = MaterialTheme.shapes.large,
                border = BorderStroke(1.dp, pumpTealTertiary.copy(alpha = 0.5f)),
            ) {
                Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text("مدیریت کاربران و تأیید دستی", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    Text(
                        "کاربران منبعِ به‌روز = پایگاه داده همین ساعتِ مرکزی. کاربران سرور ایرانی را «مرکزی‌سازی» کنید تا پس از ریست، ارتقا از دست نرود؛ سپس شارژ را با آن‌ها تسویه کنید.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    HorizontalDivider()
                }
            }
        }

        // The list is empty both when the directory is empty and when search and filter reject
        // every user.
        if (filteredUsers.isEmpty()) {
            item {
                Text(
                    "کاربری با این مشخصات یافت نشد.",
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        } else {
            // The prefix keeps user keys apart from request-id keys, because LazyColumn keys must
            // be unique across the whole list.
            items(
                items = filteredUsers,
                key = { "user_dir_${it.userId}" },
            ) { user ->
                // Normalized e-mail fingerprint used as the key into emailCounts
                val fpOf: (String?) -> String = { email ->
                    email?.lowercase()?.replace("\\s".toRegex(), "")?.hashCode()?.toString() ?: ""
                }
                // showFreeEligible is true for users missing from paidUserIds, and emailShareCount
                // falls back to 0 when the fingerprint has no entry in emailCounts. A null email
                // sends fixed placeholder text to onCopyEmail. Activation passes the row's
                // durationDays with an empty completion lambda, so nothing here reacts when it
                // finishes.
                UserDirectoryRow(
                    user = user,
                    showFreeEligible = user.userId !in paidUserIds,
                    nowMs = nowMs,
                    emailShareCount = emailCounts[fpOf(user.email)] ?: 0,
                    onCopyEmail = {
                        onCopyEmail(user.email ?: "بدون ایمیل")
                    },
                    busy = isBusy,
                    directTier = directTier,
                    directCycle = directCycle,
                    onActivate = { durationDays ->
                        onDirectActivate(
                            user,
                            directTier,
                            directCycle,
                            durationDays,
                            "تأیید دستی مدیریت+کتابخانه"
                        ) { }
                    },
                    onMessageHistory = {
                        onLoadUserMessages(user)
                    },
                    onMessage = {
                        messageTargetUser = user
                        messageTitle = ""
                        messageBody = ""
                    },
                    onSuspend = {
                        suspendTargetUser = user
                        suspendReason = "تعلیق توسط مدیر"
                    }
                )
                // The divider sits inside each item, so it also follows the last user row.
                HorizontalDivider()
            }
        }

        item {
            // This card is always appended after the user section, whatever the filters.
            CentralizeEnforceCard(readOnly = false)
        }
    }

}
