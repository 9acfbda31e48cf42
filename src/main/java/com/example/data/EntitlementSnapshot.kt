/*
 * Holds one immutable snapshot of plan and access state; the defaults describe an active trial
 * with 7 days (168 hours) left.
 */
package com.example.data

data class EntitlementSnapshot(
    val isAdmin: Boolean = false,
    val planTier: PlanTier = PlanTier.TRIAL,
    val billingCycle: BillingCycle = BillingCycle.TRIAL,
    val isActive: Boolean = true,
    val isExpired: Boolean = false,
    val isSuspended: Boolean = false,
    val statusReason: String = "",
    val daysRemaining: Int = 7,
    val hoursRemaining: Long = 168,
    val expiresAtMs: Long = 0L,
    val canAccessTechnicalWrite: Boolean = true,
    val canAccessFinanceWrite: Boolean = true,
    val badgeLabelFa: String = "تست رایگان ۷ روزه",
    val bannerSubtitleFa: String = "دسترسی کامل آزمایشی فعال است",
) {
    /**
     * Computed on each read; a paid, unexpired plan with 8 days left hides the pill, but any
     * admin, suspended, expired or trial state shows it.
     */
    val shouldShowHomeSubscriptionPill: Boolean
        get() = isAdmin ||
            isSuspended ||
            isExpired ||
            planTier == PlanTier.TRIAL ||
            daysRemaining <= 7
}
