package com.example.data

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await
import java.util.Date

class CommercialRepository(
    private val db: FirebaseFirestore = FirebaseFirestore.getInstance()
) {

    // Redeem an activation code and write the code and subscription updates in one batch
    suspend fun redeemActivationCode(
        userId: String,
        userEmail: String,
        rawCode: String,
        deviceId: String
    ): Result<UserSubscription> {
        return runCatching {
            val sanitizedValue = rawCode.trim().uppercase().replace(" ", "")
            if (sanitizedValue.length !in 6..40 || !sanitizedValue.matches(Regex("^[A-Z0-9\\-]+$"))) {
                throw IllegalArgumentException("فرمت کد فعال‌سازی معتبر نیست.")
            }

            val codeDocumentId = sanitizedValue
            val codeDocRef = db.document("activationCodes/$codeDocumentId")

            // Read the activation code doc from the server and validate it before writing
            val preReadDoc = getServerFirst(codeDocRef)
            if (!preReadDoc.exists()) {
                throw IllegalArgumentException("این کد فعال‌سازی یافت نشد یا قبلاً استفاده شده است.")
            }
            val preReadCode = preReadDoc.toObject(
                ActivationCodeRecord::class.java,
                DocumentSnapshot.ServerTimestampBehavior.ESTIMATE
            ) ?: throw IllegalStateException("خطا در خواندن اطلاعات کد فعال‌سازی")

            if (preReadCode.redeemed) {
                throw IllegalStateException("این کد قبلاً استفاده شده است.")
            }
            if (preReadCode.assignedUid.isNotBlank() && preReadCode.assignedUid != userId) {
                throw SecurityException("این کد اختصاصاً برای حساب کاربری دیگری صادر شده است.")
            }

            // Load current user subscription state before writing
            val userSubRef = db.document("users/$userId/subscription/current")
            val userSubDoc = getServerFirst(userSubRef)
            val currentSub = if (userSubDoc.exists()) {
                userSubDoc.toObject(
                    UserSubscription::class.java,
                    DocumentSnapshot.ServerTimestampBehavior.ESTIMATE
                )
            } else null

            val now = System.currentTimeMillis()
            val (approvedExpiryMs) = CommercialPolicy.computeApprovedExpiryMs(
                currentSub,
                preReadCode.durationDays,
                now
            )
            val newExpiryDate = Date(approvedExpiryMs)
            val protectedDeviceId = deviceId.trim().take(64)

            // Update active devices list (up to 5)
            val currentDevices = currentSub?.activeDeviceIds ?: emptyList()
            val updatedDevices = currentDevices.toMutableList()
            if (protectedDeviceId.isNotBlank() && !updatedDevices.contains(protectedDeviceId)) {
                if (updatedDevices.size < 5) updatedDevices.add(protectedDeviceId)
            }

            val batch = db.batch()

            // 1. Redeem activation code
            batch.update(
                codeDocRef,
                mapOf(
                    "redeemed" to true,
                    "redeemedByUid" to userId,
                    "redeemedByEmail" to userEmail.trim().take(160),
                    "redeemedAt" to FieldValue.serverTimestamp(),
                    "updatedAt" to FieldValue.serverTimestamp()
                )
            )

            // 2. Update or create user's current subscription
            if (currentSub != null) {
                batch.update(
                    userSubRef,
                    mapOf(
                        "userEmail" to (if (userEmail.isNotBlank()) userEmail else currentSub.userEmail).take(160),
                        "planTier" to preReadCode.tierEnum.name,
                        "billingCycle" to preReadCode.cycleEnum.name,
                        "status" to "ACTIVE",
                        "statusReason" to "",
                        "expiresAt" to Timestamp(newExpiryDate),
                        "source" to "ACTIVATION_CODE",
                        "lastCode" to codeDocumentId,
                        "activeDeviceIds" to updatedDevices,
                        "updatedAt" to FieldValue.serverTimestamp()
                    )
                )
            } else {
                batch.set(
                    userSubRef,
                    mapOf(
                        "userId" to userId,
                        "userEmail" to userEmail.trim().take(160),
                        "planTier" to preReadCode.tierEnum.name,
                        "billingCycle" to preReadCode.cycleEnum.name,
                        "status" to "ACTIVE",
                        "startedAt" to FieldValue.serverTimestamp(),
                        "expiresAt" to Timestamp(newExpiryDate),
                        "source" to "ACTIVATION_CODE",
                        "lastCode" to codeDocumentId,
                        "activeDeviceIds" to updatedDevices,
                        "updatedAt" to FieldValue.serverTimestamp()
                    )
                )
            }

            batch.commit().await()

            // 3. Mirror plan and expiry into the user directory; a failure here is ignored
            runCatching {
                db.document("userDirectory/$userId").update(
                    mapOf(
                        "planTier" to preReadCode.tierEnum.name,
                        "expiresAt" to Timestamp(newExpiryDate),
                        "lastSeenAt" to FieldValue.serverTimestamp(),
                        "updatedAt" to FieldValue.serverTimestamp()
                    )
                ).await()
            }

            UserSubscription(
                userId = userId,
                userEmail = userEmail,
                planTier = preReadCode.tierEnum.name,
                billingCycle = preReadCode.cycleEnum.name,
                status = "ACTIVE",
                startedAt = currentSub?.startedAt ?: Timestamp(Date(now)),
                expiresAt = Timestamp(newExpiryDate),
                source = "ACTIVATION_CODE",
                lastCode = codeDocumentId,
                activeDeviceIds = updatedDevices,
                updatedAt = Timestamp(Date(now))
            )
        }.onFailure {
            handleFirestoreError(it, OperationType.WRITE, "activationCodes/${rawCode.trim().uppercase()}")
        }
    }

}
