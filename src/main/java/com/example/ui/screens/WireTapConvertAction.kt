/*
 * Binds a diameter string to a callback as a no-argument action.
 */
package com.example.ui.screens

class WireTapConvertAction(
    private val onWireTappedToConvert: (String) -> Unit,
    private val diamStr: String
) : () -> Unit {
    override operator fun invoke() {
        onWireTappedToConvert(diamStr)
    }
}
