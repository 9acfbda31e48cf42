/*
 * Click handler that passes the captured record's code string to onCopyCode when invoked.
 */
package com.example.ui.screens

import com.example.data.ActivationCodeRecord

internal class CopyCodeAction(
    private val onCopyCode: (String) -> Unit,
    private val item: ActivationCodeRecord,
) : () -> Unit {
    override fun invoke() {
        onCopyCode(item.code)
    }

}
