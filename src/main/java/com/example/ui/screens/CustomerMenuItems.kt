/*
 * Builds the entries of one customer's dropdown menu inside a column. Every entry first collapses
 * the menu through custMenuExpanded, then either opens the phone dialer or writes the customer
 * into one of three shared states (inspectingCustomerId, editingCustomer, pendingDeleteCustomer)
 * that whoever holds them can react to. The function only writes these states and never reads or
 * resets them, so clearing them after use falls to their owner.
 */
package com.example.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.CustomerRecord

/**
 * The states must be hoisted and shared with the composables that show the report, editor or
 * delete confirmation, since a write here only recomposes their readers. With a blank phone such
 * as "" or "  ", only report, edit, divider and delete appear.
 */
@Composable
private fun ColumnScope.AppShellContent(
    cust: CustomerRecord,
    custMenuExpanded: MutableState<Boolean>,
    context: Context,
    inspectingCustomerId: MutableState<String?>,
    editingCustomer: MutableState<CustomerRecord?>,
    pendingDeleteCustomer: MutableState<CustomerRecord?>
) {
    // Call entry, only offered when the customer has a phone number
    if (cust.phone.isNotBlank()) {
        // ACTION_DIAL only prefills the dialer and does not place the call. The phone text goes
        // into the tel: URI unchanged, so "0555 123" becomes "tel:0555 123".
        DropdownMenuItem(
            text = { Text("اتصال", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold) },
            onClick = {
                custMenuExpanded.value = false
                context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + cust.phone)))
            },
            leadingIcon = { Icon(Icons.Default.Phone, null, tint = Color(0xFF00C853), modifier = Modifier.size(16.dp)) }
        )
    }
    // Report
    DropdownMenuItem(
        text = { Text("تقرير", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold) },
        onClick = {
            custMenuExpanded.value = false
            inspectingCustomerId.value = cust.id
        },
        leadingIcon = { Icon(Icons.Default.Person, null, tint = Color(0xFF00BCD4), modifier = Modifier.size(16.dp)) }
    )
    // Edit
    DropdownMenuItem(
        text = { Text("حرف", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold) },
        onClick = {
            custMenuExpanded.value = false
            editingCustomer.value = cust
        },
        leadingIcon = { Icon(Icons.Default.Edit, null, tint = Color(0xFFFFC107), modifier = Modifier.size(16.dp)) }
    )
    // Sets the delete entry apart. Its click only stores the record, and nothing is removed at
    // this point.
    HorizontalDivider()
    // Delete, confirmed elsewhere through pendingDeleteCustomer
    DropdownMenuItem(
        text = { Text("حذف", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold) },
        onClick = {
            custMenuExpanded.value = false
            pendingDeleteCustomer.value = cust
        },
        leadingIcon = { Icon(Icons.Default.Delete, null, tint = Color(0xFFF44336), modifier = Modifier.size(16.dp)) }
    )
}
