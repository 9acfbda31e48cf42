/*
 * No-argument action that asks CustomerReadyNotifier to open a WhatsApp message holding the ready
 * text for the motor's customer phone.
 */
package com.example.ui.screens

import android.content.Context
import com.example.data.MotorRecord
import com.example.domain.CustomerReadyNotifier

internal class WhatsappReadyAction(
    private val context: Context,
    private val motor: MotorRecord,
    private val readyMsg: String,
    private val onFeedback: (String) -> Unit,
) : () -> Unit {
    override fun invoke() = sendWhatsappReady()

    private fun sendWhatsappReady() {
        val opened =
            CustomerReadyNotifier.openWhatsappReadyMessage(
                context,
                motor.customerPhone,
                readyMsg,
            )
        // Feedback goes out only when the notifier returns false; a successful open stays silent,
        // so callers get no confirmation.
        if (!opened) {
            onFeedback("واتساپ روی دستگاه نصب نیست.")
        }
    }
}
