package com.example.data

import android.content.Context
import com.google.firebase.Firebase
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.auth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeout

/**
 * Repository برای مدیریت Firestore.
 *
 * مسیر:
 *   users/{uid}/motors
 */
class MotorRepository(
    private val db: FirebaseFirestore,
    private val appContext: Context,
    private val auth: FirebaseAuth = Firebase.auth
) {

    private companion object {
        const val TAG = "MotorRepository"
    }

    /**
     * SupervisorJob keeps one failed background sync from cancelling the others. These jobs are
     * not tied to the caller and outlive its coroutine.
     */
    private val syncScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    constructor(context: Context) : this(
        db = FirebaseFirestore.getInstance(context.applicationContext.getString(com.example.R.string.firestore_database_id)),
        appContext = context.applicationContext
    )

    private fun store(userId: String) = LocalWorkshopStore.forUser(appContext, userId)

    /**
     * The signed-in uid wins over the caller's value. The argument is used only when nobody is
     * signed in, or when the uid is blank.
     */
    private fun requireUserId(fallbackUserId: String): String =
        auth.currentUser?.uid?.takeUnless { it.isBlank() } ?: fallbackUserId

    private fun motorsCollection(uid: String) =
        db.collection("users").document(uid).collection("motors")

    /** Real-time listener for motors with offline-first cache. */
    fun observeMotors(userId: String): Flow<List<MotorRecord>> {
        // A blank user id cannot form a users/{uid} path, so a single empty list is returned
        // instead.
        if (userId.isBlank()) return flow { emit(emptyList()) }
        val localStore = store(userId)

        return channelFlow {
            var registration: ListenerRegistration? = null
            // Set when the flow closes, so that local-store callbacks or late Firestore events
            // never send into a closed channel.
            var closed = false

            val emitLocal: () -> Unit = {
                if (!closed) trySend(
                    localStore.currentSnapshot().motors
                        .filterNot(MotorRecord::isDeleted)
                        .sortedByDescending { it.updatedAt }
                )
            }
            // The listener is registered before the first emitLocal call, so a change made between
            // the two is still delivered.
            val listener = localStore.addListener(emitLocal)
            emitLocal()

            registration = motorsCollection(userId)
                .orderBy("updatedAt", Query.Direction.DESCENDING)
                .addSnapshotListener { snapshot, error ->
                    if (error != null || snapshot == null) {
                        // When the listener fails or delivers no snapshot, the current local
                        // motors are sent instead, without the updatedAt sort used by emitLocal.
                        if (!closed) trySend(localStore.currentSnapshot().motors.filterNot(MotorRecord::isDeleted))
                        return@addSnapshotListener
                    }
                    // Only snapshots with isFromCache set are copied into the local store. Each
                    // document change is written with markDirty = false, so data read from
                    // Firestore is never queued for upload again.
                    if (!snapshot.metadata.isFromCache) return@addSnapshotListener
                    syncScope.launch {
                        for (change in snapshot.documentChanges) {
                            // The document id and the caller's userId replace whatever the
                            // deserialized object holds. This keeps local records keyed by the
                            // Firestore path.
                            val remote = change.document.toObject(MotorRecord::class.java).copy(id = change.document.id, userId = userId)
                            localStore.upsertMotor(remote, markDirty = false)
                        }
                    }
                }

            // Both the Firestore registration and the local-store listener are removed here.
            // Without this, each collector would keep them alive.
            awaitClose {
                closed = true
                registration?.remove()
                localStore.removeListener(listener)
            }
        }
    }

    /**
     * ثبت فوری موتور در حافظه محلی.
     * ذخیره ابری در پس‌زمینه ادامه می‌یابد.
     */
    suspend fun createMotor(userId: String, record: MotorRecord): Result<String> {
        try {
            val uid = requireUserId(userId)
            // document() creates the Firestore id locally, so the record gets its final id before
            // any network call and the same id is used for both the local store and the cloud.
            val docRef = motorsCollection(uid).document()
            val now = Timestamp.now()
            val localCopy = record.copy(
                id = docRef.id,
                userId = uid,
                createdAt = record.createdAt ?: now,
                updatedAt = now
            )
            val localStore = store(uid)
            // The local write happens first and is marked dirty. The call returns success before
            // the cloud write has finished, or even if it fails.
            localStore.upsertMotor(localCopy, markDirty = true)

            // A background retry is started with runSyncWithBackoff. The tag and id passed here
            // tie the retry to this motor in the local store.
            syncScope.launch {
                runSyncWithBackoff("create_motor", localStore, StoreCollection.MOTORS, localCopy.id) {
                    docRef.set(localCopy).await()
                }
            }
            return Result.success(docRef.id)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return Result.failure(e)
        }
    }

    suspend fun updateMotor(userId: String, record: MotorRecord): Result<Unit> {
        try {
            val uid = requireUserId(userId)
            require(record.id.isNotBlank()) { "شناسه الکتروموتور نامعتبر است." }
            // updatedAt is always reset to now. Any updatedAt passed in by the caller is ignored.
            val localCopy = record.copy(userId = uid, updatedAt = Timestamp.now())
            val localStore = store(uid)
            localStore.upsertMotor(localCopy, markDirty = true)
            val docRef = motorsCollection(uid).document(record.id)
            syncScope.launch {
                runSyncWithBackoff("update_motor", localStore, StoreCollection.MOTORS, record.id) {
                    docRef.set(localCopy).await()
                }
            }
            return Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return Result.failure(e)
        }
    }

    suspend fun updateJobStatus(userId: String, motorId: String, status: JobStatus): Result<Unit> {
        try {
            val uid = requireUserId(userId)
            require(motorId.isNotBlank()) { "شناسه الکتروموتور نامعتبر است." }
            val localStore = store(uid)
            // The local record is changed only if it already exists. The remote update() still
            // runs either way.
            localStore.currentSnapshot().motors.find { it.id == motorId }?.let { existing ->
                localStore.upsertMotor(existing.copy(jobStatus = status.name, updatedAt = Timestamp.now()), markDirty = true)
            }
            val docRef = motorsCollection(uid).document(motorId)
            syncScope.launch {
                runSyncWithBackoff("update_job_status", localStore, StoreCollection.MOTORS, motorId) {
                    // update() changes only these two fields on an existing document. The remote
                    // timestamp is taken when the sync runs, not when the call is made.
                    docRef.update(
                        mapOf(
                            "jobStatus" to status.name,
                            "updatedAt" to Timestamp.now()
                        )
                    ).await()
                }
            }
            return Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return Result.failure(e)
        }
    }

    suspend fun deleteMotor(userId: String, motorId: String): Result<Unit> {
        try {
            val uid = requireUserId(userId)
            require(motorId.isNotBlank()) { "شناسه الکتروموتور نامعتبر است." }
            val localStore = store(uid)
            // The motor is marked deleted locally rather than removed, so observeMotors hides it
            // and syncPendingMotorsToCloud can still retry the remote delete.
            localStore.deleteMotorLocal(motorId, markDeleted = true)
            val docRef = motorsCollection(uid).document(motorId)
            syncScope.launch {
                runSyncWithBackoff("delete_motor", localStore, StoreCollection.MOTORS, motorId) {
                    docRef.delete().await()
                }
            }
            return Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return Result.failure(e)
        }
    }

    suspend fun insertStarterGuideRecords(userId: String): Result<Unit> {
        try {
            val uid = requireUserId(userId)
            val starterRecords = listOf(
                MotorRecord(
                    customerName = "موتوژن ۳ اسب ۱۴۰۰ دور",
                    motorType = "THREE_PHASE",
                    jobStatus = "READY",
                    windingMaterial = "COPPER",
                    deviceName = "موتوژن تبریز 2.2kW",
                    description = "نمونه راهنما - کارگاه مرکزی",
                    productionCode = "خط تولید ۱",
                    powerHp = 3.0,
                    powerKw = 2.2,
                    voltageV = "380V",
                    amperageA = 4.9,
                    frequencyHz = 50L,
                    rpmValue = 1440L,
                    poleCount = 4L,
                    statorSlots = 36L,
                    coreLengthMm = 115.0,
                    coreDiameterMm = 92.0,
                    kValue = "STAR",
                    windingType = "CONCENTRIC",
                    wiresPerHole = 1L,
                    insulationClass = "F",
                    statorWireSize = "1x0.85",
                    statorWireTurnsInfo = "46",
                    statorWireCoilPitch = "1-8, 1-10, 1-12",
                    statorWireConnectionName = "سری (انتها به انتها)",
                    statorWireWeightGrams = 1650L,
                    bearingFront = "6205 ZZ",
                    bearingRear = "6205 ZZ",
                    insulationResistanceAfter = "550 MΩ",
                    windingResistanceOhm = 2.1,
                    generalNotes = "سیم‌پیچی استاندارد کلافی سه‌فاز - وارنیش حرارتی کلاس F"
                ),
                MotorRecord(
                    customerName = "الکتروژن ۱ اسب ۲۸۰۰ تک‌فاز",
                    motorType = "SINGLE_PHASE",
                    jobStatus = "IN_PROGRESS",
                    windingMaterial = "COPPER",
                    deviceName = "الکتروژن پمپ خانگی 0.75kW",
                    description = "نمونه راهنما - پمپ آب",
                    powerHp = 1.0,
                    powerKw = 0.75,
                    voltageV = "220V",
                    amperageA = 5.1,
                    frequencyHz = 50L,
                    rpmValue = 2850L,
                    poleCount = 2L,
                    statorSlots = 24L,
                    coreLengthMm = 70.0,
                    coreDiameterMm = 62.0,
                    kValue = "SINGLE_PHASE_SERIES",
                    windingType = "CONCENTRIC",
                    wiresPerHole = 1L,
                    insulationClass = "F",
                    statorWireSize = "1x0.75",
                    statorWireTurnsInfo = "42-42-42",
                    statorWireCoilPitch = "1-8, 1-10, 1-12",
                    statorWireConnectionName = "سری",
                    statorWireWeightGrams = 620L,
                    auxWireSize = "1x0.50",
                    auxWireTurnsInfo = "75-75",
                    auxWireCoilPitch = "1-10, 1-12",
                    auxWireConnectionName = "سری",
                    auxWireWeightGrams = 280L,
                    runCapacitorUf = 20.0,
                    startCapacitorUf = 0.0,
                    hasCentrifugalSwitch = false,
                    hasThermalOverload = true,
                    insulationResistanceAfter = "400 MΩ",
                    windingResistanceOhm = 1.9,
                    generalNotes = "دارای اورلود حرارتی روی سیم‌پیچ کمکی"
                ),
                MotorRecord(
                    customerName = "شناور ۴ اینچ ۷.۵ اسب سه‌فاز",
                    motorType = "SUBMERSIBLE",
                    jobStatus = "RECEIVED",
                    windingMaterial = "COPPER",
                    deviceName = "پمپیران / فرانکلین 5.5kW",
                    description = "نمونه راهنما - چاه کشاورزی",
                    powerHp = 7.5,
                    powerKw = 5.5,
                    voltageV = "380V",
                    amperageA = 12.6,
                    frequencyHz = 50L,
                    rpmValue = 2880L,
                    poleCount = 2L,
                    statorSlots = 24L,
                    coreLengthMm = 320.0,
                    coreDiameterMm = 54.0,
                    kValue = "STAR",
                    windingType = "CONCENTRIC",
                    wiresPerHole = 1L,
                    insulationClass = "H",
                    statorWireSize = "1x1.40",
                    statorWireTurnsInfo = "28",
                    statorWireCoilPitch = "1-10, 1-12",
                    statorWireConnectionName = "سری",
                    statorWireWeightGrams = 2900L,
                    isOilFilled = false,
                    submersibleType = "WET_WATER",
                    statorWireInsulationType = "سیم نایلونی ضدآب PE2+PA",
                    mechanicalSealType = "سرامیک-کربن ۲۰ میلی‌متر",
                    oilSealSize = "20x35x7",
                    bearingFront = "بوش گرافیتی آب‌خنک",
                    bearingRear = "تراست‌برینگ کف‌گرد",
                    pumpStageInfo = "چندطبقه سانتریفیوژ ۸ طبقه",
                    pumpHeadMeters = 75.0,
                    pumpFlowRate = "18 m³/h",
                    cableSpec = "4x2.5mm² تخت آبی",
                    insulationResistanceAfter = "250 MΩ",
                    generalNotes = "قبل از بستن تست فشار آب و مگرتست عایقی انجام شود."
                )
            )

            // Each starter record goes through createMotor and gets a fresh id. Calling this twice
            // adds duplicate samples, and the individual results are not checked.
            starterRecords.forEach { record ->
                createMotor(uid, record)
            }
            return Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return Result.failure(e)
        }
    }

    suspend fun syncPendingMotorsToCloud(userId: String): Result<Int> {
        try {
            val uid = auth.currentUser?.uid
            // Cloud sync needs a signed-in user. Unlike the write methods, there is no fallback to
            // the caller's user id here.
            if (uid.isNullOrBlank()) return Result.failure(IllegalStateException("برای پشتیبان‌گیری ابری ابتدا وارد حساب گوگل شوید."))
            val localStore = store(uid)
            val snapshot = localStore.currentSnapshot()
            val dirtyIds = snapshot.dirtyIds[StoreCollection.MOTORS.key] ?: emptySet()
            val deletedIds = snapshot.deletedIds[StoreCollection.MOTORS.key] ?: emptySet()
            var synced = 0

            // One 12-second limit covers all deletions and uploads together. Work done before the
            // limit stays done, and its local flags stay cleared.
            withTimeout(12_000L) {
                // Deletions are pushed before uploads. Each one runs in its own runCatching, so a
                // failed delete leaves its id in the deleted set for a later pass and does not
                // stop the rest of the loop.
                deletedIds.forEach { id ->
                    val ref = motorsCollection(uid).document(id)
                    runCatching {
                        db.runTransaction { transaction ->
                            transaction.get(ref)
                            transaction.delete(ref)
                        }.await()
                        // The local tombstone is cleared and the count increased only after the
                        // remote delete has completed. A failed transaction therefore keeps the id
                        // pending.
                        localStore.clearDeleted(StoreCollection.MOTORS, id)
                        synced++
                    }
                }
                // When no motor ids are marked dirty, every non-deleted local motor is uploaded.
                // Otherwise only the dirty ones are uploaded, and records already marked deleted
                // are always skipped.
                snapshot.motors.filter { !it.isDeleted && (dirtyIds.isEmpty() || it.id in dirtyIds) }.forEach { motor ->
                    runCatching {
                        // The whole local record is written with set(), replacing the remote
                        // document. markSynced and the counter run only after that write has
                        // finished.
                        motorsCollection(uid).document(motor.id).set(motor).await()
                        localStore.markSynced(StoreCollection.MOTORS, motor.id)
                        synced++
                    }
                }
            }
            // The count is the number of deletes plus uploads that succeeded. It can be lower than
            // the number of pending ids.
            return Result.success(synced)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return Result.failure(e)
        }
    }

    /**
     * واکشی تمام الکتروموتورهای ثبت شده کاربر از فایربیس — بدون محدودیت کش محلی.
     */
    suspend fun fetchAllCloudMotors(userId: String): List<MotorRecord> {
        // This reads straight from Firestore and bypasses the local store. Pending server
        // timestamps are returned as local estimates instead of null.
        val uid = auth.currentUser?.uid ?: userId
        return withTimeout(12_000L) {
            motorsCollection(uid)
                .orderBy("updatedAt", Query.Direction.DESCENDING)
                .get()
                .await()
                .toObjects(MotorRecord::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)
        }
    }
}
