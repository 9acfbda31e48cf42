package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GroupAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.CustomerRecord
import com.example.domain.PersianDateUtil
import com.example.ui.theme.EmeraldSuccess

// Row listing up to three customers that appear in records but are not registered yet,
// with a button that imports all of them.
@Composable
private fun UnregisteredDraftsBanner(
    unregisteredDrafts: List<CustomerRecord>,
    onImportCustomers: (List<CustomerRecord>) -> Unit
) {
    Row(
        modifier = Modifier.padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // contentDescription is null because the heading text already carries the meaning for
        // accessibility.
        Icon(
            imageVector = Icons.Default.GroupAdd,
            contentDescription = null,
            tint = EmeraldSuccess
        )
        // weight(1f) lets the text column take whatever width the icon and button leave, so a long
        // name list wraps here instead of pushing the import button off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "${PersianDateUtil.toPersianDigits(unregisteredDrafts.size.toString())} مشتری در فاکتورها یا الکتروموتورها ثبت‌نشده است",
                color = EmeraldSuccess,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelMedium
            )
            // Only the first three names are shown, joined with the Arabic comma, while the
            // heading above counts the whole list; five drafts show "5" but three names.
            Text(
                text = unregisteredDrafts.take(3).joinToString("، ") { it.name },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall
            )
        }
        // The click passes the full list, not just the three visible names, so every unregistered
        // draft is imported.
        OutlinedButton(
            onClick = { onImportCustomers(unregisteredDrafts) },
            modifier = Modifier.testTag("auto_import_customers_button")
        ) { Text(text = "ثبت خودکار") }
    }
}
