package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.example.data.BillingCycle
import com.example.data.DirectMessageRecord
import com.example.data.PaymentRequestRecord
import com.example.data.PaymentRequestStatus
import com.example.data.PlanTier
import com.example.data.UserDirectoryEntry
import java.util.Locale

@Composable
private fun AdminPaymentsAndUsersTab(
    paymentRequests: List<PaymentRequestRecord>,
    userDirectory: List<UserDirectoryEntry>,
    selectedUserMessages: List<DirectMessageRecord>,
    isBusy: Boolean,
    onApprove: (PaymentRequestRecord, String) -> Unit,
    onReject: (String, String) -> Unit,
    onDirectActivate: (String, String, String, PlanTier, BillingCycle, Int) -> Unit,
    onSuspendUser: (targetUserId: String, email: String, displayName: String, reason: String) -> Unit,
    onLoadUserMessages: (String) -> Unit,
    onSendDirectMessage: (targetUserId: String, title: String, body: String, email: String, onSent: () -> Unit) -> Unit,
    onCopyEmail: (String) -> Unit,
) {
    // Defaults to pending-only so the request list opens on actionable items.
    val showPendingOnly = remember { mutableStateOf(true) }
    val userSearchQuery = remember { mutableStateOf("") }
    val userFilter = remember { mutableStateOf(AdminUserFilter.ALL) }
    // Tier and cycle are hoisted here rather than inside the card, so the lazy item leaving
    // composition does not reset them.
    val directTier = remember { mutableStateOf(PlanTier.PRO) }
    val directCycle = remember { mutableStateOf(BillingCycle.M12) }
    val suspendTargetUser = remember { mutableStateOf<UserDirectoryEntry?>(null) }
    val suspendReason = remember { mutableStateOf("") }
    val messageTargetUser = remember { mutableStateOf<UserDirectoryEntry?>(null) }
    val messageTitle = remember { mutableStateOf("پیام از مدیریت کلافین") }
    val messageBody = remember { mutableStateOf("") }

    // The dialog is shown only while a target is set. Dismissing or cancelling clears the target,
    // which removes the dialog from composition.
    suspendTargetUser.value?.let { entry ->
        AlertDialog(
            onDismissRequest = { suspendTargetUser.value = null },
            icon = { Icon(imageVector = Icons.Default.Warning, contentDescription = null) },
            title = { Text(adminSuspendActionLabel()) },
            text = {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Text(
                        text = "حساب: ${entry.email.ifBlank { entry.userId }}\n" +
                            "این حساب به حالت فقط\u200cخواندن درمی\u200cآید و دلیل زیر به کاربر نمایش داده می\u200cشود:",
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        // Tapping a preset overwrites the whole reason text. A chip shows as
                        // selected only while the text equals that preset exactly, so any edit
                        // deselects it.
                        for (preset in listOf(
                            "عدم تطابق یا برگشت فیش واریزی",
                            "استفاده هم\u200cزمان بیش از حد مجاز",
                            "لغو اشتراک به درخواست کاربر",
                        )) {
                            FilterChip(
                                selected = suspendReason.value == preset,
                                onClick = { suspendReason.value = preset },
                                label = {
                                    Text(text = preset, style = MaterialTheme.typography.labelSmall)
                                },
                                modifier = Modifier.fillMaxWidth(),
                            )
                        }
                    }
                    OutlinedTextField(
                        value = suspendReason.value,
                        onValueChange = { suspendReason.value = it },
                        label = { Text(text = adminSuspendReasonLabel()) },
                        placeholder = { Text(text = adminSuspendReasonPlaceholder()) },
                        singleLine = false,
                        minLines = 2,
                        maxLines = 4,
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("admin_suspend_reason_input"),
                    )
                }
            },
            confirmButton = {
                SuspendDialogBody(
                    isBusy = isBusy,
                    onSuspendUser = onSuspendUser,
                    entry = entry,
                    suspendReason = suspendReason,
                    suspendTargetUser = suspendTargetUser,
                )
            },
            dismissButton = {
                TextButton(onClick = { suspendTargetUser.value = null }) {
                    Text(text = adminSuspendCancelLabel())
                }
            },
            modifier = Modifier
                .padding(16.dp)
                .widthIn(max = 520.dp)
                .testTag("admin_suspend_dialog"),
            properties = DialogProperties(usePlatformDefaultWidth = false),
        )
    }

    messageTargetUser.value?.let { entry ->
        AlertDialog(
            onDismissRequest = { messageTargetUser.value = null },
            icon = { Icon(imageVector = Icons.Default.Email, contentDescription = null) },
            title = { Text(adminDirectMessageActionLabel()) },
            text = {
                DirectMessageFields(
                    entry = entry,
                    selectedUserMessages = selectedUserMessages,
                    messageTitle = messageTitle,
                    messageBody = messageBody,
                )
            },
            confirmButton = {
                DirectMessageDialogBody(
                    isBusy = isBusy,
                    onSendDirectMessage = onSendDirectMessage,
                    entry = entry,
                    messageBody = messageBody,
                    messageTitle = messageTitle,
                    messageTargetUser = messageTargetUser,
                )
            },
            dismissButton = {
                TextButton(onClick = { messageTargetUser.value = null }) {
                    Text(text = adminMessageCancelLabel())
                }
            },
            modifier = Modifier
                .padding(16.dp)
                .widthIn(max = 560.dp)
                .testTag("admin_direct_message_dialog"),
            properties = DialogProperties(usePlatformDefaultWidth = false),
        )
    }

    // Read once per composition, but the remembered blocks below do not key on it. Expiry counts
    // and filters are recomputed only when one of their own keys changes, so they reflect the time
    // of that recomputation.
    val nowMs = System.currentTimeMillis()
    // Keyed on the list and the switch, so filtering reruns when a new list instance arrives or
    // the switch flips.
    val shownRequests = remember(paymentRequests, showPendingOnly.value) {
        if (showPendingOnly.value) {
            paymentRequests.filter { it.statusEnum == PaymentRequestStatus.PENDING }
        } else {
            paymentRequests
        }
    }
    // Only APPROVED requests count as paid. Pending or rejected requests do not add a user here.
    val paidUserIds = remember(paymentRequests) {
        paymentRequests
            .filter { it.statusEnum == PaymentRequestStatus.APPROVED }
            .map { it.userId }
            .toSet()
    }
    // Counts: no payment, paid/active, expired, suspended.
    val userStats = remember(userDirectory, paidUserIds) {
        var noPayment = 0
        var paidActive = 0
        var expiredUsers = 0
        var suspendedUsers = 0
        for (entry in userDirectory) {
            val expired = isUserExpired(nowMs, entry)
            when {
                // A suspended account is counted only as suspended, even if it is also expired or
                // on a paid tier.
                entry.isSuspended -> suspendedUsers++
                expired -> expiredUsers++
                entry.tierEnum == PlanTier.TRIAL && entry.userId !in paidUserIds -> noPayment++
                entry.tierEnum == PlanTier.TECH || entry.tierEnum == PlanTier.PRO -> paidActive++
                else -> noPayment++
            }
        }
        // The order here is the contract with UserStatsRow, which reads indices 0..3 positionally:
        // noPayment, paidActive, expired, suspended.
        listOf(noPayment, paidActive, expiredUsers, suspendedUsers)
    }
    val filteredUsers = remember(
        userSearchQuery.value,
        userFilter.value,
        userDirectory,
        paidUserIds,
    ) {
        val query = userSearchQuery.value.trim()
        val filter = userFilter.value
        userDirectory.filter { entry ->
            val tierOk = when (filter) {
                AdminUserFilter.ALL -> true
                // These conditions mirror the userStats buckets, so the chip's result count
                // matches the stat shown for it. Change both together.
                AdminUserFilter.TRIAL_NO_PAYMENT ->
                    !entry.isSuspended &&
                        !isUserExpired(nowMs, entry) &&
                        entry.tierEnum == PlanTier.TRIAL &&
                        entry.userId !in paidUserIds
                AdminUserFilter.PAID_ACTIVE ->
                    !entry.isSuspended &&
                        !isUserExpired(nowMs, entry) &&
                        (entry.tierEnum == PlanTier.TECH || entry.tierEnum == PlanTier.PRO)
                // Unlike the stats, this filter does not exclude suspended users, so a suspended
                // and expired user appears under both EXPIRED and SUSPENDED.
                AdminUserFilter.EXPIRED -> isUserExpired(nowMs, entry)
                AdminUserFilter.SUSPENDED -> entry.isSuspended
            }
            // A blank or whitespace-only query matches everyone. Matching is a case-insensitive
            // substring test on email, display name or user id.
            val searchOk = query.isBlank() ||
                entry.email.contains(query, ignoreCase = true) ||
                entry.displayName.contains(query, ignoreCase = true) ||
                entry.userId.contains(query, ignoreCase = true)
            tierOk && searchOk
        }
    }
    // Number of accounts per normalized e-mail, used to flag duplicates.
    val emailCounts = remember(userDirectory) {
        userDirectory
            .map { it.email.trim().lowercase(Locale.ROOT) }
            .filter { it.isNotBlank() }
            .groupingBy { it }
            .eachCount()
    }

    LazyColumn(
        modifier = Modifier
            .widthIn(max = 840.dp)
            .fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            DirectActivationCard(
                isBusy = isBusy,
                onDirectActivate = onDirectActivate,
                paidUserIds = paidUserIds,
                directTier = directTier,
                directCycle = directCycle,
            )
        }

        item {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "درخواست‌های پرداخت",
                    style = MaterialTheme.typography.titleMedium,
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(text = "فقط در انتظار", style = MaterialTheme.typography.labelMedium)
                    Spacer(modifier = Modifier.size(4.dp))
                    Switch(
                        checked = showPendingOnly.value,
                        onCheckedChange = { showPendingOnly.value = it },
                        modifier = Modifier.testTag("admin_filter_pending_only"),
                    )
                }
            }
        }

        if (shownRequests.isEmpty()) {
            item {
                Card(modifier = Modifier.fillMaxWidth()) {
                    Text(
                        text = if (showPendingOnly.value && paymentRequests.isNotEmpty()) {
                            "درخواست در انتظاری وجود ندارد؛ برای دیدن تاریخچه سوئیچ مقابل «فقط در انتظار» را خاموش کنید."
                        } else {
                            "هنوز درخواستی از کاربران ثبت نشده است."
                        },
                        modifier = Modifier.padding(16.dp).fillMaxWidth(),
                        style = MaterialTheme.typography.bodySmall,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        } else {
            items(shownRequests) { request ->
                PaymentRequestAdminCard(
                    request = request,
                    isBusy = isBusy,
                    onApprove = onApprove,
                    onReject = onReject,
                )
            }
        }

        item {
            UserStatsRow(userStats = userStats)
        }

        item {
            UserDirectoryHeaderCard(
                isBusy = isBusy,
                userSearchQuery = userSearchQuery,
                userFilter = userFilter,
            )
        }

        if (filteredUsers.isEmpty()) {
            item {
                Card(modifier = Modifier.fillMaxWidth()) {
                    Text(
                        text = if (userDirectory.isEmpty()) {
                            "هنوز کاربری در اکانت‌ها ثبت نشده است."
                        } else {
                            "هیچ کاربری با این فیلتر یا جستجو یافت نشد."
                        },
                        modifier = Modifier.padding(16.dp).fillMaxWidth(),
                        style = MaterialTheme.typography.bodySmall,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        } else {
            // userId is the lazy-list key. Compose throws on duplicate keys, so userDirectory must
            // not contain the same userId twice.
            items(filteredUsers, key = { it.userId }) { entry ->
                UserAdminCard(
                    entry = entry,
                    nowMs = nowMs,
                    isBusy = isBusy,
                    hasPaidActivation = entry.userId in paidUserIds,
                    isDuplicateEmail = entry.email.trim().lowercase(Locale.ROOT)
                        .let { normalized -> normalized.isNotBlank() && (emailCounts[normalized] ?: 0) > 1 },
                    onDirectActivate = onDirectActivate,
                    onRequestSuspend = { suspendTargetUser.value = it },
                    onLoadMessages = onLoadUserMessages,
                    onOpenDirectMessage = {
                        onLoadUserMessages(it.userId)
                        messageTargetUser.value = it
                    },
                    onCopyEmail = onCopyEmail,
                )
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun DirectActivationCard(
    isBusy: Boolean,
    onDirectActivate: (String, String, String, PlanTier, BillingCycle, Int) -> Unit,
    paidUserIds: Set<String>,
    directTier: MutableState<PlanTier>,
    directCycle: MutableState<BillingCycle>,
) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(text = "فعال‌سازی مستقیم (کاربران بدون اجرای جهان‌نما)", style = MaterialTheme.typography.titleMedium)
            Text(text = "ایمیل کاربر", style = MaterialTheme.typography.labelLarge)
            // Held by remember inside a lazy item, so this text resets when the card is scrolled
            // out of composition and disposed.
            var directUserId by remember { mutableStateOf("") }
            OutlinedTextField(
                value = directUserId,
                onValueChange = { directUserId = it },
                modifier = Modifier.fillMaxWidth().testTag("admin_direct_user_id"),
                singleLine = true,
            )
            Text(text = "کارت فعال‌سازی (اختیاری)", style = MaterialTheme.typography.labelSmall)
            var directCard by remember { mutableStateOf("") }
            OutlinedTextField(
                value = directCard,
                onValueChange = { directCard = it },
                modifier = Modifier.fillMaxWidth().testTag("admin_direct_card"),
                singleLine = true,
            )

            // Tier and cycle share directCycle, so the tier row can adjust the cycle when the tier
            // changes.
            DirectActivationTierRow(
                directTier = directTier,
                directCycle = directCycle,
            )
            DirectActivationCycleRow(directCycle = directCycle)

            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                DirectActivationAction(
                    isBusy = isBusy,
                    onDirectActivate = onDirectActivate,
                    paidUserIds = paidUserIds,
                    directTier = directTier,
                    directCycle = directCycle,
                )
            }
        }
    }
}

@Composable
private fun UserStatsRow(userStats: List<Int>) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
        ) {
            val s0 = userStats[0]
            val s1 = userStats[1]
            val s2 = userStats[2]
            val s3 = userStats[3]
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(text = "$s0", style = MaterialTheme.typography.titleMedium)
                Text(text = "بدون پرداخت", style = MaterialTheme.typography.labelSmall)
            }
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(text = "$s1", style = MaterialTheme.typography.titleMedium)
                Text(text = "پرداختی/فعال", style = MaterialTheme.typography.labelSmall)
            }
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(text = "$s2", style = MaterialTheme.typography.titleMedium)
                Text(text = "منقضی/پایان حساب", style = MaterialTheme.typography.labelSmall)
            }
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(text = "$s3", style = MaterialTheme.typography.titleMedium)
                Text(text = "معلق", style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

@Composable
private fun UserDirectoryHeaderCard(
    isBusy: Boolean,
    userSearchQuery: MutableState<String>,
    userFilter: MutableState<AdminUserFilter>,
) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = "تب praˌ حساب کاربری (انتخاب فیلتر/جستجوی را)",
                style = MaterialTheme.typography.titleSmall,
            )
            OutlinedTextField(
                value = userSearchQuery.value,
                onValueChange = { userSearchQuery.value = it.lowercase() },
                modifier = Modifier.fillMaxWidth().testTag("admin_user_search"),
                singleLine = true,
            )
            // Read once so all chips compare against the same value during this composition.
            val filter0 = userFilter.value
            UserFilterFlowRow(filter = filter0, userFilter = userFilter)
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun UserFilterFlowRow(
    filter: AdminUserFilter,
    userFilter: MutableState<AdminUserFilter>,
) {
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // One chip per AdminUserFilter value. Adding an enum entry needs a chip here and a branch
        // in filteredUsers, whose `when` is exhaustive.
        FilterChip(selected = filter == AdminUserFilter.ALL, onClick = { userFilter.value = AdminUserFilter.ALL }, label = { Text("همه") })
        FilterChip(selected = filter == AdminUserFilter.TRIAL_NO_PAYMENT, onClick = { userFilter.value = AdminUserFilter.TRIAL_NO_PAYMENT }, label = { Text("بدون پرداخت") })
        FilterChip(selected = filter == AdminUserFilter.PAID_ACTIVE, onClick = { userFilter.value = AdminUserFilter.PAID_ACTIVE }, label = { Text("پرداختی/فعال") })
        FilterChip(selected = filter == AdminUserFilter.EXPIRED, onClick = { userFilter.value = AdminUserFilter.EXPIRED }, label = { Text("منقضی") })
        FilterChip(selected = filter == AdminUserFilter.SUSPENDED, onClick = { userFilter.value = AdminUserFilter.SUSPENDED }, label = { Text("معلق") })
    }
}
