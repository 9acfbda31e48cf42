/*
 * No-argument action that calls the stored callback with the bound motor's id when invoked.
 */
package com.example.ui.screens

import com.example.data.MotorRecord

internal class OpenMotorDetailAction(
    private val onOpenMotorDetail: (String) -> Unit,
    private val motor: MotorRecord,
) : () -> Unit {
    override fun invoke() = openMotorDetail()

    private fun openMotorDetail() {
        onOpenMotorDetail(motor.id)
    }
}
