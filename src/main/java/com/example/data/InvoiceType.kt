package com.example.data

/**
 * نوع فاکتور: فاکتور فروش (Official Invoice)، پیش‌فاکتور (Proforma Invoice) یا فاکتور خرید (Purchase Invoice)
 */
enum class InvoiceType(val labelFa: String, val badgeFa: String) {
    SALES("فاکتور فروش", "فروش"),
    PURCHASE("فاکتور خرید", "خرید"),
    PROFORMA("پیش‌فاکتور", "پیش‌فاکتور");

    companion object {
        /**
         * A null or unknown key, including a case mismatch, is read as SALES.
         */
        fun fromKey(raw: String?): InvoiceType = entries.find { it.name == raw } ?: SALES
    }
}
