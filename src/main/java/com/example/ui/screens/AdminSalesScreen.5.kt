package com.example.ui.screens

import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.data.BillingCycle
import com.example.data.PlanTier
import com.example.data.UserDirectoryEntry
import com.example.ui.theme.RoseError

/**
 * These helpers only read or write the holder's value. They never copy the holder, so every write
 * is seen by whoever observes that same MutableState.
 */
private fun readShowPendingOnly(showPendingOnly: MutableState<Boolean>): Boolean {
    return showPendingOnly.value
}

private fun writeShowPendingOnly(showPendingOnly: MutableState<Boolean>, value: Boolean) {
    showPendingOnly.value = value
}

private fun readUserSearchQuery(userSearchQuery: MutableState<String>): String {
    return userSearchQuery.value
}

private fun writeUserSearchQuery(userSearchQuery: MutableState<String>, value: String) {
    userSearchQuery.value = value
}

private fun readUserFilter(userFilter: MutableState<AdminUserFilter>): AdminUserFilter {
    return userFilter.value
}

private fun writeUserFilter(userFilter: MutableState<AdminUserFilter>, filter: AdminUserFilter) {
    userFilter.value = filter
}

private fun readDirectTier(directTier: MutableState<PlanTier>): PlanTier {
    return directTier.value
}

private fun writeDirectTier(directTier: MutableState<PlanTier>, tier: PlanTier) {
    directTier.value = tier
}

private fun readDirectCycle(directCycle: MutableState<BillingCycle>): BillingCycle {
    return directCycle.value
}

private fun writeDirectCycle(directCycle: MutableState<BillingCycle>, cycle: BillingCycle) {
    directCycle.value = cycle
}

private fun readSuspendTargetUser(suspendTargetUser: MutableState<UserDirectoryEntry?>): UserDirectoryEntry? {
    return suspendTargetUser.value
}

private fun writeSuspendTargetUser(suspendTargetUser: MutableState<UserDirectoryEntry?>, entry: UserDirectoryEntry?) {
    suspendTargetUser.value = entry
}

private fun readSuspendReason(suspendReason: MutableState<String>): String {
    return suspendReason.value
}

private fun writeSuspendReason(suspendReason: MutableState<String>, value: String) {
    suspendReason.value = value
}

private fun readMessageTargetUser(messageTargetUser: MutableState<UserDirectoryEntry?>): UserDirectoryEntry? {
    return messageTargetUser.value
}

private fun writeMessageTargetUser(messageTargetUser: MutableState<UserDirectoryEntry?>, entry: UserDirectoryEntry?) {
    messageTargetUser.value = entry
}

private fun readMessageTitle(messageTitle: MutableState<String>): String {
    return messageTitle.value
}

private fun writeMessageTitle(messageTitle: MutableState<String>, value: String) {
    messageTitle.value = value
}

private fun readMessageBody(messageBody: MutableState<String>): String {
    return messageBody.value
}

private fun writeMessageBody(messageBody: MutableState<String>, value: String) {
    messageBody.value = value
}

/**
 * A preset replaces the whole reason rather than appending to it.
 */
private fun setSuspendReasonPreset(preset: String, suspendReason: MutableState<String>) {
    writeSuspendReason(suspendReason, preset)
}

@Composable
private fun SuspendConfirmButton(
    isBusy: Boolean,
    onSuspendUser: (String, String, String, String) -> Unit,
    target: UserDirectoryEntry,
    suspendReason: MutableState<String>,
    suspendTargetUser: MutableState<UserDirectoryEntry?>
) {
    Button(
        onClick = { confirmSuspend(onSuspendUser, target, suspendReason, suspendTargetUser) },
        enabled = !isBusy && readSuspendReason(suspendReason).trim().length >= 3,
        colors = ButtonDefaults.buttonColors(containerColor = RoseError),
        modifier = Modifier
            .height(48.dp)
            .testTag("admin_suspend_confirm_button"),
    ) {
        Text("Suspend")
    }
}

/**
 * The callback receives, in order, the user id, email, display name and trimmed reason. Nothing
 * happens if the reason is too short.
 */
private fun confirmSuspend(
    onSuspendUser: (String, String, String, String) -> Unit,
    target: UserDirectoryEntry,
    suspendReason: MutableState<String>,
    suspendTargetUser: MutableState<UserDirectoryEntry?>
) {
    // The reason is trimmed before both the length check and the callback, so "  ab " counts as 2
    // characters and is rejected, while "spam " is sent as "spam".
    val clean = readSuspendReason(suspendReason).trim()
    // Repeats the button's enabled rule (at least 3 characters after trimming) so a click that
    // lands while the state changes still cannot submit a short reason.
    if (clean.length >= 3) {
        onSuspendUser(target.userId, target.email, target.displayName, clean)
        // The callback runs before the state is cleared. Setting the target to null is what ends
        // the confirmation, and clearing the reason means the next target starts with an empty
        // field.
        writeSuspendTargetUser(suspendTargetUser, null)
        writeSuspendReason(suspendReason, "")
    }
}
