/*
 * Drives the subscription, admin, support and paywall screens of MainActivity through Compose
 * semantics and checks the outcome in Firestore or the local workshop store. Every test gets a new
 * random uid that the order-0 rule signs in before the activity starts; tests whose names start
 * with theAdmin sign in with the admin e-mail instead. The expired-trial tests open a form, move
 * expiresAt a minute into the past, then check that saving shows the paywall and writes nothing.
 */
package com.example

import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.example.data.ActivationCodeRecord
import com.example.data.BillingCycle
import com.example.data.CommercialDefaults
import com.example.data.CommercialRepository
import com.example.data.JobStatus
import com.example.data.LocalWorkshopStore
import com.example.data.PlanTier
import com.example.data.SupportCategory
import com.example.ui.screens.AdminUserFilter
import com.example.ui.screens.PaywallReason
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Subscription, paywall, support and the admin panel, from the app's top bar. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class CommercialScreensTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val db = FirebaseFirestore.getInstance()
    /**
     * Sets up buyers, payment requests, tickets and codes directly, without the UI, so the screens
     * under test find them already in place.
     */
    private val repository = CommercialRepository(context)
    /**
     * A per-instance random id, so the user, their subscription and their tickets don't mix with
     * other tests' documents.
     */
    private val uid = "shop-" + UUID.randomUUID().toString().take(8)

    /** Before the app starts: a user of this test alone signed in, the admin for the admin's test. */
    @get:Rule(order = 0) val user = object : ExternalResource() {
        private var admin = false
        // JUnit calls apply before it runs before(), so the admin flag is already set from the
        // test's method name when the sign-in happens.
        override fun apply(base: Statement, description: Description): Statement {
            admin = description.methodName.startsWith("theAdmin")
            return super.apply(base, description)
        }
        override fun before() {
            FirebaseAuth.getInstance().signInForTest(uid, if (admin) CommercialDefaults.ADMIN_EMAIL else "$uid@workshop.example")
        }
        override fun after() {
            FirebaseAuth.getInstance().signInForTest()
        }
    }
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule(order = 2) val prefs = PreferencesRule()

    /**
     * Reads synchronously through Task.result, which throws if the task is not complete, so this
     * relies on get() having finished by the time it returns.
     */
    private fun doc(path: String) = db.document(path).get().result

    /**
     * Polls the semantics tree for up to 30 seconds until some node matches, failing the test on
     * timeout.
     */
    private fun waitFor(matcher: SemanticsMatcher) =
        compose.waitUntil(30_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    /** Scrolls the screen's list to the node and presses it, also where a snackbar lies over it. */
    private fun press(matcher: SemanticsMatcher) {
        // onNode needs exactly one match, so the screen must show a single scrollable container;
        // scrolling first also brings lazily composed items into the tree.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(matcher)
        compose.onNode(matcher).performSemanticsAction(SemanticsActions.OnClick)
    }

    private fun type(matcher: SemanticsMatcher, text: String) {
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(matcher)
        compose.onNode(matcher).performTextInput(text)
    }

    @Test
    fun theAdminApprovesAPaymentRepliesToATicketAndMakesAndDeletesACode() {
        val buyer = "buyer-$uid"
        // The request and ticket are made through the repository before the admin screen opens;
        // their ids feed the test tags the admin screen builds for them.
        val (requestId, ticketId) = runBlocking {
            repository.ensureTrialAndSyncDirectory(buyer, "$buyer@workshop.example", "خریدار", 7, "device-b")
            repository.submitPaymentRequest(
                buyer, "$buyer@workshop.example", "خریدار", PlanTier.PRO, BillingCycle.M12, 2_490_000L, "", 0, "علی خریدار", "1234", "TRK-9", "",
            ).getOrThrow() to repository.submitSupportTicket(
                buyer, "$buyer@workshop.example", "خریدار", SupportCategory.BILLING, "فیش واریز را فرستادم", PlanTier.TRIAL,
            ).getOrThrow()
        }
        val member = "member-$uid"
        runBlocking { repository.ensureTrialAndSyncDirectory(member, "$member@workshop.example", "عضو", 7, "device-m") }
        // The admin panel icon is present because the rule signed in with the admin e-mail for
        // this test name.
        compose.onNodeWithContentDescription("مدیریت فروش").performSemanticsAction(SemanticsActions.OnClick)
        // An e-mail typed in the direct-activation card activates that account, under its own id.
        type(hasTestTag("admin_direct_user_id"), "$member@workshop.example")
        press(hasTestTag("admin_direct_activate_button"))
        // Waits on the Firestore document rather than the screen. The activation must land under
        // the member's uid, and the next line checks nothing was written under the e-mail as an
        // id.
        compose.waitUntil(30_000) { doc("users/$member/subscription/current").getString("planTier") == "PRO" }
        assertFalse(doc("users/$member@workshop.example/subscription/current").exists())
        val buyerRow = hasTestTag("admin_user_$buyer")
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(buyerRow)
        compose.onNode(buyerRow).assert(hasAnyDescendant(hasText(AdminUserFilter.TRIAL_NO_PAYMENT.labelFa)))
        press(hasTestTag("admin_approve_$requestId"))
        // Approval is expected to write PRO to the buyer's subscription; the row is then scrolled
        // back into view and must show PRO's short label.
        compose.waitUntil(30_000) { doc("users/$buyer/subscription/current").getString("planTier") == "PRO" }
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(buyerRow)
        waitFor(buyerRow and hasAnyDescendant(hasText(PlanTier.PRO.shortLabelFa)))

        // The reply goes out as the ticket's answer, under its own id.
        compose.onNode(hasTestTag("admin_tab_tickets")).performSemanticsAction(SemanticsActions.OnClick)
        type(hasTestTag("admin_ticket_reply_input_$ticketId"), "فیش تایید شد.")
        press(hasTestTag("admin_ticket_send_reply_$ticketId"))
        // Status and reply are read from the ticket document itself, so a reply shown only on
        // screen would not pass.
        compose.waitUntil(30_000) { doc("supportTickets/$ticketId").getString("status") == "ANSWERED" }
        assertEquals("فیش تایید شد.", doc("supportTickets/$ticketId").getString("adminReply"))

        // A 12-month code lasts the cycle's days; an unused one can be deleted.
        compose.onNode(hasTestTag("admin_tab_codes")).performSemanticsAction(SemanticsActions.OnClick)
        // Ids taken before the press let the test pick out the one new code without knowing how
        // ids are made; single fails if two new codes appear.
        val before = db.collection("activationCodes").get().result.documents.map { it.id }.toSet()
        press(hasTestTag("admin_generate_code_button"))
        compose.waitUntil(30_000) { db.collection("activationCodes").get().result.documents.any { it.id !in before } }
        val code = db.collection("activationCodes").get().result.documents.single { it.id !in before }
        // With no days typed, the card's code is expected to last BillingCycle.M12.defaultDays.
        assertEquals(BillingCycle.M12.defaultDays, code.toObject(ActivationCodeRecord::class.java).durationDays)
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasTestTag("admin_code_${code.id}"))
        compose.onNode(hasContentDescription("حذف کد") and hasAnyAncestor(hasTestTag("admin_code_${code.id}")))
            .performSemanticsAction(SemanticsActions.OnClick)
        compose.waitUntil(30_000) { !doc("activationCodes/${code.id}").exists() }

        // The same screen restored for an ordinary account shows only the lock.
        FirebaseAuth.getInstance().signInForTest(buyer, "$buyer@workshop.example")
        // Clearing the view models before recreating makes the restored screen build new ones for
        // the buyer instead of reusing the admin's.
        compose.activityRule.scenario.onActivity { it.viewModelStore.clear() }
        compose.activityRule.scenario.recreate()
        // The restored admin screen shows its lock text, and the top-bar icon for the panel is
        // gone.
        compose.onNodeWithText("دسترسی غیرمجاز").assertExists()
        compose.onNodeWithContentDescription("مدیریت فروش").assertDoesNotExist()
    }

    @Test
    fun aUserRedeemsACodeAndAnEmptySupportMessageIsRefused() {
        // The code is made through the repository with 180 explicit days; getOrThrow fails the
        // test at once if creation fails.
        val code = runBlocking { repository.createActivationCode(PlanTier.PRO, BillingCycle.M6, 180, "", "", 0L, "") }.getOrThrow()
        compose.onNodeWithContentDescription("اشتراک").performSemanticsAction(SemanticsActions.OnClick)
        // Matching on the set-text action picks the input field and not other nodes showing the
        // same text.
        type(hasSetTextAction() and hasText("کد فعال‌سازی"), code)
        press(hasText("فعال‌سازی کد"))
        waitFor(hasText("اشتراک جامع PRO", substring = true))

        compose.onNodeWithContentDescription("پشتیبانی").performSemanticsAction(SemanticsActions.OnClick)
        // Sending with nothing typed must show a validation message and leave no ticket under this
        // uid in Firestore.
        press(hasText("ارسال درخواست پشتیبانی"))
        waitFor(hasText("لطفاً شرح پیام خود را بنویسید."))
        assertEquals(0, db.collection("supportTickets").whereEqualTo("userId", uid).get().result.documents.size)
    }

    @Test
    fun anExpiredTrialOpensThePaywallInsteadOfSavingAMotor() {
        // Waits for the subscription document the app creates at start; update on a missing
        // document would fail.
        compose.waitUntil(30_000) { doc("users/$uid/subscription/current").exists() }
        // The form opens while the trial is still valid, so the subscription check is exercised at
        // save time.
        compose.onNodeWithText(compose.activity.getString(R.string.action_add_motor), useUnmergedTree = true).performClick()
        db.document("users/$uid/subscription/current").update(mapOf("expiresAt" to Timestamp(Date(System.currentTimeMillis() - 60_000))))
        compose.onNode(hasSetTextAction() and hasText("عنوان پرونده")).performTextInput("موتور بدون اشتراک")
        compose.onNodeWithText("ذخیره پرونده").performSemanticsAction(SemanticsActions.OnClick)
        waitFor(hasText(PaywallReason.TRIAL_OR_PLAN_EXPIRED.titleFa))
        assertEquals(0, db.collection("users/$uid/motors").get().result.documents.size)

        // The paywall's button leads to the plans screen, which must show the expired, read-only
        // state.
        compose.onNodeWithText("مشاهده پلن‌ها و خرید اشتراک").performSemanticsAction(SemanticsActions.OnClick)
        waitFor(hasText("منقضی شده (فقط خواندنی)"))
    }

    @Test
    fun anExpiredTrialOpensThePaywallInsteadOfDeliveringAMotor() {
        compose.waitUntil(30_000) { doc("users/$uid/subscription/current").exists() }
        compose.onNodeWithText("افزودن ۳ نمونه کارگاهی").performClick()
        compose.waitUntil(30_000) { compose.onAllNodes(hasText("تحویل سریع")).fetchSemanticsNodes().size == 3 }
        db.document("users/$uid/subscription/current").update(mapOf("expiresAt" to Timestamp(Date(System.currentTimeMillis() - 60_000))))
        compose.onAllNodes(hasText("تحویل سریع"))[0].performSemanticsAction(SemanticsActions.OnClick)
        waitFor(hasText(PaywallReason.TRIAL_OR_PLAN_EXPIRED.titleFa))
        // Checked in the local store of this uid: no motor may reach DELIVERED status.
        assertEquals(0, LocalWorkshopStore.forUser(context, uid).currentSnapshot().motors.count { it.statusEnum == JobStatus.DELIVERED })
    }

    @Test
    fun anExpiredTrialOpensThePaywallInsteadOfSavingAnInvoice() {
        compose.waitUntil(30_000) { doc("users/$uid/subscription/current").exists() }
        compose.onNodeWithText(context.getString(R.string.tab_finance), useUnmergedTree = true).performClick()
        compose.onNode(hasTestTag("create_invoice_button")).performClick()
        db.document("users/$uid/subscription/current").update(mapOf("expiresAt" to Timestamp(Date(System.currentTimeMillis() - 60_000))))
        compose.onNode(hasTestTag("invoice_title_field")).performTextInput("فاکتور بدون اشتراک")
        compose.onNode(hasTestTag("invoice_item_name_0")).performTextInput("سیم‌پیچی")
        compose.onNode(hasTestTag("invoice_item_price_0")).performTextInput("100000")
        compose.onNode(hasTestTag("invoice_save_button")).performSemanticsAction(SemanticsActions.OnClick)
        waitFor(hasText(PaywallReason.TRIAL_OR_PLAN_EXPIRED.titleFa))
        // No invoice may reach the local store; the fresh uid means the store started empty.
        assertEquals(0, LocalWorkshopStore.forUser(context, uid).currentSnapshot().invoices.size)
    }
}
