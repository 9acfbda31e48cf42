/*
 * Check payment states with display labels; fromKey maps null or unknown keys to PENDING, not
 * NONE.
 */
package com.example.data

enum class CheckStatus(val labelFa: String) {
    NONE("عادی"),
    PENDING("در جریان (پاس‌نشده)"),
    CLEARED("وصول / پاس‌شده"),
    ENDORSED("خرج‌شده به غیر"),
    BOUNCED("برگشتی");

    companion object {
        fun fromKey(raw: String?): CheckStatus =
            entries.find { it.name == raw } ?: PENDING
    }
}
