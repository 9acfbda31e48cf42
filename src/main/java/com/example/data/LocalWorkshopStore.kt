/*
 * Keeps every workshop record collection for one user in memory as a single immutable
 * OfflineSnapshot held in a StateFlow, and mirrors each change into a JSON file in app storage.
 * Each write method runs under one lock, builds the next snapshot with copy, publishes it to the
 * flow, then saves it, so observers see the change even when the disk write fails. Sync
 * bookkeeping lives in two maps from collection key to id sets: dirtyIds marks local edits not yet
 * pushed, and deletedIds holds tombstones for pending deletes. Cloud merges keep dirty local
 * copies and keep tombstoned ids out, markSynced clears both marks once a push lands, and forUser
 * hands out one shared instance per sanitized user id.
 */
package com.example.data

import android.content.Context
import com.google.firebase.Timestamp
import java.io.File
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import org.json.JSONArray
import org.json.JSONObject

/**
 * ذخیرهٔ محلی تمام داده‌های کارگاه.
 */
class LocalWorkshopStore private constructor(private val file: File) {

    /**
     * Guards every read-modify-write of _state together with its disk save. Reads through state,
     * the flows or currentSnapshot take no lock and simply see the last published snapshot.
     */
    private val lock = Any()
    /**
     * Filled from the file while the instance is built, on the thread that first calls forUser for
     * this user. A missing or unreadable file starts it as an empty OfflineSnapshot.
     */
    private val _state = MutableStateFlow(loadFromDisk())
    /**
     * Read-only view of the same flow. Callers cannot assign to it, so every change has to go
     * through the locked methods below.
     */
    val state: StateFlow<OfflineSnapshot> = _state.asStateFlow()

    /**
     * Each per-collection flow maps the whole snapshot and has no distinct filter, so it emits
     * again whenever any part of the snapshot changes. For example, an invoice edit also re-emits
     * the current motor list.
     */
    val motorsFlow: Flow<List<MotorRecord>> = _state.map { it.motors }
    val invoicesFlow: Flow<List<InvoiceRecord>> = _state.map { it.invoices }
    val financialDocsFlow: Flow<List<FinancialDocRecord>> = _state.map { it.financialDocs }
    val installmentPlansFlow: Flow<List<InstallmentPlanRecord>> = _state.map { it.installmentPlans }
    val catalogItemsFlow: Flow<List<CatalogItemRecord>> = _state.map { it.catalogItems }
    val customersFlow: Flow<List<CustomerRecord>> = _state.map { it.customers }
    val wireSpoolsFlow: Flow<List<WireSpoolRecord>> = _state.map { it.wireSpools }
    /**
     * Taken from the snapshot's own pendingSyncCount, so it updates with every published snapshot.
     * That includes snapshots from markSynced, which change only the id maps.
     */
    val pendingCountFlow: Flow<Int> = _state.map { it.pendingSyncCount }

    /**
     * Non-suspending, lock-free read of the latest published snapshot. A write running on another
     * thread is not visible until it assigns _state.
     */
    fun currentSnapshot(): OfflineSnapshot = _state.value

    /**
     * Replaces any record with the same id by putting the new one first and filtering the old copy
     * out, then re-sorts newest first. markDirty=true adds the id to the motors dirty set; false
     * leaves an existing dirty mark in place rather than clearing it. Any tombstone for the id is
     * always dropped, so re-saving a deleted id cancels its pending delete. Example: with [A
     * updated 5, B updated 3], upserting B updated 9 gives [B9, A5].
     */
    fun upsertMotor(record: MotorRecord, markDirty: Boolean) = synchronized(lock) {
        val cur = _state.value
        val next = cur.copy(
            motors = (listOf(record) + cur.motors.filterNot { it.id == record.id })
                .sortedWith(motorsDescending()),
            dirtyIds = if (markDirty) addId(cur.dirtyIds, StoreCollection.MOTORS.key, record.id) else cur.dirtyIds,
            deletedIds = removeId(cur.deletedIds, StoreCollection.MOTORS.key, record.id)
        )
        // Publish first, then save. Collectors get the new snapshot even if the save fails,
        // because saveToDisk swallows every exception.
        _state.value = next
        saveToDisk(next)
    }

    /**
     * Removes the record and its dirty mark whatever the flag says. With markDeletedForSync=false
     * nothing is queued for the cloud: the id only vanishes locally, and the next mergeCloudMotors
     * brings the record back if the cloud still has it.
     */
    fun deleteMotorLocal(motorId: String, markDeletedForSync: Boolean) = synchronized(lock) {
        val cur = _state.value
        // A dirty motor may already exist in the cloud with an unpushed edit, so a delete marked
        // for sync always records a tombstone in deletedIds.
        val next = cur.copy(
            motors = cur.motors.filterNot { it.id == motorId },
            dirtyIds = removeId(cur.dirtyIds, StoreCollection.MOTORS.key, motorId),
            deletedIds = if (markDeletedForSync) {
                addId(cur.deletedIds, StoreCollection.MOTORS.key, motorId)
            } else {
                cur.deletedIds
            }
        )
        _state.value = next
        saveToDisk(next)
    }

    /**
     * Folds a cloud fetch into the motors list. The result holds local records that are dirty and
     * not tombstoned, plus cloud records whose id is non-blank and is neither dirty nor tombstoned
     * here. A clean local record missing from the cloud list is dropped, so the cloud is the
     * source of truth for everything without a pending local change. Only the motors list changes;
     * dirtyIds and deletedIds stay as they were.
     */
    fun mergeCloudMotors(cloud: List<MotorRecord>) = synchronized(lock) {
        val cur = _state.value
        val dirty = cur.dirtyIds[StoreCollection.MOTORS.key].orEmpty()
        val deleted = cur.deletedIds[StoreCollection.MOTORS.key].orEmpty()
        // Example: dirty={m1}, deleted={m2} and cloud [m1', m2, m3] give incoming [m3]. The cloud
        // copy m1' is ignored so the unpushed local m1 wins, and m2 stays gone.
        val incoming = cloud.filter { it.id.isNotBlank() && it.id !in dirty && it.id !in deleted }
        val localOnly = cur.motors.filter { it.id in dirty && it.id !in deleted }
        // localOnly comes first, so distinctBy keeps it. Because incoming already excludes dirty
        // ids, distinctBy here only collapses ids repeated inside the cloud list, keeping the
        // first.
        val merged = (localOnly + incoming).distinctBy { it.id }.sortedWith(motorsDescending())
        // Continuing the example with a clean local m4 that the cloud lacks: merged is [m1, m3],
        // and m4 disappears.
        val next = cur.copy(motors = merged)
        _state.value = next
        saveToDisk(next)
    }

    /**
     * Same replace, sort and tombstone-clearing rules as upsertMotor, applied to the invoices list
     * under the INVOICES key.
     */
    fun upsertInvoice(record: InvoiceRecord, markDirty: Boolean) = synchronized(lock) {
        val cur = _state.value
        val next = cur.copy(
            invoices = (listOf(record) + cur.invoices.filterNot { it.id == record.id })
                .sortedWith(invoicesDescending()),
            dirtyIds = if (markDirty) addId(cur.dirtyIds, StoreCollection.INVOICES.key, record.id) else cur.dirtyIds,
            deletedIds = removeId(cur.deletedIds, StoreCollection.INVOICES.key, record.id)
        )
        _state.value = next
        saveToDisk(next)
    }

    /**
     * As with motors, the dirty mark always goes and a tombstone is added only when
     * markDeletedForSync is true.
     */
    fun deleteInvoiceLocal(id: String, markDeletedForSync: Boolean) = synchronized(lock) {
        val cur = _state.value
        val next = cur.copy(
            invoices = cur.invoices.filterNot { it.id == id },
            dirtyIds = removeId(cur.dirtyIds, StoreCollection.INVOICES.key, id),
            deletedIds = if (markDeletedForSync) addId(cur.deletedIds, StoreCollection.INVOICES.key, id) else cur.deletedIds
        )
        _state.value = next
        saveToDisk(next)
    }

    /**
     * Same merge rule as mergeCloudMotors for invoices: dirty local copies win, tombstoned ids are
     * kept out, and clean local invoices missing from the cloud are dropped.
     */
    fun mergeCloudInvoices(cloud: List<InvoiceRecord>) = synchronized(lock) {
        val cur = _state.value
        val dirty = cur.dirtyIds[StoreCollection.INVOICES.key].orEmpty()
        val deleted = cur.deletedIds[StoreCollection.INVOICES.key].orEmpty()
        val localOnly = cur.invoices.filter { it.id in dirty && it.id !in deleted }
        val incoming = cloud.filter { it.id.isNotBlank() && it.id !in dirty && it.id !in deleted }
        val merged = (localOnly + incoming).distinctBy { it.id }.sortedWith(invoicesDescending())
        val next = cur.copy(invoices = merged)
        _state.value = next
        saveToDisk(next)
    }

    /**
     * Financial documents follow the upsertMotor rules: one copy per id, newest-first order, an
     * optional dirty mark and an always-cleared tombstone.
     */
    fun upsertFinancialDoc(record: FinancialDocRecord, markDirty: Boolean) = synchronized(lock) {
        val cur = _state.value
        val next = cur.copy(
            financialDocs = (listOf(record) + cur.financialDocs.filterNot { it.id == record.id })
                .sortedWith(financialDocsDescending()),
            dirtyIds = if (markDirty) addId(cur.dirtyIds, StoreCollection.FINANCIAL_DOCS.key, record.id) else cur.dirtyIds,
            deletedIds = removeId(cur.deletedIds, StoreCollection.FINANCIAL_DOCS.key, record.id)
        )
        _state.value = next
        saveToDisk(next)
    }

    /**
     * Deleting a financial document clears its dirty mark; only markDeletedForSync=true leaves a
     * tombstone for a later push.
     */
    fun deleteFinancialDocLocal(id: String, markDeletedForSync: Boolean) = synchronized(lock) {
        val cur = _state.value
        val next = cur.copy(
            financialDocs = cur.financialDocs.filterNot { it.id == id },
            dirtyIds = removeId(cur.dirtyIds, StoreCollection.FINANCIAL_DOCS.key, id),
            deletedIds = if (markDeletedForSync) addId(cur.deletedIds, StoreCollection.FINANCIAL_DOCS.key, id) else cur.deletedIds
        )
        _state.value = next
        saveToDisk(next)
    }

    /**
     * Cloud financial documents replace clean local ones; a local document stays only while it is
     * dirty and not tombstoned.
     */
    fun mergeCloudFinancialDocs(cloud: List<FinancialDocRecord>) = synchronized(lock) {
        val cur = _state.value
        val dirty = cur.dirtyIds[StoreCollection.FINANCIAL_DOCS.key].orEmpty()
        val deleted = cur.deletedIds[StoreCollection.FINANCIAL_DOCS.key].orEmpty()
        val localOnly = cur.financialDocs.filter { it.id in dirty && it.id !in deleted }
        val incoming = cloud.filter { it.id.isNotBlank() && it.id !in dirty && it.id !in deleted }
        val merged = (localOnly + incoming).distinctBy { it.id }.sortedWith(financialDocsDescending())
        val next = cur.copy(financialDocs = merged)
        _state.value = next
        saveToDisk(next)
    }

    /**
     * Installment plans use the same upsert rules, sorted by the plan comparator's newest-first
     * order.
     */
    fun upsertInstallmentPlan(record: InstallmentPlanRecord, markDirty: Boolean) = synchronized(lock) {
        val cur = _state.value
        val next = cur.copy(
            installmentPlans = (listOf(record) + cur.installmentPlans.filterNot { it.id == record.id })
                .sortedWith(installmentPlansDescending()),
            dirtyIds = if (markDirty) addId(cur.dirtyIds, StoreCollection.INSTALLMENT_PLANS.key, record.id) else cur.dirtyIds,
            deletedIds = removeId(cur.deletedIds, StoreCollection.INSTALLMENT_PLANS.key, record.id)
        )
        _state.value = next
        saveToDisk(next)
    }

    /**
     * Removes the plan locally. A tombstone is recorded only when markDeletedForSync is true, and
     * without one a later merge can restore the plan from the cloud.
     */
    fun deleteInstallmentPlanLocal(id: String, markDeletedForSync: Boolean) = synchronized(lock) {
        val cur = _state.value
        val next = cur.copy(
            installmentPlans = cur.installmentPlans.filterNot { it.id == id },
            dirtyIds = removeId(cur.dirtyIds, StoreCollection.INSTALLMENT_PLANS.key, id),
            deletedIds = if (markDeletedForSync) addId(cur.deletedIds, StoreCollection.INSTALLMENT_PLANS.key, id) else cur.deletedIds
        )
        _state.value = next
        saveToDisk(next)
    }

    /**
     * Installment plans merge like every other collection here, with the dirty and deleted sets
     * read from the INSTALLMENT_PLANS key.
     */
    fun mergeCloudInstallmentPlans(cloud: List<InstallmentPlanRecord>) = synchronized(lock) {
        val cur = _state.value
        val dirty = cur.dirtyIds[StoreCollection.INSTALLMENT_PLANS.key].orEmpty()
        val deleted = cur.deletedIds[StoreCollection.INSTALLMENT_PLANS.key].orEmpty()
        val localOnly = cur.installmentPlans.filter { it.id in dirty && it.id !in deleted }
        val incoming = cloud.filter { it.id.isNotBlank() && it.id !in dirty && it.id !in deleted }
        val merged = (localOnly + incoming).distinctBy { it.id }.sortedWith(installmentPlansDescending())
        val next = cur.copy(installmentPlans = merged)
        _state.value = next
        saveToDisk(next)
    }

    /**
     * Catalog items are upserted like motors: replaced by id, re-sorted, and marked dirty only on
     * request.
     */
    fun upsertCatalogItem(record: CatalogItemRecord, markDirty: Boolean) = synchronized(lock) {
        val cur = _state.value
        val next = cur.copy(
            catalogItems = (listOf(record) + cur.catalogItems.filterNot { it.id == record.id })
                .sortedWith(catalogItemsDescending()),
            dirtyIds = if (markDirty) addId(cur.dirtyIds, StoreCollection.CATALOG_ITEMS.key, record.id) else cur.dirtyIds,
            deletedIds = removeId(cur.deletedIds, StoreCollection.CATALOG_ITEMS.key, record.id)
        )
        _state.value = next
        saveToDisk(next)
    }

    /**
     * Drops the catalog item and its dirty mark; its tombstone depends on markDeletedForSync.
     */
    fun deleteCatalogItemLocal(id: String, markDeletedForSync: Boolean) = synchronized(lock) {
        val cur = _state.value
        val next = cur.copy(
            catalogItems = cur.catalogItems.filterNot { it.id == id },
            dirtyIds = removeId(cur.dirtyIds, StoreCollection.CATALOG_ITEMS.key, id),
            deletedIds = if (markDeletedForSync) addId(cur.deletedIds, StoreCollection.CATALOG_ITEMS.key, id) else cur.deletedIds
        )
        _state.value = next
        saveToDisk(next)
    }

    /**
     * Clean local catalog items are replaced wholesale by the cloud list, while dirty,
     * non-tombstoned local items are kept ahead of it.
     */
    fun mergeCloudCatalogItems(cloud: List<CatalogItemRecord>) = synchronized(lock) {
        val cur = _state.value
        val dirty = cur.dirtyIds[StoreCollection.CATALOG_ITEMS.key].orEmpty()
        val deleted = cur.deletedIds[StoreCollection.CATALOG_ITEMS.key].orEmpty()
        val localOnly = cur.catalogItems.filter { it.id in dirty && it.id !in deleted }
        val incoming = cloud.filter { it.id.isNotBlank() && it.id !in dirty && it.id !in deleted }
        val merged = (localOnly + incoming).distinctBy { it.id }.sortedWith(catalogItemsDescending())
        val next = cur.copy(catalogItems = merged)
        _state.value = next
        saveToDisk(next)
    }

    /**
     * Customers follow the same upsert rules under the CUSTOMERS key.
     */
    fun upsertCustomer(record: CustomerRecord, markDirty: Boolean) = synchronized(lock) {
        val cur = _state.value
        val next = cur.copy(
            customers = (listOf(record) + cur.customers.filterNot { it.id == record.id })
                .sortedWith(customersDescending()),
            dirtyIds = if (markDirty) addId(cur.dirtyIds, StoreCollection.CUSTOMERS.key, record.id) else cur.dirtyIds,
            deletedIds = removeId(cur.deletedIds, StoreCollection.CUSTOMERS.key, record.id)
        )
        _state.value = next
        saveToDisk(next)
    }

    /**
     * Same delete rules as the other collections, for customers.
     */
    fun deleteCustomerLocal(id: String, markDeletedForSync: Boolean) = synchronized(lock) {
        val cur = _state.value
        val next = cur.copy(
            customers = cur.customers.filterNot { it.id == id },
            dirtyIds = removeId(cur.dirtyIds, StoreCollection.CUSTOMERS.key, id),
            deletedIds = if (markDeletedForSync) addId(cur.deletedIds, StoreCollection.CUSTOMERS.key, id) else cur.deletedIds
        )
        _state.value = next
        saveToDisk(next)
    }

    /**
     * Customer merge: dirty local copies win over cloud copies, and tombstoned ids stay out even
     * if the cloud still returns them.
     */
    fun mergeCloudCustomers(cloud: List<CustomerRecord>) = synchronized(lock) {
        val cur = _state.value
        val dirty = cur.dirtyIds[StoreCollection.CUSTOMERS.key].orEmpty()
        val deleted = cur.deletedIds[StoreCollection.CUSTOMERS.key].orEmpty()
        val localOnly = cur.customers.filter { it.id in dirty && it.id !in deleted }
        val incoming = cloud.filter { it.id.isNotBlank() && it.id !in dirty && it.id !in deleted }
        val merged = (localOnly + incoming).distinctBy { it.id }.sortedWith(customersDescending())
        val next = cur.copy(customers = merged)
        _state.value = next
        saveToDisk(next)
    }

    /**
     * Same upsert rules, but wire spools are sorted by wireSpoolsOrder rather than by time. The
     * new record's position therefore depends on its conductor type and diameter, not on when it
     * was saved.
     */
    fun upsertWireSpool(record: WireSpoolRecord, markDirty: Boolean) = synchronized(lock) {
        val cur = _state.value
        val next = cur.copy(
            wireSpools = (listOf(record) + cur.wireSpools.filterNot { it.id == record.id })
                .sortedWith(wireSpoolsOrder()),
            dirtyIds = if (markDirty) addId(cur.dirtyIds, StoreCollection.WIRE_SPOOLS.key, record.id) else cur.dirtyIds,
            deletedIds = removeId(cur.deletedIds, StoreCollection.WIRE_SPOOLS.key, record.id)
        )
        _state.value = next
        saveToDisk(next)
    }

    /**
     * Removes the spool locally and, when asked, records a tombstone under the WIRE_SPOOLS key.
     */
    fun deleteWireSpoolLocal(id: String, markDeletedForSync: Boolean) = synchronized(lock) {
        val cur = _state.value
        val next = cur.copy(
            wireSpools = cur.wireSpools.filterNot { it.id == id },
            dirtyIds = removeId(cur.dirtyIds, StoreCollection.WIRE_SPOOLS.key, id),
            deletedIds = if (markDeletedForSync) {
                addId(cur.deletedIds, StoreCollection.WIRE_SPOOLS.key, id)
            } else {
                cur.deletedIds
            }
        )
        _state.value = next
        saveToDisk(next)
    }

    /**
     * Wire spool merge keeps the usual dirty and tombstone rules and re-sorts the result with
     * wireSpoolsOrder.
     */
    fun mergeCloudWireSpools(cloud: List<WireSpoolRecord>) = synchronized(lock) {
        val cur = _state.value
        val dirty = cur.dirtyIds[StoreCollection.WIRE_SPOOLS.key].orEmpty()
        val deleted = cur.deletedIds[StoreCollection.WIRE_SPOOLS.key].orEmpty()
        val localOnly = cur.wireSpools.filter { it.id in dirty && it.id !in deleted }
        val incoming = cloud.filter { it.id.isNotBlank() && it.id !in dirty && it.id !in deleted }
        val merged = (localOnly + incoming).distinctBy { it.id }.sortedWith(wireSpoolsOrder())
        val next = cur.copy(wireSpools = merged)
        _state.value = next
        saveToDisk(next)
    }

    /**
     * Call this after a push succeeds. It clears both the dirty mark and the tombstone, so later
     * merges accept the cloud copy again, or accept its absence. Given the pushed copy's updatedAt,
     * a record edited again while the push was under way keeps its mark until its own push lands.
     */
    fun markSynced(collection: StoreCollection, id: String, pushedUpdatedAt: Timestamp? = null) = synchronized(lock) {
        val cur = _state.value
        // Reads the current local copy's updatedAt. It is null when the record is no longer in the
        // list, for example after a delete, or when the record has no update time.
        val localUpdatedAt = when (collection) {
            StoreCollection.MOTORS -> cur.motors.firstOrNull { it.id == id }?.updatedAt
            StoreCollection.INVOICES -> cur.invoices.firstOrNull { it.id == id }?.updatedAt
            StoreCollection.FINANCIAL_DOCS -> cur.financialDocs.firstOrNull { it.id == id }?.updatedAt
            StoreCollection.INSTALLMENT_PLANS -> cur.installmentPlans.firstOrNull { it.id == id }?.updatedAt
            StoreCollection.CATALOG_ITEMS -> cur.catalogItems.firstOrNull { it.id == id }?.updatedAt
            StoreCollection.CUSTOMERS -> cur.customers.firstOrNull { it.id == id }?.updatedAt
            StoreCollection.WIRE_SPOOLS -> cur.wireSpools.firstOrNull { it.id == id }?.updatedAt
        }
        // The marks are kept only when both timestamps are known and differ under Timestamp
        // equality. Example: a push sent updatedAt T1 and the user saved again at T2, so T2 != T1;
        // the method returns without touching either map or the file, and a later call with T2
        // clears it. A null pushedUpdatedAt or a missing local record always goes on to clear.
        if (pushedUpdatedAt != null && localUpdatedAt != null && localUpdatedAt != pushedUpdatedAt) return@synchronized
        // Clears both maps for the id, whether the push was an upsert or a delete. removeId hands
        // back the map unchanged when the id is absent.
        val next = cur.copy(
            dirtyIds = removeId(cur.dirtyIds, collection.key, id),
            deletedIds = removeId(cur.deletedIds, collection.key, id)
        )
        _state.value = next
        saveToDisk(next)
    }

    /**
     * Replaces the entire snapshot with the lists exactly as passed. Unlike the merge methods, it
     * does no sorting, no de-duplication by id and no blank-id filtering. Both sync maps are
     * emptied, so any unpushed edit or delete is discarded. Leaving wireSpools at its default
     * empties the wire spool list.
     */
    fun replaceAllFromCloudRestore(
        motors: List<MotorRecord>,
        invoices: List<InvoiceRecord>,
        docs: List<FinancialDocRecord>,
        plans: List<InstallmentPlanRecord>,
        catalog: List<CatalogItemRecord>,
        customers: List<CustomerRecord>,
        wireSpools: List<WireSpoolRecord> = emptyList()
    ) = synchronized(lock) {
        val next =
            OfflineSnapshot(
                motors = motors,
                invoices = invoices,
                financialDocs = docs,
                installmentPlans = plans,
                catalogItems = catalog,
                customers = customers,
                wireSpools = wireSpools,
                dirtyIds = emptyMap(),
                deletedIds = emptyMap()
            )
        _state.value = next
        saveToDisk(next)
    }

    /**
     * Returns a new map and never mutates the argument, so snapshots already published keep their
     * sets. A blank id is ignored and the same map comes back. Example: {motors:[a]} with (motors,
     * b) gives {motors:[a, b]}; an unknown key starts a new set.
     */
    private fun addId(map: Map<String, Set<String>>, key: String, id: String): Map<String, Set<String>> {
        if (id.isBlank()) return map
        val next = map.toMutableMap()
        next[key] = (next[key] ?: emptySet()) + id
        return next
    }

    /**
     * Returns the same map instance when the key or id is absent, so nothing is copied. When the
     * last id of a key is removed the key itself is dropped, so no empty set is kept or written.
     * Example: {invoices:[x]} minus (invoices, x) gives {}.
     */
    private fun removeId(map: Map<String, Set<String>>, key: String, id: String): Map<String, Set<String>> {
        val current = map[key] ?: return map
        if (id !in current) return map
        val next = map.toMutableMap()
        val updated = current - id
        if (updated.isEmpty()) next.remove(key) else next[key] = updated
        return next
    }

    private fun updateState(transform: (OfflineSnapshot) -> OfflineSnapshot) = synchronized(lock) {
        val next = transform(_state.value)
        _state.value = next
        saveToDisk(next)
    }

    /**
     * Serializes the full snapshot on every call, id maps included, into one JSON object keyed by
     * collection name; these keys must match the ones loadFromDisk reads. Every shown caller holds
     * lock, so saves run one at a time in publish order. runCatching discards any failure, so the
     * caller is never told whether the file was updated.
     */
    private fun saveToDisk(snap: OfflineSnapshot) {
        runCatching {
            // Recreates the parent folder if it is missing. When the folder already exists mkdirs
            // returns false, and that result is ignored.
            file.parentFile?.mkdirs()
            val root = JSONObject()
            val motors = JSONArray()
            snap.motors.forEach { motors.put(motorToJson(it)) }
            root.put("motors", motors)
            val invoices = JSONArray()
            snap.invoices.forEach { invoices.put(invoiceToJson(it)) }
            root.put("invoices", invoices)
            val docs = JSONArray()
            snap.financialDocs.forEach { docs.put(docToJson(it)) }
            root.put("financialDocs", docs)
            val plans = JSONArray()
            snap.installmentPlans.forEach { plans.put(planToJson(it)) }
            root.put("installmentPlans", plans)
            val catalog = JSONArray()
            snap.catalogItems.forEach { catalog.put(catalogToJson(it)) }
            root.put("catalogItems", catalog)
            val customers = JSONArray()
            snap.customers.forEach { customers.put(customerToJson(it)) }
            root.put("customers", customers)
            val wire = JSONArray()
            snap.wireSpools.forEach { wire.put(wireSpoolToJson(it)) }
            root.put("wireSpools", wire)
            root.put("dirtyIds", stringSetMapToJson(snap.dirtyIds))
            root.put("deletedIds", stringSetMapToJson(snap.deletedIds))
            val text = root.toString()
            // The text is first written to a .tmp sibling and then renamed over the target. If
            // renameTo returns false, the same text is written straight to the file instead.
            val tmp = File(file.path + ".tmp")
            tmp.writeText(text)
            if (!tmp.renameTo(file)) file.writeText(text)
        }
    }

    /**
     * A missing file or unreadable JSON yields an empty snapshot, and unreadable JSON is first
     * copied aside. A single record that fails to parse is skipped.
     */
    private fun loadFromDisk(): OfflineSnapshot {
        if (!file.exists()) return OfflineSnapshot()
        return runCatching {
            // Any failure in reading the file or parsing the root object falls through to
            // getOrElse. A missing array or id-map key yields an empty list or map instead.
            val root = JSONObject(file.readText())
            OfflineSnapshot(
                motors = root.optJSONArray("motors")?.let { arr ->
                    (0 until arr.length()).mapNotNull { runCatching { jsonToMotor(arr.getJSONObject(it)) }.getOrNull() }
                }.orEmpty(),
                invoices = root.optJSONArray("invoices")?.let { arr ->
                    (0 until arr.length()).mapNotNull { runCatching { jsonToInvoice(arr.getJSONObject(it)) }.getOrNull() }
                }.orEmpty(),
                financialDocs = root.optJSONArray("financialDocs")?.let { arr ->
                    (0 until arr.length()).mapNotNull { runCatching { jsonToDoc(arr.getJSONObject(it)) }.getOrNull() }
                }.orEmpty(),
                installmentPlans = root.optJSONArray("installmentPlans")?.let { arr ->
                    (0 until arr.length()).mapNotNull { runCatching { jsonToPlan(arr.getJSONObject(it)) }.getOrNull() }
                }.orEmpty(),
                catalogItems = root.optJSONArray("catalogItems")?.let { arr ->
                    (0 until arr.length()).mapNotNull { runCatching { jsonToCatalog(arr.getJSONObject(it)) }.getOrNull() }
                }.orEmpty(),
                customers = root.optJSONArray("customers")?.let { arr ->
                    (0 until arr.length()).mapNotNull { runCatching { jsonToCustomer(arr.getJSONObject(it)) }.getOrNull() }
                }.orEmpty(),
                wireSpools = root.optJSONArray("wireSpools")?.let { arr ->
                    (0 until arr.length()).mapNotNull { runCatching { jsonToWireSpool(arr.getJSONObject(it)) }.getOrNull() }
                }.orEmpty(),
                dirtyIds = jsonToStringSetMap(root.optJSONObject("dirtyIds")),
                deletedIds = jsonToStringSetMap(root.optJSONObject("deletedIds"))
            )
        }.getOrElse {
            // The backup overwrites any earlier .bak, and a failure to copy is ignored. The
            // unreadable file stays in place until the next save replaces it with this empty
            // state.
            runCatching { file.copyTo(File(file.path + ".bak"), overwrite = true) }
            OfflineSnapshot()
        }
    }

    /**
     * Zero and negative values map to null, matching tsToMs, which writes 0 for a null timestamp,
     * so a missing time round-trips as null. Example: 5000 becomes a Timestamp five seconds after
     * the epoch. Only millisecond precision survives, because both directions go through Date.
     */
    private fun tsFromMs(ms: Long): Timestamp? =
        if (ms > 0) Timestamp(Date(ms)) else null

    /**
     * A null timestamp counts as 0.
     */
    private fun tsToMs(ts: Timestamp?): Long =
        ts?.toDate()?.time ?: 0L

    // Newest first, by last update time, else creation time (invoices: issue time, plans: start).
    private fun motorsDescending(): Comparator<MotorRecord> = MotorRecordNewestFirst

    private fun invoicesDescending(): Comparator<InvoiceRecord> = InvoiceRecordNewestFirst

    private fun financialDocsDescending(): Comparator<FinancialDocRecord> = FinancialDocRecordNewestFirst

    private fun installmentPlansDescending(): Comparator<InstallmentPlanRecord> = InstallmentPlanRecordNewestFirst

    private fun catalogItemsDescending(): Comparator<CatalogItemRecord> = CatalogItemRecordNewestFirst

    private fun customersDescending(): Comparator<CustomerRecord> = CustomerRecordNewestFirst

    // Grouped by conductor type, then by wire diameter.
    private fun wireSpoolsOrder(): Comparator<WireSpoolRecord> =
        wireSpoolRecordDiameterTieBreak(WireSpoolRecordConductorOrder)

    /**
     * Each set becomes a JSON array under its collection key, with ids in the set's iteration
     * order.
     */
    private fun stringSetMapToJson(map: Map<String, Set<String>>): JSONObject {
        val o = JSONObject()
        map.forEach { (k, v) -> o.put(k, JSONArray(v.toList())) }
        return o
    }

    /**
     * Inverse of stringSetMapToJson. A null object gives an empty map, a key whose value is not an
     * array is skipped, blank ids are dropped, and a key left with no ids is omitted, just as
     * removeId never keeps an empty set.
     */
    private fun jsonToStringSetMap(obj: JSONObject?): Map<String, Set<String>> {
        if (obj == null) return emptyMap()
        val out = linkedMapOf<String, Set<String>>()
        obj.keys().forEach { key ->
            val arr = obj.optJSONArray(key) ?: return@forEach
            val ids = (0 until arr.length()).mapNotNull { i -> arr.optString(i).takeIf { it.isNotBlank() } }.toSet()
            if (ids.isNotEmpty()) out[key] = ids
        }
        return out
    }

    /**
     * Writes every motor field under its own name, with photoPaths as a JSON array and both
     * timestamps as epoch milliseconds. A name here that differs from the one jsonToMotor reads
     * makes that value fall back to its default on the next load.
     */
    private fun motorToJson(m: MotorRecord): JSONObject = JSONObject().apply {
        put("id", m.id); put("userId", m.userId); put("title", m.title); put("category", m.category)
        put("jobStatus", m.jobStatus); put("conductorType", m.conductorType); put("brandModel", m.brandModel)
        put("customerName", m.customerName); put("customerUnit", m.customerUnit); put("customerPhone", m.customerPhone)
        put("powerKw", m.powerKw); put("powerHp", m.powerHp); put("voltage", m.voltage)
        put("secondaryVoltage", m.secondaryVoltage); put("amperage", m.amperage); put("secondaryAmperage", m.secondaryAmperage)
        put("rotorVoltageU2", m.rotorVoltageU2); put("rotorAmpsI2", m.rotorAmpsI2); put("frequencyHz", m.frequencyHz)
        put("rpm", m.rpm); put("poles", m.poles); put("secondaryPoles", m.secondaryPoles); put("slotCount", m.slotCount)
        put("coreLengthMm", m.coreLengthMm); put("boreDiameterMm", m.boreDiameterMm); put("connectionType", m.connectionType)
        put("windingLayers", m.windingLayers); put("windingStyle", m.windingStyle); put("parallelPaths", m.parallelPaths)
        put("insulationClass", m.insulationClass); put("mainWireSpec", m.mainWireSpec); put("mainTurns", m.mainTurns)
        put("mainPitch", m.mainPitch); put("mainCoilSizeCm", m.mainCoilSizeCm); put("mainGroupConn", m.mainGroupConn)
        put("mainWeightGrams", m.mainWeightGrams); put("auxWireSpec", m.auxWireSpec); put("auxTurns", m.auxTurns)
        put("auxPitch", m.auxPitch); put("auxCoilSizeCm", m.auxCoilSizeCm); put("auxGroupConn", m.auxGroupConn)
        put("auxWeightGrams", m.auxWeightGrams); put("runCapUf", m.runCapUf); put("startCapUf", m.startCapUf)
        put("centrifugalSwitch", m.centrifugalSwitch); put("thermalProtector", m.thermalProtector)
        put("hasSecondWindingOrCap", m.hasSecondWindingOrCap); put("pumpSinglePhase", m.pumpSinglePhase)
        put("specialSubType", m.specialSubType); put("coolingType", m.coolingType); put("wireSheathType", m.wireSheathType)
        put("mechanicalSeal", m.mechanicalSeal); put("oilSeal", m.oilSeal); put("upperBearing", m.upperBearing)
        put("lowerBearing", m.lowerBearing); put("impellerType", m.impellerType); put("headMeters", m.headMeters)
        put("flowRate", m.flowRate); put("cableSpec", m.cableSpec); put("floatSwitchEquipped", m.floatSwitchEquipped)
        put("meggerMohm", m.meggerMohm); put("noLoadAmps", m.noLoadAmps); put("qaPhaseU", m.qaPhaseU)
        put("qaPhaseV", m.qaPhaseV); put("qaPhaseW", m.qaPhaseW); put("qaTempC", m.qaTempC)
        put("qaVibrationOk", m.qaVibrationOk); put("qaPassed", m.qaPassed); put("hasBrake", m.hasBrake)
        put("brakeVoltage", m.brakeVoltage); put("brakeRectifierType", m.brakeRectifierType); put("burnoutCauses", m.burnoutCauses)
        put("photoPaths", JSONArray(m.photoPaths)); put("warrantyMonths", m.warrantyMonths); put("estimatedCost", m.estimatedCost)
        put("notes", m.notes); put("createdAtMs", tsToMs(m.createdAt)); put("updatedAtMs", tsToMs(m.updatedAt))
    }

    /**
     * Missing keys fall back to defaults: an empty string for a bare optString, 0 or 0.0 for most
     * numbers, and false for flags. Named defaults include 50 for frequencyHz, 1450 for rpm, 4
     * poles and 36 slots. optLong and optDouble also return the default when the stored value
     * cannot be read as a number.
     */
    private fun jsonToMotor(m: JSONObject): MotorRecord {
        // Blank photo paths are dropped, so a stored array of ["", "a.jpg"] loads as [a.jpg].
        val photos = m.optJSONArray("photoPaths")?.let { arr ->
            (0 until arr.length()).mapNotNull { i -> arr.optString(i).takeIf { it.isNotBlank() } }
        } ?: emptyList()
        // When windingLayers is absent it is derived from the raw stored windingStyle: TWO_LAYER
        // gives 2, and any other or missing style gives 1. The CONCENTRIC default applied to
        // windingStyle itself plays no part in that choice.
        return MotorRecord(
            id = m.optString("id"), userId = m.optString("userId"), title = m.optString("title"),
            category = m.optString("category", "THREE_PHASE"), jobStatus = m.optString("jobStatus", "RECEIVED"),
            conductorType = m.optString("conductorType", "COPPER"), brandModel = m.optString("brandModel"),
            customerName = m.optString("customerName"), customerUnit = m.optString("customerUnit"),
            customerPhone = m.optString("customerPhone"), powerKw = m.optDouble("powerKw", 0.0),
            powerHp = m.optDouble("powerHp", 0.0), voltage = m.optString("voltage", "380V"),
            secondaryVoltage = m.optString("secondaryVoltage"), amperage = m.optDouble("amperage", 0.0),
            secondaryAmperage = m.optDouble("secondaryAmperage", 0.0), rotorVoltageU2 = m.optString("rotorVoltageU2"),
            rotorAmpsI2 = m.optDouble("rotorAmpsI2", 0.0), frequencyHz = m.optLong("frequencyHz", 50),
            rpm = m.optLong("rpm", 1450), poles = m.optLong("poles", 4), secondaryPoles = m.optLong("secondaryPoles", 0),
            slotCount = m.optLong("slotCount", 36),
            coreLengthMm = m.optDouble("coreLengthMm", 0.0), boreDiameterMm = m.optDouble("boreDiameterMm", 0.0),
            connectionType = m.optString("connectionType", "STAR"),
            windingLayers = m.optLong("windingLayers", if (m.optString("windingStyle") == "TWO_LAYER") 2L else 1L),
            windingStyle = m.optString("windingStyle", "CONCENTRIC"), parallelPaths = m.optLong("parallelPaths", 1),
            insulationClass = m.optString("insulationClass", "F"), mainWireSpec = m.optString("mainWireSpec"),
            mainTurns = m.optString("mainTurns"), mainPitch = m.optString("mainPitch"),
            mainCoilSizeCm = m.optString("mainCoilSizeCm"), mainGroupConn = m.optString("mainGroupConn", "\u0633\u0631\u06cc"),
            mainWeightGrams = m.optLong("mainWeightGrams", 0), auxWireSpec = m.optString("auxWireSpec"),
            auxTurns = m.optString("auxTurns"), auxPitch = m.optString("auxPitch"),
            auxCoilSizeCm = m.optString("auxCoilSizeCm"), auxGroupConn = m.optString("auxGroupConn", "\u0633\u0631\u06cc"),
            auxWeightGrams = m.optLong("auxWeightGrams", 0), runCapUf = m.optDouble("runCapUf", 0.0),
            startCapUf = m.optDouble("startCapUf", 0.0), centrifugalSwitch = m.optBoolean("centrifugalSwitch", false),
            thermalProtector = m.optBoolean("thermalProtector", false),
            hasSecondWindingOrCap = m.optBoolean("hasSecondWindingOrCap", false),
            pumpSinglePhase = m.optBoolean("pumpSinglePhase", false), specialSubType = m.optString("specialSubType"),
            coolingType = m.optString("coolingType", "NONE"), wireSheathType = m.optString("wireSheathType"),
            mechanicalSeal = m.optString("mechanicalSeal"), oilSeal = m.optString("oilSeal"),
            upperBearing = m.optString("upperBearing"), lowerBearing = m.optString("lowerBearing"),
            impellerType = m.optString("impellerType"), headMeters = m.optDouble("headMeters", 0.0),
            flowRate = m.optString("flowRate"), cableSpec = m.optString("cableSpec"),
            floatSwitchEquipped = m.optBoolean("floatSwitchEquipped", false), meggerMohm = m.optString("meggerMohm"),
            noLoadAmps = m.optDouble("noLoadAmps", 0.0), qaPhaseU = m.optDouble("qaPhaseU", 0.0),
            qaPhaseV = m.optDouble("qaPhaseV", 0.0), qaPhaseW = m.optDouble("qaPhaseW", 0.0),
            qaTempC = m.optDouble("qaTempC", 0.0), qaVibrationOk = m.optBoolean("qaVibrationOk", false),
            qaPassed = m.optBoolean("qaPassed", false), hasBrake = m.optBoolean("hasBrake", false),
            brakeVoltage = m.optString("brakeVoltage"), brakeRectifierType = m.optString("brakeRectifierType", "NONE"),
            burnoutCauses = m.optString("burnoutCauses"), photoPaths = photos,
            warrantyMonths = m.optLong("warrantyMonths", 0), estimatedCost = m.optLong("estimatedCost", 0),
            notes = m.optString("notes"), createdAt = tsFromMs(m.optLong("createdAtMs", 0)),
            updatedAt = tsFromMs(m.optLong("updatedAtMs", 0))
        )
    }

    /**
     * Stores line items as nested objects and keeps the totals exactly as the record holds them;
     * nothing is recalculated on save or on load.
     */
    private fun invoiceToJson(i: InvoiceRecord): JSONObject = JSONObject().apply {
        put("id", i.id); put("userId", i.userId); put("invoiceNumber", i.invoiceNumber); put("invoiceType", i.invoiceType)
        put("title", i.title); put("partyName", i.partyName); put("customerUnit", i.customerUnit); put("partyPhone", i.partyPhone)
        put("partyAddress", i.partyAddress); put("linkedMotorId", i.linkedMotorId); put("linkedMotorTitle", i.linkedMotorTitle)
        put("shamsiDate", i.shamsiDate); put("shamsiYear", i.shamsiYear); put("shamsiMonth", i.shamsiMonth)
        put("issueEpochMs", i.issueEpochMs)
        put("items", JSONArray().apply {
            i.items.forEach { item ->
                put(JSONObject().apply {
                    put("name", item.name); put("quantity", item.quantity); put("unit", item.unit); put("unitPrice", item.unitPrice)
                })
            }
        })
        put("itemsSummary", i.itemsSummary); put("discountAmount", i.discountAmount); put("taxPercent", i.taxPercent)
        put("dutiesPercent", i.dutiesPercent); put("includeDiscount", i.includeDiscount); put("includeTax", i.includeTax)
        put("includeDuties", i.includeDuties); put("subtotalAmount", i.subtotalAmount); put("totalAmount", i.totalAmount)
        put("paidAmount", i.paidAmount); put("paymentStatus", i.paymentStatus); put("notes", i.notes)
        put("attachmentImagePath", i.attachmentImagePath); put("voiceNotePath", i.voiceNotePath)
        put("voiceDurationSec", i.voiceDurationSec)
        put("createdAtMs", tsToMs(i.createdAt)); put("updatedAtMs", tsToMs(i.updatedAt))
    }

    private fun jsonToInvoice(i: JSONObject): InvoiceRecord {
        // Each line item must be a JSON object. Otherwise getJSONObject throws, that exception
        // reaches the per-record runCatching in loadFromDisk, and the whole invoice is skipped
        // rather than just the item. Missing item fields default to quantity 1.0 and unitPrice 0.
        val items = i.optJSONArray("items")?.let { arr ->
            (0 until arr.length()).map {
                val j = arr.getJSONObject(it)
                InvoiceItem(
                    name = j.optString("name"),
                    quantity = j.optDouble("quantity", 1.0),
                    unit = j.optString("unit", "عدد"),
                    unitPrice = j.optLong("unitPrice", 0)
                )
            }
        } ?: emptyList()
        // Defaults include invoiceType SALES and paymentStatus UNPAID. issueEpochMs defaults to 0
        // and stays a plain Long, unlike createdAt and updatedAt, which go through tsFromMs.
        return InvoiceRecord(
            id = i.optString("id"), userId = i.optString("userId"), invoiceNumber = i.optString("invoiceNumber"),
            invoiceType = i.optString("invoiceType", "SALES"), title = i.optString("title"),
            partyName = i.optString("partyName"), customerUnit = i.optString("customerUnit"),
            partyPhone = i.optString("partyPhone"), partyAddress = i.optString("partyAddress"),
            linkedMotorId = i.optString("linkedMotorId"), linkedMotorTitle = i.optString("linkedMotorTitle"),
            shamsiDate = i.optString("shamsiDate"), shamsiYear = i.optInt("shamsiYear", 1404),
            shamsiMonth = i.optInt("shamsiMonth", 1), issueEpochMs = i.optLong("issueEpochMs", 0),
            items = items, itemsSummary = i.optString("itemsSummary"),
            discountAmount = i.optLong("discountAmount", 0), taxPercent = i.optDouble("taxPercent", 0.0),
            dutiesPercent = i.optDouble("dutiesPercent", 0.0), includeDiscount = i.optBoolean("includeDiscount", false),
            includeTax = i.optBoolean("includeTax", false), includeDuties = i.optBoolean("includeDuties", false),
            subtotalAmount = i.optLong("subtotalAmount", 0), totalAmount = i.optLong("totalAmount", 0),
            paidAmount = i.optLong("paidAmount", 0), paymentStatus = i.optString("paymentStatus", "UNPAID"),
            notes = i.optString("notes"), attachmentImagePath = i.optString("attachmentImagePath"),
            voiceNotePath = i.optString("voiceNotePath"), voiceDurationSec = i.optInt("voiceDurationSec", 0),
            createdAt = tsFromMs(i.optLong("createdAtMs", 0)), updatedAt = tsFromMs(i.optLong("updatedAtMs", 0))
        )
    }

    /**
     * dueEpochMs is stored as a raw number, while createdAt and updatedAt are converted to
     * milliseconds.
     */
    private fun docToJson(d: FinancialDocRecord): JSONObject = JSONObject().apply {
        put("id", d.id); put("userId", d.userId); put("docType", d.docType); put("title", d.title)
        put("partyName", d.partyName); put("amount", d.amount); put("linkedInvoiceId", d.linkedInvoiceId)
        put("linkedInvoiceNumber", d.linkedInvoiceNumber); put("shamsiDate", d.shamsiDate)
        put("dueShamsiDate", d.dueShamsiDate); put("dueEpochMs", d.dueEpochMs); put("checkNumber", d.checkNumber)
        put("bankName", d.bankName); put("checkStatus", d.checkStatus); put("endorsedTo", d.endorsedTo)
        put("endorsedInvoiceId", d.endorsedInvoiceId)
        put("notes", d.notes); put("createdAtMs", tsToMs(d.createdAt)); put("updatedAtMs", tsToMs(d.updatedAt))
    }

    /**
     * A document missing docType loads as CASH_IN and one missing checkStatus as NONE; amount
     * defaults to 0.
     */
    private fun jsonToDoc(d: JSONObject): FinancialDocRecord = FinancialDocRecord(
        id = d.optString("id"), userId = d.optString("userId"), docType = d.optString("docType", "CASH_IN"),
        title = d.optString("title"), partyName = d.optString("partyName"), amount = d.optLong("amount", 0),
        linkedInvoiceId = d.optString("linkedInvoiceId"), linkedInvoiceNumber = d.optString("linkedInvoiceNumber"),
        shamsiDate = d.optString("shamsiDate"), dueShamsiDate = d.optString("dueShamsiDate"),
        dueEpochMs = d.optLong("dueEpochMs", 0), checkNumber = d.optString("checkNumber"),
        bankName = d.optString("bankName"), checkStatus = d.optString("checkStatus", "NONE"),
        endorsedTo = d.optString("endorsedTo"), endorsedInvoiceId = d.optString("endorsedInvoiceId"),
        notes = d.optString("notes"), createdAt = tsFromMs(d.optLong("createdAtMs", 0)),
        updatedAt = tsFromMs(d.optLong("updatedAtMs", 0))
    )

    /**
     * Stores the schedule inputs and the paid progress as plain numbers beside the two millisecond
     * timestamps.
     */
    private fun planToJson(p: InstallmentPlanRecord): JSONObject = JSONObject().apply {
        put("id", p.id); put("userId", p.userId); put("title", p.title); put("customerName", p.customerName)
        put("customerPhone", p.customerPhone); put("linkedInvoiceId", p.linkedInvoiceId)
        put("totalAmount", p.totalAmount); put("downPayment", p.downPayment); put("installmentCount", p.installmentCount)
        put("intervalDays", p.intervalDays); put("startEpochMs", p.startEpochMs); put("startShamsiDate", p.startShamsiDate)
        put("paidInstallments", p.paidInstallments); put("paidAmount", p.paidAmount); put("notes", p.notes)
        put("createdAtMs", tsToMs(p.createdAt)); put("updatedAtMs", tsToMs(p.updatedAt))
    }

    /**
     * Missing schedule fields default to 4 installments every 30 days, with no installments and no
     * amount paid.
     */
    private fun jsonToPlan(p: JSONObject): InstallmentPlanRecord = InstallmentPlanRecord(
        id = p.optString("id"), userId = p.optString("userId"), title = p.optString("title"),
        customerName = p.optString("customerName"), customerPhone = p.optString("customerPhone"),
        linkedInvoiceId = p.optString("linkedInvoiceId"), totalAmount = p.optLong("totalAmount", 0),
        downPayment = p.optLong("downPayment", 0), installmentCount = p.optInt("installmentCount", 4),
        intervalDays = p.optInt("intervalDays", 30), startEpochMs = p.optLong("startEpochMs", 0),
        startShamsiDate = p.optString("startShamsiDate"), paidInstallments = p.optInt("paidInstallments", 0),
        paidAmount = p.optLong("paidAmount", 0), notes = p.optString("notes"),
        createdAt = tsFromMs(p.optLong("createdAtMs", 0)), updatedAt = tsFromMs(p.optLong("updatedAtMs", 0))
    )

    /**
     * The catalog item's imagePath is stored as given; no file is copied or checked.
     */
    private fun catalogToJson(c: CatalogItemRecord): JSONObject = JSONObject().apply {
        put("id", c.id); put("userId", c.userId); put("name", c.name); put("category", c.category)
        put("unit", c.unit); put("unitPrice", c.unitPrice); put("imagePath", c.imagePath); put("notes", c.notes)
        put("createdAtMs", tsToMs(c.createdAt)); put("updatedAtMs", tsToMs(c.updatedAt))
    }

    /**
     * A catalog item without category loads as WINDING, and unitPrice defaults to 0.
     */
    private fun jsonToCatalog(c: JSONObject): CatalogItemRecord = CatalogItemRecord(
        id = c.optString("id"), userId = c.optString("userId"), name = c.optString("name"),
        category = c.optString("category", "WINDING"), unit = c.optString("unit", "عدد"),
        unitPrice = c.optLong("unitPrice", 0), imagePath = c.optString("imagePath"),
        notes = c.optString("notes"),
        createdAt = tsFromMs(c.optLong("createdAtMs", 0)), updatedAt = tsFromMs(c.optLong("updatedAtMs", 0))
    )

    /**
     * Stores the customer's credit and discount settings next to the contact fields.
     */
    private fun customerToJson(c: CustomerRecord): JSONObject = JSONObject().apply {
        put("id", c.id); put("userId", c.userId); put("name", c.name); put("phone", c.phone)
        put("unit", c.unit); put("address", c.address); put("companyCode", c.companyCode)
        put("customerGroup", c.customerGroup); put("creditLimit", c.creditLimit)
        put("defaultDiscountPercent", c.defaultDiscountPercent); put("openingBalance", c.openingBalance)
        put("notes", c.notes); put("createdAtMs", tsToMs(c.createdAt)); put("updatedAtMs", tsToMs(c.updatedAt))
    }

    /**
     * customerGroup defaults to INDUSTRIAL; creditLimit, openingBalance and defaultDiscountPercent
     * default to zero.
     */
    private fun jsonToCustomer(c: JSONObject): CustomerRecord = CustomerRecord(
        id = c.optString("id"), userId = c.optString("userId"), name = c.optString("name"),
        phone = c.optString("phone"), unit = c.optString("unit"), address = c.optString("address"),
        companyCode = c.optString("companyCode"), customerGroup = c.optString("customerGroup", "INDUSTRIAL"),
        creditLimit = c.optLong("creditLimit", 0), defaultDiscountPercent = c.optDouble("defaultDiscountPercent", 0.0),
        openingBalance = c.optLong("openingBalance", 0), notes = c.optString("notes"),
        createdAt = tsFromMs(c.optLong("createdAtMs", 0)), updatedAt = tsFromMs(c.optLong("updatedAtMs", 0))
    )

    /**
     * Writes stock figures in grams together with the spool's diameter and conductor type.
     */
    private fun wireSpoolToJson(w: WireSpoolRecord): JSONObject = JSONObject().apply {
        put("id", w.id); put("userId", w.userId); put("wireDiameterMm", w.wireDiameterMm)
        put("conductorType", w.conductorType); put("remainingGrams", w.remainingGrams)
        put("deficitGrams", w.deficitGrams); put("minThresholdGrams", w.minThresholdGrams)
        put("spoolCount", w.spoolCount); put("thermalGrade", w.thermalGrade)
        put("supplierNote", w.supplierNote); put("createdAtMs", tsToMs(w.createdAt))
        put("updatedAtMs", tsToMs(w.updatedAt))
    }

    /**
     * Missing values load as a 0.85 diameter, COPPER conductor, one spool and a 2000 gram minimum
     * threshold, with remaining and deficit grams at 0.
     */
    private fun jsonToWireSpool(w: JSONObject): WireSpoolRecord = WireSpoolRecord(
        id = w.optString("id"), userId = w.optString("userId"),
        wireDiameterMm = w.optDouble("wireDiameterMm", 0.85),
        conductorType = w.optString("conductorType", "COPPER"),
        remainingGrams = w.optLong("remainingGrams", 0),
        deficitGrams = w.optLong("deficitGrams", 0),
        minThresholdGrams = w.optLong("minThresholdGrams", 2000),
        spoolCount = w.optInt("spoolCount", 1),
        thermalGrade = w.optString("thermalGrade", "Grade 2 (200°C)"),
        supplierNote = w.optString("supplierNote"),
        createdAt = tsFromMs(w.optLong("createdAtMs", 0)),
        updatedAt = tsFromMs(w.optLong("updatedAtMs", 0))
    )

    /**
     * Holds one store per sanitized user id for the life of the process, so every caller for that
     * user shares the same lock, flow and file.
     */
    companion object {
        private val instances = ConcurrentHashMap<String, LocalWorkshopStore>()

        fun forUser(context: Context, userId: String): LocalWorkshopStore {
            // Each character other than an ASCII letter, digit, underscore or hyphen becomes an
            // underscore; for example, user.id@x becomes user_id_x. Since whitespace is replaced
            // too, only an empty id is blank afterwards and maps to default.
            val safeUid = userId.replace(Regex("[^a-zA-Z0-9_-]"), "_").ifBlank { "default" }
            // ConcurrentMap.getOrPut may run the factory more than once when two threads race, and
            // each run loads the file. Only the instance stored first is kept and returned to both
            // threads.
            return instances.getOrPut(safeUid) {
                // Only filesDir is read from the context. The store keeps the File and holds no
                // Context reference.
                val file = File(context.applicationContext.filesDir, "kalafin_offline_$safeUid.json")
                LocalWorkshopStore(file)
            }
        }
    }
}
