package com.example.ui.screens

import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.data.UserDirectoryEntry

// Helpers for sending a direct message from the admin payments and users tab, and the
// check for whether a user's expiry time has passed.
private fun applyPresetMessage(
    presetTitle: String,
    presetBody: String,
    messageTitle: MutableState<String>,
    messageBody: MutableState<String>
) {
    setMessageTitle(messageTitle, presetTitle)
    setMessageBody(messageBody, presetBody)
}

private fun sendDirectMessage(
    onSendDirectMessage: (String, String, String, String, () -> Unit) -> Unit,
    target: UserDirectoryEntry,
    messageTitle: MutableState<String>,
    messageBody: MutableState<String>,
    messageTargetUser: MutableState<UserDirectoryEntry?>
) {
    onSendDirectMessage(
        target.userId,
        target.email,
        getMessageTitle(messageTitle),
        getMessageBody(messageBody)
    ) {
        // Once sent, clear the target and reset the message fields.
        setMessageTargetUser(messageTargetUser, null)
        // The title resets to the default admin title rather than empty, so the next message
        // starts prefilled.
        setMessageTitle(messageTitle, "پیام از مدیریت نوآوا")
        setMessageBody(messageBody, "")
    }
}

@Composable
private fun SendDirectMessageButton(
    isBusy: Boolean,
    onSendDirectMessage: (String, String, String, String, () -> Unit) -> Unit,
    target: UserDirectoryEntry,
    messageBody: MutableState<String>,
    messageTitle: MutableState<String>,
    messageTargetUser: MutableState<UserDirectoryEntry?>,
) {
    Button(
        onClick = remember(onSendDirectMessage, target) {
            {
                sendDirectMessage(
                    onSendDirectMessage,
                    target,
                    messageTitle,
                    messageBody,
                    messageTargetUser
                )
            }
        },
        modifier = Modifier
            .height(48.dp)
            .testTag("admin_direct_message_send_button"),
        enabled = !isBusy && messageBody.value.trim().length >= 2,
    ) { }
}

fun isUserExpired(
    nowMs: Long,
    entry: UserDirectoryEntry
): Boolean {
    if (entry.isSuspended) return false
    val ts = entry.expiresAt ?: return false
    val expiryMs = ts.toDate()?.time ?: return false
    // Suspended users are never reported as expired, and a missing expiry or one whose toDate()
    // gives null counts as not expired. An expiry exactly equal to nowMs already counts as passed.
    return expiryMs <= nowMs
}
