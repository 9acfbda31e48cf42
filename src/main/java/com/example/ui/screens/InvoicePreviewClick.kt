/*
 * A no-argument function object that passes its stored invoice to the preview callback.
 */
package com.example.ui.screens

import com.example.data.InvoiceRecord

internal class InvoicePreviewClick(
    private val onPreview: (InvoiceRecord) -> Unit,
    private val inv: InvoiceRecord
) : () -> Unit {
    override fun invoke() = onPreview(inv)
}
