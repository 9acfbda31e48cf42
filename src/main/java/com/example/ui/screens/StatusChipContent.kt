package com.example.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.SupportTicketRecord

/** A ticket's status label in its status colour, the text of a status chip. */
@Composable
internal fun StatusChipContent(ticket: SupportTicketRecord, statusColor: Color) {
    Text(
        text = ticket.statusEnum.labelFa,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        color = statusColor,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelSmall,
    )
}
