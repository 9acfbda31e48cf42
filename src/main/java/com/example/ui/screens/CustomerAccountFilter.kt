/*
 * Filter choices for the customer account list, each with its Persian display label.
 */
package com.example.ui.screens

internal enum class CustomerAccountFilter(val labelFa: String) {
    ALL("همه"),
    DEBTORS("بدهکار"),
    SETTLED("تسویه"),
    CREDITORS("بستانکار"),
    CHECKS("چک در جریان/برگشتی"),
    OVER_LIMIT("تخطی سقف اعتبار")
}
