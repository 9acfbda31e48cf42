// Stand-in for Cloud Firestore's references and queries (firebase-firestore, not served by the
// registry), reading and writing the in-memory database of the stand-in FirebaseFirestore.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Timestamp
import java.security.SecureRandom
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow

/** The documents of one collection that pass the equality filters, in the given order. */
open class Query internal constructor(
    internal val db: FirebaseFirestore,
    internal val path: String,
    private val filters: List<Pair<String, Any?>> = emptyList(),
    private val orders: List<Pair<String, Direction>> = emptyList()
) {
    enum class Direction { ASCENDING, DESCENDING }

    /**
     * A dotted field such as a.b is looked up as one top-level key here, in filters and in
     * orderBy, where Firestore reads b inside map a.
     */
    fun whereEqualTo(field: String, value: Any?): Query = Query(db, path, filters + (field to encode(value)), orders)

    /** Like Firestore, ordering by a field also leaves out the documents without it. */
    fun orderBy(field: String, direction: Direction = Direction.ASCENDING): Query =
        Query(db, path, filters, orders + (field to direction))

    fun get(): Task<QuerySnapshot> = get(Source.DEFAULT)

    /**
     * Never fails here, even when Firestore would fail the query for lack of a composite index,
     * such as an equality filter with orderBy on another field.
     */
    fun get(source: Source): Task<QuerySnapshot> = Tasks.forResult(QuerySnapshot(results()))

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration {
        var last: List<QueryDocumentSnapshot>? = null
        return db.listen {
            val now = results()
            val before = last
            if (before == null || now.map { it.id to it.data } != before.map { it.id to it.data }) {
                last = now
                // The error argument is always null here; Firestore passes one, such as
                // PERMISSION_DENIED, and ends the listener.
                listener.onEvent(QuerySnapshot(now), null)
            }
        }
    }

    private fun results(): List<QueryDocumentSnapshot> = synchronized(db) {
        db.docs.subMap("$path/", "$path/\uffff").entries
            .filter { (docPath, fields) ->
                '/' !in docPath.substring(path.length + 1) &&
                    filters.all { (f, v) -> f in fields && compareFieldValues(fields[f], v) == 0 } &&
                    orders.all { it.first in fields }
            }
            .map { (docPath, fields) -> QueryDocumentSnapshot(DocumentReference(db, docPath), fields) }
            .sortedWith { a, b ->
                for ((field, direction) in orders) {
                    val c = compareFieldValues(a.data!![field], b.data!![field])
                    if (c != 0) return@sortedWith if (direction == Direction.DESCENDING) -c else c
                }
                if (orders.lastOrNull()?.second == Direction.DESCENDING) b.id.compareTo(a.id) else a.id.compareTo(b.id)
            }
    }
}

/** Firestore's order of values: null, booleans, numbers, timestamps, strings, then the rest. */
private fun compareFieldValues(a: Any?, b: Any?): Int {
    fun rank(v: Any?) = when (v) { null -> 0; is Boolean -> 1; is Number -> 2; is Timestamp -> 3; is String -> 4; else -> 5 }
    val byRank = rank(a).compareTo(rank(b))
    if (byRank != 0) return byRank
    // Lists and maps are compared by their text here, where Firestore compares arrays element by
    // element and maps by key.
    return when (a) {
        null -> 0
        is Boolean -> a.compareTo(b as Boolean)
        is Number -> a.toDouble().compareTo((b as Number).toDouble())
        is Timestamp -> a.compareTo(b as Timestamp)
        is String -> a.compareTo(b as String)
        else -> if (a == b) 0 else a.toString().compareTo(b.toString())
    }
}

class CollectionReference internal constructor(db: FirebaseFirestore, path: String) : Query(db, path) {
    init {
        require(path.split('/').let { s -> s.size % 2 == 1 && s.none(String::isEmpty) }) { "Invalid collection path: $path" }
    }

    /** A new document with a random 20-character id, as Firestore makes them. */
    fun document(): DocumentReference = document(
        String(CharArray(20) { AUTO_ID_CHARS[random.nextInt(AUTO_ID_CHARS.length)] })
    )

    fun document(documentPath: String): DocumentReference = DocumentReference(db, "$path/$documentPath")

    private companion object {
        const val AUTO_ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        val random = SecureRandom()
    }
}

class DocumentReference internal constructor(private val db: FirebaseFirestore, val path: String) {
    init {
        require(path.split('/').let { s -> s.size % 2 == 0 && s.none(String::isEmpty) }) { "Invalid document path: $path" }
    }

    val id: String get() = path.substringAfterLast('/')

    fun collection(collectionPath: String): CollectionReference = CollectionReference(db, "$path/$collectionPath")

    fun get(): Task<DocumentSnapshot> = get(Source.DEFAULT)

    fun get(source: Source): Task<DocumentSnapshot> = Tasks.forResult(read())

    /** Replaces the document with [data]: a map, or an object whose fields are written. */
    fun set(data: Any): Task<Void> = db.commit(listOf(setWrite(data)))

    /** Changes the given fields; fails with NOT_FOUND when the document does not exist. */
    fun update(data: Map<String, Any?>): Task<Void> = db.commit(listOf(Write(path, Write.Kind.UPDATE, encodeFields(data))))

    fun delete(): Task<Void> = db.commit(listOf(Write(path, Write.Kind.DELETE)))

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        addSnapshotListener(MetadataChanges.EXCLUDE, listener)

    /** Metadata never changes here (no cache, no pending writes), so [metadataChanges] adds nothing. */
    fun addSnapshotListener(metadataChanges: MetadataChanges, listener: EventListener<DocumentSnapshot>): ListenerRegistration {
        var first = true
        var last: Map<String, Any?>? = null
        return db.listen {
            val now = read()
            if (first || now.data != last) {
                first = false
                last = now.data
                listener.onEvent(now, null)
            }
        }
    }

    internal fun read(): DocumentSnapshot = synchronized(db) { DocumentSnapshot(this, db.docs[path]) }

    internal fun setWrite(data: Any): Write = Write(path, Write.Kind.SET, encodeFields(data))
}

/** The query's results as a flow: the current ones first, then after every change. */
fun Query.snapshots(): Flow<QuerySnapshot> = callbackFlow {
    val registration = addSnapshotListener { snapshot, error ->
        if (error != null) cancel("Error getting Query snapshot", error) else if (snapshot != null) trySend(snapshot)
    }
    awaitClose { registration.remove() }
}.buffer(Channel.UNLIMITED)
