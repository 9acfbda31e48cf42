package com.example.data

import com.google.firebase.firestore.IgnoreExtraProperties
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

/**
 * آیتم ردیف صورتحساب.
 */
@IgnoreExtraProperties
data class InvoiceItem(
    val name: String = "",
    val quantity: Double = 1.0,
    val unit: String = "عدد", // مثلا: عدد، متر مربع، کیلوگرم، سیم‌پیچی
    val unitPrice: Long = 0,  // قیمت واحد
) {
    /**
     * جمع کل این ردیف صورتحساب (قیمت کل آیتم = تعداد * قیمت واحد).
     */
    fun getLineTotal(): Long = (quantity * unitPrice).toLong().coerceAtLeast(0)

    /**
     * Values are clamped before storing: name to 120 chars, unit to 30, quantity to 0..100000, and
     * unitPrice to 0..2,000,000,000. For example, unitPrice -5 is stored as 0.
     */
    fun toMap(): Map<String, Any> = mapOf(
        "name" to name.take(120),
        "quantity" to quantity.coerceIn(0.0, 100000.0),
        "unit" to unit.take(30),
        "unitPrice" to unitPrice.coerceIn(0L, 2_000_000_000L),
    )
}
