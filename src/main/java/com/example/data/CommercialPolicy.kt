/*
 * Decides what a user may do from subscription data. computeEntitlement merges a live
 * UserSubscription with a cached copy and trial defaults into an EntitlementSnapshot that holds
 * access flags and display labels, and an admin flag from isAdminUser skips all of that.
 * computeApprovedExpiryMs works out the expiry for an approved plan, either starting fresh from
 * now or extending the current one.
 */
package com.example.data

/**
 * CommercialPolicy — subscription entitlement and expiry rules
 */
internal object CommercialPolicy {
    /**
     * The email must be verified and, after trimming, must equal ADMIN_EMAIL ignoring case. A null
     * email gives false.
     */
    fun isAdminUser(email: String?, emailVerified: Boolean): Boolean {
        return emailVerified && email?.trim()?.equals(CommercialDefaults.ADMIN_EMAIL, ignoreCase = true) == true
    }

    fun computeEntitlement(
        isAdmin: Boolean,
        subscription: UserSubscription?,
        cached: WorkshopPreferences.CachedSubscription?,
        nowMs: Long = System.currentTimeMillis(),
        defaultTrialDays: Int = CommercialDefaults.DEFAULT_TRIAL_DAYS
    ): EntitlementSnapshot {
        // Admins get PRO with full write access and an expiry ten years from now, whatever any
        // subscription record says.
        if (isAdmin) {
            return EntitlementSnapshot(
                isAdmin = true,
                planTier = PlanTier.PRO,
                billingCycle = BillingCycle.CUSTOM,
                isActive = true,
                isExpired = false,
                isSuspended = false,
                daysRemaining = 9999,
                hoursRemaining = 9999L * 24L,
                expiresAtMs = nowMs + 3650L * 24L * 60L * 60L * 1000L,
                canAccessTechnicalWrite = true,
                canAccessFinanceWrite = true,
                badgeLabelFa = "حساب مدیریت (نامحدود)",
                bannerSubtitleFa = "دسترسی کامل مدیریت فروش، پشتیبانی و کارگاه"
            )
        }

        // Each field falls back on its own, from the live subscription to the cache to a trial
        // default, so tier and expiry can come from different sources.
        val tier = subscription?.tierEnum ?: cached?.let { PlanTier.fromKey(it.planTier) } ?: PlanTier.TRIAL
        val cycle = subscription?.cycleEnum ?: cached?.let { BillingCycle.fromKey(it.billingCycle) } ?: BillingCycle.TRIAL
        val statusRaw = subscription?.status ?: cached?.status ?: "ACTIVE"
        val status = statusRaw.trim().uppercase()
        val reason = (subscription?.statusReason ?: cached?.statusReason ?: "").trim()
        
        // With no expiry anywhere, a trial runs from now for defaultTrialDays clamped to 1..31, so
        // 7 days adds 604,800,000 ms.
        val expiresAtMs = subscription?.expiresAt?.toDate()?.time
            ?: cached?.expiresAtMs
            ?: (nowMs + defaultTrialDays.coerceIn(1, 31) * 24L * 60L * 60L * 1000L)

        val isSuspended = status == "SUSPENDED"
        // Suspension overrides expiry: a suspended user shows zero time left and isExpired false,
        // even after the expiry has passed.
        val remainingMs = if (isSuspended) 0L else (expiresAtMs - nowMs).coerceAtLeast(0L)
        val isExpired = !isSuspended && expiresAtMs <= nowMs
        val isActive = !isSuspended && !isExpired
        // Days round up and hours round down, so 25 hours left gives 2 days and 25 hours, and 90
        // minutes gives 1 day and 1 hour.
        val daysRemaining = if (isSuspended || remainingMs <= 0L) 0 else Math.ceil(remainingMs / (86_400_000.0)).toInt()
        val hoursRemaining = if (isSuspended) 0L else remainingMs / (3_600_000L)

        // Finance writes need an active TRIAL or PRO plan, while an active TECH plan gets only
        // technical writes.
        val financialAllowed = isActive && (tier == PlanTier.TRIAL || tier == PlanTier.PRO)

        // The branch order puts suspension, then expiry, ahead of tier, so an expired PRO plan
        // shows the expired label.
        val subscriptionLabel = when {
            isSuspended -> "اشتراک لغو / مسدود شده (غیرفعال)"
            isExpired -> "منقضی شده (فقط خواندنی)"
            tier == PlanTier.TRIAL -> "تست رایگان • $daysRemaining روز مانده"
            tier == PlanTier.TECH -> "اشتراک فنی • $daysRemaining روز مانده"
            else -> "اشتراک جامع PRO • $daysRemaining روز مانده"
        }

        val subLabel = when {
            isSuspended && reason.isNotBlank() -> "دسترسی متوقف شد • علت: $reason"
            isSuspended -> "دسترسی این حساب متوقف شده است. برای پیگیری به پشتیبانی پیام دهید."
            isExpired -> "اطلاعات شما محفوظ است. برای ثبت پرونده یا صدور فاکتور جدید اشتراک تهیه کنید."
            tier == PlanTier.TRIAL -> "همه امکانات فنی و مالی تا $daysRemaining روز آینده به\u200Cطور کامل برای شما باز است."
            tier == PlanTier.TECH -> "بخش\u200Cهای فنی و کارگاهی فعال است. برای فاکتور و حسابداری به پلن جامع ارتقا دهید."
            else -> "تمامی امکانات مهندسی، دیاگرام و حسابداری بدون محدودیت فعال است."
        }

        return EntitlementSnapshot(
            isAdmin = false,
            planTier = tier,
            billingCycle = cycle,
            isActive = isActive,
            isExpired = isExpired,
            isSuspended = isSuspended,
            statusReason = if (isSuspended) reason else "",
            daysRemaining = daysRemaining,
            hoursRemaining = hoursRemaining,
            expiresAtMs = if (isSuspended) 0L else expiresAtMs,
            canAccessTechnicalWrite = isActive,
            canAccessFinanceWrite = financialAllowed,
            badgeLabelFa = subscriptionLabel,
            bannerSubtitleFa = subLabel
        )
    }

    /**
     * Returns the new expiry and whether it replaces the old plan, with the duration clamped to
     * 1..1095 days. A missing, TRIAL or SUSPENDED subscription restarts from now. Otherwise the
     * days are added to the later of now and the current expiry, so 30 days on a plan ending in 10
     * days ends 40 days from now.
     */
    fun computeApprovedExpiryMs(
        existingSub: UserSubscription?,
        durationDays: Int,
        nowMs: Long = System.currentTimeMillis()
    ): Pair<Long, Boolean> {
        val cleanDays = durationDays.coerceIn(1, 3 * 365).toLong()
        val replacePlan = existingSub == null || existingSub.tierEnum == PlanTier.TRIAL || existingSub.status == "SUSPENDED"
        val existingExpMs = existingSub?.expiresAt?.toDate()?.time ?: 0L
        val baseMs = if (replacePlan) nowMs else kotlin.math.max(nowMs, existingExpMs)
        val newExpiryMs = baseMs + (cleanDays * 24L * 60L * 60L * 1000L)
        return newExpiryMs to replacePlan
    }
}
