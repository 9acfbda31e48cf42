/*
 * Names eight finance tabs, each with a Persian label; the declaration order fixes the ordinals
 * and the order of values().
 */
package com.example.ui.viewmodel

enum class FinanceTab(val labelFa: String) {
    INVOICES("فاکتورها"),
    CUSTOMERS("مشتریان ثابت"),
    CATALOG("کاتالوگ خدمات"),
    CHECKS("چک‌ها"),
    INSTALLMENTS("اقساط"),
    WIRE_INVENTORY("انبار سیم"),
    REPORTS("گزارش و نمودار"),
    SETTINGS("تنظیمات فاکتور")
}
