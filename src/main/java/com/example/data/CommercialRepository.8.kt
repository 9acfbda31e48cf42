package com.example.data

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Source
import kotlinx.coroutines.tasks.await

// This file shows part 8 of 15 of the class CommercialRepository. This part covers fetching the
// user directory from the server, saving the sales configuration, and creating activation codes.
// Members used here and declared in other parts:
//   private suspend fun DocumentReference.getServerFirst(): DocumentSnapshot
//   private suspend fun CollectionReference.getServerFirst(): QuerySnapshot
//   fun mapUserDirectory(snap: QuerySnapshot): List<UserDirectoryEntry>
//   private fun generateActivationCode(): String
class CommercialRepository(private val db: FirebaseFirestore) {
    suspend fun fetchUserDirectoryFromServer(): Result<List<UserDirectoryEntry>> {
        return runCatching {
            // Any failure is returned as a failed Result and also passed to handleFirestoreError
            // with LIST and the collection name.
            val snap = db.collection("userDirectory").getServerFirst()
            mapUserDirectory(snap)
        }.onFailure { error ->
            error.handleFirestoreError(OperationType.LIST, "userDirectory")
        }
    }

    // ============================ Save sales config + payment info ============================
    suspend fun saveSalesConfig(
        config: SalesConfig,
        adminEmail: String
    ): Result<SalesConfig> {
        return runCatching {
            val ref = db.document("appConfig/sales")
            val payload = config.toWriteMap(adminEmail)
            // set() without merge replaces the whole document, so fields missing from the payload
            // are removed.
            ref.set(payload).await()
            // Fall back to the values just written when the server read fails or returns nothing.
            val saved = runCatching {
                // ESTIMATE turns a pending server timestamp into a local estimate instead of null.
                ref.get(Source.SERVER).await()
                    .toObject(SalesConfig::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)
                    ?.withFallbackDefaults()
            }.getOrNull() ?: config.copy(
                cardNumber = payload["cardNumber"] as? String ?: config.cardNumber,
                cardHolder = payload["cardHolder"] as? String ?: config.cardHolder,
                bankName = payload["bankName"] as? String ?: config.bankName,
                supportTelegram = payload["supportTelegram"] as? String ?: config.supportTelegram,
                supportTelegramChannel = payload["supportTelegramChannel"] as? String ?: config.supportTelegramChannel,
                supportWhatsapp = payload["supportWhatsapp"] as? String ?: config.supportWhatsapp,
                supportPhone = payload["supportPhone"] as? String ?: config.supportPhone,
                supportEmail = payload["supportEmail"] as? String ?: config.supportEmail,
                websiteUrl = payload["websiteUrl"] as? String ?: config.websiteUrl,
                announcementFa = payload["announcementFa"] as? String ?: config.announcementFa,
                latestVersionName = payload["latestVersionName"] as? String ?: config.latestVersionName,
                appDownloadUrl = payload["appDownloadUrl"] as? String ?: config.appDownloadUrl,
                releaseNotesFa = payload["releaseNotesFa"] as? String ?: config.releaseNotesFa,
                adminEmail = adminEmail
            )
            saved
        }.onFailure { error ->
            error.handleFirestoreError(OperationType.WRITE, "appConfig/sales")
        }
    }

    // ============================ Activation code generation ============================
    suspend fun createActivationCode(
        planTier: PlanTier,
        billingCycle: BillingCycle,
        durationDays: Int,
        assignedUid: String?,
        partnerName: String?,
        salePriceToman: Long,
        notes: String?
    ): Result<String> {
        return runCatching {
            val code = generateActivationCode()
            // The Result carries only the code string, not the stored record.
            val doc = ActivationCodeRecord(
                code = code,
                planTier = if (planTier == PlanTier.TECH) "TECH" else "PRO",
                billingCycle = billingCycle.name,
                durationDays = durationDays.coerceIn(1, 1095),
                assignedUid = assignedUid,
                partnerName = partnerName,
                salePriceToman = salePriceToman,
                notes = notes
            )
            // The code doubles as the document ID, so a repeated code overwrites the existing
            // record because set() replaces rather than fails.
            db.document("activationCodes/$code").set(doc.toCreateMap()).await()
            code
        }.onFailure { error ->
            error.handleFirestoreError(OperationType.CREATE, "activationCodes")
        }
    }
}
