// Stand-in for Cloud Firestore's small types (firebase-firestore, not served by the registry):
// options, sentinels, listener interfaces, the exception and the mapping annotations.
package com.google.firebase.firestore

import com.google.firebase.FirebaseException

/** Where a read comes from; the stand-in has one store, so all read the same. */
enum class Source { DEFAULT, SERVER }

enum class MetadataChanges { EXCLUDE, INCLUDE }

/** A value the database fills at the write: [serverTimestamp] becomes the write's time. */
class FieldValue private constructor() {
    /**
     * Only the server-timestamp sentinel exists here; Firestore also has delete, increment,
     * arrayUnion and arrayRemove.
     */
    companion object {
        private val SERVER_TIMESTAMP = FieldValue()

        @JvmStatic
        fun serverTimestamp(): FieldValue = SERVER_TIMESTAMP
    }
}

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

class FirebaseFirestoreException(message: String, val code: Code) : FirebaseException(message) {
    enum class Code { NOT_FOUND, PERMISSION_DENIED, UNAVAILABLE }
}

/** Marks the field that gets the document's id when read; it is not written as a field. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class DocumentId

/** Marks a Timestamp field that, written as null, gets the write's time. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class ServerTimestamp

/** Fields a class lacks are ignored when a document is read into it (the stand-in always does). */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class IgnoreExtraProperties
