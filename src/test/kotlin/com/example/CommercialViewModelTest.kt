/*
 * Exercises CommercialViewModel without UI, against FirebaseAuth and Firestore under Robolectric,
 * building each instance as the app root does. All view models share one ViewModelStore keyed by
 * uid, so a buyer and an admin can act side by side in one test. Collectors started by shown run
 * in MainScope until tearDown cancels them. Because results arrive on the main looper and on other
 * threads, checks wait through settle, which idles the main looper and polls the condition for
 * about 30 seconds.
 */
package com.example

import android.content.Context
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.test.core.app.ApplicationProvider
import com.example.data.ActivationCodeRecord
import com.example.data.BillingCycle
import com.example.data.CommercialDefaults
import com.example.data.CommercialRepository
import com.example.data.PaymentRequestStatus
import com.example.data.PlanTier
import com.example.data.SupportCategory
import com.example.data.SupportTicketStatus
import com.example.data.WorkshopPreferences
import com.example.ui.screens.isNewerVersion
import com.example.ui.viewmodel.CommercialViewModel
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import java.util.Date
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The subscription, sales and support jobs through CommercialViewModel, as AppRoot builds it, on the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class CommercialViewModelTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val db = FirebaseFirestore.getInstance()
    /**
     * Clearing it in tearDown clears every view model, which ends their viewModelScope work.
     */
    private val store = ViewModelStore()
    private val screens = MainScope()

    @get:Rule val prefs = PreferencesRule()

    @After
    fun tearDown() {
        // Collectors stop first, and the view models are cleared before the sign-in is reset to
        // the default.
        screens.cancel()
        store.clear()
        FirebaseAuth.getInstance().signInForTest()
    }

    /** Signs in as [uid] and builds the view model from the current user, as AppRoot does. */
    private fun signIn(uid: String, email: String = "$uid@workshop.example", verified: Boolean = true): CommercialViewModel {
        FirebaseAuth.getInstance().signInForTest(uid, email, "کاربر $uid", verified)
        // The factory reads the user just signed in, so the view model's uid, e-mail, verification
        // flag and name all come from this call's arguments.
        val user = FirebaseAuth.getInstance().currentUser!!
        val factory = viewModelFactory {
            initializer {
                CommercialViewModel(
                    CommercialRepository(context), WorkshopPreferences(context), user.uid, user.email.orEmpty(),
                    user.isEmailVerified, user.displayName.orEmpty(), "device-$uid",
                )
            }
        }
        // Keyed by uid, so each user gets its own instance and the same uid returns the one
        // already built; returns only once subscription is non-null.
        return ViewModelProvider.create(store, factory)[uid, CommercialViewModel::class]
            .also { vm -> settle("trial for $uid") { vm.subscription.value != null } }
    }

    /**
     * Admin only by the admin e-mail with verified left at its default true; the pretender test
     * shows the unverified case.
     */
    private fun admin(uid: String) = signIn(uid, CommercialDefaults.ADMIN_EMAIL)

    /** A screen collecting [flow] (the user lists are shared only while someone collects them). */
    private fun <T> StateFlow<T>.shown(): StateFlow<T> = also { flow -> screens.launch { flow.collect {} } }

    /**
     * Up to 3000 rounds of idling the main looper then sleeping 10 ms, about 30 seconds in all.
     * done is checked after each idle, and a miss throws AssertionError naming what.
     */
    private fun settle(what: String, done: () -> Boolean) {
        repeat(3000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("never came: $what")
    }

    /**
     * Task.result throws when the task is unfinished, so this read expects get() to complete
     * before returning.
     */
    private fun doc(path: String) = db.document(path).get().result

    @Test
    fun firstStartGrantsATrialWhoseWritesEndWhenItExpires() {
        val vm = signIn("trial-user")
        val sub = doc("users/trial-user/subscription/current")
        assertEquals("TRIAL", sub.getString("planTier"))
        assertEquals("ACTIVE", sub.getString("status"))
        assertEquals("trial-user@workshop.example", doc("userDirectory/trial-user").getString("email"))
        settle("trial entitlement") { vm.entitlement.value.planTier == PlanTier.TRIAL && vm.entitlement.value.canAccessTechnicalWrite }
        assertTrue(vm.entitlement.value.canAccessFinanceWrite)

        // Expiry is moved one minute back in Firestore; the view model must pick this up by
        // itself, with no new sign-in.
        db.document("users/trial-user/subscription/current")
            .update(mapOf("expiresAt" to Timestamp(Date(System.currentTimeMillis() - 60_000))))
        settle("expired entitlement") { vm.entitlement.value.isExpired }
        assertFalse(vm.entitlement.value.canAccessTechnicalWrite)
        assertFalse(vm.entitlement.value.canAccessFinanceWrite)
    }

    @Test
    fun approvedPaymentRequestMakesTheBuyerProForTheCycleDays() {
        val buyer = signIn("buyer")
        val requests = buyer.userPaymentRequests.shown()
        buyer.submitPaymentRequest(PlanTier.PRO, BillingCycle.M12, "", "علی خریدار", "6037-1234", "TRK-778", "")
        settle("request in the buyer's list") { requests.value.size == 1 }
        assertEquals(PaymentRequestStatus.PENDING, requests.value.single().statusEnum)

        // Building the admin switches the FirebaseAuth user, yet the buyer's view model keeps its
        // uid and keeps receiving updates, as the later settles require.
        val admin = admin("admin-pay")
        settle("request in the admin's list") { admin.adminPaymentRequests.value.any { it.userId == "buyer" } }
        // Picked by userId, since the admin list may hold other users' requests.
        admin.approvePaymentRequest(admin.adminPaymentRequests.value.first { it.userId == "buyer" }, "")
        settle("buyer is PRO") { buyer.entitlement.value.planTier == PlanTier.PRO }
        assertEquals(BillingCycle.M12.defaultDays, buyer.entitlement.value.daysRemaining)
        settle("request approved") { requests.value.single().statusEnum == PaymentRequestStatus.APPROVED }
    }

    @Test
    fun activationCodeIsRedeemedOnceAndNotBySuspendedOrMalformedInput() {
        val admin = admin("admin-codes")
        // durationDays is null, so the six-month cycle's default length is what the redeemer is
        // expected to get.
        admin.createActivationCode(PlanTier.PRO, BillingCycle.M6, null, "", "", 0L, "")
        settle("first code") { admin.lastGeneratedCode.value != null }
        val code = admin.lastGeneratedCode.value!!
        // Clearing makes the next settle wait for a new code instead of passing on the first one.
        admin.clearGeneratedCode()
        admin.createActivationCode(PlanTier.PRO, BillingCycle.M6, null, "", "", 0L, "")
        settle("second code") { admin.lastGeneratedCode.value != null }
        val spare = admin.lastGeneratedCode.value!!

        val first = signIn("redeemer-1")
        // AB1 is refused at once: the feedback is asserted without settle, so the check must
        // happen before any background work.
        first.redeemActivationCode("AB1")
        assertEquals("کد فعال‌سازی معتبر را وارد کنید.", first.feedback.value)
        first.redeemActivationCode(code)
        settle("redeemed") { first.entitlement.value.planTier == PlanTier.PRO }
        assertEquals(BillingCycle.M6.defaultDays, first.entitlement.value.daysRemaining)

        val second = signIn("redeemer-2")
        second.redeemActivationCode(code)
        settle("second use refused") { second.feedback.value == "این کد قبلاً استفاده شده است." }
        assertEquals(PlanTier.TRIAL, second.entitlement.value.planTier)

        admin.suspendUserSubscription("redeemer-2", "redeemer-2@workshop.example", "", "فروش حساب به دیگری")
        settle("suspended") { second.entitlement.value.isSuspended }
        assertFalse(second.entitlement.value.canAccessTechnicalWrite)
        assertFalse(second.entitlement.value.canAccessFinanceWrite)
        // After a single idle the blocked message must already be there, and the spare code stays
        // unredeemed in Firestore.
        second.redeemActivationCode(spare)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(second.feedback.value!!.contains("مسدود"))
        assertFalse(doc("activationCodes/$spare").toObject(ActivationCodeRecord::class.java)!!.redeemed)
    }

    @Test
    fun adminActionsOfANonAdminChangeNothing() {
        val target = signIn("bystander")
        // The admin address without a verified e-mail is an ordinary user.
        val pretender = signIn("pretender", CommercialDefaults.ADMIN_EMAIL, verified = false)
        val codesBefore = db.collection("activationCodes").get().result.documents.size

        // Each admin action is tried once: making a code, self-activation, suspending the
        // bystander and messaging them. One idle then lets any posted work run.
        pretender.createActivationCode(PlanTier.PRO, BillingCycle.M12, 365, "", "", 0L, "")
        pretender.directActivateUser("pretender", "", "", PlanTier.PRO, BillingCycle.M12, 365)
        pretender.suspendUserSubscription("bystander", "bystander@workshop.example", "", "بدون دلیل موجه")
        pretender.sendDirectMessageToUser("bystander", "", "سلام", "پیام جعلی")
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(pretender.isAdmin)
        assertNull(pretender.lastGeneratedCode.value)
        assertEquals(codesBefore, db.collection("activationCodes").get().result.documents.size)
        // The pretender's own plan stays TRIAL even after directActivateUser on itself.
        assertEquals("TRIAL", doc("users/pretender/subscription/current").getString("planTier"))
        assertEquals("ACTIVE", doc("users/bystander/subscription/current").getString("status"))
        assertTrue(target.directMessages.value.isEmpty())
    }

    @Test
    fun aLatestVersionWrittenWithTheArabicSeparatorIsReadAsItsNumbers() {
        // Persian digits with the Arabic decimal separator read as 1.0 and 1.1: equal versions are
        // not newer, while 1.1 is newer than 1.0.
        assertFalse(isNewerVersion("۱٫۰", "1.0"))
        assertTrue(isNewerVersion("۱٫۱", "1.0"))
    }

    @Test
    fun ticketGetsTheAdminReplyAndADirectMessageIsMarkedRead() {
        val user = signIn("asker")
        val tickets = user.userTickets.shown()
        user.submitSupportTicket(SupportCategory.TECHNICAL, "برنامه هنگام ذخیره فاکتور بسته می‌شود")
        settle("ticket listed") { tickets.value.size == 1 }
        assertEquals(SupportTicketStatus.OPEN, tickets.value.single().statusEnum)

        val admin = admin("admin-support")
        // The admin replies using the ticket id taken from the user's own list.
        admin.replySupportTicket(tickets.value.single().id, SupportTicketStatus.ANSWERED, "نسخه تازه را نصب کنید.")
        admin.sendDirectMessageToUser("asker", "asker@workshop.example", "اطلاعیه", "اشتراک شما بررسی شد.")
        settle("reply shown") { tickets.value.single().statusEnum == SupportTicketStatus.ANSWERED }
        assertEquals("نسخه تازه را نصب کنید.", tickets.value.single().adminReply)
        settle("message in the inbox") { user.directMessages.value.size == 1 }
        assertFalse(user.directMessages.value.single().readByUser)

        // After markAll, settle waits for the read flag to reach the same single message.
        user.markAllDirectMessagesRead()
        settle("message read") { user.directMessages.value.single().readByUser }
    }
}
