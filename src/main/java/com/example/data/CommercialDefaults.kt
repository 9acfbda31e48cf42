/*
 * Holds fixed defaults for payment details, contact channels, plan prices, trial length, device
 * limit and referral discount, plus three stateless string normalizers that can be called in any
 * order. CommercialPolicy reads ADMIN_EMAIL and DEFAULT_TRIAL_DAYS from here.
 */
package com.example.data

/**
 * CommercialDefaults — public defaults and platform constants
 */
internal object CommercialDefaults {
    const val DEFAULT_BANK_NAME = "بانک سامان"
    const val DEFAULT_CARD_NUMBER = "0000000000000000"
    const val DEFAULT_CARD_HOLDER = "دارنده نمونه"

    const val DEFAULT_WEBSITE_URL = "https://app.example"
    const val DEFAULT_APP_DOWNLOAD_URL = "https://app.example/downloads/app.apk"
    const val ADMIN_EMAIL = "support@app.example"

    const val DEFAULT_SUPPORT_TELEGRAM_CHANNEL = "@example_channel"
    const val DEFAULT_SUPPORT_TELEGRAM = "@example_support"
    const val DEFAULT_SUPPORT_WHATSAPP = "09000000000"
    const val DEFAULT_SUPPORT_PHONE = "09000000000"
    const val DEFAULT_SUPPORT_EMAIL = "support@app.example"

    // Default plan prices.
    const val DEFAULT_PRO_6M_PRICE = 1_490_000L
    const val DEFAULT_PRO_12M_PRICE = 2_490_000L
    const val DEFAULT_TECH_6M_PRICE = 980_000L
    const val DEFAULT_TECH_12M_PRICE = 1_690_000L

    const val DEFAULT_TRIAL_DAYS = 7
    const val DEFAULT_MAX_DEVICES = 2
    const val DEFAULT_REFERRAL_DISCOUNT_PERCENT = 10

    fun normalizeTelegramHandle(raw: String): String {
        return raw.trim()
            .removePrefix("https://t.me/")
            .removePrefix("http://t.me/")
            .removePrefix("t.me/")
            .removePrefix("@")
            .trim()
            .trim('/')
    }

    fun normalizeWebsiteUrl(raw: String): String {
        val clean = raw.trim()
        if (clean.isBlank()) return ""
        return if (clean.startsWith("http://", ignoreCase = true) || clean.startsWith("https://", ignoreCase = true)) {
            clean
        } else {
            "https://$clean"
        }
    }

    // Maps Extended Arabic-Indic and Arabic-Indic digits to ASCII digits.
    fun normalizeAsciiDigits(raw: String): String {
        if (raw.isEmpty()) return raw
        val sb = StringBuilder(raw.length)
        for (ch in raw) {
            val mapped = when (ch) {
                in '\u06F0'..'\u06F9' -> ('0' + (ch - '\u06F0'))
                in '\u0660'..'\u0669' -> ('0' + (ch - '\u0660'))
                else -> ch
            }
            sb.append(mapped)
        }
        return sb.toString()
    }
}
