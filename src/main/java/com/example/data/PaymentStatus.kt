/*
 * Payment states with display labels, parsed back from stored enum names.
 */
package com.example.data

enum class PaymentStatus(val labelFa: String) {
    UNPAID("تسویه‌نشده"),
    PARTIAL("پرداخت ناقص"),
    PAID("تسویه کامل");

    companion object {
        /**
         * Exact, case-sensitive name match; null or unknown input falls back to UNPAID.
         */
        fun fromKey(raw: String?): PaymentStatus =
            entries.firstOrNull { it.name == raw } ?: UNPAID
    }
}
