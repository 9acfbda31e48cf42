/*
 * Holds a Firestore handle and a suspending admin check, and reads collections from the server
 * rather than the local cache.
 */
package com.example.data

import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.Source
import kotlinx.coroutines.tasks.await

internal class CommercialRepository(
    private val db: FirebaseFirestore,
    private val isAdmin: suspend () -> Boolean,
) {

    /**
     * With Source.SERVER the read fails when offline instead of returning cached documents; await
     * suspends until the query task finishes.
     */
    private suspend fun CollectionReference.getServerFirst(): QuerySnapshot =
        get(Source.SERVER).await()

}
