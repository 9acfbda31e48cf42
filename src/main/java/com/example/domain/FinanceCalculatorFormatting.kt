package com.example.domain

import com.example.data.InvoiceCurrencyUnit
import java.text.NumberFormat
import java.util.Locale

/**
 * Temporary: the money formatting of FinanceCalculator.kt (left out of the build until the
 * FinanceViewModel/FinanceCalculator issue brings it in), the members the motor dossier and the
 * ready-for-pickup message call, as they stand there. Delete this file when FinanceCalculator.kt
 * is built.
 */
object FinanceCalculator {

    fun formatToman(amount: Long): String {
        val f = NumberFormat.getNumberInstance(Locale.US)
        return PersianDateUtil.toPersianDigits(f.format(amount)) + " تومان"
    }

    fun formatCurrency(amountToman: Long, currency: InvoiceCurrencyUnit = InvoiceCurrencyUnit.TOMAN): String {
        val scaled = amountToman * currency.multiplierFromToman
        val f = NumberFormat.getNumberInstance(Locale.US)
        return PersianDateUtil.toPersianDigits(f.format(scaled)) + " ${currency.labelFa}"
    }
}
