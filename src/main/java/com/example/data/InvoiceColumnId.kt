/*
 * Names the invoice table's columns, each with a Persian default header. fromKey needs an exact
 * constant name and returns null otherwise.
 */
package com.example.data

enum class InvoiceColumnId(val defaultTitleFa: String) {
    ROW_NUM("ردیف"),
    DESCRIPTION("شرح کالا و نام"),
    QTY_UNIT("تعداد / مقدار"),
    UNIT_PRICE("قیمت واحد"),
    TOTAL_PRICE("جمع کل");

    companion object {
        fun fromKey(raw: String): InvoiceColumnId? = entries.find { it.name == raw }
    }
}
