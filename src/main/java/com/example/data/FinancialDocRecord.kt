/*
 * Maps one financial document between Firestore and the app and builds normalized write payloads
 * for it. The `docType` and `checkStatus` strings are turned into enums on each access.
 * `toCreateMap` stamps the caller's uid and both server timestamps. `toUpdateMap` applies the same
 * trimming, length caps and clamping, but leaves `userId` and `createdAt` out of the payload.
 */
package com.example.data

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentId
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.IgnoreExtraProperties
import com.google.firebase.firestore.ServerTimestamp

/**
 * Every constructor parameter has a default, which gives Firestore the no-argument constructor it
 * needs. Stored fields with no matching property are skipped on read.
 */
@IgnoreExtraProperties
data class FinancialDocRecord(
    @DocumentId
    val id: String = "",
    val userId: String = "",
    val docType: String = "CASH_IN",
    val title: String = "",
    val partyName: String = "",
    val amount: Long = 0L,
    val linkedInvoiceId: String = "",
    val linkedInvoiceNumber: String = "",
    val shamsiDate: String = "",
    val dueShamsiDate: String = "",
    val dueEpochMs: Long = 0L,
    val checkNumber: String = "",
    val bankName: String = "",
    val checkStatus: String = "NONE",
    val endorsedTo: String = "",
    val endorsedInvoiceId: String = "",
    val notes: String = "",

    @ServerTimestamp
    val createdAt: Timestamp? = null,

    @ServerTimestamp
    val updatedAt: Timestamp? = null
) {
    /**
     * The value is resolved through `fromKey` on every access. Writes store the returned
     * constant's `name`, so the written key is always that canonical name.
     */
    val docTypeEnum: FinancialDocType
        get() = FinancialDocType.fromKey(docType)

    val checkStatusEnum: CheckStatus
        get() = CheckStatus.fromKey(checkStatus)

    /**
     * The owner comes from `ownerUid`, not from `userId`. A blank title falls back to the type's
     * `labelFa`. Amounts are clamped: 3_000_000_000 becomes 2_000_000_000 and -5 becomes 0.
     */
    fun toCreateMap(ownerUid: String): Map<String, Any> {
        // Both timestamps use the server sentinel, so the server clock sets them rather than the
        // device.
        return mapOf(
            "userId" to ownerUid,
            "docType" to docTypeEnum.name,
            "title" to title.trim().ifBlank { docTypeEnum.labelFa }.take(140),
            "partyName" to partyName.trim().take(120),
            "amount" to amount.coerceIn(0L, 2_000_000_000L),
            "linkedInvoiceId" to linkedInvoiceId.trim().take(128),
            "linkedInvoiceNumber" to linkedInvoiceNumber.trim().take(40),
            "shamsiDate" to shamsiDate.trim().take(32),
            "dueShamsiDate" to dueShamsiDate.trim().take(32),
            "dueEpochMs" to dueEpochMs.coerceAtLeast(0L),
            "checkNumber" to checkNumber.trim().take(64),
            "bankName" to bankName.trim().take(80),
            "checkStatus" to checkStatusEnum.name,
            "endorsedTo" to endorsedTo.trim().take(120),
            "endorsedInvoiceId" to endorsedInvoiceId.trim().take(128),
            "notes" to notes.trim().take(1000),
            "createdAt" to FieldValue.serverTimestamp(),
            "updatedAt" to FieldValue.serverTimestamp()
        )
    }

    /**
     * Keep these caps in step with `toCreateMap`.
     */
    fun toUpdateMap(): Map<String, Any> {
        // Leaving out `userId` and `createdAt` means an update keeps the owner and creation time
        // from the first write.
        return mapOf(
            "docType" to docTypeEnum.name,
            "title" to title.trim().ifBlank { docTypeEnum.labelFa }.take(140),
            "partyName" to partyName.trim().take(120),
            "amount" to amount.coerceIn(0L, 2_000_000_000L),
            "linkedInvoiceId" to linkedInvoiceId.trim().take(128),
            "linkedInvoiceNumber" to linkedInvoiceNumber.trim().take(40),
            "shamsiDate" to shamsiDate.trim().take(32),
            "dueShamsiDate" to dueShamsiDate.trim().take(32),
            "dueEpochMs" to dueEpochMs.coerceAtLeast(0L),
            "checkNumber" to checkNumber.trim().take(64),
            "bankName" to bankName.trim().take(80),
            "checkStatus" to checkStatusEnum.name,
            "endorsedTo" to endorsedTo.trim().take(120),
            "endorsedInvoiceId" to endorsedInvoiceId.trim().take(128),
            "notes" to notes.trim().take(1000),
            "updatedAt" to FieldValue.serverTimestamp()
        )
    }
}
