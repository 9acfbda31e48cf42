/*
 * These helpers move data between a SalesConfig and the editable MutableState fields of the admin
 * sales screen, which the caller owns and passes in one by one. syncFieldsFromConfig writes config
 * values into the states, rendering numbers as text and building one video link entry per guide
 * chapter. reloadFieldsFromServer clears the local-edits flag, resyncs every field from the config
 * it is given, and only then runs the reload callback. saveSalesConfig goes the other way: it
 * parses the text back into a new SalesConfig and passes it to onSave, falling back to the current
 * config wherever a number cannot be parsed.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.CommercialDefaults
import com.example.data.GuideCatalog
import com.example.data.SalesConfig

/**
 * Overwrites every field state from cfg and discards whatever the user typed. It changes no flags,
 * so callers that track unsaved edits must reset them themselves, as reloadFieldsFromServer does.
 */
private fun syncFieldsFromConfig(
    cardNumberState: MutableState<String>,
    cardHolderState: MutableState<String>,
    bankNameState: MutableState<String>,
    telegramState: MutableState<String>,
    telegramChannelState: MutableState<String>,
    whatsappState: MutableState<String>,
    phoneState: MutableState<String>,
    emailState: MutableState<String>,
    websiteUrlState: MutableState<String>,
    trialDaysState: MutableState<String>,
    maxDevicesState: MutableState<String>,
    referralPctState: MutableState<String>,
    tech6mState: MutableState<String>,
    tech12mState: MutableState<String>,
    pro6mState: MutableState<String>,
    pro12mState: MutableState<String>,
    announcementState: MutableState<String>,
    latestVersionNameState: MutableState<String>,
    appDownloadUrlState: MutableState<String>,
    releaseNotesFaState: MutableState<String>,
    videoLinksState: MutableState<Map<String, String>>,
    cfg: SalesConfig
) {
    cardNumberState.value = cfg.cardNumber
    cardHolderState.value = cfg.cardHolder
    bankNameState.value = cfg.bankName
    telegramState.value = cfg.supportTelegram
    telegramChannelState.value = cfg.supportTelegramChannel
    whatsappState.value = cfg.supportWhatsapp
    phoneState.value = cfg.supportPhone
    emailState.value = cfg.supportEmail
    websiteUrlState.value = cfg.websiteUrl
    // Numeric settings are held as text so the fields can hold partial input, for example
    // trialDays 7 becomes "7"; saveSalesConfig parses them back.
    trialDaysState.value = cfg.trialDays.toString()
    maxDevicesState.value = cfg.maxDevices.toString()
    referralPctState.value = cfg.referralDiscountPercent.toString()
    tech6mState.value = cfg.tech6mPrice.toString()
    tech12mState.value = cfg.tech12mPrice.toString()
    pro6mState.value = cfg.pro6mPrice.toString()
    pro12mState.value = cfg.pro12mPrice.toString()
    announcementState.value = cfg.announcementFa
    latestVersionNameState.value = cfg.latestVersionName
    appDownloadUrlState.value = cfg.appDownloadUrl
    releaseNotesFaState.value = cfg.releaseNotesFa
    // Keys come from GuideCatalog.chapters, not from cfg.guideVideos. With chapters "a" and "b"
    // and guideVideos {"a" to url, "z" to url2}, the state becomes {"a" to url, "b" to ""}:
    // missing chapters get an empty string and the extra key "z" is dropped, so it is also absent
    // from the next save.
    videoLinksState.value = GuideCatalog.chapters.associate { it.key to (cfg.guideVideos[it.key] ?: "") }
}

/**
 * Unlike syncFieldsFromConfig, this also clears hasLocalEditsState and notifies the caller through
 * onReloadFromServer.
 */
private fun reloadFieldsFromServer(
    salesConfig: SalesConfig,
    onReloadFromServer: () -> Unit,
    hasLocalEditsState: MutableState<Boolean>,
    cardNumberState: MutableState<String>,
    cardHolderState: MutableState<String>,
    bankNameState: MutableState<String>,
    telegramState: MutableState<String>,
    telegramChannelState: MutableState<String>,
    whatsappState: MutableState<String>,
    phoneState: MutableState<String>,
    emailState: MutableState<String>,
    websiteUrlState: MutableState<String>,
    trialDaysState: MutableState<String>,
    maxDevicesState: MutableState<String>,
    referralPctState: MutableState<String>,
    tech6mState: MutableState<String>,
    tech12mState: MutableState<String>,
    pro6mState: MutableState<String>,
    pro12mState: MutableState<String>,
    announcementState: MutableState<String>,
    latestVersionNameState: MutableState<String>,
    appDownloadUrlState: MutableState<String>,
    releaseNotesFaState: MutableState<String>,
    videoLinksState: MutableState<Map<String, String>>
) {
    // The flag is cleared before the fields are overwritten, so the edits it tracked are gone by
    // the time the states change.
    hasLocalEditsState.value = false
    // The fields are refilled from the salesConfig passed in, which is the config held at call
    // time, not anything the callback below may fetch.
    syncFieldsFromConfig(
        cardNumberState = cardNumberState,
        cardHolderState = cardHolderState,
        bankNameState = bankNameState,
        telegramState = telegramState,
        telegramChannelState = telegramChannelState,
        whatsappState = whatsappState,
        phoneState = phoneState,
        emailState = emailState,
        websiteUrlState = websiteUrlState,
        trialDaysState = trialDaysState,
        maxDevicesState = maxDevicesState,
        referralPctState = referralPctState,
        tech6mState = tech6mState,
        tech12mState = tech12mState,
        pro6mState = pro6mState,
        pro12mState = pro12mState,
        announcementState = announcementState,
        latestVersionNameState = latestVersionNameState,
        appDownloadUrlState = appDownloadUrlState,
        releaseNotesFaState = releaseNotesFaState,
        videoLinksState = videoLinksState,
        cfg = salesConfig
    )
    // Runs last, after the fields already show salesConfig's values.
    onReloadFromServer()
}

/**
 * Text fields go in as typed, except the card number, WhatsApp number, phone number and version
 * name, which pass through CommercialDefaults.normalizeAsciiDigits first. Each numeric field is
 * normalized the same way and then parsed. If parsing fails, the value already in salesConfig is
 * kept: for example, a trialDays field holding "" or "7x", or a price too large for a Long, makes
 * toIntOrNull or toLongOrNull return null, so the current value is saved unchanged. Video links
 * are trimmed of surrounding whitespace.
 */
private fun saveSalesConfig(
    onSave: (SalesConfig) -> Unit,
    salesConfig: SalesConfig,
    cardNumberState: MutableState<String>,
    cardHolderState: MutableState<String>,
    bankNameState: MutableState<String>,
    telegramState: MutableState<String>,
    telegramChannelState: MutableState<String>,
    whatsappState: MutableState<String>,
    phoneState: MutableState<String>,
    emailState: MutableState<String>,
    websiteUrlState: MutableState<String>,
    trialDaysState: MutableState<String>,
    tech6mState: MutableState<String>,
    tech12mState: MutableState<String>,
    pro6mState: MutableState<String>,
    pro12mState: MutableState<String>,
    referralPctState: MutableState<String>,
    maxDevicesState: MutableState<String>,
    announcementState: MutableState<String>,
    videoLinksState: MutableState<Map<String, String>>,
    latestVersionNameState: MutableState<String>,
    appDownloadUrlState: MutableState<String>,
    releaseNotesFaState: MutableState<String>
) {
    // A fresh config: fields not edited here keep their constructor defaults
    onSave(
        SalesConfig(
            cardNumber = CommercialDefaults.normalizeAsciiDigits(cardNumberState.value),
            cardHolder = cardHolderState.value,
            bankName = bankNameState.value,
            supportTelegram = telegramState.value,
            supportTelegramChannel = telegramChannelState.value,
            supportWhatsapp = CommercialDefaults.normalizeAsciiDigits(whatsappState.value),
            supportPhone = CommercialDefaults.normalizeAsciiDigits(phoneState.value),
            supportEmail = emailState.value,
            websiteUrl = websiteUrlState.value,
            trialDays = CommercialDefaults.normalizeAsciiDigits(trialDaysState.value).toIntOrNull() ?: salesConfig.trialDays,
            tech6mPrice = CommercialDefaults.normalizeAsciiDigits(tech6mState.value).toLongOrNull() ?: salesConfig.tech6mPrice,
            tech12mPrice = CommercialDefaults.normalizeAsciiDigits(tech12mState.value).toLongOrNull() ?: salesConfig.tech12mPrice,
            pro6mPrice = CommercialDefaults.normalizeAsciiDigits(pro6mState.value).toLongOrNull() ?: salesConfig.pro6mPrice,
            pro12mPrice = CommercialDefaults.normalizeAsciiDigits(pro12mState.value).toLongOrNull() ?: salesConfig.pro12mPrice,
            referralDiscountPercent = CommercialDefaults.normalizeAsciiDigits(referralPctState.value).toIntOrNull() ?: salesConfig.referralDiscountPercent,
            maxDevices = CommercialDefaults.normalizeAsciiDigits(maxDevicesState.value).toIntOrNull() ?: salesConfig.maxDevices,
            announcementFa = announcementState.value,
            guideVideos = videoLinksState.value.mapValues { it.value.trim() },
            latestVersionName = CommercialDefaults.normalizeAsciiDigits(latestVersionNameState.value),
            appDownloadUrl = appDownloadUrlState.value,
            releaseNotesFa = releaseNotesFaState.value
        )
    )
}
