/*
 * Function objects used as one user row's click handlers. Each captures the row's entry and the
 * screen's callbacks or MutableState holders. On click, each either forwards to a callback or
 * writes the state the screen reads to show a dialog.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.BillingCycle
import com.example.data.PlanTier
import com.example.data.UserDirectoryEntry

/** Click handler that copies the row's trimmed e-mail. */
internal class CopyEmailClick(
    private val onCopyEmail: (String) -> Unit,
    private val email: String,
) : () -> Unit {
    /**
     * Passes the e-mail exactly as it was given at construction.
     */
    override fun invoke() {
        onCopyEmail(email)
    }
}

/** Click handler that activates the row's account for the plan and cycle chosen above the list, for the cycle's days. */
internal class ActivateClick(
    private val onDirectActivate: (String, String, String, PlanTier, BillingCycle, Int) -> Unit,
    private val user: UserDirectoryEntry,
    private val directTier: MutableState<PlanTier>,
    private val directCycle: MutableState<BillingCycle>,
) : () -> Unit {
    override fun invoke() {
        // Tier and cycle are read from state at click time, so a handler built earlier follows
        // later choices; the day count comes from the cycle.
        val cycle = directCycle.value
        onDirectActivate(user.userId, user.email, user.displayName, directTier.value, cycle, cycle.defaultDays)
    }
}

/** Click handler that opens the message dialog for the row's account, title and body as at the start, and loads its earlier messages. */
internal class MessageClick(
    private val user: UserDirectoryEntry,
    private val onLoadUserMessages: (String) -> Unit,
    private val messageTargetUser: MutableState<UserDirectoryEntry?>,
    private val messageTitle: MutableState<String>,
    private val messageBody: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        onLoadUserMessages(user.userId)
        messageTitle.value = "پیام از مدیریت کلافین"
        messageBody.value = ""
        // The target is written after the fields are reset, so the dialog keyed on it starts with
        // the fixed title and an empty body.
        messageTargetUser.value = user
    }
}

/** Click handler that opens the suspend dialog for the row's account with an empty reason. */
internal class SuspendClick(
    private val user: UserDirectoryEntry,
    private val suspendReason: MutableState<String>,
    private val suspendTargetUser: MutableState<UserDirectoryEntry?>,
) : () -> Unit {
    override fun invoke() {
        // Clears any earlier reason so the dialog does not start with text typed for another
        // account.
        suspendReason.value = ""
        suspendTargetUser.value = user
    }
}
