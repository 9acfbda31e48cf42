/*
 * Persists workshop settings, invoice layout, backup timing, a cached subscription snapshot and
 * notification bookkeeping in one Preferences DataStore reached through context.workshopDataStore.
 * Reads are exposed as Flow objects built from that store's data flow plus this instance, whose
 * internal keys are visible to them within the module. Writes go through suspend functions, and
 * each one runs a single edit transaction, clamping or cleaning values before storing them. Lists
 * are kept as delimited strings: "||" for custom catalog categories and "," for notified message
 * ids.
 */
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
 * Holds the key definitions for the store and is passed to each read flow so that the flow can
 * resolve the same keys.
 */
class WorkshopPreferences(private val context: Context) {

    internal val themeModeKey = stringPreferencesKey("theme_mode")
    internal val currentDensityKey = floatPreferencesKey("default_current_density")

    /**
     * The string literals, not the property names, are what the store persists, so renaming a
     * property is harmless but changing a literal leaves previously saved values unread.
     */
    internal val shopNameKey = stringPreferencesKey("inv_shop_name")
    internal val headerTitleKey = stringPreferencesKey("inv_header_title")
    internal val taglineKey = stringPreferencesKey("inv_tagline")
    internal val managerNameKey = stringPreferencesKey("inv_manager_name")
    internal val phoneKey = stringPreferencesKey("inv_phone")
    internal val mobileKey = stringPreferencesKey("inv_mobile")
    internal val addressKey = stringPreferencesKey("inv_address")
    internal val taxIdKey = stringPreferencesKey("inv_tax_id")
    internal val card1Key = stringPreferencesKey("inv_card_1")
    internal val card2Key = stringPreferencesKey("inv_card_2")
    internal val ibanKey = stringPreferencesKey("inv_iban")
    internal val bankNameKey = stringPreferencesKey("inv_bank_name")
    internal val logoPathKey = stringPreferencesKey("inv_logo_path")
    internal val sellerSigPathKey = stringPreferencesKey("inv_seller_sig_path")
    internal val footerNoteKey = stringPreferencesKey("inv_footer_note")
    internal val templateKey = stringPreferencesKey("inv_template")
    internal val placementKey = stringPreferencesKey("inv_placement")
    internal val currencyKey = stringPreferencesKey("inv_currency")
    internal val useSerialKey = booleanPreferencesKey("inv_use_serial")
    internal val serialStartKey = intPreferencesKey("inv_serial_start")
    internal val showLogoKey = booleanPreferencesKey("inv_show_logo")
    internal val showCardKey = booleanPreferencesKey("inv_show_card")
    internal val showSigKey = booleanPreferencesKey("inv_show_sig")
    internal val showNotesKey = booleanPreferencesKey("inv_show_notes")
    internal val showPublicNoteKey = booleanPreferencesKey("inv_show_public_note")
    internal val showWordsKey = booleanPreferencesKey("inv_show_words")

    /**
     * Column order and hidden columns are stored as the caller's CSV strings without any parsing
     * here.
     */
    internal val colOrderKey = stringPreferencesKey("inv_col_order")
    internal val colHiddenKey = stringPreferencesKey("inv_col_hidden")
    internal val colRowKey = stringPreferencesKey("inv_col_row")
    internal val colDescKey = stringPreferencesKey("inv_col_desc")
    internal val colQtyKey = stringPreferencesKey("inv_col_qty")
    internal val colUnitPriceKey = stringPreferencesKey("inv_col_unit_price")
    internal val colTotalKey = stringPreferencesKey("inv_col_total")

    internal val supWaKey = stringPreferencesKey("sup_whatsapp")
    internal val supPhoneKey = stringPreferencesKey("sup_phone")
    internal val supEmailKey = stringPreferencesKey("sup_email")
    /**
     * Holds user-added category names joined with "||", maintained only by
     * addCustomCatalogCategory.
     */
    internal val customCatKey = stringPreferencesKey("inv_custom_catalog_cats")

    // Cloud backup: automatic snapshots and the interval in hours between them.
    internal val backupAutoKey = booleanPreferencesKey("backup_auto_enabled")
    /**
     * Written by setBackupConfig, which clamps the value to 1..720 hours.
     */
    internal val backupIntervalKey = intPreferencesKey("backup_interval_hours")
    /**
     * setLastCloudBackupEpochMs never writes a negative value here.
     */
    internal val lastBackupMsKey = longPreferencesKey("backup_last_epoch_ms")

    // Invoice catalog font controls
    internal val fontFamilyKey = stringPreferencesKey("inv_font_family")
    /**
     * saveInvoiceSettings clamps the value to 8.5..15.5 before storing it.
     */
    internal val fontSizeKey = floatPreferencesKey("inv_font_size_sp")

    // Cached subscription snapshot, keyed by userId.
    internal val cachedSubUserIdKey = stringPreferencesKey("sub_cached_uid")
    /**
     * There is a single snapshot slot, so saving for a second user replaces the first user's
     * values.
     */
    internal val cachedSubTierKey = stringPreferencesKey("sub_cached_tier")
    internal val cachedSubCycleKey = stringPreferencesKey("sub_cached_cycle")
    internal val cachedSubStatusKey = stringPreferencesKey("sub_cached_status")
    internal val cachedSubStatusReasonKey = stringPreferencesKey("sub_cached_status_reason")
    internal val cachedSubExpiresMsKey = longPreferencesKey("sub_cached_expires_ms")

    // Direct-message ids already shown as notifications.
    internal val notifiedDirectMsgIdsKey = stringPreferencesKey("notified_direct_msg_ids")
    // Tracks whether notification permission has been requested already.
    internal val notifPermissionAskedKey = booleanPreferencesKey("notif_permission_asked")

    val invoiceSettings: Flow<WorkshopInvoiceSettings> = SettingsFlow(context.workshopDataStore.data, this)

    val themeMode: Flow<ThemeMode> = ThemeModeFlow(context.workshopDataStore.data, this)

    val defaultCurrentDensity: Flow<Float> = DensityFlow(context.workshopDataStore.data, this)

    /**
     * Stores the enum constant's name, so renaming a ThemeMode constant changes which string is
     * expected on read.
     */
    suspend fun setThemeMode(mode: ThemeMode) {
        context.workshopDataStore.edit { prefs ->
            prefs[themeModeKey] = mode.name
        }
    }

    /**
     * Out-of-range values are clamped rather than rejected, for example 10f is stored as 8f and
     * 2.5f as 3f.
     */
    suspend fun setDefaultCurrentDensity(density: Float) {
        context.workshopDataStore.edit { prefs ->
            prefs[currentDensityKey] = density.coerceIn(3f, 8f)
        }
    }

    /**
     * All fields are written in one edit, so readers see either the old settings or the new ones
     * and never a mix. Enum fields are stored by name, and font size is clamped, for example 20f
     * becomes 15.5f.
     */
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
            prefs[templateKey] = settings.defaultTemplate.name
            prefs[placementKey] = settings.workshopInfoPlacement.name
            prefs[currencyKey] = settings.currencyUnit.name
            prefs[useSerialKey] = settings.useSerialNumber
            prefs[serialStartKey] = settings.serialStart
            prefs[showLogoKey] = settings.showLogo
            prefs[showCardKey] = settings.showBankCard
            prefs[showSigKey] = settings.showSignatureBox
            prefs[showNotesKey] = settings.showInvoiceNotes
            prefs[showPublicNoteKey] = settings.showPublicFooterNote
            prefs[showWordsKey] = settings.showAmountInWords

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
            prefs[fontSizeKey] = settings.invoiceFontSizeSp.coerceIn(8.5f, 15.5f)
        }
    }

    suspend fun addCustomCatalogCategory(name: String) {
        // The separator is replaced so a name cannot split into two entries, for example "
        // Oil||Filter " becomes "Oil Filter", and the result is cut to 45 characters.
        val clean = name.trim().replace("||", " ").take(45)
        // A name that is blank after cleaning returns without opening an edit.
        if (clean.isBlank()) return
        context.workshopDataStore.edit { prefs ->
            val raw = prefs[customCatKey] ?: ""
            // Re-parses the stored list, and when nothing is stored yet the single empty piece is
            // filtered out, leaving an empty list.
            val current = raw.split("||").map { it.trim() }.filter { it.isNotBlank() }.toMutableList()
            // The name is skipped if it already exists or matches any built-in category's labelFa
            // or name. Comparison is case-sensitive, and the key is rewritten only when a name is
            // actually added.
            if (!current.contains(clean) && !CatalogCategory.entries.any { it.labelFa == clean || it.name == clean }) {
                current.add(clean)
                prefs[customCatKey] = current.joinToString("||")
            }
        }
    }

    /**
     * The auto flag and the interval are written together. The interval is clamped to 1..720 hours
     * (24 * 30), so 0 becomes 1 and 1000 becomes 720.
     */
    suspend fun setBackupConfig(autoEnabled: Boolean, intervalHours: Int) {
        context.workshopDataStore.edit { prefs ->
            prefs[backupAutoKey] = autoEnabled
            prefs[backupIntervalKey] = intervalHours.coerceIn(1, 24 * 30)
        }
    }

    suspend fun setLastCloudBackupEpochMs(epochMs: Long) {
        // Negative timestamps are stored as 0.
        context.workshopDataStore.edit { prefs -> prefs[lastBackupMsKey] = epochMs.coerceAtLeast(0L) }
    }

    /**
     * In-memory form of the six cached subscription values read back from the store.
     */
    data class CachedSubscription(
        val userId: String,
        val planTier: String,
        val billingCycle: String,
        val status: String,
        val expiresAtMs: Long,
        val statusReason: String = ""
    )

    /**
     * The requested userId is handed to the flow along with this instance, and the stored slot
     * records which user it belongs to under cachedSubUserIdKey.
     */
    fun cachedSubscriptionFor(userId: String): Flow<CachedSubscription?> =
        CachedSubscriptionFlow(context.workshopDataStore.data, this, userId)

    suspend fun saveCachedSubscription(
        userId: String,
        planTier: String,
        billingCycle: String,
        status: String,
        expiresAtMs: Long,
        statusReason: String = ""
    ) {
        /**
         * All six values are written in one transaction, so the user id and that user's tier,
         * cycle, status, reason and expiry stay consistent with each other.
         */
        context.workshopDataStore.edit { prefs ->
            prefs[cachedSubUserIdKey]      = userId
            prefs[cachedSubTierKey]        = planTier
            prefs[cachedSubCycleKey]       = billingCycle
            prefs[cachedSubStatusKey]      = status
            prefs[cachedSubStatusReasonKey]= statusReason
            prefs[cachedSubExpiresMsKey]   = expiresAtMs
        }
    }

    val notifiedDirectMsgIds: Flow<Set<String>> = NotifiedIdsFlow(context.workshopDataStore.data, this)

    suspend fun markDirectMessagesNotified(messageIds: Collection<String>) {
        // Ids are trimmed and blanks removed, and if nothing remains no edit is made.
        val cleanNew = messageIds.map { it.trim() }.filter { it.isNotBlank() }
        if (cleanNew.isEmpty()) return
        context.workshopDataStore.edit { prefs ->
            val existing = (prefs[notifiedDirectMsgIdsKey].orEmpty())
                .split(",")
                .map { it.trim() }
                .filter { it.isNotBlank() }
            // Keep only the last 50 ids.
            val merged = (existing + cleanNew).distinct().takeLast(50)
            // distinct keeps the first occurrence, so re-marking an old id does not move it to the
            // end. With fifty stored ids a1..a50 and new ids [a50, b1], the merge has 51 entries
            // and takeLast drops a1.
            prefs[notifiedDirectMsgIdsKey] = merged.joinToString(",")
        }
    }

    /**
     * Flow over the flag written by setNotificationPermissionAsked.
     */
    val notificationPermissionAsked: Flow<Boolean> = NotificationPermissionAskedFlow(context.workshopDataStore.data, this)

    /**
     * Stores the flag as given; resetting it to false is allowed.
     */
    suspend fun setNotificationPermissionAsked(asked: Boolean) {
        context.workshopDataStore.edit { prefs -> prefs[notifPermissionAskedKey] = asked }
    }
}
