/*
 * Exercises the data layer end to end under Robolectric: MotorRepository and FinanceRepository
 * write through a per-user LocalWorkshopStore, which saves a JSON file in the app's files
 * directory and pushes pending changes to the user's Firestore document. The tests then check the
 * store, that file and the cloud copy. Each test instance picks a random uid and signs in as it
 * before every test, so the store, the cloud path and the file name are all keyed by that uid.
 * Syncs run on background threads, so each check first waits through awaitFirst for a flow value
 * that passes. Only then does it read the cloud document directly. The last test checks
 * PersianDateUtil against fixed days.
 */
package com.example

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.data.CheckStatus
import com.example.data.FinanceRepository
import com.example.data.FinancialDocRecord
import com.example.data.InvoiceItem
import com.example.data.InvoiceRecord
import com.example.data.JobStatus
import com.example.data.LocalWorkshopStore
import com.example.data.MotorRecord
import com.example.data.MotorRepository
import com.example.data.createInvoiceSync
import com.example.domain.PersianDateUtil
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import java.io.File
import java.util.Calendar
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val auth = FirebaseAuth.getInstance()
    /** A user of this test alone: the stores and the Firestore stand-in live for the whole process. */
    private val uid = "data-" + UUID.randomUUID().toString().take(8)
    /**
     * Points at users/{uid} in the Firestore database whose id comes from resources, the same
     * document the repositories sync under, so reads through it see what their pushes wrote.
     */
    private val cloud = FirebaseFirestore.getInstance(context.getString(R.string.firestore_database_id))
        .collection("users").document(uid)
    /**
     * The same per-user store the repositories resolve for uid; forUser is called again below with
     * other uids so that copied JSON files are read from disk rather than from this live instance.
     */
    private val store = LocalWorkshopStore.forUser(context, uid)

    @Before
    fun signInAsThisTestsUser() = auth.signInForTest(uid = uid)

    @After
    fun signInAgainAsTheLocalUser() = auth.signInForTest()

    /** Background syncs run on their own threads: waits for the first value that passes. */
    private suspend fun <T> Flow<T>.awaitFirst(predicate: (T) -> Boolean): T = withTimeout(30_000) { first(predicate) }

    @Test
    fun motorsAreListedChangedDeletedReloadedAndSyncedWithTheCloud() = runBlocking {
        val repo = MotorRepository(context)
        // getOrThrow turns a failed Result into a test failure; poles are passed as Int but read
        // back as Long (2L).
        val id = repo.createMotor(uid, MotorRecord(title = "دوسرعته", poles = 4, secondaryPoles = 2)).getOrThrow()
        repo.observeMotors(uid).awaitFirst { list -> list.any { it.id == id && it.secondaryPoles == 2L } }
        // A pending count of zero means the push has landed, so the cloud read on the next line is
        // not racing the sync.
        store.pendingCountFlow.awaitFirst { it == 0 }
        assertEquals(2L, cloud.collection("motors").document(id).get().await().toObject(MotorRecord::class.java)!!.secondaryPoles)

        repo.updateJobStatus(uid, id, JobStatus.READY).getOrThrow()
        repo.observeMotors(uid).awaitFirst { list -> list.single { it.id == id }.jobStatus == "READY" }
        store.pendingCountFlow.awaitFirst { it == 0 }
        assertEquals("READY", cloud.collection("motors").document(id).get().await().getString("jobStatus"))

        // Another device's record reaches the list through the cloud listener's merge.
        cloud.collection("motors").document("other-device").set(MotorRecord(title = "از دستگاه دیگر").toCreateMap(uid)).await()
        repo.observeMotors(uid).awaitFirst { list -> list.any { it.id == "other-device" } }

        // A record saved while offline stays pending until the push.
        store.upsertMotor(MotorRecord(id = "offline", userId = uid, title = "آفلاین"), markDirty = true)
        // The count is 1 because the earlier edits were already pushed and the other-device record
        // came from the cloud, so this is the only dirty record.
        assertEquals(1, repo.syncPendingMotorsToCloud(uid).getOrThrow())
        assertEquals("آفلاین", cloud.collection("motors").document("offline").get().await().getString("title"))
        assertEquals(0, store.currentSnapshot().pendingSyncCount)

        // The JSON file, read by a new store (another user's name for the same file contents).
        val copyUid = uid + "-copy"
        // The file name is kalafin_offline_<uid>.json; a copy under another uid makes forUser load
        // the contents from disk. copyTo throws if the target exists, which the random uid avoids.
        File(context.filesDir, "kalafin_offline_$uid.json").copyTo(File(context.filesDir, "kalafin_offline_$copyUid.json"))
        // The secondary poles and job status set above must have been written to the file.
        val reloaded = LocalWorkshopStore.forUser(context, copyUid).currentSnapshot().motors.single { it.id == id }
        assertEquals(2L, reloaded.secondaryPoles)
        assertEquals("READY", reloaded.jobStatus)

        // Deleting must remove the record locally and then, once the pending count drops to zero,
        // also remove the cloud document.
        repo.deleteMotor(uid, id).getOrThrow()
        repo.observeMotors(uid).awaitFirst { list -> list.none { it.id == id } }
        store.pendingCountFlow.awaitFirst { it == 0 }
        assertFalse(cloud.collection("motors").document(id).get().await().exists())
    }

    @Test
    fun invoiceAndChequeAreSavedSyncedBackedUpAndRestoredIntoAnEmptyStore() = runBlocking {
        val repo = FinanceRepository(context)
        // Only quantity 2.0 and unit price 500,000 are given; no total is passed in.
        val invoiceId = repo.createInvoice(
            uid, InvoiceRecord(partyName = "کارخانه", items = listOf(InvoiceItem("سیم‌پیچی", 2.0, "سرویس", 500_000)))
        ).getOrThrow()
        val chequeId = repo.createFinancialDoc(
            uid, FinancialDocRecord(docType = "CHECK_RECEIVED", amount = 1_000_000, checkNumber = "123", checkStatus = "PENDING")
        ).getOrThrow()
        repo.observeInvoices(uid).awaitFirst { list -> list.any { it.id == invoiceId } }
        repo.observeFinancialDocs(uid).awaitFirst { list -> list.any { it.id == chequeId } }
        // The pending-backup count reaching zero marks the end of the invoice and cheque pushes.
        repo.observePendingBackupCount(uid).awaitFirst { it == 0 }
        // totalAmount was derived on the way to the cloud: 2.0 × 500,000 = 1,000,000.
        assertEquals(1_000_000L, cloud.collection("invoices").document(invoiceId).get().await().toObject(InvoiceRecord::class.java)!!.totalAmount)

        repo.updateCheckStatus(uid, chequeId, CheckStatus.CLEARED).getOrThrow()
        // The local store shows the new status as soon as the update returns, before the cloud
        // push finishes.
        assertEquals("CLEARED", store.currentSnapshot().financialDocs.single { it.id == chequeId }.checkStatus)
        repo.observePendingBackupCount(uid).awaitFirst { it == 0 }
        assertEquals("CLEARED", cloud.collection("financialDocs").document(chequeId).get().await().getString("checkStatus"))

        // Backup pushes what is still pending; restore fills a wiped store from the cloud.
        store.upsertInvoice(InvoiceRecord(id = "offline", userId = uid, partyName = "آفلاین"), markDirty = true)
        // Only the dirty offline invoice is pushed; everything else already synced.
        assertEquals(1, repo.backupAllToCloud(uid).getOrThrow())
        assertEquals(0, store.currentSnapshot().pendingSyncCount)
        // Six empty lists clear every collection in the store, as if it were a fresh install.
        store.replaceAllFromCloudRestore(emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList())
        // Restore returns 3 here: this user's cloud holds two invoices (invoiceId and offline) and
        // one cheque.
        assertEquals(3, repo.restoreAllFromCloud(uid).getOrThrow())
        val restored = store.currentSnapshot()
        assertEquals(setOf(invoiceId, "offline"), restored.invoices.map { it.id }.toSet())
        assertEquals("CLEARED", restored.financialDocs.single().checkStatus)

        // A payment recorded while the invoice's first push is landing outlives that push and its cloud copy.
        val racing = InvoiceRecord(id = "racing", userId = uid, partyName = "کارخانه", totalAmount = 1_000_000, updatedAt = Timestamp(1, 0))
        store.upsertInvoice(racing, markDirty = true)
        store.upsertInvoice(racing.copy(paidAmount = 400_000, updatedAt = Timestamp(2, 0)), markDirty = true)
        // This pushes the older copy; finishing it must not drop the newer pending edit that
        // carries paidAmount.
        createInvoiceSync(cloud.collection("invoices").document(racing.id), racing, uid, store)
        // The cloud copy has updatedAt 1 and the local one has 2, so the merge has to keep the
        // local payment.
        store.mergeCloudInvoices(listOf(racing))
        assertEquals(400_000L, store.currentSnapshot().invoices.single { it.id == racing.id }.paidAmount)
    }

    @Test
    fun aSyncedMotorEditedThenDeletedStaysDeletedAndAMalformedRecordLosesOnlyItself() {
        val synced = MotorRecord(id = "synced", userId = uid, title = "همگام")
        // markDirty = false stands for a record already in sync with the cloud.
        store.upsertMotor(synced, markDirty = false)
        store.upsertMotor(synced.copy(title = "ویرایش آفلاین"), markDirty = true)
        // Deleting with markDeletedForSync keeps the deletion pending, so the merge below, whose
        // cloud list still holds the old record, must not bring it back.
        store.deleteMotorLocal(synced.id, markDeletedForSync = true)
        store.mergeCloudMotors(listOf(synced))
        // The whole list is empty because this instance's fresh uid had no other motors.
        assertEquals(emptyList<MotorRecord>(), store.currentSnapshot().motors)

        store.upsertMotor(MotorRecord(id = "kept", userId = uid, title = "سالم"), markDirty = false)
        store.upsertInvoice(InvoiceRecord(id = "inv", userId = uid, partyName = "کارخانه"), markDirty = false)
        // Reads the file exactly as the store wrote it after the two upserts above.
        val root = JSONObject(File(context.filesDir, "kalafin_offline_$uid.json").readText())
        // Appends a bare string to the motors array, where a record object is expected.
        root.getJSONArray("motors").put("not a record")
        val damagedUid = uid + "-damaged"
        // Written under a new uid so forUser parses this damaged file from scratch.
        File(context.filesDir, "kalafin_offline_$damagedUid.json").writeText(root.toString())
        val loaded = LocalWorkshopStore.forUser(context, damagedUid).currentSnapshot()
        // Only the malformed entry is dropped; the valid motor and the invoice in the other array
        // still load.
        assertEquals(listOf("kept"), loaded.motors.map { it.id })
        assertEquals(listOf("inv"), loaded.invoices.map { it.id })
    }

    @Test
    fun shamsiDatesConvertBothWaysOnKnownDays() {
        // 2024-03-20 is the first day of 1403, and the day before is the 29th of the last month of
        // 1402.
        assertEquals(Triple(1403, 1, 1), PersianDateUtil.gregorianToJalali(2024, 3, 20))
        assertEquals(Triple(1402, 12, 29), PersianDateUtil.gregorianToJalali(2024, 3, 19))
        assertEquals(Triple(1403, 12, 30), PersianDateUtil.gregorianToJalali(2025, 3, 20))
        assertEquals(Triple(1357, 11, 22), PersianDateUtil.gregorianToJalali(1979, 2, 11))
        assertEquals("2025-03-20", PersianDateUtil.convertShamsiToGregorian("1403/12/30"))
        assertEquals("2024-09-22", PersianDateUtil.convertShamsiToGregorian("1403/07/01"))
        // Month 13 gives null rather than a wrapped date or an exception.
        assertEquals(null, PersianDateUtil.convertShamsiToGregorian("1403/13/01"))
        // Calendar.getInstance keeps the current seconds; setting noon keeps the instant well
        // inside the day.
        val day = Calendar.getInstance().apply { set(2024, Calendar.MARCH, 20, 12, 0) }.time
        assertEquals("1403/01/01", PersianDateUtil.formatShamsiDate(day))
        // toPersianDigits replaces the ASCII digits with Persian digits and leaves the slashes.
        assertEquals("۱۴۰۳/۰۱/۰۱", PersianDateUtil.toPersianDigits(PersianDateUtil.formatShamsiDate(day)))
    }
}
