/*
 * Lists the report sub-tabs, each carrying the Persian label shown for it.
 */
package com.example.ui.screens

// ─── لیبل‌های زیرزبانه ──────────────────────────────────────────────

internal enum class ReportSubMode(val labelFa: String) {
    MONTHLY("گزارش ماهانه"),
    DEBTORS_CREDITORS("بدهکار / بستانکار"),
    ANNUAL_LEDGER("نمودار سالانه و دفتر")
}
