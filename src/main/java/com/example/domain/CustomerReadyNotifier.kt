/*
 * Builds a Persian ready-for-pickup message for a repaired motor and opens it in WhatsApp through
 * a wa.me link or in the SMS app through an smsto intent. Phone input first goes through
 * WindingCalculator.normalizeDigits to ASCII, then is shaped per channel: digits only in
 * 98-prefixed form for WhatsApp, digits and '+' for SMS. Callers build the text with
 * buildReadyPickupMessage and pass it to either open function, which reports failure by returning
 * false rather than throwing.
 */
package com.example.domain

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.example.data.InvoiceCurrencyUnit
import com.example.data.MotorRecord

object CustomerReadyNotifier {

    fun normalizeIranPhoneForWhatsapp(rawPhone: String): String {
        val ascii = WindingCalculator.normalizeDigits(rawPhone).trim()
        val digitsOnly = ascii.filter { it.isDigit() }
        // An empty result makes openWhatsappReadyMessage fall back to a link with no recipient.
        if (digitsOnly.isEmpty()) return ""
        return when {
            // Drops the leading 00, e.g. 00989121234567 becomes 989121234567.
            digitsOnly.startsWith("0098") -> digitsOnly.drop(2)
            digitsOnly.startsWith("98") && digitsOnly.length >= 11 -> digitsOnly
            // Local mobile form, e.g. 09121234567 becomes 989121234567.
            digitsOnly.startsWith("09") && digitsOnly.length == 11 -> "98" + digitsOnly.drop(1)
            digitsOnly.startsWith("9") && digitsOnly.length == 10 -> "98$digitsOnly"
            else -> digitsOnly
        }
    }

    fun normalizePhoneForSms(rawPhone: String): String {
        val ascii = WindingCalculator.normalizeDigits(rawPhone).trim()
        return ascii.filter { it.isDigit() || it == '+' }
    }

    fun buildReadyPickupMessage(
        motor: MotorRecord,
        shopName: String,
        invoiceAmount: Long? = null,
        currencyUnit: InvoiceCurrencyUnit = InvoiceCurrencyUnit.TOMAN,
    ): String {
        val cleanShop = shopName.trim().ifBlank { "کارگاه سیم‌پیچی کلافین" }
        val customerLabel = motor.customerName.trim().ifBlank { "مشتری" }
        val motorTitle = motor.title.trim().ifBlank {
            motor.brandModel.ifBlank { motor.categoryEnum.labelFa }
        }
        val trackingCode = motor.id.take(8).uppercase().ifBlank { "—" }
        // A positive invoice amount wins, else a positive estimate, else null; invoice 0 with
        // estimate 500000 gives 500000, and the amount line below is then printed.
        val amount = invoiceAmount?.takeIf { it > 0 } ?: motor.estimatedCost.takeIf { it > 0 }
        return buildString {
            appendLine("با سلام $customerLabel گرامی؛")
            appendLine("الکتروموتور «$motorTitle» در $cleanShop تکمیل و آماده تحویل می‌باشد.")
            appendLine("کد پرونده: $trackingCode")
            if (amount != null && amount > 0) {
                appendLine("مبلغ فاکتور / برآورد: ${FinanceCalculator.formatCurrency(amount, currencyUnit)}")
            }
            append("با سپاس — $cleanShop")
        }
    }

    fun openWhatsappReadyMessage(
        context: Context,
        phone: String,
        message: String,
    ): Boolean {
        val waPhone = normalizeIranPhoneForWhatsapp(phone)
        val encodedMsg = Uri.encode(message)
        val uri = if (waPhone.isNotBlank()) {
            "https://wa.me/$waPhone?text=$encodedMsg"
        } else {
            "https://wa.me/?text=$encodedMsg"
        }
        // The return inside the inline block exits the whole function; any exception from building
        // or starting the intent lands on return false.
        kotlin.runCatching {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).apply {
                // Needed so the call works from a context that is not an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
            return true
        }
        return false
    }

    fun openSmsReadyMessage(
        context: Context,
        phone: String,
        message: String,
    ): Boolean {
        val smsPhone = normalizePhoneForSms(phone)
        kotlin.runCatching {
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$smsPhone")).apply {
                putExtra("sms_body", message)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
            return true
        }
        return false
    }
}
