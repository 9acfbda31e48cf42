/*
 * Holds the sales, pricing and support settings as a Firestore-mapped object and computes
 * buyer-facing values from them. Prices come from basePriceToman by tier and cycle, and
 * finalPriceToman applies the referral percentage on top. toWriteMap is the write path: it trims,
 * fills defaults, caps lengths and clamps numbers, then stamps the admin email and a server
 * timestamp. withFallbackDefaults repairs only the download URL on values read back.
 */
package com.example.data

import com.google.firebase.Timestamp
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.IgnoreExtraProperties

/**
 * Extra stored fields with no matching property are skipped on read, and every parameter has a
 * default, so Firestore gets the no-argument constructor it needs.
 */
@IgnoreExtraProperties
data class SalesConfig(
    var cardNumber: String = "1234567812345678",
    var cardHolder: String = "Sample Holder",
    var bankName: String = "\u0628\u0627\u0646\u06a9 \u0633\u0627\u0645\u0627\u0646",
    var supportTelegram: String = "@example_support",
    var supportTelegramChannel: String = "@example_channel",
    var supportWhatsapp: String = "09000000000",
    var supportPhone: String = "09000000000",
    var supportEmail: String = "support@app.example",
    var websiteUrl: String = "https://app.example",
    var trialDays: Int = 7,
    var tech6mPrice: Long = 980_000L,
    var tech12mPrice: Long = 1_690_000L,
    var pro6mPrice: Long = 1_490_000L,
    var pro12mPrice: Long = 2_490_000L,
    var referralDiscountPercent: Int = 10,
    var maxDevices: Int = 2,
    var announcementFa: String = "",
    var guideVideos: Map<String, String> = emptyMap(),
    var latestVersionName: String = "",
    var appDownloadUrl: String = "https://app.example/downloads/app.apk",
    var releaseNotesFa: String = "",
    var updatedByEmail: String = "support@app.example",
    var updatedAt: Timestamp? = null
) {
    /** True when the card-to-card payment details a buyer needs (card, holder, bank) are all filled. */
    val hasValidData: Boolean
        get() = cardNumber.isNotBlank() && cardHolder.isNotBlank() && bankName.isNotBlank()

    /**
     * TRIAL always costs 0, and any cycle other than M6 uses the 12-month price.
     */
    fun basePriceToman(tier: PlanTier, cycle: BillingCycle): Long = when (tier) {
        PlanTier.TECH -> if (cycle == BillingCycle.M6) tech6mPrice else tech12mPrice
        PlanTier.PRO -> if (cycle == BillingCycle.M6) pro6mPrice else pro12mPrice
        PlanTier.TRIAL -> 0L
    }

    /**
     * Example: pro 6-month at 7% gives 1_490_000 * 93 / 100 = 1_385_700, which rounds down to
     * 1_385_000.
     */
    fun finalPriceToman(tier: PlanTier, cycle: BillingCycle, referralCode: String): Long {
        val base = basePriceToman(tier, cycle)
        val ref = referralCode.trim()
        // The code's text is not checked here; any non-blank value gets the discount.
        if (ref.isEmpty()) return base

        // A stored percentage of 0, which toWriteMap allows, means no discount.
        if (referralDiscountPercent !in 1..80) return base
        // Discounted price is rounded down to whole thousands.
        return ((base * (100 - referralDiscountPercent) / 100) / 1_000) * 1_000
    }

    /**
     * Digits are normalized to ASCII first, so a number typed in another digit script still
     * formats. Sixteen digits become "1234-5678-1234-5678"; any other count returns the stored
     * text unchanged.
     */
    fun formattedCardNumber(): String {
        val digits = CommercialDefaults.normalizeAsciiDigits(cardNumber).filter { it.isDigit() }
        return if (digits.length == 16) {
            digits.chunked(4).joinToString("-")
        } else {
            cardNumber
        }
    }

    /**
     * Only the download URL gets a fallback; other blank fields stay blank.
     */
    fun withFallbackDefaults(): SalesConfig = copy(
        appDownloadUrl = appDownloadUrl.trim().ifBlank { "https://app.example/downloads/app.apk" }
    )

    fun toWriteMap(adminEmail: String): Map<String, Any> {
        // Only ASCII digits survive, so spaces and dashes are dropped before the 30-character cap.
        val safeCard = CommercialDefaults.normalizeAsciiDigits(cardNumber)
            .filter { it in '0'..'9' }
            .ifBlank { "1234567812345678" }
            .take(30)
        // Unlike the card, phone values keep non-digit characters such as "+" or inner spaces;
        // they are only trimmed.
        val safeWhatsapp = CommercialDefaults.normalizeAsciiDigits(supportWhatsapp)
            .trim()
            .ifBlank { "09000000000" }
            .take(40)
        val safePhone = CommercialDefaults.normalizeAsciiDigits(supportPhone)
            .trim()
            .ifBlank { "09000000000" }
            .take(40)
        // Blank links are removed before the 20-entry cap, so they never take a slot. Which 20
        // remain follows the map's iteration order.
        val safeGuideVideos = guideVideos
            .filterValues { it.isNotBlank() }
            .entries
            .take(20)
            .associate { (key, value) -> key to value.trim().take(300) }

        // Numbers are clamped, not rejected: trialDays 0 becomes 1 and 45 becomes 31. maxDevices 0
        // becomes 1. serverTimestamp is filled in by Firestore when the write is applied.
        return mapOf(
            "cardNumber" to safeCard,
            "cardHolder" to cardHolder.trim().ifBlank { "Sample Holder" }.take(80),
            "bankName" to bankName.trim().ifBlank { "\u0628\u0627\u0646\u06a9 \u0633\u0627\u0645\u0627\u0646" }.take(80),
            "supportTelegram" to supportTelegram.trim().ifBlank { "@example_support" }.take(80),
            "supportTelegramChannel" to supportTelegramChannel.trim().ifBlank { "@example_channel" }.take(80),
            "supportWhatsapp" to safeWhatsapp,
            "supportPhone" to safePhone,
            "supportEmail" to supportEmail.trim().ifBlank { "support@app.example" }.take(120),
            "websiteUrl" to websiteUrl.trim().ifBlank { "https://app.example" }.take(200),
            "trialDays" to trialDays.coerceIn(1, 31),
            "tech6mPrice" to tech6mPrice.coerceIn(0L, 2_000_000_000L),
            "tech12mPrice" to tech12mPrice.coerceIn(0L, 2_000_000_000L),
            "pro6mPrice" to pro6mPrice.coerceIn(0L, 2_000_000_000L),
            "pro12mPrice" to pro12mPrice.coerceIn(0L, 2_000_000_000L),
            "referralDiscountPercent" to referralDiscountPercent.coerceIn(0, 80),
            "maxDevices" to maxDevices.coerceIn(1, 10),
            "announcementFa" to announcementFa.trim().take(500),
            "guideVideos" to safeGuideVideos,
            "latestVersionName" to CommercialDefaults.normalizeAsciiDigits(latestVersionName).trim().take(40),
            "appDownloadUrl" to appDownloadUrl.trim().ifBlank { "https://app.example/downloads/app.apk" }.take(500),
            "releaseNotesFa" to releaseNotesFa.trim().take(1_500),
            "updatedByEmail" to adminEmail.take(120),
            "updatedAt" to FieldValue.serverTimestamp()
        )
    }
}
