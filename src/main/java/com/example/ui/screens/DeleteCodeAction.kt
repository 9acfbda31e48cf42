/*
 * Click handler that passes the captured record's code string to onDeleteCode when invoked.
 */
package com.example.ui.screens

import com.example.data.ActivationCodeRecord

internal class DeleteCodeAction(
    private val onDeleteCode: (String) -> Unit,
    private val item: ActivationCodeRecord,
) : () -> Unit {
    override fun invoke() {
        onDeleteCode(item.code)
    }

}
