package com.example.domain

// یک قسط با زمان سررسید (Epoch و تاریخ شمسی)، مبلغ و وضعیت پرداخت
data class InstallmentDueEntry(
    val index: Int,
    val dueEpochMs: Long,
    val dueShamsiDate: String,
    val amount: Long,
    val paid: Boolean,
    val overdue: Boolean, // سررسید گذشته و هنوز تسویه نشده
    val dueSoon: Boolean, // به‌زودی سررسید می‌شود
)
