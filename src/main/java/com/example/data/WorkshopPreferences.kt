package com.example.data

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Reads and writes workshop settings in one DataStore. Each Flow re-emits whenever any key in the
 * store changes. Absent keys fall back to the defaults given inline.
 */
class WorkshopPreferences(private val context: Context) {

    private val themeModeKey = stringPreferencesKey("theme_mode")
    private val currentDensityKey = floatPreferencesKey("default_current_density")

    private val shopNameKey = stringPreferencesKey("inv_shop_name")
    private val headerTitleKey = stringPreferencesKey("inv_header_title")
    private val taglineKey = stringPreferencesKey("inv_tagline")
    private val managerNameKey = stringPreferencesKey("inv_manager_name")
    private val phoneKey = stringPreferencesKey("inv_phone")
    private val mobileKey = stringPreferencesKey("inv_mobile")
    private val addressKey = stringPreferencesKey("inv_address")
    private val taxIdKey = stringPreferencesKey("inv_tax_id")
    private val card1Key = stringPreferencesKey("inv_card_1")
    private val card2Key = stringPreferencesKey("inv_card_2")
    private val ibanKey = stringPreferencesKey("inv_iban")
    private val bankNameKey = stringPreferencesKey("inv_bank_name")
    private val logoPathKey = stringPreferencesKey("inv_logo_path")
    private val sellerSigPathKey = stringPreferencesKey("inv_seller_sig_path")
    private val footerNoteKey = stringPreferencesKey("inv_footer_note")
    private val templateKey = stringPreferencesKey("inv_template")
    private val placementKey = stringPreferencesKey("inv_placement")
    private val currencyKey = stringPreferencesKey("inv_currency")
    private val useSerialKey = booleanPreferencesKey("inv_use_serial")
    private val serialStartKey = intPreferencesKey("inv_serial_start")
    private val showLogoKey = booleanPreferencesKey("inv_show_logo")
    private val showCardKey = booleanPreferencesKey("inv_show_card")
    private val showSigKey = booleanPreferencesKey("inv_show_sig")
    private val showNotesKey = booleanPreferencesKey("inv_show_notes")
    private val showPublicNoteKey = booleanPreferencesKey("inv_show_public_note")
    private val showWordsKey = booleanPreferencesKey("inv_show_words")

    private val colOrderKey = stringPreferencesKey("inv_col_order")
    private val colHiddenKey = stringPreferencesKey("inv_col_hidden")
    private val colRowKey = stringPreferencesKey("inv_col_row")
    private val colDescKey = stringPreferencesKey("inv_col_desc")
    private val colQtyKey = stringPreferencesKey("inv_col_qty")
    private val colUnitPriceKey = stringPreferencesKey("inv_col_unit_price")
    private val colTotalKey = stringPreferencesKey("inv_col_total")

    private val supWaKey = stringPreferencesKey("sup_whatsapp")
    private val supPhoneKey = stringPreferencesKey("sup_phone")
    private val supEmailKey = stringPreferencesKey("sup_email")
    private val customCatKey = stringPreferencesKey("inv_custom_catalog_cats")

    // Cloud backup: automatic snapshots and the interval in hours between them.
    private val backupAutoKey = booleanPreferencesKey("backup_auto_enabled")
    private val backupIntervalKey = intPreferencesKey("backup_interval_hours")
    private val lastBackupMsKey = longPreferencesKey("backup_last_epoch_ms")

    // Invoice catalog font controls
    private val fontFamilyKey = stringPreferencesKey("inv_font_family")
    private val fontSizeKey = floatPreferencesKey("inv_font_size_sp")

    // Cached subscription snapshot, keyed by userId.
    private val cachedSubUserIdKey = stringPreferencesKey("sub_cached_uid")
    private val cachedSubTierKey = stringPreferencesKey("sub_cached_tier")
    private val cachedSubCycleKey = stringPreferencesKey("sub_cached_cycle")
    private val cachedSubStatusKey = stringPreferencesKey("sub_cached_status")
    private val cachedSubStatusReasonKey = stringPreferencesKey("sub_cached_status_reason")
    private val cachedSubExpiresMsKey = longPreferencesKey("sub_cached_expires_ms")

    // Direct-message ids already shown as notifications.
    private val notifiedDirectMsgIdsKey = stringPreferencesKey("notified_direct_msg_ids")
    // Tracks whether notification permission has been requested already.
    private val notifPermissionAskedKey = booleanPreferencesKey("notif_permission_asked")

    val invoiceSettings: Flow<WorkshopInvoiceSettings> = context.workshopDataStore.data.map { prefs ->
        WorkshopInvoiceSettings(
            shopName = prefs[shopNameKey] ?: "تعمیرگاه جرثقیل و دستگاه‌های سنگین",
            headerTitle = prefs[headerTitleKey] ?: "فاکتور رسمی فروش",
            servicesTagline = prefs[taglineKey] ?: "خدمات تست، بالانس، ساخت و تعمیر انواع سیلندر، ..",
            managerName = prefs[managerNameKey] ?: "مدیریت: مهندس نمونه",
            phone = prefs[phoneKey] ?: "0915-ANY",
            mobile = prefs[mobileKey] ?: "",
            address = prefs[addressKey] ?: "-",
            taxId = prefs[taxIdKey] ?: "",
            cardNumber1 = prefs[card1Key] ?: "",
            cardNumber2 = prefs[card2Key] ?: "",
            iban = prefs[ibanKey] ?: "",
            bankName = prefs[bankNameKey] ?: "",
            logoLocalPath = prefs[logoPathKey] ?: "",
            sellerSignaturePath = prefs[sellerSigPathKey] ?: "",
            footerNote = prefs[footerNoteKey] ?: "http://wa.me/email",
            defaultTemplate = try {
                // enumValueOf throws IllegalArgumentException for a stored name that no longer
                // matches a constant. The catch falls back to the default instead of failing the
                // whole Flow.
                enumValueOf<InvoiceTemplate>(prefs[templateKey] ?: InvoiceTemplate.MODERN_METALLIC.name)
            } catch (e: Exception) { InvoiceTemplate.MODERN_METALLIC },
            workshopInfoPlacement = try {
                // Same fallback as the template: an unknown stored name becomes HEADER_RIGHT.
                enumValueOf<WorkshopInfoPlacement>(prefs[placementKey] ?: WorkshopInfoPlacement.HEADER_RIGHT.name)
            } catch (e: Exception) { WorkshopInfoPlacement.HEADER_RIGHT },
            currencyUnit = try {
                // Same fallback: an unknown stored name becomes TOMAN.
                enumValueOf<CurrencyUnit>(prefs[currencyKey] ?: CurrencyUnit.TOMAN.name)
            } catch (e: Exception) { CurrencyUnit.TOMAN },
            useSerialNumber = prefs[useSerialKey] ?: true,
            serialStart = prefs[serialStartKey] ?: 1001,
            showLogo = prefs[showLogoKey] ?: true,
            showBankCard = prefs[showCardKey] ?: true,
            showSignatureBox = prefs[showSigKey] ?: true,
            showInvoiceNotes = prefs[showNotesKey] ?: true,
            showPublicFooterNote = prefs[showPublicNoteKey] ?: true,
            showAmountInWords = prefs[showWordsKey] ?: true,
            columnOrderCsv = prefs[colOrderKey] ?: "row,desc,qty,price,total",
            hiddenColumnsCsv = prefs[colHiddenKey] ?: "",
            colTitleRow = prefs[colRowKey] ?: "ردیف",
            colTitleDesc = prefs[colDescKey] ?: "شرح محصول/خدمات",
            colTitleQty = prefs[colQtyKey] ?: "مقدار",
            colTitleUnitPrice = prefs[colUnitPriceKey] ?: "قیمت واحد",
            colTitleTotal = prefs[colTotalKey] ?: "جمع کل",
            supportWhatsapp = prefs[supWaKey] ?: "",
            supportPhone = prefs[supPhoneKey] ?: "",
            supportEmail = prefs[supEmailKey] ?: "",
            invoiceFontFamily = try {
                // Same fallback: an unknown stored name becomes MONOSPACE.
                enumValueOf<InvoiceFontFamily>(prefs[fontFamilyKey] ?: InvoiceFontFamily.MONOSPACE.name)
            } catch (e: Exception) { InvoiceFontFamily.MONOSPACE },
            invoiceFontSizeSp = (prefs[fontSizeKey] ?: 11.5f).coerceIn(8.5f, 15.5f)
        )
    }

    val themeMode: Flow<ThemeMode> = context.workshopDataStore.data.map { prefs ->
        try {
            // An unknown or renamed theme name falls back to ELECTRIC_MIDNIGHT rather than
            // throwing.
            enumValueOf<ThemeMode>(prefs[themeModeKey] ?: ThemeMode.ELECTRIC_MIDNIGHT.name)
        } catch (e: Exception) {
            ThemeMode.ELECTRIC_MIDNIGHT
        }
    }

    val defaultCurrentDensity: Flow<Float> = context.workshopDataStore.data.map { prefs ->
        prefs[currentDensityKey] ?: 3.75f
    }

    suspend fun setThemeMode(mode: ThemeMode) {
        context.workshopDataStore.edit { prefs ->
            prefs[themeModeKey] = mode.name
        }
    }

    suspend fun setDefaultCurrentDensity(density: Float) {
        context.workshopDataStore.edit { prefs ->
            prefs[currentDensityKey] = density.coerceIn(3f, 8f)
        }
    }

    suspend fun saveInvoiceSettings(settings: WorkshopInvoiceSettings) {
        context.workshopDataStore.edit { prefs ->
            prefs[shopNameKey] = settings.shopName
            prefs[headerTitleKey] = settings.headerTitle
            prefs[taglineKey] = settings.servicesTagline
            prefs[managerNameKey] = settings.managerName
            prefs[phoneKey] = settings.phone
            prefs[mobileKey] = settings.mobile
            prefs[addressKey] = settings.address
            prefs[taxIdKey] = settings.taxId
            prefs[card1Key] = settings.cardNumber1
            prefs[card2Key] = settings.cardNumber2
            prefs[ibanKey] = settings.iban
            prefs[bankNameKey] = settings.bankName
            prefs[logoPathKey] = settings.logoLocalPath
            prefs[sellerSigPathKey] = settings.sellerSignaturePath
            prefs[footerNoteKey] = settings.footerNote
            // Enums are stored by name. Renaming a constant makes old stored values fall back to
            // the default on read.
            prefs[templateKey] = settings.defaultTemplate.name
            prefs[placementKey] = settings.workshopInfoPlacement.name
            prefs[currencyKey] = settings.currencyUnit.name
            prefs[useSerialKey] = settings.useSerialNumber
            // This is stored as given with no range check, unlike the font size.
            prefs[serialStartKey] = settings.serialStart
            prefs[showLogoKey] = settings.showLogo
            prefs[showCardKey] = settings.showBankCard
            prefs[showSigKey] = settings.showSignatureBox
            prefs[showNotesKey] = settings.showInvoiceNotes
            prefs[showPublicNoteKey] = settings.showPublicFooterNote
            prefs[showWordsKey] = settings.showAmountInWords

            // The CSV strings are stored verbatim. Their tokens (row, desc, qty, price, total by
            // default) are interpreted wherever the settings are used.
            prefs[colOrderKey] = settings.columnOrderCsv
            prefs[colHiddenKey] = settings.hiddenColumnsCsv
            prefs[colRowKey] = settings.colTitleRow
            prefs[colDescKey] = settings.colTitleDesc
            prefs[colQtyKey] = settings.colTitleQty
            prefs[colUnitPriceKey] = settings.colTitleUnitPrice
            prefs[colTotalKey] = settings.colTitleTotal
            prefs[supWaKey] = settings.supportWhatsapp
            prefs[supPhoneKey] = settings.supportPhone
            prefs[supEmailKey] = settings.supportEmail
            prefs[fontFamilyKey] = settings.invoiceFontFamily.name
            // This uses the same 8.5–15.5 bounds as the reader. Keep the two ranges identical.
            prefs[fontSizeKey] = settings.invoiceFontSizeSp.coerceIn(8.5f, 15.5f)
        }
    }

    suspend fun addCustomCatalogCategory(name: String) {
        // The "||" sequence is the list separator in storage, so it is replaced here. Otherwise
        // one name would read back as two categories. Names are capped at 45 characters after
        // trimming.
        val clean = name.trim().replace("||", " ").take(45)
        // Input that is empty or only spaces (or only "||") leaves the stored list untouched.
        if (clean.isBlank()) return
        context.workshopDataStore.edit { prefs ->
            val raw = prefs[customCatKey] ?: ""
            // Splitting an empty or absent value yields one blank piece, which the blank filter
            // drops. So the list starts empty, not with "".
            val current = raw.split("||").map { it.trim() }.filter { it.isNotBlank() }.toMutableList()
            // A name is skipped if it matches a custom entry or a built-in category by its labelFa
            // or enum name. Each label appears once across both sets. The match is exact and
            // case-sensitive.
            if (!current.contains(clean) && !CatalogCategory.entries.any { it.labelFa == clean || it.name == clean }) {
                current.add(clean)
                prefs[customCatKey] = current.joinToString("||")
            }
        }
    }

    suspend fun setBackupConfig(autoEnabled: Boolean, intervalHours: Int) {
        context.workshopDataStore.edit { prefs ->
            prefs[backupAutoKey] = autoEnabled
            // Bounds are 1 hour to 720 hours, which is 30 days of 24 hours. A value of 0 or less
            // is saved as 1.
            prefs[backupIntervalKey] = intervalHours.coerceIn(1, 24 * 30)
        }
    }

    suspend fun setLastCloudBackupEpochMs(epochMs: Long) {
        // Negative times are stored as 0, so the stored value is never before the epoch.
        context.workshopDataStore.edit { prefs -> prefs[lastBackupMsKey] = epochMs.coerceAtLeast(0L) }
    }

    /**
     * This is a plain snapshot of the last saved subscription fields. statusReason defaults to
     * empty when none was saved.
     */
    data class CachedSubscription(
        val userId: String,
        val planTier: String,
        val billingCycle: String,
        val status: String,
        val expiresAtMs: Long,
        val statusReason: String = ""
    )

    fun cachedSubscriptionFor(userId: String): Flow<CachedSubscription?> =
        context.workshopDataStore.data.map { prefs ->
            val cachedUid = prefs[cachedSubUserIdKey].orEmpty()
            /**
             * A snapshot saved for another user is never returned. A blank stored id also means
             * nothing is cached.
             */
            if (cachedUid.isBlank() || cachedUid != userId) null
            else CachedSubscription(
                userId      = cachedUid,
                planTier    = prefs[cachedSubTierKey].orEmpty(),
                billingCycle= prefs[cachedSubCycleKey].orEmpty(),
                status      = prefs[cachedSubStatusKey].orEmpty(),
                statusReason= prefs[cachedSubStatusReasonKey].orEmpty(),
                expiresAtMs = prefs[cachedSubExpiresMsKey] ?: 0L
            )
        }

    suspend fun saveCachedSubscription(
        userId: String,
        planTier: String,
        billingCycle: String,
        status: String,
        expiresAtMs: Long,
        statusReason: String = ""
    ) {
        // All six fields are written in one edit transaction. Readers see either the old snapshot
        // or the new one, never a mix of two users.
        context.workshopDataStore.edit { prefs ->
            prefs[cachedSubUserIdKey]      = userId
            prefs[cachedSubTierKey]        = planTier
            prefs[cachedSubCycleKey]       = billingCycle
            prefs[cachedSubStatusKey]      = status
            prefs[cachedSubStatusReasonKey]= statusReason
            prefs[cachedSubExpiresMsKey]   = expiresAtMs
        }
    }

    /**
     * An absent or empty value yields an empty set.
     */
    val notifiedDirectMsgIds: Flow<Set<String>> = context.workshopDataStore.data.map { prefs ->
        (prefs[notifiedDirectMsgIdsKey].orEmpty())
            .split(",")
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .toSet()
    }

    suspend fun markDirectMessagesNotified(messageIds: Collection<String>) {
        // Blank ids are dropped before the edit, so an all-blank batch skips the write entirely.
        val cleanNew = messageIds.map { it.trim() }.filter { it.isNotBlank() }
        if (cleanNew.isEmpty()) return
        context.workshopDataStore.edit { prefs ->
            val existing = (prefs[notifiedDirectMsgIdsKey].orEmpty())
                .split(",")
                .map { it.trim() }
                .filter { it.isNotBlank() }
            // Keep only the last 50 ids.
            val merged = (existing + cleanNew).distinct().takeLast(50)
            // Ids are joined with a comma, and the notifiedDirectMsgIds reader splits on the same
            // comma. Both sides must change together.
            prefs[notifiedDirectMsgIdsKey] = merged.joinToString(",")
        }
    }

    val notificationPermissionAsked: Flow<Boolean> = context.workshopDataStore.data.map {
        // This is false until setNotificationPermissionAsked stores a value.
        it[notifPermissionAskedKey] ?: false
    }

    suspend fun setNotificationPermissionAsked(asked: Boolean) {
        context.workshopDataStore.edit { prefs -> prefs[notifPermissionAskedKey] = asked }
    }
}
