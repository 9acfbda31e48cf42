/*
 * No-argument action that asks CustomerReadyNotifier to open an SMS draft holding the ready
 * message for the motor's customer phone.
 */
package com.example.ui.screens

import android.content.Context
import com.example.data.MotorRecord
import com.example.domain.CustomerReadyNotifier

internal class SmsReadyAction(
    private val context: Context,
    private val motor: MotorRecord,
    private val readyMsg: String,
    private val onFeedback: (String) -> Unit,
) : () -> Unit {
    override fun invoke() = sendSmsReady()

    private fun sendSmsReady() {
        val opened =
            CustomerReadyNotifier.openSmsReadyMessage(
                context,
                motor.customerPhone,
                readyMsg,
            )
        // Only a false result from the notifier sends a fixed message to onFeedback; success
        // reports nothing.
        if (!opened) {
            onFeedback("برنامه پیامک یافت نشد.")
        }
    }
}
