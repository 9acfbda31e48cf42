/*
 * Holds one due reminder: display text, due date as both Shamsi text and epoch milliseconds,
 * amount, and overdue and check flags.
 */
package com.example.domain

data class DueReminderItem(
    val id: String,
    val title: String,
    val subtitle: String,
    val dueShamsiDate: String,
    val dueEpochMs: Long,
    val amount: Long,
    val overdue: Boolean,
    val isCheck: Boolean,
)
