package com.example.data

import com.google.firebase.Timestamp
import com.google.firebase.firestore.IgnoreExtraProperties

/**
 * وضعیت اشتراک هر کاربر: طرح، دوره‌ی پرداخت، وضعیت، تاریخ‌ها و دستگاه‌های فعال.
 */
@IgnoreExtraProperties
data class UserSubscription(
    var userId: String = "",
    var userEmail: String = "",

    var planTier: String = "TRIAL",
    var billingCycle: String = "TRIAL",

    var status: String = "ACTIVE",
    var statusReason: String = "",

    var startedAt: Timestamp? = null,
    var expiresAt: Timestamp? = null,

    // مسیری که این اشتراک از آن ساخته شده
    var source: String = "TRIAL_AUTO",
    var lastCode: String = "",

    var activeDeviceIds: List<String> = emptyList(),
    var updatedAt: Timestamp? = null,
) {
    /**
     * These are recomputed on every access, so a change to planTier or billingCycle shows at once,
     * while the raw strings stay the stored form.
     */
    val tierEnum: PlanTier get() = PlanTier.fromKey(planTier)
    /**
     * How unknown cycle keys resolve is up to BillingCycle.fromKey.
     */
    val cycleEnum: BillingCycle get() = BillingCycle.fromKey(billingCycle)
}
