/*
 * Enumerates kinds of money documents, each with a Persian label and two flags: one marks checks,
 * the other separates incoming from outgoing money.
 */
package com.example.data

enum class FinancialDocType(
    val labelFa: String,
    val isCheck: Boolean = false,
    val isIncoming: Boolean = true
) {
    CASH_IN("دریافت نقدی", isCheck = false, isIncoming = true),
    CASH_OUT("پرداخت نقدی", isCheck = false, isIncoming = false),
    TRANSFER_IN("واریز بانکی / کارت", isCheck = false, isIncoming = true),
    TRANSFER_OUT("انتقال بانکی پرداختی", isCheck = false, isIncoming = false),
    CHECK_RECEIVED("چک دریافتی مشتری", isCheck = true, isIncoming = true),
    CHECK_ISSUED("چک پرداختی شخصی", isCheck = true, isIncoming = false),
    INSTALLMENT_PAYMENT("دریافت قسط", isCheck = false, isIncoming = true);

    companion object {
        fun fromKey(raw: String): FinancialDocType {
            // Matches the exact constant name, so any unknown, misspelled or differently cased key
            // yields CASH_IN instead of throwing.
            return values().find { it.name == raw } ?: CASH_IN
        }
    }
}
