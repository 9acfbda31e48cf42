/*
 * Firestore document model for one user's wire spool stock, with derived shortage and restock
 * values and two maps for writing it back. Unknown stored fields are ignored on read. Both write
 * maps clamp numbers into fixed ranges and trim and cut text, so stored values stay in range even
 * if the object holds out-of-range input.
 */
package com.example.data

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentId
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.IgnoreExtraProperties
import com.google.firebase.firestore.ServerTimestamp

// موجودی قرقره‌های سیم یک کاربر
// منطق کمبود: اگر remainingGrams <= minThresholdGrams یا deficitGrams > 0
@IgnoreExtraProperties
data class WireSpoolRecord(
    @DocumentId val id: String = "",
    val userId: String = "",
    val wireDiameterMm: Double = 0.85,
    val conductorType: String = "COPPER",
    val remainingGrams: Long = 0L,
    /** کمبود ثبت‌شده (گرم) */
    val deficitGrams: Long = 0L,
    val minThresholdGrams: Long = 2000L,
    /** تعداد قرقره */
    val spoolCount: Int = 1,
    val thermalGrade: String = "Grade 2 (200°C)",
    val supplierNote: String = "",
    @ServerTimestamp val createdAt: Timestamp? = null,
    @ServerTimestamp val updatedAt: Timestamp? = null
) {
    val conductorEnum: ConductorType
        get() = ConductorType.fromKey(conductorType)

    /** مثبت هنگام کمبود */
    val isShortage: Boolean
        get() = (deficitGrams > 0L) || remainingGrams <= minThresholdGrams

    // با کمبود ثبت‌شده: حداقل آستانه (دست‌کم ۱۰۰۰ گرم) به‌علاوهٔ کمبود؛ زیر آستانه: فاصله تا آستانه (دست‌کم ۵۰۰ گرم)
    val recommendedRestockGrams: Long
        get() = when {
            // A recorded deficit wins over the remaining stock: with threshold 2000 and deficit
            // 300 this gives 2300, and with threshold 400 and deficit 300 the floor lifts it to
            // 1300.
            deficitGrams > 0L -> (minThresholdGrams.coerceAtLeast(1000L) + deficitGrams)
            // Strict less-than, so remaining equal to the threshold gives 0 here, even though
            // isShortage is true; for example, 1800 left against 2000 gives 200, raised to 500.
            remainingGrams < minThresholdGrams -> (minThresholdGrams - remainingGrams).coerceAtLeast(500L)
            else -> 0L
        }

    /**
     * Owner comes from ownerUid, not the userId field, and both timestamps are server sentinels,
     * so the object's own timestamps are never written.
     */
    fun toCreateMap(ownerUid: String): Map<String, Any?> = mapOf(
        "userId" to ownerUid,
        "wireDiameterMm" to wireDiameterMm.coerceIn(0.05, 10.0),
        "conductorType" to conductorEnum.name,
        "remainingGrams" to remainingGrams.coerceIn(0L, 200_000_000L),
        "deficitGrams" to deficitGrams.coerceIn(0L, 200_000_000L),
        "minThresholdGrams" to minThresholdGrams.coerceIn(0L, 50_000_000L),
        "spoolCount" to spoolCount.coerceIn(0, 500),
        "thermalGrade" to thermalGrade.trim().take(60),
        "supplierNote" to supplierNote.trim().take(300),
        "createdAt" to FieldValue.serverTimestamp(),
        "updatedAt" to FieldValue.serverTimestamp()
    )

    /**
     * Leaves out userId and createdAt so updates keep the stored owner and creation time; the
     * clamps match the create map and must change together.
     */
    fun toUpdateMap(): Map<String, Any?> = mapOf(
        "wireDiameterMm" to wireDiameterMm.coerceIn(0.05, 10.0),
        "conductorType" to conductorEnum.name,
        "remainingGrams" to remainingGrams.coerceIn(0L, 200_000_000L),
        "deficitGrams" to deficitGrams.coerceIn(0L, 200_000_000L),
        "minThresholdGrams" to minThresholdGrams.coerceIn(0L, 50_000_000L),
        "spoolCount" to spoolCount.coerceIn(0, 500),
        "thermalGrade" to thermalGrade.trim().take(60),
        "supplierNote" to supplierNote.trim().take(300),
        "updatedAt" to FieldValue.serverTimestamp()
    )
}
