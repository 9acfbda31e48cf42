// Stand-in for Cloud Firestore's snapshots (firebase-firestore, not served by the registry): the
// fields of a document, or a query's documents, as read from the stand-in FirebaseFirestore.
package com.google.firebase.firestore

/** A document as read: [exists] is false, and [toObject] null, when there is none. */
open class DocumentSnapshot internal constructor(
    val reference: DocumentReference,
    internal val data: Map<String, Any?>?
) {
    /** How to read a server timestamp not yet set; here every one is set at its write. */
    enum class ServerTimestampBehavior { ESTIMATE }

    val id: String get() = reference.id

    val metadata: SnapshotMetadata get() = SnapshotMetadata.SERVER

    fun exists(): Boolean = data != null

    /**
     * Only a top-level key is checked; Firestore reads a dotted path such as a.b as field b inside
     * map a.
     */
    fun contains(field: String): Boolean = data?.containsKey(field) == true

    fun getString(field: String): String? = data?.get(field) as String?

    /** The document as a new [valueType]: fields by name, the id in its @DocumentId field. */
    open fun <T> toObject(valueType: Class<T>): T? = data?.let { decode(it, valueType, id) }

    open fun <T> toObject(valueType: Class<T>, serverTimestampBehavior: ServerTimestampBehavior): T? = toObject(valueType)
}

/** A document of a query's results: it always exists. */
class QueryDocumentSnapshot internal constructor(reference: DocumentReference, data: Map<String, Any?>) :
    DocumentSnapshot(reference, data) {
    override fun <T> toObject(valueType: Class<T>): T = super.toObject(valueType)!!

    override fun <T> toObject(valueType: Class<T>, serverTimestampBehavior: ServerTimestampBehavior): T = toObject(valueType)
}

/** A query's results. */
class QuerySnapshot internal constructor(val documents: List<QueryDocumentSnapshot>) {
    val metadata: SnapshotMetadata get() = SnapshotMetadata.SERVER

    fun <T> toObjects(clazz: Class<T>): List<T> = documents.map { it.toObject(clazz) }

    fun <T> toObjects(clazz: Class<T>, serverTimestampBehavior: DocumentSnapshot.ServerTimestampBehavior): List<T> = toObjects(clazz)
}

/** There is no cache and nothing waits for a server: every snapshot is the server's. */
class SnapshotMetadata private constructor() {
    val isFromCache: Boolean get() = false

    fun hasPendingWrites(): Boolean = false

    internal companion object {
        val SERVER = SnapshotMetadata()
    }
}
