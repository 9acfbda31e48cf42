/*
 * Keeps each user's electric-motor records in a per-user local store first and mirrors them to
 * Firestore under users/{uid}/motors. Each write method resolves the uid, changes the local store
 * right away, and returns a Result before any network work. The matching cloud write is then
 * launched on syncScope. Local dirty flags and delete tombstones are the state shared between
 * these background writes, observeMotors and syncPendingMotorsToCloud. That last method is the
 * later, user-triggered pass that retries whatever the background writes left pending.
 */
package com.example.data

import android.content.Context
import com.google.firebase.Firebase
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.auth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeout
import kotlin.jvm.internal.Ref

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
     * A SupervisorJob keeps one failed background write from cancelling the other launched writes.
     * Because this scope is not tied to the caller's coroutine, the cloud writes keep running
     * after the calling screen's scope is cancelled.
     */
    private val syncScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * The database id is read from a string resource, so the named Firestore database it names is
     * used rather than the default one. The application context is taken so that no Activity is
     * held by the repository.
     */
    constructor(context: Context) : this(
        db = FirebaseFirestore.getInstance(context.applicationContext.getString(com.example.R.string.firestore_database_id)),
        appContext = context.applicationContext
    )

    /**
     * Each uid gets its own LocalWorkshopStore, so records of different signed-in users are kept
     * apart.
     */
    private fun store(userId: String) = LocalWorkshopStore.forUser(appContext, userId)

    /**
     * The signed-in Firebase uid wins over the uid passed in. The fallback is used only when
     * nobody is signed in or the uid is blank, and the fallback itself may also be blank.
     */
    private fun requireUserId(fallbackUserId: String): String =
        auth.currentUser?.uid?.takeUnless { it.isBlank() } ?: fallbackUserId

    internal fun motorsCollection(uid: String) =
        db.collection("users").document(uid).collection("motors")

    /** Real-time listener for motors with offline-first cache. */
    fun observeMotors(userId: String): Flow<List<MotorRecord>> {
        val uid = requireUserId(userId)
        // A blank uid yields a flow that emits an empty list instead of building a store or
        // listener for an empty path.
        if (uid.isBlank()) return flow { emitEmptyMotors() }
        val localStore = store(uid)
        // The local store feeds the flow; every server snapshot is merged into it with
        // mergeCloudMotors, which keeps unpushed local edits and pending deletes.
        return channelFlow { observeMotorsInto(localStore, this@MotorRepository, uid) }
    }

    /**
     * ثبت فوری موتور در حافظه محلی.
     * ذخیره ابری در پس‌زمینه ادامه می‌یابد.
     */
    suspend fun createMotor(userId: String, record: MotorRecord): Result<String> {
        try {
            val uid = requireUserId(userId)
            // document() with no argument creates a new document id on the client without a
            // network call. That is why the id can be returned before the cloud write has
            // happened.
            val docRef = motorsCollection(uid).document()
            val now = Timestamp.now()
            // An existing createdAt is kept and only a missing one is set to now. For example, a
            // record created yesterday keeps its date, while updatedAt always becomes the current
            // time.
            val localCopy = record.copy(
                id = docRef.id,
                userId = uid,
                createdAt = record.createdAt ?: now,
                updatedAt = now
            )
            val localStore = store(uid)
            localStore.upsertMotor(localCopy, markDirty = true)

            // The cloud write runs in the background; the motor is marked synced once the server
            // accepts it, and stays dirty for syncPendingMotorsToCloud otherwise.
            syncScope.launch { createMotorOnCloud(docRef, localCopy, uid, localStore) }
            // Success here means only that the local write worked; the Firestore outcome is never
            // reported to the caller.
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
            // A blank id throws IllegalArgumentException, which the generic catch below turns into
            // Result.failure. Nothing is written locally or launched in that case.
            require(record.id.isNotBlank()) { "شناسه الکتروموتور نامعتبر است." }
            val localCopy = record.copy(userId = uid, updatedAt = Timestamp.now())
            val localStore = store(uid)
            localStore.upsertMotor(localCopy, markDirty = true)
            val docRef = motorsCollection(uid).document(record.id)
            // Both the stamped copy and the record as passed in are handed to the background
            // write.
            syncScope.launch { updateMotor(docRef, localCopy, uid, localStore, record) }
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
            val now = Timestamp.now()
            // If the motor is not in the local snapshot, nothing changes locally, but the cloud
            // update below is still launched. The enum name is stored as the jobStatus string.
            localStore.currentSnapshot().motors.find { it.id == motorId }?.let { existing ->
                localStore.upsertMotor(existing.copy(jobStatus = status.name, updatedAt = now), markDirty = true)
            }
            val docRef = motorsCollection(uid).document(motorId)
            // update() changes only the status and updatedAt of an existing document.
            syncScope.launch { updateJobStatus(docRef, status, localStore, motorId, now) }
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
            // The motor is removed locally and a tombstone is kept, so a
            // cloud snapshot does not bring it back and syncPendingMotorsToCloud can still retry
            // the remote delete.
            localStore.deleteMotorLocal(motorId, markDeletedForSync = true)
            val docRef = motorsCollection(uid).document(motorId)
            syncScope.launch { deleteMotorOnCloud(docRef, localStore, motorId) }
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
            // Three fixed sample motors are defined here: one three-phase, one single-phase and
            // one submersible. Each leaves id, userId and the timestamps for createMotor to fill
            // in.
            val starterRecords = listOf(
                MotorRecord(
                    title = "موتوژن ۳ اسب ۱۴۰۰ دور",
                    category = "THREE_PHASE",
                    jobStatus = "READY",
                    conductorType = "COPPER",
                    brandModel = "موتوژن تبریز 2.2kW",
                    customerName = "نمونه راهنما - کارگاه مرکزی",
                    customerUnit = "خط تولید ۱",
                    powerHp = 3.0,
                    powerKw = 2.2,
                    voltage = "380V",
                    amperage = 4.9,
                    frequencyHz = 50L,
                    rpm = 1440L,
                    poles = 4L,
                    slotCount = 36L,
                    coreLengthMm = 115.0,
                    boreDiameterMm = 92.0,
                    connectionType = "STAR",
                    windingStyle = "CONCENTRIC",
                    insulationClass = "F",
                    mainWireSpec = "1x0.85",
                    mainTurns = "46",
                    mainPitch = "1-8, 1-10, 1-12",
                    mainGroupConn = "سری (انتها به انتها)",
                    mainWeightGrams = 1650L,
                    upperBearing = "6205 ZZ",
                    lowerBearing = "6205 ZZ",
                    meggerMohm = "550 MΩ",
                    qaPhaseU = 2.1,
                    notes = "سیم‌پیچی استاندارد کلافی سه‌فاز - وارنیش حرارتی کلاس F"
                ),
                MotorRecord(
                    title = "الکتروژن ۱ اسب ۲۸۰۰ تک‌فاز",
                    category = "SINGLE_PHASE",
                    jobStatus = "IN_PROGRESS",
                    conductorType = "COPPER",
                    brandModel = "الکتروژن پمپ خانگی 0.75kW",
                    customerName = "نمونه راهنما - پمپ آب",
                    powerHp = 1.0,
                    powerKw = 0.75,
                    voltage = "220V",
                    amperage = 5.1,
                    frequencyHz = 50L,
                    rpm = 2850L,
                    poles = 2L,
                    slotCount = 24L,
                    coreLengthMm = 70.0,
                    boreDiameterMm = 62.0,
                    connectionType = "SINGLE_PHASE_SERIES",
                    windingStyle = "CONCENTRIC",
                    insulationClass = "F",
                    mainWireSpec = "1x0.75",
                    mainTurns = "42-42-42",
                    mainPitch = "1-8, 1-10, 1-12",
                    mainGroupConn = "سری",
                    mainWeightGrams = 620L,
                    auxWireSpec = "1x0.50",
                    auxTurns = "75-75",
                    auxPitch = "1-10, 1-12",
                    auxGroupConn = "سری",
                    auxWeightGrams = 280L,
                    runCapUf = 20.0,
                    startCapUf = 0.0,
                    centrifugalSwitch = false,
                    thermalProtector = true,
                    meggerMohm = "400 MΩ",
                    qaPhaseU = 1.9,
                    notes = "دارای اورلود حرارتی روی سیم‌پیچ کمکی"
                ),
                MotorRecord(
                    title = "شناور ۴ اینچ ۷.۵ اسب سه‌فاز",
                    category = "SUBMERSIBLE",
                    jobStatus = "RECEIVED",
                    conductorType = "COPPER",
                    brandModel = "پمپیران / فرانکلین 5.5kW",
                    customerName = "نمونه راهنما - چاه کشاورزی",
                    powerHp = 7.5,
                    powerKw = 5.5,
                    voltage = "380V",
                    amperage = 12.6,
                    frequencyHz = 50L,
                    rpm = 2880L,
                    poles = 2L,
                    slotCount = 24L,
                    coreLengthMm = 320.0,
                    boreDiameterMm = 54.0,
                    connectionType = "STAR",
                    windingStyle = "CONCENTRIC",
                    insulationClass = "H",
                    mainWireSpec = "1x1.40",
                    mainTurns = "28",
                    mainPitch = "1-10, 1-12",
                    mainGroupConn = "سری",
                    mainWeightGrams = 2900L,
                    coolingType = "WET_WATER",
                    wireSheathType = "سیم نایلونی ضدآب PE2+PA",
                    mechanicalSeal = "سرامیک-کربن ۲۰ میلی‌متر",
                    oilSeal = "20x35x7",
                    upperBearing = "بوش گرافیتی آب‌خنک",
                    lowerBearing = "تراست‌برینگ کف‌گرد",
                    impellerType = "چندطبقه سانتریفیوژ ۸ طبقه",
                    headMeters = 75.0,
                    flowRate = "18 m³/h",
                    cableSpec = "4x2.5mm² تخت آبی",
                    meggerMohm = "250 MΩ",
                    notes = "قبل از بستن تست فشار آب و مگرتست عایقی انجام شود."
                )
            )

            // The Result of each createMotor is ignored, so one failing sample does not stop the
            // rest, and this method still reports success.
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
            // Unlike the write methods, this pass never falls back to the passed uid. With no
            // signed-in account it fails at once with a user-facing message.
            if (uid.isNullOrBlank()) return Result.failure(IllegalStateException("برای پشتیبان‌گیری ابری ابتدا وارد حساب گوگل شوید."))
            val localStore = store(uid)
            val snapshot = localStore.currentSnapshot()
            // Pending ids are kept per collection key, and a missing entry means nothing is
            // pending. If both sets are empty, the pass uploads nothing and returns 0.
            val dirtyIds = snapshot.dirtyIds[StoreCollection.MOTORS.key] ?: emptySet()
            val deletedIds = snapshot.deletedIds[StoreCollection.MOTORS.key] ?: emptySet()
            // A mutable IntRef lets the helper running inside withTimeout add to the count of
            // successful writes, which is read back after the block.
            val synced = Ref.IntRef()

            // One 12-second limit covers all uploads and deletions together. Work done before the
            // limit stays done, and its local flags stay cleared; a failed write stops the pass
            // and its id stays pending.
            withTimeout(12_000L) {
                syncPendingMotorsToCloud(dirtyIds, deletedIds, snapshot, this@MotorRepository, uid, localStore, synced)
            }
            // The count is the number of uploads plus deletes that succeeded.
            return Result.success(synced.element)
        } catch (e: TimeoutCancellationException) {
            return Result.failure(e)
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
        // Unlike requireUserId, a blank signed-in uid is not replaced by the fallback here.
        val uid = auth.currentUser?.uid ?: userId
        // There is no try/catch, so a timeout after 12 seconds or a Firestore error reaches the
        // caller as an exception rather than a Result.
        return withTimeout(12_000L) {
            // Results come newest-first by updatedAt. With ESTIMATE, a server timestamp still
            // pending from a local write is read as a local estimate instead of null.
            motorsCollection(uid)
                .orderBy("updatedAt", Query.Direction.DESCENDING)
                .get()
                .await()
                .toObjects(MotorRecord::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)
        }
    }
}
