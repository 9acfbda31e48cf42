/*
 * Holds every invoice and workshop setting as one immutable data class with a default for each
 * field, and derives lists from its string-encoded fields. Column layout is stored as two
 * comma-separated key strings: orderedColumns and hiddenColumns parse them, and
 * visibleOrderedColumns combines the two. columnTitle chooses each header label. The class keeps
 * no mutable state.
 */
package com.example.data

/** All user-configurable invoice/workshop knobs. */
data class WorkshopInvoiceSettings(
    val shopName: String = "کارگاه سیم‌پیچی نمونه",
    val headerTitle: String = "فاکتور خدمات سیم‌پیچی",
    val servicesTagline: String = "خدمات تخصصی سیم‌پیچی و تعمیر انواع الکتروموتورهای صنعتی",
    val managerName: String = "",
    val phone: String = "",
    val mobile: String = "",
    val address: String = "",
    val taxId: String = "",
    val cardNumber1: String = "",
    val cardNumber2: String = "",
    val iban: String = "",
    val bankName: String = "",
    val logoLocalPath: String = "",
    val sellerSignaturePath: String = "",
    val footerNote: String = "سپاس از اعتماد شما. کلیه خدمات با رعایت استانداردهای فنی و تضمین کیفیت تقدیم گردید.",
    val defaultTemplate: InvoicePrintTemplate = InvoicePrintTemplate.TECHNICAL_WORKSHOP,
    val workshopInfoPlacement: WorkshopInfoPlacement = WorkshopInfoPlacement.FIXED_BOTTOM_FOOTER,
    val currencyUnit: InvoiceCurrencyUnit = InvoiceCurrencyUnit.TOMAN,
    val useSerialNumber: Boolean = true,
    val serialStart: Int = 14005001,
    val showLogo: Boolean = true,
    val showBankCard: Boolean = true,
    val showSignatureBox: Boolean = true,
    val showInvoiceNotes: Boolean = true,
    val showPublicFooterNote: Boolean = true,
    val showAmountInWords: Boolean = true,
    /** Ordered CSV list of InvoiceColumnId keys. */
    val columnOrderCsv: String = "ROW_NUM,DESCRIPTION,QTY_UNIT,UNIT_PRICE,TOTAL_PRICE",
    val hiddenColumnsCsv: String = "",
    val colTitleRow: String = "ردیف",
    val colTitleDesc: String = "شرح کالا و نام",
    val colTitleQty: String = "تعداد / مقدار",
    val colTitleUnitPrice: String = "قیمت واحد",
    val colTitleTotal: String = "جمع کل",
    val supportWhatsapp: String = "09000000000",
    val supportPhone: String = "09000000000",
    val supportEmail: String = "support@invoice-app.example",
    /** User-defined catalog categories, separated by "||". */
    val customCatalogCategoriesRaw: String = "",
    /** Automatic cloud backup toggle. */
    val backupAutoEnabled: Boolean = true,
    /** Minimum hours between automatic uploads. */
    val backupIntervalHours: Int = 24,
    val lastCloudBackupEpochMs: Long = 0L,
    val invoiceFontFamily: InvoiceFontFamily = InvoiceFontFamily.VAZIRMATN,
    val invoiceFontSizeSp: Float = 11f,
) {
    // Splits on "||", trims each piece, then drops blank pieces and repeats, so " A || ||B||A"
    // gives [A, B].
    fun customCatalogCategories(): List<String> =
        customCatalogCategoriesRaw.split("||").map { it.trim() }.filter { it.isNotBlank() }.distinct()

    fun orderedColumns(): List<InvoiceColumnId> {
        // Keys that InvoiceColumnId.fromKey maps to null are dropped. distinct keeps the first
        // position of a repeated key.
        val ids = columnOrderCsv.split(",").mapNotNull { InvoiceColumnId.fromKey(it.trim()) }.distinct()
        // Columns absent from the CSV are appended in enum declaration order, so each entry
        // appears exactly once. For example, "TOTAL_PRICE,DESCRIPTION" yields TOTAL_PRICE,
        // DESCRIPTION, then the remaining entries.
        return (ids + InvoiceColumnId.entries.filter { it !in ids })
    }

    // Uses the same parsing as orderedColumns, but order and repeats are irrelevant here.
    fun hiddenColumns(): Set<InvoiceColumnId> =
        hiddenColumnsCsv.split(",").mapNotNull { InvoiceColumnId.fromKey(it.trim()) }.toSet()

    fun visibleOrderedColumns(): List<InvoiceColumnId> {
        val hidden = hiddenColumns()
        // When every column is hidden, DESCRIPTION and TOTAL_PRICE are returned even though
        // hidden, so the table never has zero columns.
        return orderedColumns().filter { it !in hidden }.ifEmpty { listOf(InvoiceColumnId.DESCRIPTION, InvoiceColumnId.TOTAL_PRICE) }
    }

    // Used as an expression with no else branch, so adding an InvoiceColumnId entry requires a
    // branch here. A blank custom title falls back to the entry's defaultTitleFa.
    fun columnTitle(col: InvoiceColumnId): String = when (col) {
        InvoiceColumnId.ROW_NUM -> colTitleRow.ifBlank { col.defaultTitleFa }
        InvoiceColumnId.DESCRIPTION -> colTitleDesc.ifBlank { col.defaultTitleFa }
        InvoiceColumnId.QTY_UNIT -> colTitleQty.ifBlank { col.defaultTitleFa }
        InvoiceColumnId.UNIT_PRICE -> colTitleUnitPrice.ifBlank { col.defaultTitleFa }
        InvoiceColumnId.TOTAL_PRICE -> colTitleTotal.ifBlank { col.defaultTitleFa }
    }
}
