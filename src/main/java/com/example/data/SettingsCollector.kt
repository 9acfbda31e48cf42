/*
 * Maps each Preferences snapshot into one WorkshopInvoiceSettings and emits it to the wrapped
 * collector. Every field is read through a key held by WorkshopPreferences and falls back when the
 * key is absent: built-in text for titles and column headers, empty strings for contact and bank
 * details, and true for every boolean switch. Support contacts are also replaced when they hold
 * fixed placeholder values, and the font size is clamped to a range.
 */
package com.example.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SettingsCollector<T>(
    private val downstream: FlowCollector<WorkshopInvoiceSettings>,
    private val workshop: WorkshopPreferences
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The value must be a Preferences instance; any other T makes this cast throw a
        // ClassCastException before anything is emitted.
        val preferences = value as Preferences
        // The header texts fall back to built-in strings only when the key is missing; a stored
        // empty string is kept as it is.
        val shopName = preferences[workshop.shopNameKey] ?: "کارگاه سیم‌پیچی نمونه"
        val headerTitle = preferences[workshop.headerTitleKey] ?: "فاکتور خدمات سیم‌پیچی"
        val tagline = preferences[workshop.taglineKey] ?: "خدمات تخصصی سیم‌پیچی و تعمیر انواع الکتروموتورهای صنعتی"
        // Identity, contact and bank fields default to empty strings, so the settings object never
        // holds null for them.
        val managerName = preferences[workshop.managerNameKey] ?: ""
        val phone = preferences[workshop.phoneKey] ?: ""
        val mobile = preferences[workshop.mobileKey] ?: ""
        val address = preferences[workshop.addressKey] ?: ""
        val taxId = preferences[workshop.taxIdKey] ?: ""
        val card1 = preferences[workshop.card1Key] ?: ""
        val card2 = preferences[workshop.card2Key] ?: ""
        val iban = preferences[workshop.ibanKey] ?: ""
        val bankName = preferences[workshop.bankNameKey] ?: ""
        val logoPath = preferences[workshop.logoPathKey] ?: ""
        val sellerSigPath = preferences[workshop.sellerSigPathKey] ?: ""
        val footerNote = preferences[workshop.footerNoteKey] ?: "سپاس از اعتماد شما. کلیه خدمات با رعایت استانداردهای فنی و تضمین کیفیت تقدیم گردید."
        // The raw key may be null here; each enum's fromKey receives it unchanged and chooses its
        // own fallback.
        val template = InvoicePrintTemplate.fromKey(preferences[workshop.templateKey])
        val placement = WorkshopInfoPlacement.fromKey(preferences[workshop.placementKey])
        val unit = InvoiceCurrencyUnit.fromKey(preferences[workshop.currencyKey])

        // Every boolean switch in this block and the backup switch below default to true, so with
        // nothing stored all of them are on.
        val useSerial = preferences[workshop.useSerialKey] ?: true
        val serialStart = preferences[workshop.serialStartKey] ?: 14005001
        val showLogo = preferences[workshop.showLogoKey] ?: true
        val showCard = preferences[workshop.showCardKey] ?: true
        val showSig = preferences[workshop.showSigKey] ?: true
        val showNotes = preferences[workshop.showNotesKey] ?: true
        val showPublicNote = preferences[workshop.showPublicNoteKey] ?: true
        val showWords = preferences[workshop.showWordsKey] ?: true

        // Column layout and hidden columns stay as comma-separated text and are passed through
        // unparsed; the default lists five column names in order.
        val colOrder = preferences[workshop.colOrderKey] ?: "ROW_NUM,DESCRIPTION,QTY_UNIT,UNIT_PRICE,TOTAL_PRICE"
        val colHidden = preferences[workshop.colHiddenKey] ?: ""
        val colRow = preferences[workshop.colRowKey] ?: "ردیف"
        val colDesc = preferences[workshop.colDescKey] ?: "شرح کالا و نام"
        val colQty = preferences[workshop.colQtyKey] ?: "تعداد / مقدار"
        val colUnitPrice = preferences[workshop.colUnitPriceKey] ?: "قیمت واحد"
        val colTotal = preferences[workshop.colTotalKey] ?: "جمع کل"

        val rawSupWa = preferences[workshop.supWaKey] ?: ""
        val rawSupPhone = preferences[workshop.supPhoneKey] ?: ""
        val rawSupEmail = preferences[workshop.supEmailKey] ?: ""

        // Blank or legacy placeholder contact values fall back to the built-in support contacts
        val supWa = if (rawSupWa.isNotBlank() && rawSupWa != "+989120000000" && rawSupWa != "@example_user" && rawSupWa != "@example_shop") {
            rawSupWa
        } else {
            "09001234567"
        }
        // Only a blank value or the single listed placeholder is replaced here.
        val supPhone = if (rawSupPhone.isNotBlank() && rawSupPhone != "02100000000") {
            rawSupPhone
        } else {
            "09001234567"
        }
        // Same rule as above, with two listed placeholder addresses replaced by the built-in
        // support address.
        val supEmail = if (rawSupEmail.isNotBlank() && rawSupEmail != "support@workshop.example" && rawSupEmail != "user@mail.example") {
            rawSupEmail
        } else {
            "app-support@mail.example"
        }

        val customCat = preferences[workshop.customCatKey] ?: ""

        // With nothing stored, automatic backup is on, the interval is 24, and the last backup
        // time is 0L.
        val backupAuto = preferences[workshop.backupAutoKey] ?: true
        val backupInterval = preferences[workshop.backupIntervalKey] ?: 24
        val lastBackupMs = preferences[workshop.lastBackupMsKey] ?: 0L

        val family = InvoiceFontFamily.fromKey(preferences[workshop.fontFamilyKey])
        // The clamp applies after the default: a stored 20f becomes 15.5f, a stored 7f becomes
        // 8.5f, and a missing value gives 11f.
        val size = (preferences[workshop.fontSizeKey] ?: 11f).coerceIn(8.5f, 15.5f)

        // One settings object is emitted per upstream snapshot, and emit suspends until the
        // downstream collector has handled it.
        downstream.emit(
            WorkshopInvoiceSettings(
                shopName = shopName,
                headerTitle = headerTitle,
                servicesTagline = tagline,
                managerName = managerName,
                phone = phone,
                mobile = mobile,
                address = address,
                taxId = taxId,
                cardNumber1 = card1,
                cardNumber2 = card2,
                iban = iban,
                bankName = bankName,
                logoLocalPath = logoPath,
                sellerSignaturePath = sellerSigPath,
                footerNote = footerNote,
                defaultTemplate = template,
                workshopInfoPlacement = placement,
                currencyUnit = unit,
                useSerialNumber = useSerial,
                serialStart = serialStart,
                showLogo = showLogo,
                showBankCard = showCard,
                showSignatureBox = showSig,
                showInvoiceNotes = showNotes,
                showPublicFooterNote = showPublicNote,
                showAmountInWords = showWords,
                columnOrderCsv = colOrder,
                hiddenColumnsCsv = colHidden,
                colTitleRow = colRow,
                colTitleDesc = colDesc,
                colTitleQty = colQty,
                colTitleUnitPrice = colUnitPrice,
                colTitleTotal = colTotal,
                supportWhatsapp = supWa,
                supportPhone = supPhone,
                supportEmail = supEmail,
                customCatalogCategoriesRaw = customCat,
                backupAutoEnabled = backupAuto,
                backupIntervalHours = backupInterval,
                lastCloudBackupEpochMs = lastBackupMs,
                invoiceFontFamily = family,
                invoiceFontSizeSp = size
            )
        )
    }
}
