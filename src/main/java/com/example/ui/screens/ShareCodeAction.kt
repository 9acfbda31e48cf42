/*
 * Click handler that passes the captured record's code string to onShareCode when invoked.
 */
package com.example.ui.screens

import com.example.data.ActivationCodeRecord

internal class ShareCodeAction(
    private val onShareCode: (String) -> Unit,
    private val item: ActivationCodeRecord,
) : () -> Unit {
    override fun invoke() {
        onShareCode(item.code)
    }

}
