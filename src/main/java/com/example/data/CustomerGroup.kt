/*
 * Customer categories, each with a full and a short Persian label.
 */
package com.example.data

// ──────────────────────────────────────────────
// Customer grouping
// ──────────────────────────────────────────────

enum class CustomerGroup(val labelFa: String, val shortFa: String) {
    INDUSTRIAL("کارخانه / صنعتی", "صنعتی"),
    CONTRACTOR("پیمانکار / تاسیسات", "پیمانکار"),
    AGRICULTURAL("کشاورزی / چاه آب", "کشاورزی"),
    PARTNER("همکار / کارگاه", "همکار"),
    GENERAL("عمومی / متفرقه", "عمومی");

    companion object {
        /**
         * Exact-name lookup; any unknown or blank key yields INDUSTRIAL.
         */
        fun fromKey(raw: String): CustomerGroup =
            entries.firstOrNull { it.name == raw } ?: INDUSTRIAL
    }
}
