/*
 * Filter options for the admin user list, each with its Persian label.
 */
package com.example.ui.screens

internal enum class AdminUserFilter(val labelFa: String) {
    ALL("همه"),
    TRIAL_NO_PAYMENT("آزمایشی / بدون خرید"),
    PAID_ACTIVE("اشتراک پولی فعال"),
    EXPIRED("منقضی‌شده"),
    SUSPENDED("مسدود")
}
