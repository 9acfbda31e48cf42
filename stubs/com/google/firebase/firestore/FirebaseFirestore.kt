// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore, not served by the
// registry): an in-memory document database, one per database id, kept for the life of the
// process. Writes apply at once and atomically, every call returns a finished Task, and snapshot
// listeners run on the writing thread once at registration and after each write that changes what
// they watch. There is no server and no cache, so every snapshot is the server's data.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Timestamp
import java.util.TreeMap

/** The database of one id: documents by full slash path, and the listeners on them. */
class FirebaseFirestore private constructor() {
    /** Document fields by path (`users/u1/motors/m1`), in path order. Guarded by `this`. */
    internal val docs = TreeMap<String, Map<String, Any?>>()
    private val watches = ArrayList<() -> Unit>()

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath)

    fun document(documentPath: String): DocumentReference = DocumentReference(this, documentPath)

    fun batch(): WriteBatch = WriteBatch(this)

    /**
     * Applies [writes] all or none: an update of a document that neither exists nor is set earlier
     * in the same list fails the whole list with NOT_FOUND. Server timestamps become this commit's
     * time.
     */
    private fun applyWrites(writes: List<Write>) {
        val now = Timestamp.now()
        val staged = LinkedHashMap<String, Map<String, Any?>?>()
        for (w in writes) {
            val old = if (w.path in staged) staged[w.path] else docs[w.path]
            if (w.kind == Write.Kind.UPDATE && old == null) {
                throw FirebaseFirestoreException("No document to update: ${w.path}", FirebaseFirestoreException.Code.NOT_FOUND)
            }
            val fields = resolveServerTimestamps(w.fields, now)
            staged[w.path] = when (w.kind) {
                Write.Kind.DELETE -> null
                Write.Kind.SET -> fields
                // Only top-level keys merge here: a key such as a.b is stored as one field named
                // a.b, where Firestore updates field b inside map a.
                Write.Kind.UPDATE -> old.orEmpty() + fields
            }
        }
        staged.forEach { (path, fields) -> if (fields == null) docs.remove(path) else docs[path] = fields }
    }

    /** Runs every listener; each one tells its listener only when its result changed. */
    private fun notifyWatches() = watches.toList().forEach { if (it in watches) it() }

    /** Commits [writes], tells the listeners, and returns the finished Task. */
    internal fun commit(writes: List<Write>): Task<Void> = synchronized(this) {
        try {
            applyWrites(writes)
        } catch (e: FirebaseFirestoreException) {
            return Tasks.forException(e)
        }
        notifyWatches()
        Tasks.forResult(null)
    }

    /** Adds [refresh] to what runs after every commit, runs it once now, and returns its removal. */
    internal fun listen(refresh: () -> Unit): ListenerRegistration = synchronized(this) {
        watches += refresh
        refresh()
        ListenerRegistration { synchronized(this) { watches -= refresh } }
    }

    companion object {
        private val instances = HashMap<String, FirebaseFirestore>()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = getInstance("(default)")

        @JvmStatic
        fun getInstance(database: String): FirebaseFirestore =
            synchronized(instances) { instances.getOrPut(database) { FirebaseFirestore() } }
    }
}

/** One pending write of a batch or a single call; [fields] are already encoded. */
internal class Write(val path: String, val kind: Kind, val fields: Map<String, Any?> = emptyMap()) {
    enum class Kind { SET, UPDATE, DELETE }
}

private fun resolveServerTimestamps(value: Map<String, Any?>, now: Timestamp): Map<String, Any?> {
    fun resolve(v: Any?): Any? = when (v) {
        is FieldValue -> now
        is Map<*, *> -> v.entries.associate { it.key as String to resolve(it.value) }
        is List<*> -> v.map(::resolve)
        else -> v
    }
    return value.mapValues { resolve(it.value) }
}

/** Writes applied together by [commit], or not at all. */
class WriteBatch internal constructor(private val db: FirebaseFirestore) {
    private val writes = ArrayList<Write>()

    fun set(documentRef: DocumentReference, data: Any): WriteBatch = apply { writes += documentRef.setWrite(data) }

    fun update(documentRef: DocumentReference, data: Map<String, Any?>): WriteBatch =
        apply { writes += Write(documentRef.path, Write.Kind.UPDATE, encodeFields(data)) }

    /**
     * The batch stays usable, so a second commit sends the same writes again, where Firestore
     * throws once a batch has been committed.
     */
    fun commit(): Task<Void> = db.commit(writes.toList())
}
