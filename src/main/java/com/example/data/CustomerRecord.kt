/*
 * Customer document model for Firestore, with defaults on every field so the SDK can build it from
 * a stored document. toCreateMap and toUpdateMap share the same cleanup: strings are trimmed and
 * cut to a length cap, a blank name becomes a fixed default, the group passes through fromKey and
 * numbers are clamped. Only the create map sets userId and createdAt.
 */
package com.example.data

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentId
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.IgnoreExtraProperties
import com.google.firebase.firestore.ServerTimestamp

/**
 * Stored fields that have no matching property are skipped when a document is read.
 */
@IgnoreExtraProperties
data class CustomerRecord(
    @DocumentId val id: String = "",
    val userId: String = "",
    val name: String = "",
    val phone: String = "",
    val unit: String = "",
    val address: String = "",
    /** optional customer code */
    val companyCode: String = "",
    /** CustomerGroup.name */
    val customerGroup: String = CustomerGroup.INDUSTRIAL.name,
    /** credit limit, stored within 0..2,000,000,000 */
    val creditLimit: Long = 0L,
    /** default discount percent, stored within 0..100 */
    val defaultDiscountPercent: Double = 0.0,
    /** signed opening balance */
    val openingBalance: Long = 0L,
    val notes: String = "",
    @ServerTimestamp val createdAt: Timestamp? = null,
    @ServerTimestamp val updatedAt: Timestamp? = null
) {
    /**
     * Any unrecognized stored group reads as INDUSTRIAL, so writing the record back saves
     * INDUSTRIAL.
     */
    val customerGroupEnum: CustomerGroup
        get() = CustomerGroup.fromKey(customerGroup)

    /**
     * Worked example: creditLimit -500 is written as 0, discount 150.0 as 100.0, and a name of
     * only spaces becomes the default.
     */
    fun toCreateMap(ownerUid: String): Map<String, Any> {
        val safe = name.trim().ifBlank { "مشتری" }
        return mapOf(
            "userId" to ownerUid,
            "name" to safe.take(120),
            "phone" to phone.trim().take(40),
            "unit" to unit.trim().take(120),
            "address" to address.trim().take(250),
            "companyCode" to companyCode.trim().take(60),
            "customerGroup" to customerGroupEnum.name,
            "creditLimit" to creditLimit.coerceIn(0, 2_000_000_000L),
            "defaultDiscountPercent" to defaultDiscountPercent.coerceIn(0.0, 100.0),
            "openingBalance" to openingBalance.coerceIn(-2_000_000_000L, 2_000_000_000L),
            "notes" to notes.trim().take(1000),
            "createdAt" to FieldValue.serverTimestamp(),
            "updatedAt" to FieldValue.serverTimestamp(),
        )
    }

    /**
     * Leaves out userId and createdAt, so owner and creation time stay as first written; only
     * updatedAt gets a new server time.
     */
    fun toUpdateMap(): Map<String, Any> {
        val safe = name.trim().ifBlank { "مشتری" }
        return mapOf(
            "name" to safe.take(120),
            "phone" to phone.trim().take(40),
            "unit" to unit.trim().take(120),
            "address" to address.trim().take(250),
            "companyCode" to companyCode.trim().take(60),
            "customerGroup" to customerGroupEnum.name,
            "creditLimit" to creditLimit.coerceIn(0, 2_000_000_000L),
            "defaultDiscountPercent" to defaultDiscountPercent.coerceIn(0.0, 100.0),
            "openingBalance" to openingBalance.coerceIn(-2_000_000_000L, 2_000_000_000L),
            "notes" to notes.trim().take(1000),
            "updatedAt" to FieldValue.serverTimestamp(),
        )
    }
}
