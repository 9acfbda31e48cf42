/*
 * Invoice currency units, each with a Persian label and a multiplier from toman. A null or unknown
 * key falls back to TOMAN.
 */
package com.example.data

enum class InvoiceCurrencyUnit(val labelFa: String, val multiplierFromToman: Long) {
    TOMAN(
        labelFa = "تومان",
        multiplierFromToman = 1L
    ),
    RIAL(
        labelFa = "ریال",
        multiplierFromToman = 10L
    );

    companion object {
        fun fromKey(raw: String?): InvoiceCurrencyUnit = entries.find { it.name == raw } ?: TOMAN
    }
}
