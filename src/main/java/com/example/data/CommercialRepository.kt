/*
 * Stores and reads the commercial data of the app in Firestore: the shared sales config, each
 * user's subscription, payment requests, support tickets, direct messages, activation codes and an
 * admin-facing user directory. One-shot reads go through getServerFirst, which asks the server
 * first and then retries with the default source. Each observer wraps a snapshot listener in a
 * callbackFlow that removes the listener when the flow closes. User operations write one document
 * at a time, except redeemActivationCode, which commits the code and the subscription together in
 * one batch. Admin activations, suspensions and messages first collect target uids with
 * resolveTargetUids, then queue every write in one WriteBatch and commit it at the end. Suspend
 * operations return Result instead of throwing, and most of them also pass failures to
 * handleFirestoreError.
 */
package com.example.data

import android.content.Context
import android.os.Build
import android.util.Log
import com.google.firebase.Timestamp
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.Source
import com.google.firebase.firestore.WriteBatch
import java.security.SecureRandom
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * Collection names used by the admin observers, the admin fetchers and the collection properties
 * below. Several other methods spell the same paths as literal strings, so renaming a collection
 * means changing those literals too.
 */
private const val COLLECTION_USER_DIRECTORY = "userDirectory"
private const val COLLECTION_PAYMENT_REQUESTS = "paymentRequests"
private const val COLLECTION_SUPPORT_TICKETS = "supportTickets"
private const val COLLECTION_ACTIVATION_CODES = "activationCodes"

/**
 * Keeps no mutable state besides the random source, and every method builds its document
 * references from db on each call. db is internal so that module-level functions receiving this
 * repository, such as the subscription and direct-message observers, can reach it.
 */
class CommercialRepository(
    internal val db: FirebaseFirestore,
    private val context: Context
) {
    /**
     * Uses the default Firestore instance and keeps the application context rather than the
     * caller's, so the repository does not hold a shorter-lived context such as an Activity.
     */
    constructor(context: Context) : this(FirebaseFirestore.getInstance(), context.applicationContext)

    /**
     * Created once per repository and used only by generateActivationCode. A cryptographically
     * strong source keeps one generated code from revealing the next.
     */
    private val secureRandom = SecureRandom()

    /**
     * Emits a default SalesConfig at once, then whatever the initial read and the live listener
     * deliver. hasServerEmission decides which later snapshots may replace an earlier value.
     * Before it is set, cached, missing or incomplete data is still sent; after it is set, only a
     * server snapshot with valid data is sent. Example: an offline start sends the default, then a
     * valid cached config; when the connection returns, the server snapshot is sent and sets the
     * flag, and later cache snapshots are ignored.
     */
    fun observeSalesConfig(): Flow<SalesConfig> = callbackFlow {
        val path = "appConfig/sales"
        val docRef = db.document(path)
        // Shared by the initial-read job and the listener callback, and only ever changed from
        // false to true. The initial read sets it for any non-null config. Because getServerFirst
        // can fall back to the default source, that config may have come from cache.
        var hasServerEmission = false
        // Gives collectors a value before any read completes. trySend does not suspend, and once
        // the channel is closed the value is simply not delivered.
        trySend(SalesConfig()) // immediate (null-local) state

        // Runs as a child of the producer so the one-shot read and the listener attachment proceed
        // side by side, and so awaitClose can cancel the read if the flow ends first.
        val initialServerJob = launch {
            try {
                val snapshot = getServerFirst(docRef)
                // ESTIMATE turns server timestamps that are still pending into local estimates
                // instead of null. toObject yields null when the document does not exist, which
                // skips the emission below.
                val config = snapshot.toObject(SalesConfig::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)
                    ?.withFallbackDefaults()

                if (config != null) {
                    hasServerEmission = true
                    trySend(config)
                }
            } catch (e: Exception) {
                Log.w("CommercialRepo", "observeSalesConfig initial server read failed: ${e.message}")
            }
        }

        // The listener is attached inside its own job so that job can stay suspended and remove
        // the listener in its finally block when it is cancelled.
        val listenerJob = launch {
            val listener = docRef.addSnapshotListener { snapshot, error ->
                if (error != null) {
                    // A listener error ends the flow: close(error) makes collectors see the
                    // exception, and awaitClose then cancels both child jobs, which removes the
                    // listener.
                    Log.e("CommercialRepo", "observeSalesConfig error: ${error.message}")
                    close(error)
                    return@addSnapshotListener
                }

                if (snapshot != null) {
                    val rawConfig = snapshot.toObject(SalesConfig::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)
                    val config = rawConfig?.withFallbackDefaults()

                    // Cache snapshots never set the flag. They are sent only when they carry valid
                    // data and no server value has arrived, so a stale copy cannot overwrite a
                    // fresher server result.
                    if (snapshot.metadata.isFromCache) {
                        if (config?.hasValidData == true && !hasServerEmission) {
                            Log.i("CommercialRepo", "Using cached $path")
                            trySend(config)
                        }
                        return@addSnapshotListener
                    }

                    // From here on, the snapshot came from the server. A missing document falls
                    // back to the default config only while nothing from the server has been sent;
                    // otherwise the last server value stays in place.
                    if (!snapshot.exists()) {
                        Log.w("CommercialRepo", "$path missing from server")
                        if (!hasServerEmission) {
                            trySend(SalesConfig())
                        }
                        return@addSnapshotListener
                    }

                    // The document exists but could not be mapped, so it is handled like a missing
                    // document.
                    if (config == null) {
                        Log.w("CommercialRepo", "$path exists but toObject() returned null")
                        if (!hasServerEmission) {
                            trySend(SalesConfig())
                        }
                        return@addSnapshotListener
                    }

                    // Incomplete server data is still sent when nothing better has been emitted,
                    // but the flag stays false. A later valid snapshot, even one from cache, can
                    // therefore still replace it.
                    if (!config.hasValidData) {
                        Log.w("CommercialRepo", "$path server read missing required fields")
                        if (!hasServerEmission) {
                            trySend(config)
                        }
                        return@addSnapshotListener
                    }

                    // Only this path and the initial read set the flag. Every valid server
                    // snapshot is sent, so later edits to the document reach collectors.
                    Log.i("CommercialRepo", "Server $path read succeeded")
                     hasServerEmission = true
                     trySend(config)
                } else {
                    // A null snapshot without an error is treated like a missing document.
                    if (!hasServerEmission) {
                        trySend(SalesConfig())
                    }
                }
            }
            // Keeps this job suspended until the flow closes so the listener can be removed
            // (awaitClose belongs to the producer itself, not to a child job).
            try { awaitCancellation() } finally { listener.remove() }
        }

        // Cancelling both child jobs ends the inner wait, which removes the snapshot listener.
        awaitClose {
            // Cancelling the initial read as well stops a slow server request from continuing
            // after the collector has gone.
            initialServerJob.cancel()
            listenerJob.cancel()
        }
    }

    /**
     * Returns success(null) when the document does not exist. Despite the name, getServerFirst may
     * answer from cache when the server request fails. A failure of both reads is reported and
     * returned in the Result.
     */
    suspend fun fetchSalesConfigFromServer(): Result<SalesConfig?> = runCatching {
        val docRef = db.document("appConfig/sales")
        val snapshot = getServerFirst(docRef)
        if (snapshot.exists()) snapshot.toObject(SalesConfig::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)?.withFallbackDefaults() else null
    }.onFailure { handleFirestoreError(it, OperationType.GET, "appConfig/sales") }

    /**
     * Asks the server first. Any exception, for example when offline, triggers a second read with
     * the default source, which may be served from cache. Only an exception from that second read
     * reaches the caller, so callers that must know where the data came from have to check
     * snapshot.metadata.isFromCache.
     */
    internal suspend fun getServerFirst(docRef: DocumentReference): DocumentSnapshot {
        return try {
            docRef.get(Source.SERVER).await()
        } catch (e: Exception) {
            docRef.get(Source.DEFAULT).await()
        }
    }

    /**
     * The same server-then-default order, applied to a whole collection.
     */
    internal suspend fun getServerFirst(query: CollectionReference): QuerySnapshot {
        return try {
            query.get(Source.SERVER).await()
        } catch (e: Exception) {
            query.get(Source.DEFAULT).await()
        }
    }

    /** The same read as [getServerFirst], called on the reference. */
    private suspend fun DocumentReference.getServerFirst(): DocumentSnapshot = getServerFirst(this)

    /**
     * Collection counterpart of the extension above, used by the collection reads further down so
     * they can chain getServerFirst() on a reference.
     */
    private suspend fun CollectionReference.getServerFirst(): QuerySnapshot = getServerFirst(this)

    /**
     * Drops the cache flag and turns a missing document into a default UserSubscription, so
     * collectors cannot tell a missing subscription from an empty one.
     */
    fun observeUserSubscription(userId: String): Flow<UserSubscription> {
        return observeUserSubscriptionDetailed(userId).map { observation ->
            observation.subscription ?: UserSubscription()
        }
    }

    /**
     * The user's subscription document: a server read at once, then a listener that re-attaches
     * after an error (see ObserveUserSubscriptionDetailed.kt).
     */
    fun observeUserSubscriptionDetailed(userId: String): Flow<SubscriptionObservation> = callbackFlow {
        observeUserSubscriptionDetailed(userId, this@CommercialRepository)
    }

    /**
     * Returns success(null) when no subscription document exists. The read goes through
     * getServerFirst, so the result may come from cache.
     */
    suspend fun fetchUserSubscriptionFromServer(userId: String): Result<UserSubscription?> = runCatching {
        val docRef = db.document("users/$userId/subscription/current")
        val snapshot = getServerFirst(docRef)
        if (snapshot.exists()) snapshot.toObject(UserSubscription::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE) else null
    }.onFailure { handleFirestoreError(it, OperationType.GET, "users/$userId/subscription/current") }

    /** One reading of the subscription document: null when it is missing. */
    data class SubscriptionObservation(
        val subscription: UserSubscription?,
        val isFromCache: Boolean
    )

    /**
     * Listens to every payment request whose userId matches. A listener error is reported and that
     * event skipped, but the flow stays open, unlike observeSalesConfig, which closes on error.
     */
    fun observeUserPaymentRequests(userId: String): Flow<List<PaymentRequestRecord>> = callbackFlow {
        val path = "paymentRequests"
        val listener = db.collection(path)
            .whereEqualTo("userId", userId)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    handleFirestoreError(error, OperationType.LIST, path)
                    return@addSnapshotListener
                }
                // Requests without a stored id take the document id. The list is sorted newest
                // first, and a missing createdAt counts as the epoch, so such records sort last. A
                // null snapshot yields an empty list.
                val records = snapshot?.documents
                    ?.mapNotNull { it.toObject(PaymentRequestRecord::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)?.let { record -> if (record.id.isBlank()) record.copy(id = it.id) else record } }
                    ?.sortedByDescending { it.createdAt?.toDate() ?: Date(0) }
                    .orEmpty()
                trySend(records)
            }
        awaitClose { listener.remove() }
    }

    /**
     * Same listener pattern as the payment-request observer, applied to the user's support
     * tickets.
     */
    fun observeUserTickets(userId: String): Flow<List<SupportTicketRecord>> = callbackFlow {
        val path = "supportTickets"
        val listener = db.collection(path)
            .whereEqualTo("userId", userId)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    handleFirestoreError(error, OperationType.LIST, path)
                    return@addSnapshotListener
                }
                // The sort key is the last message time, then the creation time, then the epoch.
                // Example: a ticket created yesterday with a reply today sorts above one created
                // this morning without any messages.
                val records = snapshot?.documents
                    ?.mapNotNull { it.toObject(SupportTicketRecord::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)?.let { ticket -> if (ticket.id.isBlank()) ticket.copy(id = it.id) else ticket } }
                    ?.sortedByDescending { it.lastMessageAt?.toDate() ?: it.createdAt?.toDate() ?: Date(0) }
                    .orEmpty()
                trySend(records)
            }
        awaitClose { listener.remove() }
    }

    // Documents that fail to deserialize are skipped.
    internal fun mapDirectMessages(snapshot: QuerySnapshot?): List<DirectMessageRecord> {
        // Sorted newest first by server createdAt in milliseconds, falling back to the sender's
        // client clock when createdAt is absent. Example: a message with createdAt null and
        // sentAtClientMillis 5_000 sorts after one whose createdAt is 6_000 ms.
        return snapshot?.documents
            ?.mapNotNull {
                runCatching {
                    it.toObject(DirectMessageRecord::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)
                        ?.let { message -> if (message.id.isBlank()) message.copy(id = it.id) else message }
                }.getOrNull()
            }
            ?.sortedByDescending { it.createdAt?.toDate()?.time ?: it.sentAtClientMillis }
            .orEmpty()
    }

    /** A server read at once, then a listener that re-attaches after an error (ObserveDirectMessages.kt). */
    fun observeDirectMessagesForUser(userId: String): Flow<List<DirectMessageRecord>> = callbackFlow {
        observeDirectMessages(userId, this@CommercialRepository)
    }

    /**
     * A blank or whitespace-only id fails before any read and is returned as a failure. The query
     * uses the trimmed id, while the reported path uses the raw one.
     */
    suspend fun fetchDirectMessagesForUser(userId: String): Result<List<DirectMessageRecord>> = runCatching {
        val safeUserId = userId.trim().ifBlank { throw IllegalArgumentException("شناسه کاربر نامعتبر است.") }
        val snapshot = db.collection("users/$safeUserId/directMessages")
            .getServerFirst()
        mapDirectMessages(snapshot)
    }.onFailure {
        handleFirestoreError(it, OperationType.LIST, "users/$userId/directMessages")
    }

    /**
     * update fails when the message document does not exist, so marking an unknown id returns a
     * failure instead of creating a document.
     */
    suspend fun markDirectMessageRead(userId: String, messageId: String): Result<Unit> = runCatching {
        val safeUserId = userId.trim()
        val safeMessageId = messageId.trim()
        if (safeUserId.isBlank() || safeMessageId.isBlank()) {
            throw IllegalArgumentException("شناسه پیام نامعتبر است.")
        }
        db.document("users/$safeUserId/directMessages/$safeMessageId")
            .update(
                mapOf(
                    "readByUser" to true,
                    "readAt" to FieldValue.serverTimestamp(),
                    "updatedAt" to FieldValue.serverTimestamp()
                )
            )
            .await()
        Unit
    }.onFailure {
        handleFirestoreError(it, OperationType.UPDATE, "users/$userId/directMessages/$messageId")
    }

    /**
     * Creates a trial subscription (1 to 31 days) if none exists yet; otherwise registers the
     * device and refreshes the e-mail. Afterwards the user's directory entry is created or updated.
     */
    suspend fun ensureTrialAndSyncDirectory(
        userId: String,
        userEmail: String,
        userDisplayName: String,
        trialDays: Int,
        deviceId: String
    ): Result<UserSubscription> {
        // Reads the subscription, then syncs the directory entry. Only failures of the
        // subscription read or of trial creation fail the call; the device and e-mail update and
        // the directory writes are best effort.
        val path = "users/$userId/subscription/current"
        return try {
            val ref = db.document(path)
            val currentDoc = ref.getServerFirst()
            // Example: trialDays 0 becomes 1, and 45 becomes 31.
            val safeTrialDays = trialDays.coerceIn(1, 31)
            val now = System.currentTimeMillis()
            // Device ids are trimmed and cut to 64 characters. A blank id is never stored.
            val safeDeviceId = deviceId.trim().take(64)

            val current = if (!currentDoc.exists()) {
                // Expiry is based on the device clock. The L suffix keeps the product in Long: 31
                // days is 2_678_400_000 ms, which is above Int.MAX_VALUE. Example: 7 days adds
                // 604_800_000 ms.
                val expiresAt = Date(now + safeTrialDays * 86_400_000L)
                val ids = if (safeDeviceId.isBlank()) emptyList() else listOf(safeDeviceId)
                // The stored e-mail is trimmed and cut to 160 characters. A new subscription
                // starts with an empty lastCode and at most one device.
                ref.set(mapOf(
                    "userId" to userId,
                    "userEmail" to userEmail.trim().take(160),
                    "planTier" to "TRIAL",
                    "billingCycle" to "TRIAL",
                    "status" to "ACTIVE",
                    "startedAt" to FieldValue.serverTimestamp(),
                    "expiresAt" to Timestamp(expiresAt),
                    "source" to "TRIAL_AUTO",
                    "lastCode" to "",
                    "activeDeviceIds" to ids,
                    "updatedAt" to FieldValue.serverTimestamp()
                )).await()
                // Built locally rather than read back. It uses the device clock where the stored
                // document gets server timestamps, and it keeps the e-mail as passed, so it can
                // differ slightly from what was written.
                UserSubscription(
                    userId = userId,
                    userEmail = userEmail,
                    planTier = "TRIAL",
                    billingCycle = "TRIAL",
                    status = "ACTIVE",
                    startedAt = Timestamp(Date(now)),
                    expiresAt = Timestamp(expiresAt),
                    source = "TRIAL_AUTO",
                    lastCode = "",
                    activeDeviceIds = ids,
                    updatedAt = Timestamp(Date(now))
                )
            } else {
                // A document that cannot be mapped becomes a default subscription for this user,
                // so the checks below still run.
                val subscription = currentDoc.toObject(
                    UserSubscription::class.java,
                    DocumentSnapshot.ServerTimestampBehavior.ESTIMATE
                ) ?: UserSubscription(userId = userId)
                val nextDevices = subscription.activeDeviceIds.toMutableList()
                // A suspended subscription gets neither a new device nor an e-mail change.
                val notSuspended = subscription.status != "SUSPENDED"
                // At most five devices are allowed. With five ids already stored, a new device is
                // silently not added and the call still succeeds.
                val needsDevice = notSuspended && safeDeviceId.isNotBlank() &&
                    safeDeviceId !in nextDevices && nextDevices.size < 5
                // Compares the e-mail as passed, without trimming, against the stored one.
                val needsIdentity = notSuspended && userEmail.isNotBlank() && subscription.userEmail != userEmail
                if (needsDevice || needsIdentity) {
                    if (needsDevice) nextDevices.add(safeDeviceId)
                    // Best effort: a failed update does not fail the whole call
                    runCatching {
                        // Writes the whole device list. take(5) keeps it at five entries even when
                        // the stored list was already longer and only the e-mail triggered this
                        // update.
                        ref.update(mapOf(
                            "activeDeviceIds" to nextDevices.take(5),
                            "userEmail" to userEmail.ifBlank { subscription.userEmail }.take(160),
                            "updatedAt" to FieldValue.serverTimestamp()
                        )).await()
                    }
                }
                // Returns the device list the code tried to write, whether or not the update above
                // succeeded.
                subscription.copy(activeDeviceIds = nextDevices)
            }

            // A failed directory read is treated as a missing entry, so the create branch runs.
            val directoryPath = "userDirectory/$userId"
            val directoryRef = db.document(directoryPath)
            val directoryDoc = runCatching { directoryRef.getServerFirst() }.getOrNull()
            // When the subscription has no expiry, the directory gets a trial-length expiry
            // computed from now.
            val syncExpiry = current.expiresAt ?: Timestamp(Date(now + safeTrialDays * 86_400_000L))
            // The create branch sets createdAt once. The update branch below leaves createdAt
            // untouched and keeps the stored e-mail and display name when the new values are
            // blank.
            if (directoryDoc == null || !directoryDoc.exists()) {
                runCatching {
                    directoryRef.set(mapOf(
                        "userId" to userId,
                        "email" to userEmail.trim().take(160),
                        "displayName" to userDisplayName.trim().take(120),
                        "planTier" to current.tierEnum.name,
                        "expiresAt" to syncExpiry,
                        "lastSeenAt" to FieldValue.serverTimestamp(),
                        "createdAt" to FieldValue.serverTimestamp(),
                        "updatedAt" to FieldValue.serverTimestamp()
                    )).await()
                }.onFailure { handleFirestoreError(it, OperationType.CREATE, directoryPath) }
            } else {
                runCatching {
                    directoryRef.update(mapOf(
                        "email" to userEmail.ifBlank { directoryDoc.getString("email") ?: "" }.take(160),
                        "displayName" to userDisplayName.ifBlank { directoryDoc.getString("displayName") ?: "" }.take(120),
                        "planTier" to current.tierEnum.name,
                        "expiresAt" to syncExpiry,
                        "lastSeenAt" to FieldValue.serverTimestamp(),
                        "updatedAt" to FieldValue.serverTimestamp()
                    )).await()
                }.onFailure { handleFirestoreError(it, OperationType.UPDATE, directoryPath) }
            }
            // Directory failures were only reported above, so the subscription is still returned
            // as a success.
            Result.success(current)
        } catch (e: Throwable) {
            handleFirestoreError(e, OperationType.WRITE, path)
            Result.failure(e)
        }
    }

    /** Saves a Toman payment request and returns its generated id. */
    suspend fun submitPaymentRequest(
        userId: String,
        userEmail: String,
        userDisplayName: String,
        planTier: PlanTier,
        billingCycle: BillingCycle,
        amountToman: Long,
        referralCode: String,
        discountPercent: Int,
        payerName: String,
        cardLast4: String,
        trackingCode: String,
        transferNote: String
    ): Result<String> = try {
        // The id is pay_ plus the first 20 hex digits of a random UUID with its dashes removed, 24
        // characters in all.
        val requestId = "pay_${UUID.randomUUID().toString().replace("-", "").take(20)}"
        val docPath = "paymentRequests/$requestId"
        // Only TECH and M6 are kept as such. Every other tier is stored as PRO, and every other
        // cycle as M12 with 365 days.
        val planTierText = if (planTier == PlanTier.TECH) "TECH" else "PRO"
        val billingCycleText = if (billingCycle == BillingCycle.M6) "M6" else "M12"
        val durationDays = if (billingCycle == BillingCycle.M6) 180 else 365

        // Text fields are trimmed before storing. cardLast4 keeps digits only and then the last
        // four, so 12-3456 becomes 3456.
        val firestorePayload = PaymentRequestRecord(
            userId = userId,
            userEmail = userEmail,
            userDisplayName = userDisplayName,
            planTier = planTierText,
            billingCycle = billingCycleText,
            durationDays = durationDays,
            amountToman = amountToman,
            referralCode = referralCode.trim(),
            discountPercent = discountPercent,
            payerName = payerName.trim(),
            cardLast4 = cardLast4.filter { it.isDigit() }.takeLast(4),
            trackingCode = trackingCode.trim(),
            transferNote = transferNote.trim()
        )

        // Written with set at a freshly generated id, so each call creates its own document.
        db.document(docPath).set(firestorePayload.toCreateMap(userId)).await()
        Result.success(requestId)
    } catch (e: Throwable) {
        // The error is reported against the collection, because the generated id is out of scope
        // in this catch block.
        val path = "paymentRequests"
        handleFirestoreError(e, OperationType.CREATE, path)
        Result.failure(e)
    }

    // Redeem an activation code and write the code and subscription updates in one batch
    suspend fun redeemActivationCode(
        userId: String,
        userEmail: String,
        rawCode: String,
        deviceId: String
    ): Result<UserSubscription> {
        // Validates the code, reads the code and subscription documents, then commits the
        // redemption and the subscription write in one batch, so neither is stored without the
        // other. The directory mirror runs after the commit and cannot undo it.
        return runCatching {
            // Example: " ab12 cd34 " becomes AB12CD34. Only spaces are removed, so tabs or other
            // whitespace inside the code fail the check below.
            val sanitizedValue = rawCode.trim().uppercase().replace(" ", "")
            // Accepts 6 to 40 characters drawn from A to Z, 0 to 9 and hyphen, checked after
            // normalization.
            if (sanitizedValue.length !in 6..40 || !sanitizedValue.matches(Regex("^[A-Z0-9\\-]+$"))) {
                throw IllegalArgumentException("فرمت کد فعال‌سازی معتبر نیست.")
            }

            // The normalized code is used as the document id. Codes from generateActivationCode
            // have 13 upper-case characters with hyphens, so they pass the check above unchanged.
            val codeDocumentId = sanitizedValue
            val codeDocRef = db.document("activationCodes/$codeDocumentId")

            // Read the activation code doc from the server and validate it before writing
            val preReadDoc = getServerFirst(codeDocRef)
            // Every failed check throws. runCatching turns the exception into a failed Result
            // after onFailure has reported it.
            if (!preReadDoc.exists()) {
                throw IllegalArgumentException("این کد فعال‌سازی یافت نشد یا قبلاً استفاده شده است.")
            }
            val preReadCode = preReadDoc.toObject(
                ActivationCodeRecord::class.java,
                DocumentSnapshot.ServerTimestampBehavior.ESTIMATE
            ) ?: throw IllegalStateException("خطا در خواندن اطلاعات کد فعال‌سازی")

            // Both checks use the document as it was just read; the batch below does not read it
            // again.
            if (preReadCode.redeemed) {
                throw IllegalStateException("این کد قبلاً استفاده شده است.")
            }
            // A blank assignedUid lets any user redeem the code; otherwise only the assigned user
            // may.
            if (preReadCode.assignedUid.isNotBlank() && preReadCode.assignedUid != userId) {
                throw SecurityException("این کد اختصاصاً برای حساب کاربری دیگری صادر شده است.")
            }

            // Load current user subscription state before writing
            val userSubRef = db.document("users/$userId/subscription/current")
            val userSubDoc = getServerFirst(userSubRef)
            // null when the user has no subscription yet, which selects the set branch of the
            // batch.
            val currentSub = if (userSubDoc.exists()) {
                userSubDoc.toObject(
                    UserSubscription::class.java,
                    DocumentSnapshot.ServerTimestampBehavior.ESTIMATE
                )
            } else null

            val now = System.currentTimeMillis()
            // Only the first component, the new expiry in milliseconds, is used here.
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
            // A device is added only when it is new and fewer than five are stored; otherwise the
            // previous list is written back unchanged.
            if (protectedDeviceId.isNotBlank() && !updatedDevices.contains(protectedDeviceId)) {
                if (updatedDevices.size < 5) updatedDevices.add(protectedDeviceId)
            }

            // A batch commits all of its writes or none of them.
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
                // For an existing subscription, update keeps startedAt and any fields not listed,
                // clears statusReason and records the code as the source.
                batch.update(
                    userSubRef,
                    mapOf(
                        "userEmail" to (if (userEmail.isNotBlank()) userEmail else currentSub.userEmail).take(160),
                        "planTier" to preReadCode.getTierEnum().name,
                        "billingCycle" to preReadCode.getCycleEnum().name,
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
                // With no subscription yet, set creates the whole document with a server start
                // time.
                batch.set(
                    userSubRef,
                    mapOf(
                        "userId" to userId,
                        "userEmail" to userEmail.trim().take(160),
                        "planTier" to preReadCode.getTierEnum().name,
                        "billingCycle" to preReadCode.getCycleEnum().name,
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

            // Nothing has been written before this commit. If the commit fails, the code stays
            // unredeemed.
            batch.commit().await()

            // 3. Mirror plan and expiry into the user directory; a failure here is ignored
            runCatching {
                // Because this is an update, a user without a directory entry does not get one
                // created here.
                db.document("userDirectory/$userId").update(
                    mapOf(
                        "planTier" to preReadCode.getTierEnum().name,
                        "expiresAt" to Timestamp(newExpiryDate),
                        "lastSeenAt" to FieldValue.serverTimestamp(),
                        "updatedAt" to FieldValue.serverTimestamp()
                    )
                ).await()
            }

            // Built locally from the values just written, keeping the old start time when there
            // was one.
            UserSubscription(
                userId = userId,
                userEmail = userEmail,
                planTier = preReadCode.getTierEnum().name,
                billingCycle = preReadCode.getCycleEnum().name,
                status = "ACTIVE",
                startedAt = currentSub?.startedAt ?: Timestamp(Date(now)),
                expiresAt = Timestamp(newExpiryDate),
                source = "ACTIVATION_CODE",
                lastCode = codeDocumentId,
                activeDeviceIds = updatedDevices,
                updatedAt = Timestamp(Date(now))
            )
        }.onFailure {
            // Reported under the trimmed, upper-cased input. Internal spaces are not removed here,
            // unlike in the document id.
            handleFirestoreError(it, OperationType.WRITE, "activationCodes/${rawCode.trim().uppercase()}")
        }
    }

    // --- Tickets ---

    suspend fun submitSupportTicket(
        userId: String,
        userEmail: String,
        userDisplayName: String,
        category: SupportCategory,
        message: String,
        planTier: PlanTier
    ): Result<String> {
        // A message shorter than three characters after trimming fails through require and is
        // returned as a failure.
        return runCatching {
            val cleanMessage = message.trim()
            require(cleanMessage.length >= 3) { "لطفاً شرح پیام خود را بنویسید." }

            // Ticket ids follow the same pattern as payment ids: a prefix plus 20 hex digits.
            val ticketId = "tkt_" + UUID.randomUUID().toString().replace("-", "").take(20)

            // A failed package lookup and a null versionName both fall back to 1.0.
            val appVersion = runCatching {
                val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                pInfo.versionName ?: "1.0"
            }.getOrDefault("1.0")

            // Records the device maker, model and Android release, and is stored with the ticket.
            val deviceSummary = "${Build.MANUFACTURER} ${Build.MODEL} (Android ${Build.VERSION.RELEASE})"

            val ticketRecord = SupportTicketRecord(
                userId = userId,
                userEmail = userEmail,
                userDisplayName = userDisplayName,
                category = category.name,
                categoryLabelFa = category.labelFa,
                message = cleanMessage,
                deviceSummary = deviceSummary,
                appVersion = appVersion,
                planTier = planTier.name
            )

            // Stored with set at the new id. The map comes from the record's own conversion.
            val createMap = ticketRecord.toCreateMap(userId)
            db.document("supportTickets/$ticketId")
                .set(createMap)
                .await()

            ticketId
        }.onFailure { t ->
            t.handleFirestoreError(OperationType.CREATE, "supportTickets")
        }
    }

    /**
     * Only status and updatedAt change, and update fails if the ticket does not exist. The id is
     * used as given, without trimming.
     */
    suspend fun closeSupportTicket(ticketId: String): Result<Unit> {
        return runCatching<Unit> {
            db.document("supportTickets/$ticketId")
                .update(
                    mapOf(
                        "status" to "CLOSED",
                        "updatedAt" to FieldValue.serverTimestamp()
                    )
                ).await()
        }.onFailure { t ->
            t.handleFirestoreError(OperationType.UPDATE, "supportTickets/$ticketId")
        }
    }

    /**
     * A fresh reference is built on each access. These properties are used by the admin fetchers.
     */
    private val paymentRequests
        get() = db.collection(COLLECTION_PAYMENT_REQUESTS)

    private val supportTickets
        get() = db.collection(COLLECTION_SUPPORT_TICKETS)

    private val activationCodes
        get() = db.collection(COLLECTION_ACTIVATION_CODES)

    // ─── تسهیلات Mapping ─────────────────────────────────────────────────────

    internal fun mapPaymentRequests(snap: QuerySnapshot?): List<PaymentRequestRecord> =
        snap?.documents?.mapNotNull { doc ->
            runCatching {
                // Conversion runs inside runCatching, so a document that fails to map is dropped
                // instead of failing the whole list. A blank id takes the document id.
                doc.toObject(
                    PaymentRequestRecord::class.java,
                    DocumentSnapshot.ServerTimestampBehavior.ESTIMATE,
                )?.let { r ->
                    if (r.id.isBlank()) r.copy(id = doc.id) else r
                }
            }.getOrNull()
        }.orEmpty().sortedWith(PaymentRequestDescendingComparator())

    /**
     * Uses the same drop-on-failure mapping for tickets, then orders them with
     * SupportTicketDescendingComparator.
     */
    internal fun mapSupportTickets(snap: QuerySnapshot?): List<SupportTicketRecord> =
        snap?.documents?.mapNotNull { doc ->
            runCatching {
                doc.toObject(
                    SupportTicketRecord::class.java,
                    DocumentSnapshot.ServerTimestampBehavior.ESTIMATE,
                )?.let { r -> if (r.id.isBlank()) r.copy(id = doc.id) else r }
            }.getOrNull()
        }.orEmpty().sortedWith(SupportTicketDescendingComparator())

    /**
     * Sorted by createdAt, newest first. If that field is nullable, null entries sort last,
     * because compareValues ranks null lowest.
     */
    internal fun mapActivationCodes(snap: QuerySnapshot?): List<ActivationCodeRecord> =
        snap?.documents?.mapNotNull { doc ->
            runCatching {
                doc.toObject(
                    ActivationCodeRecord::class.java,
                    DocumentSnapshot.ServerTimestampBehavior.ESTIMATE,
                )?.let { r -> if (r.id.isBlank()) r.copy(id = doc.id) else r }
            }.getOrNull()
        }.orEmpty().sortedByDescending { it.createdAt }

    /**
     * Directory entries use userId rather than id, so a blank userId takes the document id.
     */
    internal fun mapUserDirectory(snap: QuerySnapshot?): List<UserDirectoryEntry> =
        snap?.documents?.mapNotNull { doc ->
            runCatching {
                doc.toObject(UserDirectoryEntry::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)
                    ?.let { e ->
                        if (e.userId.isBlank()) e.copy(userId = doc.id) else e
                    }
            }.getOrNull()
        }.orEmpty().sortedByDescending { it.createdAt }

    // ─── Snapshot‌های مدیریت ─────

    private fun <T> observeResilientAdminCollection(
        collectionName: String,
        fallbackMessage: String,
        onError: (String) -> Unit,
        onSynced: () -> Unit,
        mapper: (QuerySnapshot?) -> List<T>,
    ): Flow<List<T>> = callbackFlow {
        // Listens to the whole collection without a filter. Errors accepted by
        // shouldSuppressPermissionDeniedDuringSessionTeardown() are dropped silently. Other errors
        // are reported and passed to onError as a readable message, and the flow stays open.
        val sub = db.collection(collectionName).addSnapshotListener { snap, err ->
            if (err != null) {
                if (err.shouldSuppressPermissionDeniedDuringSessionTeardown()) {
                    return@addSnapshotListener
                }
                handleFirestoreError(err, OperationType.LIST, collectionName)
                onError(err.humanFirestoreMessage(fallbackMessage))
            } else if (snap != null && !snap.metadata.hasPendingWrites()) {
                onSynced()
                trySend(mapper(snap))
            }
        }
        // conflate on the returned flow means a slow collector receives only the latest list, not
        // every snapshot.
        awaitClose { sub.remove() }
    }.conflate()

    /**
     * The four admin observers differ only in collection, error text and mapper, and both
     * callbacks default to no-ops.
     */
    fun observeAllPaymentRequests(
        onError: (String) -> Unit = {},
        onSynced: () -> Unit = {},
    ): Flow<List<PaymentRequestRecord>> = observeResilientAdminCollection(
        collectionName = COLLECTION_PAYMENT_REQUESTS,
        fallbackMessage = "خطا در دریافت لیست واریزها",
        onError = onError,
        onSynced = onSynced,
        mapper = { snap -> mapPaymentRequests(snap) },
    )

    fun observeAllSupportTickets(
        onError: (String) -> Unit = {},
        onSynced: () -> Unit = {},
    ): Flow<List<SupportTicketRecord>> = observeResilientAdminCollection(
        collectionName = COLLECTION_SUPPORT_TICKETS,
        fallbackMessage = "خطا در دریافت تیکت\u200cهای پشتیبانی",
        onError = onError,
        onSynced = onSynced,
        mapper = { snap -> mapSupportTickets(snap) },
    )

    fun observeAllActivationCodes(
        onError: (String) -> Unit = {},
        onSynced: () -> Unit = {},
    ): Flow<List<ActivationCodeRecord>> = observeResilientAdminCollection(
        collectionName = COLLECTION_ACTIVATION_CODES,
        fallbackMessage = "خطا در دریافت کدهای فعال\u200cسازی",
        onError = onError,
        onSynced = onSynced,
        mapper = { snap -> mapActivationCodes(snap) },
    )

    fun observeUserDirectory(
        onError: (String) -> Unit = {},
        onSynced: () -> Unit = {},
    ): Flow<List<UserDirectoryEntry>> = observeResilientAdminCollection(
        collectionName = COLLECTION_USER_DIRECTORY,
        fallbackMessage = "خطا در دریافت لیست کاربران",
        onError = onError,
        onSynced = onSynced,
        mapper = { snap -> mapUserDirectory(snap) },
    )

    // ─── واکشی از سرور (ادمین) ──────────────────────────────────────────────────

    suspend fun fetchAllPaymentRequestsFromServer(): Result<List<PaymentRequestRecord>> =
        runCatching { mapPaymentRequests(paymentRequests.getServerFirst()) }
            .onFailure { handleFirestoreError(it, OperationType.LIST, COLLECTION_PAYMENT_REQUESTS) }

    /**
     * The admin fetchers read the whole collection through getServerFirst, so when offline they
     * may return cached documents. Mapping drops any document that fails to convert.
     */
    suspend fun fetchAllSupportTicketsFromServer(): Result<List<SupportTicketRecord>> =
        runCatching { mapSupportTickets(supportTickets.getServerFirst()) }
            .onFailure { handleFirestoreError(it, OperationType.LIST, COLLECTION_SUPPORT_TICKETS) }

    suspend fun fetchAllActivationCodesFromServer(): Result<List<ActivationCodeRecord>> =
        runCatching { mapActivationCodes(activationCodes.getServerFirst()) }
            .onFailure { handleFirestoreError(it, OperationType.LIST, COLLECTION_ACTIVATION_CODES) }

    /**
     * Works like the other fetchers but spells the collection name as a literal.
     */
    suspend fun fetchUserDirectoryFromServer(): Result<List<UserDirectoryEntry>> {
        return runCatching {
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
        // set replaces the whole config document with the map from toWriteMap. The result is then
        // read back from the server. If that read fails or maps to null, the passed config is
        // returned with its string fields overridden by the written values.
        return runCatching {
            val ref = db.document("appConfig/sales")
            val payload = config.toWriteMap(adminEmail)
            ref.set(payload).await()
            // Fall back to the values just written when the server read fails or returns nothing.
            val saved = runCatching {
                // Uses Source.SERVER directly, so when offline this read fails and the fallback
                // copy is returned instead of a cached one.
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
                updatedByEmail = adminEmail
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
        // durationDays is clamped to 1..1095, so 2000 becomes 1095. Any tier other than TECH is
        // stored as PRO, while the billing cycle name is stored unchanged.
        return runCatching {
            val code = generateActivationCode()
            val doc = ActivationCodeRecord(
                code = code,
                planTier = if (planTier == PlanTier.TECH) "TECH" else "PRO",
                billingCycle = billingCycle.name,
                durationDays = durationDays.coerceIn(1, 1095),
                assignedUid = assignedUid.orEmpty(),
                partnerName = partnerName.orEmpty(),
                salePriceToman = salePriceToman,
                notes = notes.orEmpty()
            )
            // The generated code is also the document id, which is what redeemActivationCode looks
            // up.
            db.document("activationCodes/$code").set(doc.toCreateMap()).await()
            code
        }.onFailure { error ->
            error.handleFirestoreError(OperationType.CREATE, "activationCodes")
        }
    }

    /**
     * Delete an unredeemed activation code.
     */
    suspend fun deleteUnredeemedCode(code: String): Result<Unit> = runCatching {
        // Deletes by id without reading the document first. In Firestore, deleting a missing
        // document succeeds.
        db.document("activationCodes/$code").delete().await()
        Unit
    }.onFailure { e ->
        handleFirestoreError(e, OperationType.DELETE, "activationCodes/$code")
    }

    // Collects the primary uid plus every directory uid whose email matches; a failed directory read is ignored.
    private suspend fun resolveTargetUids(primaryUid: String, email: String): List<String> {
        // An ordered set keeps the primary uid first and drops duplicates. Example: primary u1
        // plus two directory entries pointing to u1 and u2 gives [u1, u2].
        val uids = linkedSetOf<String>()
        primaryUid.trim().takeIf { it.isNotBlank() }?.let { uids.add(it) }

        val cleanEmail = email.trim()
        // With a blank e-mail only the primary uid is returned; when both are blank, the list is
        // empty.
        if (cleanEmail.isBlank()) return uids.toList()

        // Reads the whole userDirectory collection. A failed read means no e-mail matches rather
        // than an error.
        val dirSnap = runCatching { db.collection("userDirectory").getServerFirst() }.getOrNull()
        dirSnap?.documents?.forEach { doc ->
            val docEmail = doc.getString("email").orEmpty().trim()
            // E-mails are compared after trimming, ignoring case.
            if (!docEmail.equals(cleanEmail, ignoreCase = true)) return@forEach
            // Uses the stored userId field, or the document id when that field is blank.
            val uid = doc.getString("userId").orEmpty().trim().ifBlank { doc.id }
            if (uid.isNotBlank()) uids.add(uid)
        }

        return uids.toList()
    }

    // Adds the writes that activate a user's subscription, and the matching directory entry,
    // to the given batch. Reads that fail are treated as "document missing".
    private suspend fun appendActivateUserToBatch(
        batch: WriteBatch,
        targetUid: String,
        targetEmail: String,
        targetDisplayName: String,
        planTier: PlanTier,
        billingCycle: BillingCycle,
        durationDays: Int,
        source: String,
        lastCode: String?,
        nowMs: Long
    ) {
        // Performs reads now and only queues writes; nothing is stored until the caller commits
        // the batch. A failed subscription read takes the create branch, which writes a full
        // document with an empty device list.
        val targetSubRef = db.document("users/$targetUid/subscription/current")
        val existingSnap = runCatching { getServerFirst(targetSubRef) }.getOrNull()
        val existingSub = if (existingSnap != null && existingSnap.exists()) {
            existingSnap.toObject(UserSubscription::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)
        } else {
            null
        }

        // The second value decides further down whether startedAt is reset.
        val (newExpMs, replacedTrialOrSuspended) =
            CommercialPolicy.computeApprovedExpiryMs(existingSub, durationDays, nowMs)
        val newExpTs = Timestamp(Date(newExpMs))

        // Any tier other than TECH becomes PRO.
        val targetTier = if (planTier == PlanTier.TECH) "TECH" else "PRO"
        // A trial cycle is stored as a yearly cycle once the user is activated
        val targetCycle = when (billingCycle) {
            BillingCycle.M6, BillingCycle.M12, BillingCycle.CUSTOM -> billingCycle.name
            BillingCycle.TRIAL -> "M12"
        }

        // With no readable subscription, set writes a complete ACTIVE document.
        if (existingSub == null) {
            batch.set(
                targetSubRef,
                mapOf(
                    "userId" to targetUid,
                    "userEmail" to targetEmail.trim().take(160),
                    "planTier" to targetTier,
                    "billingCycle" to targetCycle,
                    "status" to "ACTIVE",
                    "statusReason" to "",
                    "startedAt" to FieldValue.serverTimestamp(),
                    "expiresAt" to newExpTs,
                    "source" to source,
                    "lastCode" to (lastCode ?: "").take(64),
                    "activeDeviceIds" to emptyList<String>(),
                    "updatedAt" to FieldValue.serverTimestamp()
                )
            )
        } else {
            // For an existing subscription, update replaces plan, cycle, status and expiry and
            // leaves devices and other fields alone.
            val updatePayload = mutableMapOf<String, Any>(
                "userEmail" to targetEmail.trim().ifBlank { existingSub.userEmail }.take(160),
                "planTier" to targetTier,
                "billingCycle" to targetCycle,
                "status" to "ACTIVE",
                "statusReason" to "",
                "expiresAt" to newExpTs,
                "source" to source,
                "updatedAt" to FieldValue.serverTimestamp()
            )
            // A given code is stored cut to 64 characters. With no code, the old lastCode stays,
            // and an absent field is filled with an empty string.
            if (lastCode != null) {
                updatePayload["lastCode"] = lastCode.take(64)
            } else if (existingSnap != null && !existingSnap.contains("lastCode")) {
                updatePayload["lastCode"] = ""
            }
            // An absent device list is created empty; an existing list is kept as it is.
            if (existingSnap != null && !existingSnap.contains("activeDeviceIds")) {
                updatePayload["activeDeviceIds"] = emptyList<String>()
            }
            // startedAt is reset when the policy reports a replaced trial or suspension, or when
            // no start time is stored.
            if (replacedTrialOrSuspended || existingSub.startedAt == null) {
                updatePayload["startedAt"] = FieldValue.serverTimestamp()
            }
            batch.update(targetSubRef, updatePayload)
        }

        // A failed directory read also takes the create branch, which writes the full entry.
        val dirRef = db.document("userDirectory/$targetUid")
        val dirSnap = runCatching { getServerFirst(dirRef) }.getOrNull()
        if (dirSnap != null && dirSnap.exists()) {
            val dirUpdate = mutableMapOf<String, Any>(
                "planTier" to targetTier,
                "status" to "ACTIVE",
                "statusReason" to "",
                "expiresAt" to newExpTs,
                "updatedAt" to FieldValue.serverTimestamp()
            )
            // Only fill in email and display name when the directory entry lacks them
            if (dirSnap.getString("email").isNullOrBlank() && targetEmail.isNotBlank()) {
                dirUpdate["email"] = targetEmail.trim().take(160)
            }
            if (dirSnap.getString("displayName").isNullOrBlank() && targetDisplayName.isNotBlank()) {
                dirUpdate["displayName"] = targetDisplayName.trim().take(120)
            }
            // The existing entry keeps lastSeenAt and createdAt; only plan, status, reason, expiry
            // and any absent contact fields change.
            batch.update(dirRef, dirUpdate)
        } else {
            // A new entry gets contact fields trimmed and cut to 160 and 120 characters.
            batch.set(
                dirRef,
                mapOf(
                    "userId" to targetUid,
                    "email" to targetEmail.trim().take(160),
                    "displayName" to targetDisplayName.trim().take(120),
                    "planTier" to targetTier,
                    "status" to "ACTIVE",
                    "statusReason" to "",
                    "expiresAt" to newExpTs,
                    "lastSeenAt" to FieldValue.serverTimestamp(),
                    "createdAt" to FieldValue.serverTimestamp(),
                    "updatedAt" to FieldValue.serverTimestamp()
                )
            )
        }
    }

    // Appends the writes that suspend a user to a shared write batch: the subscription document and the directory entry.
    private suspend fun appendSuspendUserToBatch(batch: WriteBatch, targetUid: String, targetEmail: String, targetDisplayName: String, cleanReason: String, nowTs: Timestamp) {
        // Like appendActivateUserToBatch, this performs reads now and queues writes for the
        // caller's commit. The subscription's expiresAt is set to the shared nowTs.
        val targetSubRef = db.document("users/$targetUid/subscription/current")
        val existingSnap = runCatching { targetSubRef.getServerFirst() }.getOrNull()
        val existingSub = existingSnap?.takeIf { it.exists() }?.toObject(UserSubscription::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)
        if (existingSub == null) {
            // Without a subscription, a SUSPENDED trial document is created, so the suspension is
            // still recorded.
            batch.set(targetSubRef, mapOf("userId" to targetUid, "userEmail" to targetEmail.trim().take(160), "planTier" to "TRIAL", "billingCycle" to "TRIAL", "status" to "SUSPENDED", "statusReason" to cleanReason, "startedAt" to FieldValue.serverTimestamp(), "expiresAt" to nowTs, "source" to "ADMIN_DIRECT", "lastCode" to "", "activeDeviceIds" to emptyList<String>(), "updatedAt" to FieldValue.serverTimestamp()))
        } else {
            // For an existing subscription, plan and cycle stay the same; status, reason and
            // expiry change.
            val updatePayload = mutableMapOf<String, Any?>(
                "status" to "SUSPENDED",
                "statusReason" to cleanReason,
                "expiresAt" to nowTs,
                "updatedAt" to FieldValue.serverTimestamp()
            )
            // Absent fields are backfilled the same way as in the activation helper.
            if (existingSub.startedAt == null) updatePayload["startedAt"] = FieldValue.serverTimestamp()
            if (existingSnap != null && !existingSnap.contains("lastCode")) updatePayload["lastCode"] = ""
            if (existingSnap != null && !existingSnap.contains("activeDeviceIds")) updatePayload["activeDeviceIds"] = emptyList<String>()
            batch.update(targetSubRef, updatePayload)
        }
        val dirRef = db.document("userDirectory/$targetUid")
        val dirSnap = runCatching { dirRef.getServerFirst() }.getOrNull()
        // For an existing directory entry, only status, reason and expiry change.
        if (dirSnap?.exists() == true) {
            batch.update(dirRef, mapOf("status" to "SUSPENDED", "statusReason" to cleanReason, "expiresAt" to nowTs, "updatedAt" to FieldValue.serverTimestamp()))
        } else {
            // A new entry takes its plan from the subscription, or TRIAL when none could be read.
            val planTier = existingSub?.tierEnum?.name ?: "TRIAL"
            batch.set(dirRef, mapOf("userId" to targetUid, "email" to targetEmail.trim().take(160), "displayName" to targetDisplayName.trim().take(120), "planTier" to planTier, "status" to "SUSPENDED", "statusReason" to cleanReason, "expiresAt" to nowTs, "lastSeenAt" to FieldValue.serverTimestamp(), "createdAt" to FieldValue.serverTimestamp(), "updatedAt" to FieldValue.serverTimestamp()))
        }
    }

    /**
     * Approves the request and activates every uid linked to it in one batch, so the status change
     * and all activations are stored together or not at all. Tier and cycle are narrowed as in
     * submitPaymentRequest, and durationDays comes from the request itself.
     */
    suspend fun approvePaymentRequestAndActivate(req: PaymentRequestRecord, adminEmail: String, adminNote: String): Result<Unit> = runCatching<Unit> {
        val now = System.currentTimeMillis()
        val tier = if (req.tierEnum == PlanTier.TECH) PlanTier.TECH else PlanTier.PRO
        val cycle = if (req.cycleEnum == BillingCycle.M6) BillingCycle.M6 else BillingCycle.M12

        // Target lookups and per-user reads run before the commit; only writes go into the batch.
        val targetUids = resolveTargetUids(req.userId, req.userEmail)

        val batch = db.batch()
        val reqRef = db.document("paymentRequests/${req.id}")
        // A blank note is replaced with a fixed default message, and notes are cut to 400
        // characters.
        val clippedNote = adminNote.trim().ifBlank {
            "واریز تایید و اشتراک فعال شد."
        }.take(400)
        batch.update(reqRef, mapOf(
            "status" to "APPROVED",
            "adminNote" to clippedNote,
            "reviewedByEmail" to adminEmail.take(160),
            "reviewedAt" to FieldValue.serverTimestamp(),
            "updatedAt" to FieldValue.serverTimestamp()
        ))

        // Activate the subscription for every account linked to the requester
        for (uid in targetUids) {
            // The tracking code becomes lastCode, cut to 64 characters.
            appendActivateUserToBatch(
                batch,
                uid,
                req.userEmail,
                req.userDisplayName,
                tier,
                cycle,
                req.durationDays,
                "CARD_TRANSFER_ADMIN",
                req.trackingCode.take(64),
                now
            )
        }

        // If the commit fails, the request stays unapproved and no subscription is changed.
        batch.commit().await()
    }.onFailure { e ->
        handleFirestoreError(e, OperationType.WRITE, "paymentRequests/${req.id}")
    }

    /**
     * Writes only status and note, with no timestamps. Failures are returned without going through
     * handleFirestoreError.
     */
    suspend fun updatePaymentRequestStatus(requestId: String, status: PaymentRequestStatus, adminNote: String): Result<Unit> = runCatching {
        db.document("paymentRequests/$requestId").update(mapOf(
            "status" to status.name,
            "adminNote" to adminNote
        )).await()
    }

    /**
     * Only this request changes; no subscription is touched. It uses the same blank-note default
     * and 400-character cut as approval.
     */
    suspend fun rejectPaymentRequest(requestId: String, adminEmail: String, adminNote: String): Result<Unit> = runCatching<Unit> {
        val docRef = db.document("paymentRequests/$requestId")
        val clippedNote = adminNote.trim().ifBlank {
            "اطلاعات واریز تطابق نداشت؛ لطفاً مجدد بررسی و ارسال کنید."
        }.take(400)
        docRef.update(mapOf(
            "status" to "REJECTED",
            "adminNote" to clippedNote,
            "reviewedByEmail" to adminEmail.take(160),
            "reviewedAt" to FieldValue.serverTimestamp(),
            "updatedAt" to FieldValue.serverTimestamp()
        )).await()
    }.onFailure { e ->
        handleFirestoreError(e, OperationType.UPDATE, "paymentRequests/$requestId")
    }

    /**
     * Directly activates a subscription for a target user ID or Email.
     */
    suspend fun directActivateUser(
        targetUserId: String,
        targetEmail: String,
        targetDisplayName: String,
        planTier: PlanTier,
        billingCycle: BillingCycle,
        durationDays: Int
    ): Result<Unit> {
        // Accepts either an id or an e-mail. With only an e-mail, the uids come from directory
        // matches.
        return try {
            val trimmedTarget = targetUserId.trim()
            if (trimmedTarget.isBlank() && targetEmail.isBlank()) throw IllegalArgumentException("شناسه کاربر نامعتبر است.")

            val now = System.currentTimeMillis()

            // The tier is narrowed to TECH or PRO, but the cycle and duration are passed on
            // unchanged; appendActivateUserToBatch turns a TRIAL cycle into M12.
            val safeTier = if (planTier == PlanTier.TECH) planTier else PlanTier.PRO

            // Resolve the user ids to activate
            val resolvedUids = resolveTargetUids(trimmedTarget, targetEmail)
            // A blank id with no directory match leaves the list empty, which is treated as an
            // error here.
            if (resolvedUids.isEmpty()) throw IllegalArgumentException("کاربری با این ایمیل پیدا نشد.")

            val batch = db.batch()
            for (uid in resolvedUids) {
                appendActivateUserToBatch(
                    batch, uid, targetEmail, targetDisplayName, safeTier,
                    billingCycle, durationDays, "ADMIN_DIRECT", null, now
                )
            }

            batch.commit().await()
            Result.success(Unit)
        } catch (e: Throwable) {
            // Errors are reported under the subscription path built from the untrimmed id.
            handleFirestoreError(e, OperationType.WRITE, "users/$targetUserId/subscription/current")
            Result.failure(e)
        }
    }

    suspend fun suspendUserSubscription(
        targetUserId: String,
        targetEmail: String,
        targetDisplayName: String,
        reason: String
    ): Result<Unit> = runCatching<Unit> {
        // Unlike directActivateUser, a non-blank uid is required. The reason is trimmed, cut to
        // 400 characters, and must keep at least 3.
        val cleanUid = targetUserId.trim()
        val cleanReason = reason.trim().take(400)
        require(cleanUid.isNotBlank()) { "شناسه کاربر نامعتبر است." }
        require(cleanReason.length >= 3) { "لطفاً دلیل لغو یا مسدودسازی اشتراک را بنویسید." }
        // One timestamp is shared, so every suspended account gets the same expiry.
        val nowTs = Timestamp(Date(System.currentTimeMillis()))
        val targetUids = resolveTargetUids(cleanUid, targetEmail)
        val batch = db.batch()
        targetUids.forEach { uid ->
            appendSuspendUserToBatch(batch, uid, targetEmail, targetDisplayName, cleanReason, nowTs)
        }
        batch.commit().await()
    }.onFailure {
        handleFirestoreError(it, OperationType.WRITE, "users/$targetUserId/subscription/current")
    }

    /**
     * Save admin reply + status on a support ticket.
     */
    suspend fun replySupportTicket(
        ticketId: String,
        status: SupportTicketStatus,
        replyText: String,
        adminEmail: String
    ): Result<Unit> = runCatching<Unit> {
        // A reply is required only for ANSWERED. For other statuses an empty reply is still
        // written and replaces any earlier reply.
        val cleanTicketId = ticketId.trim()
        require(cleanTicketId.isNotBlank()) { "شناسه تیکت نامعتبر است." }
        val cleanReply = replyText.trim().take(2500)
        if (status == SupportTicketStatus.ANSWERED) {
            require(cleanReply.isNotBlank()) { "متن پاسخ را بنویسید." }
        }
        // A blank admin e-mail is replaced by a fixed fallback before the 160-character cut.
        val safeAdminEmail = adminEmail.trim().ifBlank { "admin@mail.example" }.take(160)
        db.document("supportTickets/$cleanTicketId")
            .update(
                mapOf(
                    "status" to status.name,
                    "adminReply" to cleanReply,
                    "repliedByEmail" to safeAdminEmail,
                    "repliedAt" to FieldValue.serverTimestamp(),
                    "updatedAt" to FieldValue.serverTimestamp()
                )
            ).await()
    }.onFailure {
        handleFirestoreError(it, OperationType.UPDATE, "supportTickets/$ticketId")
    }

    suspend fun sendDirectMessageToUser(
        targetUserId: String,
        targetEmail: String,
        title: String,
        body: String,
        adminEmail: String
    ): Result<Int> = runCatching {
        // Returns how many accounts received the message. Example: the primary uid plus one other
        // directory match on the e-mail gives 2.
        val cleanUserId = targetUserId.trim()
        require(cleanUserId.isNotBlank()) { "شناسه کاربر نامعتبر است." }
        val cleanBody = body.trim().take(2500)
        // The body is cut to 2500 characters and must keep at least 2. A blank title gets a fixed
        // default, and titles are cut to 140 characters.
        require(cleanBody.length >= 2) { "متن پیام را بنویسید." }
        val cleanTitle = title.trim().ifBlank { "پیام از مدیریت کلافین" }.take(140)
        val adminSafe = adminEmail.trim().ifBlank { "admin@app.example" }.take(160)
        val uids = resolveTargetUids(cleanUserId, targetEmail)
        // One id is shared by all copies, so the same message has the same id under each user's
        // directMessages.
        val messageId = "msg_${UUID.randomUUID().toString().replace("-", "").take(20)}"
        val writeBatch = db.batch()
        uids.forEach { uid ->
            val record = DirectMessageRecord(
                userId = uid,
                userEmail = targetEmail,
                title = cleanTitle,
                body = cleanBody,
                fromAdminEmail = adminSafe
            )
            // Each copy names its own uid as owner, while the e-mail is the one passed in for all
            // of them.
            writeBatch.set(db.document("users/$uid/directMessages/$messageId"), record.toCreateMap(uid))
        }
        writeBatch.commit().await()
        // The count is only returned after a successful commit, because a failed commit throws
        // first.
        uids.size
    }.onFailure { e ->
        handleFirestoreError(e, OperationType.CREATE, "users/$targetUserId/directMessages")
    }

    private fun generateActivationCode(): String {
        // Alphabet leaves out 0, 1, I and O to avoid look-alike characters
        val alphabet = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ"
        // Each character is drawn independently from the secure source. The alphabet has 32
        // symbols, so one block has 32^4 = 1_048_576 values.
        fun block() = (1..4).map { alphabet[secureRandom.nextInt(alphabet.length)] }.joinToString("")
        // The result always has 13 characters: a four-character prefix and two blocks joined by
        // hyphens. Two blocks give 32^8 = 2^40, about 1.1 trillion possible codes.
        return "KLF-${block()}-${block()}"
    }
}
