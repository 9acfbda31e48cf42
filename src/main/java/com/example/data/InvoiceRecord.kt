/*
 * Models one invoice as stored in a Firestore document and turns it into field maps for writes.
 * Derived getters compute the subtotal, discounted base, tax, duties, remaining balance and enums
 * from the stored fields. toCreateMap and toUpdateMap both recompute subtotal, total and payment
 * status from items and percentages, then trim, cut and clamp every field before returning it.
 */
package com.example.data

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentId
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.IgnoreExtraProperties
import com.google.firebase.firestore.ServerTimestamp

/**
 * Every parameter has a default so Firestore can build the object without arguments; unknown
 * stored fields are ignored on read, id comes from the document ID, and null timestamps are set by
 * the server.
 */
@IgnoreExtraProperties
data class InvoiceRecord(
    @DocumentId val id: String = "",
    val userId: String = "",
    val invoiceNumber: String = "",
    val invoiceType: String = "SALES",
    val title: String = "",
    val partyName: String = "",
    val customerUnit: String = "",
    val partyPhone: String = "",
    val partyAddress: String = "",
    val linkedMotorId: String = "",
    val linkedMotorTitle: String = "",

    val shamsiDate: String = "",
    val shamsiYear: Int = 1404,
    val shamsiMonth: Int = 1,
    val issueEpochMs: Long = 0L,

    val items: List<InvoiceItem> = emptyList(), // فقط حداکثر ۳۰ ردیف ذخیره می‌شود
    val itemsSummary: String = "",

    val discountAmount: Long = 0L,
    val taxPercent: Double = 0.0,
    val dutiesPercent: Double = 0.0,   // عوارض درصد
    val includeDiscount: Boolean = false,
    val includeTax: Boolean = false,
    val includeDuties: Boolean = false,

    val subtotalAmount: Long = 0L,
    val totalAmount: Long = 0L,

    val paidAmount: Long = 0L,
    val paymentStatus: String = "UNPAID",

    val notes: String = "",
    val attachmentImagePath: String = "",
    val voiceNotePath: String = "",
    val voiceDurationSec: Int = 0,

    @ServerTimestamp val createdAt: Timestamp? = null,
    @ServerTimestamp val updatedAt: Timestamp? = null
) {
    val invoiceTypeEnum: InvoiceType get() = InvoiceType.fromKey(invoiceType)
    val paymentStatusEnum: PaymentStatus get() = PaymentStatus.fromKey(paymentStatus)
    /**
     * Never negative: total 1000 with 1200 paid gives 0, not -200.
     */
    val remainingAmount: Long get() = (totalAmount - paidAmount).coerceAtLeast(0L)
    /**
     * A positive stored subtotal wins; 0 or less falls back to summing the first 30 item line
     * totals.
     */
    val effectiveSubtotal: Long get() = if (subtotalAmount > 0) subtotalAmount else computedSubtotal()
    /**
     * A row counts if its flag is set or its amount is positive, so 5% tax with includeTax false
     * still shows; the write maps store these results as the include flags.
     */
    val hasDiscountRow: Boolean get() = includeDiscount || discountAmount > 0L
    val hasTaxRow: Boolean get() = includeTax || taxPercent > 0.0
    val hasDutiesRow: Boolean get() = includeDuties || dutiesPercent > 0.0
    /**
     * Negative discounts count as 0 and the result floors at 0: subtotal 500 with discount 800
     * gives 0.
     */
    val computedAfterDiscount: Long get() = (effectiveSubtotal - discountAmount.coerceAtLeast(0L)).coerceAtLeast(0L)
    /**
     * Percent clamped to 0..100 and truncated by toLong: base 1,000,999 at 9% is 90,089.91, giving
     * 90,089.
     */
    val computedTaxAmount: Long
        get() = if (!hasTaxRow) 0L else (computedAfterDiscount * (taxPercent.coerceIn(0.0, 100.0) / 100.0)).toLong().coerceAtLeast(0L)
    val computedDutiesAmount: Long
        get() = if (!hasDutiesRow) 0L else (computedAfterDiscount * (dutiesPercent.coerceIn(0.0, 100.0) / 100.0)).toLong().coerceAtLeast(0L)

    /**
     * Both the subtotal and the write maps use this list, so rows past the first 30 are neither
     * summed nor saved.
     */
    private fun normalizedItems(): List<InvoiceItem> {
        return items.take(30)
    }

    private fun computedSubtotal(): Long =
        normalizedItems().sumOf { it.getLineTotal() }.coerceIn(0L, 2000000000L)

    /**
     * Computed apart from the getters: discount is subtracted as given and tax and duties use the
     * unclamped percentages without the row flags, then the sum clamps to 0..2,000,000,000.
     * Subtotal 1,000,000, discount 100,000, tax 9%, duties 3% gives 900,000 + 81,000 + 27,000 =
     * 1,008,000.
     */
    internal fun computedTotal(): Long {
        val sub = if (subtotalAmount > 0L) subtotalAmount else computedSubtotal()
        val afterDisc = (sub - discountAmount).coerceAtLeast(0L)
        val tax = (afterDisc * (taxPercent / 100.0)).toLong().coerceAtLeast(0L)
        val duties = (afterDisc * (dutiesPercent / 100.0)).toLong().coerceAtLeast(0L)
        val total = (afterDisc + tax + duties).coerceIn(0L, 2000000000L)
        return total
    }

    /**
     * Paid at least a positive total is PAID; any other positive payment is PARTIAL, even when the
     * total is 0; otherwise UNPAID. Total 1000 with 400 paid gives PARTIAL.
     */
    internal fun computedPaymentStatus(tot: Long): String {
        val paid = tot > 0L && paidAmount >= tot
        return when {
            paid -> "PAID"
            paidAmount > 0L -> "PARTIAL"
            else -> "UNPAID"
        }
    }

    /**
     * ownerUid replaces the object's userId. Subtotal, total and status are computed once up front
     * so the stored figures agree with the stored items.
     */
    fun toCreateMap(ownerUid: String): Map<String, Any> {
        val safeItems = normalizedItems()
        val sub = computedSubtotal()
        val tot = computedTotal()
        val pStatus = computedPaymentStatus(tot)
        // A blank invoice number becomes INV-100; a blank title falls back to partyName, then a
        // fixed title; the year clamps to 1380..1500, so 1370 is stored as 1380.
        return mapOf(
            "userId" to ownerUid,
            "invoiceNumber" to invoiceNumber.trim().ifBlank { "INV-100" }.take(40),
            "invoiceType" to invoiceTypeEnum.name,
            "title" to title.trim().ifBlank { partyName.ifBlank { "فاکتور کارگاهی" } }.take(140),
            "partyName" to partyName.trim().take(120),
            "customerUnit" to customerUnit.trim().take(120),
            "partyPhone" to partyPhone.trim().take(40),
            "partyAddress" to partyAddress.trim().take(250),
            "linkedMotorId" to linkedMotorId.trim().take(128),
            "linkedMotorTitle" to linkedMotorTitle.trim().take(140),
            "shamsiDate" to shamsiDate.trim().take(32),
            "shamsiYear" to shamsiYear.coerceIn(1380, 1500),
            "shamsiMonth" to shamsiMonth.coerceIn(1, 12),
            "issueEpochMs" to issueEpochMs.coerceAtLeast(0L),
            "items" to safeItems.map { it.toMap() },
            "itemsSummary" to safeItems.joinToString(" | ") { it.name }.take(1000),
            "discountAmount" to discountAmount.coerceIn(0L, 2000000000L),
            "taxPercent" to taxPercent.coerceIn(0.0, 100.0),
            "dutiesPercent" to dutiesPercent.coerceIn(0.0, 100.0),
            "includeDiscount" to hasDiscountRow,
            "includeTax" to hasTaxRow,
            "includeDuties" to hasDutiesRow,
            "subtotalAmount" to sub,
            "totalAmount" to tot,
            "paidAmount" to paidAmount.coerceIn(0L, 2000000000L),
            "paymentStatus" to pStatus,
            "notes" to notes.trim().take(1500),
            "attachmentImagePath" to attachmentImagePath.trim().take(500),
            "voiceNotePath" to voiceNotePath.trim().take(500),
            "voiceDurationSec" to voiceDurationSec.coerceIn(0, 3600),
            "createdAt" to FieldValue.serverTimestamp(),
            "updatedAt" to FieldValue.serverTimestamp()
        )
    }

    /**
     * Same field rules as toCreateMap, but with no userId or createdAt entries, so the owner and
     * creation time are not part of this write.
     */
    fun toUpdateMap(): Map<String, Any> {
        val safeItems = normalizedItems()
        val sub = computedSubtotal()
        val tot = computedTotal()
        val pStatus = computedPaymentStatus(tot)
        // itemsSummary joins kept item names with " | " and cuts to 1000 characters; updatedAt is
        // a server timestamp placeholder, not a client time.
        return mapOf(
            "invoiceNumber" to invoiceNumber.trim().ifBlank { "INV-100" }.take(40),
            "invoiceType" to invoiceTypeEnum.name,
            "title" to title.trim().ifBlank { partyName.ifBlank { "فاکتور کارگاهی" } }.take(140),
            "partyName" to partyName.trim().take(120),
            "customerUnit" to customerUnit.trim().take(120),
            "partyPhone" to partyPhone.trim().take(40),
            "partyAddress" to partyAddress.trim().take(250),
            "linkedMotorId" to linkedMotorId.trim().take(128),
            "linkedMotorTitle" to linkedMotorTitle.trim().take(140),
            "shamsiDate" to shamsiDate.trim().take(32),
            "shamsiYear" to shamsiYear.coerceIn(1380, 1500),
            "shamsiMonth" to shamsiMonth.coerceIn(1, 12),
            "issueEpochMs" to issueEpochMs.coerceAtLeast(0L),
            "items" to safeItems.map { it.toMap() },
            "itemsSummary" to safeItems.joinToString(" | ") { it.name }.take(1000),
            "discountAmount" to discountAmount.coerceIn(0L, 2000000000L),
            "taxPercent" to taxPercent.coerceIn(0.0, 100.0),
            "dutiesPercent" to dutiesPercent.coerceIn(0.0, 100.0),
            "includeDiscount" to hasDiscountRow,
            "includeTax" to hasTaxRow,
            "includeDuties" to hasDutiesRow,
            "subtotalAmount" to sub,
            "totalAmount" to tot,
            "paidAmount" to paidAmount.coerceIn(0L, 2000000000L),
            "paymentStatus" to pStatus,
            "notes" to notes.trim().take(1500),
            "attachmentImagePath" to attachmentImagePath.trim().take(500),
            "voiceNotePath" to voiceNotePath.trim().take(500),
            "voiceDurationSec" to voiceDurationSec.coerceIn(0, 3600),
            "updatedAt" to FieldValue.serverTimestamp()
        )
    }
}
