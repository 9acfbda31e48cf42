/*
 * Holds subscription, payment, support and messaging state for one signed-in user. For admins it
 * also holds cross-user lists and the actions that approve, activate, suspend and reply.
 * Repository flows become StateFlows, and CommercialPolicy.computeEntitlement combines the live
 * subscription, the cached subscription and the sales config into one entitlement. Most actions
 * check their input synchronously, posting to feedback and returning on bad input. They then
 * launch a coroutine that calls the repository and writes either a success message or the
 * failure's message to feedback. Admin-only methods return early for non-admins, and admin
 * listeners start only in init.
 */
package com.example.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.ActivationCodeRecord
import com.example.data.BillingCycle
import com.example.data.CommercialDefaults
import com.example.data.CommercialPolicy
import com.example.data.CommercialRepository
import com.example.data.DirectMessageRecord
import com.example.data.EntitlementSnapshot
import com.example.data.PaymentRequestRecord
import com.example.data.PlanTier
import com.example.data.SalesConfig
import com.example.data.SupportCategory
import com.example.data.SupportTicketRecord
import com.example.data.SupportTicketStatus
import com.example.data.UserDirectoryEntry
import com.example.data.UserSubscription
import com.example.data.WorkshopPreferences
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Bound to one user for its whole life: the id, email, display name and device id are fixed at
 * construction and passed into the repository calls, so a different signed-in user needs a new
 * instance. currentUserEmailVerified is not stored; it only feeds the isAdmin check.
 */
class CommercialViewModel(
    internal val repository: CommercialRepository,
    private val preferences: WorkshopPreferences,
    internal val currentUserId: String,
    private val currentUserEmail: String,
    currentUserEmailVerified: Boolean,
    private val currentUserDisplayName: String,
    private val deviceId: String
) : ViewModel() {

    /**
     * Computed once from the email and its verification flag. Kotlin initializes properties in
     * declaration order, so this must stay above entitlement and init, which both read it; placed
     * below them they would read false.
     */
    val isAdmin: Boolean = CommercialPolicy.isAdminUser(currentUserEmail, currentUserEmailVerified)

    // --- Sales config ---
    // Emits directly when admin saves (instant local propagation) and via the repository's observer.
    private val _directSalesConfigUpdates = MutableSharedFlow<SalesConfig>(
        replay = 0,
        extraBufferCapacity = 4
    )
    /**
     * Takes whichever of the two sources emitted most recently, and the SalesConfig() default is
     * the value until either one emits. Eagerly starts collection with the view model rather than
     * with the first UI collector. The shared flow has no replay and a buffer of four, so tryEmit
     * from saveSalesConfig and refreshAdminData does not suspend while the buffer has room.
     */
    val salesConfig: StateFlow<SalesConfig> = merge(
        repository.observeSalesConfig(),
        _directSalesConfigUpdates
    ).stateIn(viewModelScope, SharingStarted.Eagerly, SalesConfig())

    // --- Current user subscription ---
    internal val _subscriptionState = MutableStateFlow<UserSubscription?>(null)
    /**
     * Null until ensureTrialInitialized, refreshEntitlement or redeemActivationCode sets it, or
     * until code elsewhere in the module writes the internal backing flow.
     */
    val subscription: StateFlow<UserSubscription?> = _subscriptionState.asStateFlow()

    /**
     * The per-user cached subscription from WorkshopPreferences, collected eagerly with null as
     * its starting value.
     */
    private val cachedFlow: StateFlow<WorkshopPreferences.CachedSubscription?> =
        preferences.cachedSubscriptionFor(currentUserId)
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Recomputed whenever the live subscription, the cache or the sales config changes. Because
     * all three are StateFlows, combine emits as soon as it is collected. The initial value is
     * computed with no subscription, no cache and no trial days from the config, so it holds only
     * until the first combined result.
     */
    val entitlement: StateFlow<EntitlementSnapshot> = combine(
        _subscriptionState,
        cachedFlow,
        salesConfig
    ) { remoteSub, cachedSub, cfg ->
        CommercialPolicy.computeEntitlement(
            isAdmin = isAdmin,
            subscription = remoteSub,
            cached = cachedSub,
            defaultTrialDays = cfg.trialDays
        )
    }.stateIn(viewModelScope, SharingStarted.Eagerly, CommercialPolicy.computeEntitlement(isAdmin, null, null))

    // --- User data ---
    val userPaymentRequests: StateFlow<List<PaymentRequestRecord>> = repository.observeUserPaymentRequests(currentUserId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * WhileSubscribed(5000) keeps the repository listener alive for five seconds after the last
     * collector leaves, so a quick screen change does not restart it. userPaymentRequests above is
     * shared the same way, and the last list stays as the value while stopped.
     */
    val userTickets: StateFlow<List<SupportTicketRecord>> = repository.observeUserTickets(currentUserId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Shared Eagerly, unlike the two user lists above, so its value stays current without a UI
     * collector; markAllDirectMessagesRead reads .value directly to pick the unread ids.
     */
    val directMessages: StateFlow<List<DirectMessageRecord>> =
        repository.observeDirectMessagesForUser(currentUserId)
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    // --- Admin data ---
    private val _selectedUserMessages = MutableStateFlow<List<DirectMessageRecord>>(emptyList())
    /**
     * Filled only by loadDirectMessagesForAdminUser and sendDirectMessageToUser, for whichever
     * user the admin is viewing. It is separate from directMessages, which holds the current
     * user's own messages.
     */
    val selectedUserMessages: StateFlow<List<DirectMessageRecord>> = _selectedUserMessages.asStateFlow()

    /**
     * Keyed by section: "payments", "tickets", "codes" and "users". Live listeners add or remove
     * their own key, and refreshAdminData replaces the whole map, so both paths write the same
     * slots.
     */
    private val _adminErrors = MutableStateFlow<Map<String, String>>(emptyMap())
    /**
     * Shows one error at a time: the first value in insertion order. Maps built with + and
     * mutableMapOf keep that order, so after a refresh where payments and tickets both failed, the
     * payments message is shown.
     */
    val adminLoadError: StateFlow<String?> = _adminErrors
        .map { map -> map.values.firstOrNull() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * The admin lists are written by refreshAdminData and, through their internal backing flows,
     * possibly elsewhere in the module. For a non-admin nothing in this class fills them, so they
     * stay empty.
     */
    internal val _adminPaymentRequests = MutableStateFlow<List<PaymentRequestRecord>>(emptyList())
    val adminPaymentRequests: StateFlow<List<PaymentRequestRecord>> = _adminPaymentRequests.asStateFlow()

    internal val _adminTickets = MutableStateFlow<List<SupportTicketRecord>>(emptyList())
    val adminTickets: StateFlow<List<SupportTicketRecord>> = _adminTickets.asStateFlow()

    internal val _adminCodes = MutableStateFlow<List<ActivationCodeRecord>>(emptyList())
    val adminActivationCodes: StateFlow<List<ActivationCodeRecord>> = _adminCodes.asStateFlow()

    internal val _userDirectory = MutableStateFlow<List<UserDirectoryEntry>>(emptyList())
    val userDirectory: StateFlow<List<UserDirectoryEntry>> = _userDirectory.asStateFlow()

    // --- UI feedback & state ---
    private val _isBusy = MutableStateFlow(false)
    /**
     * One flag shared by the operations that show progress; each sets it true before its
     * repository call and false after handling the result. refreshEntitlement, refreshAdminData,
     * loadDirectMessagesForAdminUser, closeSupportTicket, deleteUnredeemedCode and
     * markDirectMessageRead do not touch it.
     */
    val isBusy: StateFlow<Boolean> = _isBusy.asStateFlow()

    private val _feedback = MutableStateFlow<String?>(null)
    /**
     * Holds one message at a time; each new message replaces the previous one until clearFeedback
     * sets it back to null.
     */
    val feedback: StateFlow<String?> = _feedback.asStateFlow()

    private val _lastGeneratedCode = MutableStateFlow<String?>(null)
    /**
     * Set to the code returned by a successful createActivationCode and kept until
     * clearGeneratedCode.
     */
    val lastGeneratedCode: StateFlow<String?> = _lastGeneratedCode.asStateFlow()

    // Incremented on every successful config save.
    private val _configSaveCount = MutableStateFlow(0)
    /**
     * Only increases, by one per successful saveSalesConfig; a rejected or failed save leaves it
     * unchanged. Since a StateFlow does not re-emit an equal value, this counter changes even when
     * the saved config equals the previous one, while salesConfig would not.
     */
    val configSaveCount: StateFlow<Int> = _configSaveCount.asStateFlow()

    /**
     * Runs after every property above has been initialized. The subscription listener always
     * starts. The four admin listeners start only when isAdmin is true and are never started
     * later, since isAdmin cannot change.
     */
    init {
        // Keep the subscription live and mirror it into the local cache.
        viewModelScope.launch {
            // A null subscription from the server clears the live state but leaves the cached copy
            // untouched. Entitlement then falls back to whatever the cache holds.
            repository.observeUserSubscriptionDetailed(currentUserId)
                .collect(SubscriptionObservationCollector(this@CommercialViewModel))
        }

        // Admin-only live listeners.
        if (isAdmin) {
            // Each listener records failures under its own key in _adminErrors and removes that
            // key when it syncs again, so adminLoadError clears once that listener recovers.
            // Emitted lists go to a collector constructed with this view model.
            viewModelScope.launch {
                repository.observeAllPaymentRequests(
                    onError = { err -> _adminErrors.update { it + ("payments" to err) } },
                    onSynced = { _adminErrors.update { it - "payments" } }
                ).collect(AdminPaymentRequestsCollector(this@CommercialViewModel))
            }
            viewModelScope.launch {
                repository.observeAllSupportTickets(
                    onError = { err -> _adminErrors.update { it + ("tickets" to err) } },
                    onSynced = { _adminErrors.update { it - "tickets" } }
                ).collect(AdminTicketsCollector(this@CommercialViewModel))
            }
            viewModelScope.launch {
                repository.observeAllActivationCodes(
                    onError = { err -> _adminErrors.update { it + ("codes" to err) } },
                    onSynced = { _adminErrors.update { it - "codes" } }
                ).collect(AdminActivationCodesCollector(this@CommercialViewModel))
            }
            viewModelScope.launch {
                repository.observeUserDirectory(
                    onError = { err -> _adminErrors.update { it + ("users" to err) } },
                    onSynced = { _adminErrors.update { it - "users" } }
                ).collect(UserDirectoryCollector(this@CommercialViewModel))
            }
        }

        // Ensure a trial exists for this user
        ensureTrialInitialized()
    }

    /**
     * Writes the subscription to WorkshopPreferences for the current user, storing plan and cycle
     * by enum name. The status is trimmed and upper-cased, and the reason is kept only for a
     * suspended status: " suspended " becomes "SUSPENDED" and keeps statusReason, while "active"
     * stores an empty reason.
     */
    internal suspend fun persistCachedSubscription(sub: UserSubscription) {
        val normalizedStatus = sub.status.trim().uppercase()
        // Without an expiry date the cached copy is kept for seven days.
        val expMs = sub.expiresAt?.toDate()?.time ?: (System.currentTimeMillis() + 7L * 24 * 60 * 60 * 1000)
        // With no expiresAt, expMs is the current time plus 604,800,000 ms (7 × 24 × 60 × 60 ×
        // 1000).
        preferences.saveCachedSubscription(
            userId = currentUserId,
            planTier = sub.tierEnum.name,
            billingCycle = sub.cycleEnum.name,
            status = normalizedStatus,
            expiresAtMs = expMs,
            statusReason = if (normalizedStatus == "SUSPENDED") sub.statusReason else ""
        )
    }

    /**
     * Asks the repository to ensure a trial exists and to sync this user's directory entry, then
     * on success publishes and caches the returned subscription. Called from init, and from
     * refreshEntitlement when the server has no subscription. A failure leaves state unchanged and
     * shows no feedback.
     */
    fun ensureTrialInitialized() {
        viewModelScope.launch {
            // Clamped to 1..31: a configured 0 becomes 1 and 45 becomes 31. When called from init,
            // salesConfig may still hold its SalesConfig() starting value, so the days then come
            // from that default.
            val days = salesConfig.value.trialDays.coerceIn(1, 31)
            val result = repository.ensureTrialAndSyncDirectory(
                userId = currentUserId,
                userEmail = currentUserEmail,
                userDisplayName = currentUserDisplayName,
                trialDays = days,
                deviceId = deviceId
            )
            if (result.isSuccess) {
                val sub = result.getOrThrow()
                _subscriptionState.value = sub
                persistCachedSubscription(sub)
            }
        }
    }

    /**
     * Fetches the subscription once from the server. Success with a subscription publishes and
     * caches it, success with null falls through to ensureTrialInitialized, and failure changes
     * nothing. Feedback is written only when showFeedbackOnResult is true, and the success message
     * appears in both success cases.
     */
    fun refreshEntitlement(showFeedbackOnResult: Boolean = false) {
        viewModelScope.launch {
            val result = repository.fetchUserSubscriptionFromServer(currentUserId)
            if (result.isSuccess) {
                // The let block returns Unit, which is non-null, so the elvis branch runs only
                // when the server returned no subscription.
                result.getOrNull()?.let {
                    _subscriptionState.value = it
                    persistCachedSubscription(it)
                } ?: ensureTrialInitialized()

                if (showFeedbackOnResult) {
                    _feedback.value = "وضعیت اشتراک از سرور بروزرسانی شد."
                }
            } else if (showFeedbackOnResult) {
                _feedback.value = "خطا در دریافت وضعیت اشتراک از سرور؛ اتصال اینترنت را بررسی کنید."
            }
        }
    }

    fun clearFeedback() { _feedback.value = null }
    fun showFeedback(msg: String) { _feedback.value = msg }
    fun clearGeneratedCode() { _lastGeneratedCode.value = null }

    // --- User operations ---

    fun submitPaymentRequest(
        planTier: PlanTier,
        billingCycle: BillingCycle,
        referralCode: String,
        payerName: String,
        cardLast4: String,
        trackingCode: String,
        transferNote: String,
        onSuccess: () -> Unit = {}
    ) {
        // Payer name and the last four card digits are required.
        val cleanPayer = payerName.trim()
        // Only digits are kept, so "12-34" becomes "1234". Fewer than four digits after filtering
        // is rejected before anything is sent; more than four pass this check unchanged.
        val cleanLast4 = cardLast4.filter { it.isDigit() }
        if (cleanPayer.length < 2) { _feedback.value = "لطفاً نام واریزکننده را وارد کنید."; return }
        if (cleanLast4.length < 4) { _feedback.value = "لطفاً ۴ رقم آخر کارت مبدا را وارد کنید."; return }

        // Price and discount come from the config at submit time. The discount percent is the
        // config's referral percent whenever the referral code has non-blank text, and 0
        // otherwise, so "  " counts as no referral.
        val cfg = salesConfig.value
        val finalPrice = cfg.finalPriceToman(planTier, billingCycle, referralCode)
        val discountPercent = if (referralCode.trim().isNotEmpty()) cfg.referralDiscountPercent else 0

        viewModelScope.launch {
            _isBusy.value = true
            val result = repository.submitPaymentRequest(
                userId = currentUserId,
                userEmail = currentUserEmail,
                userDisplayName = currentUserDisplayName,
                planTier = planTier,
                billingCycle = billingCycle,
                amountToman = finalPrice,
                referralCode = referralCode,
                discountPercent = discountPercent,
                payerName = cleanPayer,
                cardLast4 = cleanLast4,
                trackingCode = trackingCode,
                transferNote = transferNote
            )
            // The result pattern used by the actions below: success writes its message and runs
            // onSuccess, then exceptionOrNull overwrites feedback on failure with the exception's
            // localized message or a fixed fallback. isBusy is cleared afterwards in both cases.
            if (result.isSuccess) {
                _feedback.value = "درخواست واریز شما ثبت شد و پس از بررسی تایید می‌شود."
                onSuccess()
            }
            result.exceptionOrNull()?.let { _feedback.value = it.localizedMessage ?: "خطا در ثبت فیش واریزی" }
            _isBusy.value = false
        }
    }

    /**
     * Two synchronous checks run before any network call: the current entitlement must not be
     * suspended, and the trimmed code must be at least six characters, so " abc12 " (five after
     * trimming) is rejected.
     */
    fun redeemActivationCode(rawCode: String, onSuccess: () -> Unit = {}) {
        // Suspended accounts cannot reactivate themselves with an activation code.
        if (entitlement.value.isSuspended) {
            _feedback.value = "اشتراک این حساب توسط مدیریت مسدود شده است؛ لطفاً با پشتیبانی تماس بگیرید."
            return
        }
        if (rawCode.trim().length < 6) { _feedback.value = "کد فعال‌سازی معتبر را وارد کنید."; return }
        viewModelScope.launch {
            _isBusy.value = true
            val result = repository.redeemActivationCode(
                userId = currentUserId,
                userEmail = currentUserEmail,
                rawCode = rawCode,
                deviceId = deviceId
            )
            // The new subscription is published and cached right away, so entitlement updates
            // without waiting for the server listener; the success message names the plan's short
            // label.
            if (result.isSuccess) {
                val sub = result.getOrThrow()
                _subscriptionState.value = sub
                persistCachedSubscription(sub)
                _feedback.value = "اشتراک ${sub.tierEnum.shortLabelFa} با موفقیت روی حساب شما فعال شد."
                onSuccess()
            }
            result.exceptionOrNull()?.let { _feedback.value = it.localizedMessage ?: "کد فعال‌سازی معتبر نیست یا قبلاً استفاده شده است." }
            _isBusy.value = false
        }
    }

    /**
     * Rejects messages whose trimmed length is under three. The ticket records
     * entitlement.value.planTier as it stands when the coroutine runs.
     */
    fun submitSupportTicket(category: SupportCategory, message: String, onSuccess: () -> Unit = {}) {
        if (message.trim().length < 3) { _feedback.value = "لطفاً شرح پیام خود را بنویسید."; return }
        viewModelScope.launch {
            _isBusy.value = true
            val result = repository.submitSupportTicket(
                userId = currentUserId,
                userEmail = currentUserEmail,
                userDisplayName = currentUserDisplayName,
                category = category,
                message = message,
                planTier = entitlement.value.planTier
            )
            if (result.isSuccess) {
                _feedback.value = "درخواست پشتیبانی ثبت شد؛ پاسخ تیم نمونه در همین صفحه نمایش داده می‌شود."
                onSuccess()
            }
            result.exceptionOrNull()?.let { _feedback.value = it.localizedMessage ?: "خطا در ارسال درخواست پشتیبانی" }
            _isBusy.value = false
        }
    }

    /**
     * Not admin-gated and does not toggle isBusy; the ticket lists are not edited here and change
     * only through their own flows.
     */
    fun closeSupportTicket(ticketId: String) {
        viewModelScope.launch {
            val result = repository.closeSupportTicket(ticketId)
            if (result.isSuccess) _feedback.value = "تیکت بسته شد."
            result.exceptionOrNull()?.let { _feedback.value = it.localizedMessage ?: "خطا در بستن تیکت" }
        }
    }

    /**
     * The result is not inspected and no feedback is shown; nothing here updates directMessages
     * locally.
     */
    fun markDirectMessageRead(messageId: String) {
        viewModelScope.launch { repository.markDirectMessageRead(currentUserId, messageId) }
    }

    /**
     * Takes the ids of messages not yet read by the user, skipping blank ids, from the current
     * directMessages value; with none it returns without launching. The batch goes to
     * MarkAllDirectMessagesRead, constructed with the ids and this view model and then invoked as
     * a function inside the coroutine.
     */
    fun markAllDirectMessagesRead() {
        val unreadIds = directMessages.value.filter { !it.readByUser && it.id.isNotBlank() }.map { it.id }
        if (unreadIds.isEmpty()) return
        viewModelScope.launch {
            MarkAllDirectMessagesRead(unreadIds, this@CommercialViewModel)()
        }
    }

    // --- Admin operations ---

    fun refreshAdminData(showFeedbackOnResult: Boolean = false) {
        // Non-admins return before anything is cleared or fetched.
        if (!isAdmin) return
        viewModelScope.launch {
            // Cleared first so old messages disappear while the fetch runs.
            _adminErrors.value = emptyMap()

            // Fetch everything in parallel; each call returns a Result so failures are reported per section.
            val paymentsDeferred = async { repository.fetchAllPaymentRequestsFromServer() }
            val ticketsDeferred = async { repository.fetchAllSupportTicketsFromServer() }
            val codesDeferred = async { repository.fetchAllActivationCodesFromServer() }
            val directoryDeferred = async { repository.fetchUserDirectoryFromServer() }
            val configDeferred = async { repository.fetchSalesConfigFromServer() }

            // All five calls were already started above, so awaiting in this fixed order does not
            // serialize them; it only fixes the order in which results are applied.
            val paymentsResult = paymentsDeferred.await()
            val ticketsResult = ticketsDeferred.await()
            val codesResult = codesDeferred.await()
            val directoryResult = directoryDeferred.await()
            val configResult = configDeferred.await()

            // Insertion order here decides which message adminLoadError and the feedback show:
            // payments first, then tickets, codes and users.
            val errors = mutableMapOf<String, String>()

            paymentsResult.onSuccess { _adminPaymentRequests.value = it }
                .onFailure { e -> errors["payments"] = e.localizedMessage ?: "خطا در دریافت لیست واریزها" }

            ticketsResult.onSuccess { _adminTickets.value = it }
                .onFailure { e -> errors["tickets"] = e.localizedMessage ?: "خطا در دریافت تیکت‌های پشتیبانی" }

            codesResult.onSuccess { _adminCodes.value = it }
                .onFailure { e -> errors["codes"] = e.localizedMessage ?: "خطا در دریافت کدهای فعال‌سازی" }

            directoryResult.onSuccess { _userDirectory.value = it }
                .onFailure { e -> errors["users"] = e.localizedMessage ?: "خطا در دریافت لیست کاربران" }

            // A successful fetch that returns null leaves salesConfig as it is. A failed config
            // fetch is not recorded in errors, so it never shows in adminLoadError or the
            // feedback.
            configResult.onSuccess { cfg ->
                if (cfg != null) _directSalesConfigUpdates.tryEmit(cfg)
            }

            // Replaces the whole map, so only this refresh's failures remain until a listener
            // reports or syncs again.
            _adminErrors.value = errors

            if (showFeedbackOnResult) {
                _feedback.value = if (errors.isEmpty()) {
                    "اطلاعات مدیریت بروزرسانی شد."
                } else {
                    // The first failure in insertion order; with only codes and users failing, the
                    // codes message is shown.
                    errors.values.first()
                }
            }
        }
    }

    /**
     * Validates synchronously and returns with a feedback message on the first failed rule; only a
     * config passing every rule is sent.
     */
    fun saveSalesConfig(updated: SalesConfig) {
        if (!isAdmin) return

        // Card number: allow blank (no card configured), but if something was entered it must be at least 12 digits
        val cardDigits = CommercialDefaults.normalizeAsciiDigits(updated.cardNumber).filter { it in '0'..'9' }
        // A blank or whitespace-only card number passes without a digit count. Otherwise at least
        // 12 ASCII digits must remain after normalization and filtering, so 11 digits are rejected
        // and 12 or more are accepted.
        if (updated.cardNumber.trim().isNotEmpty() && cardDigits.length < 12) {
            _feedback.value = "شماره کارت بانکی باید حداقل ۱۲ رقم (ترجیحاً ۱۶ رقم) باشد."
            return
        }
        // Single-character card holder or bank names are rejected.
        if (updated.cardHolder.trim().length == 1) {
            _feedback.value = "نام صاحب کارت باید حداقل ۲ حرف باشد."
            return
        }
        if (updated.bankName.trim().length == 1) {
            _feedback.value = "نام بانک باید حداقل ۲ حرف باشد."
            return
        }
        // Guide video links: only a length check.
        val tooLongVideo = updated.guideVideos.entries.firstOrNull { it.value.trim().length > 300 }
        // Checks each chapter's link after trimming, and the first one over 300 characters stops
        // the save. The map's keys are not checked.
        if (tooLongVideo != null) {
            _feedback.value = "لینک ویدیویی یکی از فصل‌ها بیش از ۳۰۰ کاراکتر است."
            return
        }

        viewModelScope.launch {
            _isBusy.value = true
            val result = repository.saveSalesConfig(updated, currentUserEmail)
            if (result.isSuccess) {
                // The config returned by the repository, not the input, is what gets emitted and
                // counted.
                val saved = result.getOrThrow()
                // Push to the local flow immediately
                _directSalesConfigUpdates.tryEmit(saved)
                _configSaveCount.value = _configSaveCount.value + 1
                _feedback.value = "تنظیمات فروش، کارت بانکی، تماس، لینک دانلود و ویدیوها ذخیره و همگام‌سازی شد."
            }
            result.exceptionOrNull()?.let { _feedback.value = it.localizedMessage ?: "خطا در ذخیره تنظیمات فروش" }
            _isBusy.value = false
        }
    }

    fun createActivationCode(
        planTier: PlanTier,
        billingCycle: BillingCycle,
        customDays: Int?,
        assignedUid: String,
        partnerName: String,
        salePriceToman: Long,
        notes: String
    ) {
        if (!isAdmin) return
        // Clamped to 1..1095 days: a custom 0 becomes 1 and 2000 becomes 1095. A null custom value
        // uses the billing cycle's defaultDays under the same clamp. Price, partner, uid and notes
        // are passed as given.
        val durationDays = (customDays ?: billingCycle.defaultDays).coerceIn(1, 1095)
        viewModelScope.launch {
            _isBusy.value = true
            val result = repository.createActivationCode(
                planTier = planTier,
                billingCycle = billingCycle,
                durationDays = durationDays,
                assignedUid = assignedUid,
                partnerName = partnerName,
                salePriceToman = salePriceToman,
                notes = notes
            )
            if (result.isSuccess) {
                val code = result.getOrThrow()
                _lastGeneratedCode.value = code
                _feedback.value = "کد $code ساخته شد."
            }
            result.exceptionOrNull()?.let { _feedback.value = it.localizedMessage ?: "خطا در ساخت کد فعال‌سازی" }
            _isBusy.value = false
        }
    }

    /**
     * Admin-only and without isBusy. The admin code list is not edited here, so it changes only
     * through its listener or refreshAdminData.
     */
    fun deleteUnredeemedCode(code: String) {
        if (!isAdmin) return
        viewModelScope.launch {
            val result = repository.deleteUnredeemedCode(code)
            if (result.isSuccess) _feedback.value = "کد $code حذف شد."
            result.exceptionOrNull()?.let { _feedback.value = it.localizedMessage ?: "خطا در حذف کد" }
        }
    }

    /**
     * Sends the whole request record, the admin's email and the note in one repository call that
     * approves and activates; the admin lists are not refreshed from here.
     */
    fun approvePaymentRequest(req: PaymentRequestRecord, adminNote: String) {
        if (!isAdmin) return
        viewModelScope.launch {
            _isBusy.value = true
            val result = repository.approvePaymentRequestAndActivate(
                req = req,
                adminEmail = currentUserEmail,
                adminNote = adminNote
            )
            if (result.isSuccess) _feedback.value = "واریز تایید و اشتراک کاربر فعال شد."
            result.exceptionOrNull()?.let { _feedback.value = it.localizedMessage ?: "خطا در تایید و فعال‌سازی" }
            _isBusy.value = false
        }
    }

    /**
     * Unlike approval, this takes only the request id; the note is passed as given with no length
     * check.
     */
    fun rejectPaymentRequest(requestId: String, adminNote: String) {
        if (!isAdmin) return
        viewModelScope.launch {
            _isBusy.value = true
            val result = repository.rejectPaymentRequest(requestId, currentUserEmail, adminNote)
            if (result.isSuccess) _feedback.value = "درخواست رد شد."
            result.exceptionOrNull()?.let { _feedback.value = it.localizedMessage ?: "خطا در ثبت رد درخواست" }
            _isBusy.value = false
        }
    }

    fun directActivateUser(
        targetUserId: String,
        targetEmail: String,
        targetDisplayName: String,
        planTier: PlanTier,
        billingCycle: BillingCycle,
        durationDays: Int
    ) {
        // durationDays is passed through unclamped, unlike createActivationCode, which limits days
        // to 1..1095.
        if (!isAdmin) return
        viewModelScope.launch {
            _isBusy.value = true
            val result = repository.directActivateUser(
                targetUserId = targetUserId,
                targetEmail = targetEmail,
                targetDisplayName = targetDisplayName,
                planTier = planTier,
                billingCycle = billingCycle,
                durationDays = durationDays
            )
            if (result.isSuccess) _feedback.value = "اشتراک برای $targetEmail به مدت $durationDays روز فعال شد."
            result.exceptionOrNull()?.let { _feedback.value = it.localizedMessage ?: "خطا در فعال‌سازی مستقیم کاربر" }
            _isBusy.value = false
        }
    }

    /**
     * Admin-only: suspends the target user's subscription. The trimmed [reason] is stored with
     * the suspension and shown to the user.
     */
    fun suspendUserSubscription(
        targetUserId: String,
        targetEmail: String,
        targetDisplayName: String,
        reason: String,
        onSuccess: () -> Unit = {}
    ) {
        if (!isAdmin) return
        val cleanReason = reason.trim()
        // The reason is trimmed before the length check and before sending, so " no " (two
        // characters after trimming) is rejected.
        if (cleanReason.length < 3) {
            _feedback.value = "لطفاً دلیل لغو یا مسدودسازی اشتراک را بنویسید."
            return
        }
        viewModelScope.launch {
            _isBusy.value = true
            val result = repository.suspendUserSubscription(
                targetUserId = targetUserId,
                targetEmail = targetEmail,
                targetDisplayName = targetDisplayName,
                reason = cleanReason
            )
            if (result.isSuccess) {
                _feedback.value = "اشتراک $targetEmail لغو/مسدود شد و دلیل آن به کاربر نمایش داده می‌شود."
                onSuccess()
            }
            result.exceptionOrNull()?.let { _feedback.value = it.localizedMessage ?: "خطا در لغو یا مسدودسازی اشتراک کاربر" }
            _isBusy.value = false
        }
    }

    fun replySupportTicket(ticketId: String, status: SupportTicketStatus, replyText: String) {
        if (!isAdmin) return
        // A blank ticket id is rejected before any call. An empty reply is allowed for any status
        // other than ANSWERED, so closing or marking in progress needs no text.
        if (ticketId.isBlank()) {
            _feedback.value = "شناسه تیکت یافت نشد."
            return
        }
        val cleanReply = replyText.trim()
        if (cleanReply.isBlank() && status == SupportTicketStatus.ANSWERED) {
            _feedback.value = "متن پاسخ را بنویسید."
            return
        }
        viewModelScope.launch {
            _isBusy.value = true
            val result = repository.replySupportTicket(
                ticketId = ticketId,
                status = status,
                replyText = replyText,
                adminEmail = currentUserEmail
            )
            if (result.isSuccess) {
                // The message depends on the requested status; any status without its own branch
                // gets the generic update message.
                _feedback.value = when (status) {
                    SupportTicketStatus.ANSWERED -> "پاسخ تیکت با موفقیت ثبت شد."
                    SupportTicketStatus.CLOSED -> "تیکت با موفقیت بسته شد."
                    SupportTicketStatus.IN_PROGRESS -> "وضعیت تیکت به «در حال پیگیری» تغییر یافت."
                    else -> "وضعیت تیکت بروزرسانی شد."
                }
            }
            result.exceptionOrNull()?.let { _feedback.value = it.localizedMessage ?: "خطا در ثبت پاسخ" }
            _isBusy.value = false
        }
    }

    /**
     * Admin-only, read-only fetch of another user's direct message history.
     * It does not mark any message as read.
     */
    fun loadDirectMessagesForAdminUser(targetUserId: String) {
        if (!isAdmin) return
        // The previous user's messages are cleared before fetching so they never show under the
        // newly selected user. A failed fetch leaves the list empty with no feedback.
        _selectedUserMessages.value = emptyList()
        viewModelScope.launch {
            val result = repository.fetchDirectMessagesForUser(targetUserId)
            if (result.isSuccess) _selectedUserMessages.value = result.getOrThrow()
        }
    }

    fun sendDirectMessageToUser(
        targetUserId: String,
        targetEmail: String,
        title: String,
        body: String,
        onSuccess: () -> Unit = {}
    ) {
        if (!isAdmin) return
        // Only the trimmed body is validated and sent; a body under two characters after trimming
        // is rejected.
        val cleanBody = body.trim()
        if (cleanBody.length < 2) {
            _feedback.value = "لطفاً متن پیام مستقیم را بنویسید."
            return
        }
        viewModelScope.launch {
            _isBusy.value = true
            val result = repository.sendDirectMessageToUser(
                targetUserId = targetUserId,
                targetEmail = targetEmail,
                title = title,
                body = cleanBody,
                adminEmail = currentUserEmail
            )
            if (result.isSuccess) {
                // Names the recipient by email, or by user id when the email is blank.
                _feedback.value = "پیام مستقیم به ${targetEmail.ifBlank { targetUserId }} ارسال شد."
                // Reload the recipient's history so the sent message shows up right away.
                val fetched = repository.fetchDirectMessagesForUser(targetUserId)
                // A failed reload keeps the previous list and still runs onSuccess, since the send
                // itself succeeded.
                if (fetched.isSuccess) _selectedUserMessages.value = fetched.getOrThrow()
                onSuccess()
            }
            result.exceptionOrNull()?.let { _feedback.value = it.localizedMessage ?: "خطا در ارسال پیام مستقیم" }
            _isBusy.value = false
        }
    }
}
