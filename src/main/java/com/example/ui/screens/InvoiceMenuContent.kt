/*
 * Builds the dropdown entries for one invoice: four output entries (PDF share, text share, print,
 * open in Acrobat), a divider, then edit and delete. Each entry's click handler is an action
 * object built from the matching callback, the invoice and the shared menuExpanded state. The four
 * output entries also receive the Context, while edit and delete get only the invoice. Content is
 * an extension on ColumnScope, so it can only be called where a ColumnScope receiver is in scope.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.TextSnippet
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.example.data.InvoiceRecord

/**
 * All inputs are fixed at construction, so showing the menu for a different invoice or context
 * needs a new instance.
 */
internal class InvoiceMenuContent(
    private val menuExpanded: MutableState<Boolean>,
    private val onSharePdf: (Context, InvoiceRecord) -> Unit,
    private val context: Context,
    private val inv: InvoiceRecord,
    private val onShareText: (Context, InvoiceRecord) -> Unit,
    private val onPrintPdf: (Context, InvoiceRecord) -> Unit,
    private val onOpenAcrobat: (Context, InvoiceRecord) -> Unit,
    private val onEdit: (InvoiceRecord) -> Unit,
    private val onDeleteRequest: (InvoiceRecord) -> Unit
) {
    /**
     * As a member extension, Content needs both this instance and a ColumnScope receiver, for
     * example with(menuContent) { Content() } inside the menu's column.
     */
    @Composable
    fun ColumnScope.Content() {
        // Every icon here passes null as its content description, so the Text label is the only
        // description each entry gives.
        DropdownMenuItem(
            text = { Text("📄 PDF Share") },
            leadingIcon = { Icon(Icons.Default.Share, null) },
            onClick = ShareInvoicePdfAction(onSharePdf, context, inv, menuExpanded)
        )
        DropdownMenuItem(
            text = { Text("📝 Text Share") },
            leadingIcon = { Icon(Icons.Default.TextSnippet, null) },
            onClick = ShareInvoiceTextAction(onShareText, context, inv, menuExpanded)
        )
        DropdownMenuItem(
            text = { Text("🖨️ Printer Print") },
            leadingIcon = { Icon(Icons.Default.Print, null) },
            onClick = PrintInvoicePdfAction(onPrintPdf, context, inv, menuExpanded)
        )
        DropdownMenuItem(
            text = { Text("🅰️ Open in Acrobat") },
            leadingIcon = { Icon(Icons.Default.PictureAsPdf, null) },
            onClick = OpenInvoiceInAcrobatAction(onOpenAcrobat, context, inv, menuExpanded)
        )
        // Separates the output entries above from the entries that change or remove the record
        // below.
        HorizontalDivider()
        DropdownMenuItem(
            text = { Text("Edit") },
            leadingIcon = { Icon(Icons.Default.Edit, null) },
            onClick = EditInvoiceAction(onEdit, inv, menuExpanded)
        )
        // The tag embeds inv.id, so an invoice with id 42 gets "delete_invoice_42"; only this
        // entry carries a tag.
        DropdownMenuItem(
            text = { Text("Delete") },
            leadingIcon = { Icon(Icons.Default.Delete, null) },
            onClick = RequestInvoiceDeleteAction(onDeleteRequest, inv, menuExpanded),
            modifier = Modifier.testTag("delete_invoice_${inv.id}")
        )
    }
}
