/*
 * Gives the review states of a payment request, each with a Persian label. `fromKey` maps a stored
 * name back to its state, and null or unknown names become PENDING.
 */
package com.example.data

enum class PaymentRequestStatus(val labelFa: String) {
    PENDING("در انتظار تایید واریز"),
    APPROVED("تایید و فعال‌سازی شد"),
    REJECTED("رد شده / نیازمند بررسی");

    companion object {
        fun fromKey(raw: String?): PaymentRequestStatus =
            entries.find { it.name == raw } ?: PENDING
    }
}
