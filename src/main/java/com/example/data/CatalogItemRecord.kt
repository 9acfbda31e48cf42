/*
 * Models one catalog item as a Firestore document. The defaults let Firestore build it from a
 * snapshot, and unknown stored fields are ignored. toCreateMap and toUpdateMap produce cleaned
 * field maps for writing: they trim text, substitute defaults for blanks, cap lengths and clamp
 * the price.
 */
package com.example.data

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentId
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.IgnoreExtraProperties
import com.google.firebase.firestore.ServerTimestamp

/**
 * سند فایر‌استور برای یک قلم کاتالوگ.
 */
@IgnoreExtraProperties
data class CatalogItemRecord(
    @DocumentId val id: String = "",
    val userId: String = "",
    val name: String = "",
    val category: String = "WINDING",
    val unit: String = "سرویس",
    val unitPrice: Long = 0L,
    val imagePath: String = "",
    val notes: String = "",
    @ServerTimestamp val createdAt: Timestamp? = null,
    @ServerTimestamp val updatedAt: Timestamp? = null,
) {
    /**
     * An unknown or blank key resolves to WINDING here.
     */
    val categoryEnum: CatalogCategory
        get() = CatalogCategory.fromKey(category)

    /**
     * Unlike categoryEnum, an unrecognised key is displayed as-is, and only a blank key falls back
     * to the OTHER label.
     */
    val categoryDisplayLabel: String
        get() = CatalogCategory.entries.find { it.name == category }?.labelFa
            ?: category.ifBlank { CatalogCategory.OTHER.labelFa }

    /**
     * The owner comes from ownerUid rather than the userId field. Both timestamps are server
     * sentinels, so this instance's createdAt and updatedAt are not written. A price of -5 becomes
     * 0.
     */
    fun toCreateMap(ownerUid: String): Map<String, Any?> =
        mapOf(
            "userId" to ownerUid,
            "name" to name.trim().ifBlank { "خدمات کارگاهی" }.take(140),
            "category" to category.trim().ifBlank { "WINDING" }.take(60),
            "unit" to unit.trim().ifBlank { "عدد" }.take(30),
            "unitPrice" to unitPrice.coerceIn(0L, 2_000_000_000L),
            "imagePath" to imagePath.trim().take(500),
            "notes" to notes.trim().take(500),
            "createdAt" to FieldValue.serverTimestamp(),
            "updatedAt" to FieldValue.serverTimestamp(),
        )

    /**
     * Leaves out userId and createdAt, so an update keeps the stored owner and creation time; only
     * updatedAt is refreshed.
     */
    fun toUpdateMap(): Map<String, Any?> =
        mapOf(
            "name" to name.trim().ifBlank { "خدمات کارگاهی" }.take(140),
            "category" to category.trim().ifBlank { "WINDING" }.take(60),
            "unit" to unit.trim().ifBlank { "عدد" }.take(30),
            "unitPrice" to unitPrice.coerceIn(0L, 2_000_000_000L),
            "imagePath" to imagePath.trim().take(500),
            "notes" to notes.trim().take(500),
            "updatedAt" to FieldValue.serverTimestamp(),
        )
}
