/*
 * No-argument action that passes the bound motor's id to the quick-deliver callback when invoked.
 */
package com.example.ui.screens

import com.example.data.MotorRecord

internal class QuickDeliverAction(
    private val onQuickDeliver: (String) -> Unit,
    private val motor: MotorRecord,
) : () -> Unit {
    override fun invoke() = quickDeliver()

    private fun quickDeliver() {
        onQuickDeliver(motor.id)
    }
}
