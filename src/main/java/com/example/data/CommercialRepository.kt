package com.example.data

import android.content.Context
import android.util.Log
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.Source
import java.security.SecureRandom
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class CommercialRepository(
    private val db: FirebaseFirestore,
    private val context: Context
) {
    private val secureRandom = SecureRandom()

    fun observeSalesConfig(): Flow<SalesConfig> = callbackFlow {
        val path = "appConfig/sales"
        val docRef = db.document(path)
        var hasServerEmission = false
        // Default config is emitted first so collectors always have a value; later emissions
        // replace it.
        trySend(SalesConfig()) // immediate (null-local) state

        // Runs alongside the listener; whichever server result comes first sets hasServerEmission
        // and blocks cache fallbacks.
        val initialServerJob = launch {
            try {
                val snapshot = getServerFirst(docRef)
                val config = snapshot.toObject(SalesConfig::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)
                    ?.withFallbackDefaults()

                if (config != null) {
                    // Only a non-null parsed config counts; a missing document leaves the listener
                    // to decide.
                    hasServerEmission = true
                    trySend(config)
                }
            } catch (e: Exception) {
                Log.w("CommercialRepo", "observeSalesConfig initial server read failed: ${e.message}")
            }
        }

        val listenerJob = launch {
            val listener = docRef.addSnapshotListener { snapshot, error ->
                if (error != null) {
                    Log.e("CommercialRepo", "observeSalesConfig error: ${error.message}")
                    // A listener error ends the whole flow, including the initial read job.
                    close(error)
                    return@addSnapshotListener
                }

                if (snapshot != null) {
                    val rawConfig = snapshot.toObject(SalesConfig::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)
                    val config = rawConfig?.withFallbackDefaults()

                    // Cache snapshots are only forwarded while no server value has arrived and the
                    // cached data is complete; they never mark a server emission.
                    if (snapshot.metadata.isFromCache) {
                        if (config?.hasValidData == true && !hasServerEmission) {
                            Log.i("CommercialRepo", "Using cached $path")
                            trySend(config)
                        }
                        return@addSnapshotListener
                    }

                    if (!snapshot.exists()) {
                        Log.w("CommercialRepo", "$path missing from server")
                        if (!hasServerEmission) {
                            trySend(SalesConfig())
                        }
                        return@addSnapshotListener
                    }

                    if (config == null) {
                        Log.w("CommercialRepo", "$path exists but toObject() returned null")
                        if (!hasServerEmission) {
                            trySend(SalesConfig())
                        }
                        return@addSnapshotListener
                    }

                    // An incomplete server config is forwarded once as a placeholder, but does not
                    // set hasServerEmission, so a later complete snapshot still wins.
                    if (!config.hasValidData) {
                        Log.w("CommercialRepo", "$path server read missing required fields")
                        if (!hasServerEmission) {
                            trySend(config)
                        }
                        return@addSnapshotListener
                    }

                    Log.i("CommercialRepo", "Server $path read succeeded")
                     // Set before sending so later cache, missing or invalid snapshots stop
                     // overriding a good server config already delivered.
                     hasServerEmission = true
                     trySend(config)
                } else {
                    // A null snapshot without an error is treated like a missing document until a
                    // server value exists.
                    if (!hasServerEmission) {
                        trySend(SalesConfig())
                    }
                }
            }
            // Keeps this job suspended until the flow closes so the listener can be removed.
            awaitClose { listener.remove() }
        }

        // Cancelling both child jobs triggers the inner awaitClose, which removes the snapshot
        // listener.
        awaitClose {
            initialServerJob.cancel()
            listenerJob.cancel()
        }
    }

    suspend fun fetchSalesConfigFromServer(): Result<SalesConfig?> = runCatching {
        val docRef = db.document("appConfig/sales")
        val snapshot = getServerFirst(docRef)
        // A missing document yields a successful null result rather than a failure.
        if (snapshot.exists()) snapshot.toObject(SalesConfig::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)?.withFallbackDefaults() else null
    }.onFailure { handleFirestoreError(it, OperationType.GET, "appConfig/sales") }

    /**
     * Tries the server and, on any failure such as being offline, retries with Source.DEFAULT,
     * which may return cached data; the second call's failure propagates.
     */
    private suspend fun getServerFirst(docRef: DocumentReference): DocumentSnapshot {
        return try {
            docRef.get(Source.SERVER).await()
        } catch (e: Exception) {
            docRef.get(Source.DEFAULT).await()
        }
    }

    private suspend fun getServerFirst(query: CollectionReference): QuerySnapshot {
        return try {
            query.get(Source.SERVER).await()
        } catch (e: Exception) {
            query.get(Source.DEFAULT).await()
        }
    }

    /**
     * Collapses detailed observations to a subscription, using an empty UserSubscription whenever
     * none was parsed, including while pending or on error.
     */
    fun observeUserSubscription(userId: String): Flow<UserSubscription> {
        return observeUserSubscriptionDetailed(userId).map { observation ->
            observation.subscription ?: UserSubscription()
        }
    }

    fun observeUserSubscriptionDetailed(userId: String): Flow<SubscriptionObservation> = callbackFlow {
        val path = "users/$userId/subscription/current"
        val docRef = db.document(path)
        var hasServerEmission = false
        // Emits a pending state at once so collectors never wait on the network before the first
        // value.
        trySend(SubscriptionObservation.pending())

        val listenerJob = launch {
            // First read from server deterministically
            try {
                val snapshot = getServerFirst(docRef)
                if (snapshot.exists()) {
                    val sub = snapshot.toObject(UserSubscription::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)
                    if (sub != null) {
                        trySend(sub.toSubscriptionObservation(path = path, source = SubscriptionSnapshotSource.SERVER))
                    } else {
                        trySend(
                            SubscriptionObservation.missingDocument(
                                path = path,
                                source = SubscriptionSnapshotSource.SERVER,
                                exists = true
                            )
                        )
                    }
                } else {
                    trySend(
                        SubscriptionObservation.missingDocument(
                            path = path,
                            source = SubscriptionSnapshotSource.SERVER,
                            exists = false
                        )
                    )
                }
            } catch (e: Exception) {
                Log.w("CommercialRepo", "Initial subscription server read failed for $userId: ${e.message}")
                // A failed initial read still emits, and the listener below is attached afterwards
                // regardless.
                trySend(
                    SubscriptionObservation.serverError(
                        path = path,
                        error = e.localizedMessage ?: "Server read failed"
                    )
                )
            }
            
            // Real-time listener as fallback or for updates
            val listener = docRef.addSnapshotListener(com.google.firebase.firestore.MetadataChanges.INCLUDE) { snapshot, error ->
                if (error != null) {
                    close(error)
                    return@addSnapshotListener
                }

                if (snapshot != null) {
                    if (snapshot.metadata.isFromCache) {
                        if (!hasServerEmission) {
                            trySend(
                                SubscriptionObservation.cacheFallback(
                                    path = path,
                                    exists = snapshot.exists(),
                                    hasPendingWrites = snapshot.metadata.hasPendingWrites()
                                )
                            )
                        }
                        return@addSnapshotListener
                    }

                    // Any non-cache snapshot counts as the server answer, including a missing or
                    // unparsable document, so later cache snapshots are suppressed.
                    hasServerEmission = true
                    if (snapshot.exists()) {
                        // Unlike the initial read, server timestamps pending here use the default
                        // behaviour rather than ESTIMATE.
                        val sub = snapshot.toObject(UserSubscription::class.java)
                        if (sub != null) {
                            trySend(
                                sub.toSubscriptionObservation(
                                    path = path,
                                    source = SubscriptionSnapshotSource.SERVER,
                                    hasPendingWrites = snapshot.metadata.hasPendingWrites()
                                )
                            )
                        } else {
                            trySend(
                                SubscriptionObservation.missingDocument(
                                    path = path,
                                    source = SubscriptionSnapshotSource.SERVER,
                                    exists = true
                                )
                            )
                        }
                    } else {
                        trySend(
                            SubscriptionObservation.missingDocument(
                                path = path,
                                source = SubscriptionSnapshotSource.SERVER,
                                exists = false
                            )
                        )
                    }
                }
            }
            awaitClose { listener.remove() }
        }
        // Cancelling the job also removes the listener through the inner awaitClose.
        awaitClose { listenerJob.cancel() }
    }

    private fun UserSubscription.toSubscriptionObservation(
        path: String,
        source: SubscriptionSnapshotSource,
        hasPendingWrites: Boolean = false
    ): SubscriptionObservation {
        // Checked first, so entitlementStatus "owned" or status "active" wins even when the status
        // set below also matches; order of these when-branches decides precedence.
        val isCanonicalOwned = entitlementStatus == "owned" || status == "active"
        // isActive alone is enough for GRACE_PERIOD here, because any document already counted as
        // canonically owned has taken the ACTIVE branch.
        val isOwnedOrGrace = isActive || entitlementStatus == "grace_period"
        val isRevoked = status in setOf("revoked", "expired")
        val classification = when {
            isCanonicalOwned -> SubscriptionProjectionClassification.ACTIVE
            isOwnedOrGrace -> SubscriptionProjectionClassification.GRACE_PERIOD
            isRevoked -> SubscriptionProjectionClassification.REVOKED
            else -> SubscriptionProjectionClassification.FREE
        }

        return SubscriptionObservation(
            classification = classification,
            subscription = this,
            source = source,
            document = SubscriptionDocStatus(
                path = path,
                isVisible = true,
                exists = true,
                status = status,
                entitlementStatus = entitlementStatus,
                subscriptionPlan = subscriptionPlan,
                planId = planId,
                productId = productId,
                productName = productName ?: planName,
                expiry = expiryDate ?: kn1s ?: (expiryParsed?.toDate()?.time ?: 0L),
                hasPendingWrites = hasPendingWrites
            )
        )
    }

    suspend fun fetchUserSubscriptionFromServer(userId: String): Result<UserSubscription?> = runCatching {
        val docRef = db.document("users/$userId/subscription/current")
        val snapshot = getServerFirst(docRef)
        // Returns null, not a failure, when the subscription document does not exist.
        if (snapshot.exists()) snapshot.toObject(UserSubscription::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE) else null
    }.onFailure { handleFirestoreError(it, OperationType.GET, "users/$userId/subscription/current") }

}
