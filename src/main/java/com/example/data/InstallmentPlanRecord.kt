/*
 * Holds one installment plan as a Firestore document. Every field has a default, so the SDK can
 * build the record from a snapshot. Computed getters derive the remaining debt, the remaining
 * stage count and the amount per stage. toCreateMap and toUpdateMap turn the record into maps for
 * writing: both trim and cap the text fields and clamp the numbers, and only the create map
 * carries the owner and the creation time.
 */
package com.example.data

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentId
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.IgnoreExtraProperties
import com.google.firebase.firestore.ServerTimestamp

@IgnoreExtraProperties
data class InstallmentPlanRecord(
    @DocumentId val id: String = "",
    val userId: String = "",
    val title: String = "",
    val customerName: String = "",
    val customerPhone: String = "",
    val linkedInvoiceId: String = "",
    /** مبلغ کل */
    val totalAmount: Long = 0L,
    /** پیش‌پرداخت اولیه */
    val downPayment: Long = 0L,
    /** تعداد مراحل پرداخت بعد از پیش‌پرداخت */
    val installmentCount: Int = 4,
    /** فاصله هر مرحله به روز */
    val intervalDays: Int = 30,
    val startEpochMs: Long = 0L,
    val startShamsiDate: String = "",
    /** تعداد مراحل تسویه شده */
    val paidInstallments: Int = 0,
    /** مجموع مبلغ تسویه شده */
    val paidAmount: Long = 0L,
    val notes: String = "",
    @ServerTimestamp val createdAt: Timestamp? = null,
    @ServerTimestamp val updatedAt: Timestamp? = null
) {
    /**
     * Floored at zero, so an overpayment shows as no debt: a total of 1000 with 1200 paid gives 0.
     */
    val remainingDebt: Long
        get() = (totalAmount - paidAmount).coerceAtLeast(0L)

    /**
     * Floored at zero when more stages are marked paid than were planned.
     */
    val remainingCount: Int
        get() = (installmentCount - paidInstallments).coerceAtLeast(0)

    val perInstallmentAmount: Long
        get() {
            // The down payment comes off first, and a down payment above the total leaves nothing
            // to split.
            val remainder = (totalAmount - downPayment).coerceAtLeast(0L)
            // The divisor is floored at 1, so a count of zero or less cannot divide by zero.
            // Integer division drops the remainder: 1000 over 3 stages gives 333 each.
            return remainder / installmentCount.coerceAtLeast(1)
        }

    /**
     * The owner comes from ownerUid, not from this record's userId, and the server sets both
     * timestamps. The clamps apply only to the map, so this object's getters still see the raw
     * values.
     */
    fun toCreateMap(ownerUid: String): Map<String, Any> {
        val cleanTitle = title.trim()
        val cleanCustomer = customerName.trim()
        return mapOf(
            "userId" to ownerUid,
            "title" to cleanTitle.ifBlank { "برنامه اقساط $customerName" }.take(140),
            "customerName" to cleanCustomer.ifBlank { "مشتری" }.take(120),
            "customerPhone" to customerPhone.trim().take(40),
            "linkedInvoiceId" to linkedInvoiceId.trim().take(128),
            "totalAmount" to totalAmount.coerceIn(0L, 2_000_000_000L),
            "downPayment" to downPayment.coerceIn(0L, 2_000_000_000L),
            "installmentCount" to installmentCount.coerceIn(1, 60),
            "intervalDays" to intervalDays.coerceIn(1, 365),
            "startEpochMs" to startEpochMs.coerceAtLeast(0L),
            "startShamsiDate" to startShamsiDate.trim().take(32),
            "paidInstallments" to paidInstallments.coerceIn(0, 60),
            "paidAmount" to paidAmount.coerceIn(0L, 2_000_000_000L),
            "notes" to notes.trim().take(1000),
            "createdAt" to FieldValue.serverTimestamp(),
            "updatedAt" to FieldValue.serverTimestamp()
        )
    }

    /**
     * Cleans the fields the same way as toCreateMap but omits userId and createdAt, so writing
     * this map as an update leaves the stored owner and creation time as they are.
     */
    fun toUpdateMap(): Map<String, Any> {
        val cleanTitle = title.trim()
        val cleanCustomer = customerName.trim()
        return mapOf(
            "title" to cleanTitle.ifBlank { "برنامه اقساط $customerName" }.take(140),
            "customerName" to cleanCustomer.ifBlank { "مشتری" }.take(120),
            "customerPhone" to customerPhone.trim().take(40),
            "linkedInvoiceId" to linkedInvoiceId.trim().take(128),
            "totalAmount" to totalAmount.coerceIn(0L, 2_000_000_000L),
            "downPayment" to downPayment.coerceIn(0L, 2_000_000_000L),
            "installmentCount" to installmentCount.coerceIn(1, 60),
            "intervalDays" to intervalDays.coerceIn(1, 365),
            "startEpochMs" to startEpochMs.coerceAtLeast(0L),
            "startShamsiDate" to startShamsiDate.trim().take(32),
            "paidInstallments" to paidInstallments.coerceIn(0, 60),
            "paidAmount" to paidAmount.coerceIn(0L, 2_000_000_000L),
            "notes" to notes.trim().take(1000),
            "updatedAt" to FieldValue.serverTimestamp()
        )
    }
}
