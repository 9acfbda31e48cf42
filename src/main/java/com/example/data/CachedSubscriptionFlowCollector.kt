/*
 * Reads the cached subscription fields from one preferences snapshot and emits a subscription only
 * if it belongs to this user and looks usable, else null.
 */
package com.example.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class CachedSubscriptionFlowCollector(
    private val downstream: FlowCollector<WorkshopPreferences.CachedSubscription?>,
    private val workshopPreferences: WorkshopPreferences,
    private val userId: String,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val storedUserId = value[workshopPreferences.cachedSubUserIdKey].orEmpty()
        val storedTier = value[workshopPreferences.cachedSubTierKey].orEmpty()
        val expiresAtEpochMs = value[workshopPreferences.cachedSubExpiresMsKey] ?: 0L
        // A blank status becomes ACTIVE, so a missing expiry (read as 0L) with no status gives
        // null, while 0L with SUSPENDED still passes.
        val status = value[workshopPreferences.cachedSubStatusKey].orEmpty().ifBlank { "ACTIVE" }

        // The cache only counts for this user, with a tier, and either an expiry or a suspension.
        val cached = if (
            storedUserId == userId &&
            storedTier.isNotBlank() &&
            (expiresAtEpochMs > 0L || status == "SUSPENDED")
        ) {
            // Billing cycle and status reason are read only here, and a blank cycle becomes TRIAL.
            WorkshopPreferences.CachedSubscription(
                userId = storedUserId,
                planTier = storedTier,
                billingCycle = value[workshopPreferences.cachedSubCycleKey].orEmpty().ifBlank { "TRIAL" },
                status = status,
                expiresAtMs = expiresAtEpochMs,
                statusReason = value[workshopPreferences.cachedSubStatusReasonKey].orEmpty(),
            )
        } else {
            null
        }
        // Null is emitted too, so collectors learn when the cache no longer applies.
        downstream.emit(cached)
    }
}
