/*
 * Ticket lifecycle states with display labels, plus a lookup from a stored key that falls back to
 * OPEN.
 */
package com.example.data

/**
 * Lifecycle of a ticket.
 */
enum class SupportTicketStatus(val labelFa: String) {
    OPEN("ثبت‌شده • در انتظار بررسی"),
    IN_PROGRESS("در حال پیگیری"),
    ANSWERED("پاسخ داده شد"),
    CLOSED("بسته شده");

    companion object {
        /**
         * Matches the constant name exactly, so case matters; null or unknown keys give OPEN.
         */
        fun fromKey(raw: String?): SupportTicketStatus =
            entries.firstOrNull { it.name == raw } ?: OPEN
    }
}
