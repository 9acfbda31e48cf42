package com.example.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.FinancialDocRecord
import com.example.data.SupportTicketRecord

/**
 * The text inside a status chip, in the status colour; the chip's tinted Surface is the caller's.
 * Each record kind has an overload that picks its own status label.
 */
@Composable
fun StatusChipContent(label: String, statusColor: Color) {
    Text(
        text = label,
        color = statusColor,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelSmall,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp)
    )
}

/** A cheque's status chip: its CheckStatus label. */
@Composable
fun StatusChipContent(chk: FinancialDocRecord, statusColor: Color) {
    StatusChipContent(chk.checkStatusEnum.labelFa, statusColor)
}

/** A support ticket's status chip: its SupportTicketStatus label. */
@Composable
internal fun StatusChipContent(ticket: SupportTicketRecord, statusColor: Color) {
    StatusChipContent(ticket.statusEnum.labelFa, statusColor)
}
