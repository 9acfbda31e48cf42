/*
 * Exercises the finance tab's other sections through MainActivity's Compose UI under Robolectric.
 * Each test instance signs in as its own random user, so every test starts with an empty store,
 * and lists can be checked with single(). An ExternalResource rule signs that user in before the
 * activity launches and back as the default user afterwards. The preferences rule runs inside the
 * compose rule. Tests open a section and tab by test tag, fill fields by tag, press buttons or
 * seed records through FinanceViewModel, then wait on the view model's flows before checking the
 * texts shown.
 */
package com.example

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.example.data.CheckStatus
import com.example.data.FinancialDocType
import com.example.data.InvoiceColumnId
import com.example.data.InvoiceItem
import com.example.data.InvoiceRecord
import com.example.data.LocalWorkshopStore
import com.example.data.PaymentStatus
import com.example.ui.viewmodel.FinanceViewModel
import com.example.ui.viewmodel.UiState
import com.google.firebase.auth.FirebaseAuth
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The finance tab's catalog, cheques, installments, wire stock, reports and invoice settings, each test on a user of its own. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class FinanceSectionsScreenTest {
    private val uid = "books-" + UUID.randomUUID().toString().take(8)

    /**
     * Order 0 makes this the outermost rule, so the sign-in happens before the compose rule
     * launches the activity and the screen loads this user's store.
     */
    @get:Rule(order = 0) val user = object : ExternalResource() {
        override fun before() = FirebaseAuth.getInstance().signInForTest(uid, "$uid@workshop.example")
        override fun after() = FirebaseAuth.getInstance().signInForTest()
    }
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule(order = 2) val prefs = PreferencesRule()

    @Before
    fun openFinance() {
        compose.onAllNodesWithText(compose.activity.getString(R.string.tab_finance))[0].performClick()
    }

    private val vm get() = ViewModelProvider(compose.activity)[FinanceViewModel::class.java]
    /**
     * Any non-Success state reads as an empty list, so until keeps polling while data loads.
     */
    private fun <T> UiState<List<T>>.list() = (this as? UiState.Success)?.data.orEmpty()
    private fun invoices() = vm.invoicesState.value.list()
    private fun docs() = vm.docsState.value.list()
    private fun plans() = vm.plansState.value.list()
    private fun until(condition: () -> Boolean) = compose.waitUntil(30_000) { condition() }
    /**
     * Text replacement overwrites whatever the field already holds, including prefilled values.
     */
    private fun type(tag: String, text: String) = compose.onNodeWithTag(tag).performTextReplacement(text)

    /**
     * Opens the section by tag and, if given, one of its tabs.
     */
    private fun open(section: String, tab: String? = null) {
        compose.onNodeWithTag("finance_section_$section").performClick()
        tab?.let { compose.onNodeWithTag("finance_tab_$it").performClick() }
    }

    /** Scrolls the tab's list to the node and presses it, also where a snackbar lies over it. */
    private fun press(matcher: SemanticsMatcher) {
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(matcher)
        // A semantics OnClick calls the node's handler directly, whereas performClick sends a
        // touch at the node's position, which an overlying snackbar would take.
        compose.onNode(matcher).performSemanticsAction(SemanticsActions.OnClick)
    }

    /**
     * Builds a one-item invoice whose single item costs the whole total, so item sum and total
     * agree; an empty date is the default.
     */
    private fun sample(number: String, party: String, total: Long, date: String = "", type: String = "SALES") = InvoiceRecord(
        invoiceNumber = number, invoiceType = type, partyName = party, shamsiDate = date, totalAmount = total,
        items = listOf(InvoiceItem("سیم‌پیچی", 1.0, "سرویس", total)),
    )

    @Test
    fun aCatalogItemIsAddedAndUsedInANewInvoice() {
        open("SALES", "CATALOG")
        compose.onNodeWithTag("catalog_add_item").performClick()
        type("catalog_item_name", "بازپیچی الکتروپمپ")
        type("catalog_item_price", "850000")
        compose.onNodeWithTag("catalog_item_save").performClick()
        // The price typed as text must be stored as the Long 850,000.
        until { vm.catalogState.value.list().any { it.name == "بازپیچی الکتروپمپ" && it.unitPrice == 850_000L } }

        // The catalog item's add button leads to the invoice editor with that item already in it,
        // as the assertions below expect.
        compose.onNodeWithContentDescription("افزودن به پیش‌فاکتور").performClick()
        type("invoice_party_field", "کارگاه نارون")
        compose.onNodeWithTag("invoice_save_button").performClick()
        until { invoices().isNotEmpty() }
        // single holds because this user started with no invoices.
        val invoice = invoices().single()
        assertEquals(listOf("بازپیچی الکتروپمپ" to 850_000L), invoice.items.map { it.name to it.unitPrice })
        assertEquals("کارگاه نارون" to 850_000L, invoice.partyName to invoice.totalAmount)
        compose.onNodeWithText("جمع: ۸۵۰,۰۰۰ تومان").assertExists()
    }

    @Test
    fun aChequeIsClearedAnotherEndorsedAgainstAPurchaseAndAnInstallmentPaidOnce() {
        // Seeded through the view model as the purchase invoice the endorsed cheque will pay.
        vm.saveInvoice(sample("P-7", "بازرگانی سیم", 1_000_000, type = "PURCHASE"))
        until { invoices().isNotEmpty() }
        open("TREASURY")
        fun addCheque(party: String, amount: String) {
            compose.onNodeWithTag("add_financial_doc").performClick()
            type("doc_party", party)
            type("doc_amount", amount)
            // A due date that is not one is not saved as a cheque with no due day.
            type("doc_due", "1403/13/45")
            compose.onNodeWithTag("doc_save").assertIsNotEnabled()
            type("doc_due", "1403/06/30")
            compose.onNodeWithTag("doc_save").performClick()
            until { docs().any { it.partyName == party } }
        }
        addCheque("مشتری الف", "400000")
        // Only one cheque exists at this point, so there is only one such button to press.
        press(hasText("وصول / تأیید"))
        until { docs().single().checkStatusEnum == CheckStatus.CLEARED }

        // Only the second cheque is pending now: it goes to the supplier's purchase invoice.
        addCheque("مشتری ب", "600000")
        press(hasText("خرج\u200cکردن"))
        type("endorsee_name", "حجره رضایی")
        // Chooses the purchase invoice by its party name, matched as a substring.
        compose.onNodeWithText("بازرگانی سیم", substring = true).performClick()
        compose.onNodeWithTag("endorse_confirm").performClick()
        until { invoices().single().paidAmount == 600_000L }
        // 600,000 paid of 1,000,000 leaves the invoice partly paid.
        assertEquals(PaymentStatus.PARTIAL, invoices().single().paymentStatusEnum)
        val endorsed = docs().single { it.partyName == "مشتری ب" }
        // The status, the endorsee and the linked invoice id are compared together as one list.
        assertEquals(listOf(CheckStatus.ENDORSED, "حجره رضایی", invoices().single().id), listOf(endorsed.checkStatusEnum, endorsed.endorsedTo, endorsed.endorsedInvoiceId))
        assertEquals(CheckStatus.CLEARED, docs().single { it.partyName == "مشتری الف" }.checkStatusEnum)

        // Four installments of 100,000; the first one paid records its payment.
        open("TREASURY", "INSTALLMENTS")
        compose.onNodeWithTag("add_installment_plan").performClick()
        type("plan_customer", "باغ نارون")
        // 400,000 over 4 installments is 100,000 each.
        type("plan_total", "400000")
        type("plan_count", "4")
        type("plan_start", "1403/13/45")
        compose.onNodeWithTag("plan_save").assertIsNotEnabled()
        type("plan_start", "1403/06/01")
        compose.onNodeWithTag("plan_save").performClick()
        until { plans().isNotEmpty() }
        assertEquals("1403/06/01", plans().single().startShamsiDate)
        // The start date is also stored as epoch milliseconds.
        assertTrue(plans().single().startEpochMs > 0L)
        press(hasTestTag("pay_installment_${plans().single().id}"))
        until { plans().single().paidInstallments == 1 }
        assertEquals(100_000L, plans().single().paidAmount)
        // Paying an installment also records a financial document of type INSTALLMENT_PAYMENT.
        until { docs().any { it.docTypeEnum == FinancialDocType.INSTALLMENT_PAYMENT } }
        assertEquals(100_000L, docs().single { it.docTypeEnum == FinancialDocType.INSTALLMENT_PAYMENT }.amount)
        compose.onNodeWithText("قسط پرداخت‌شده: ۱ از ۴").assertExists()
    }

    @Test
    fun aWireSpoolConsumedBelowItsThresholdShowsInTheShortageList() {
        open("WIRE_INVENTORY")
        compose.onNodeWithTag("add_wire_spool").performClick()
        type("wire_diameter", "0.75")
        type("wire_remaining", "2000")
        // The spool holds 2000 with a threshold of 1000, so it starts above the threshold and the
        // shopping list button is absent.
        type("wire_threshold", "1000")
        compose.onNodeWithTag("wire_save").performClick()
        until { vm.filteredWireSpools.value.isNotEmpty() }
        compose.onNodeWithText("لیست خرید").assertDoesNotExist()

        press(hasTestTag("consume_wire_${vm.filteredWireSpools.value.single().id}"))
        // 2000 − 1500 = 500 remains, below the threshold of 1000.
        type("wire_grams", "1500")
        compose.onNodeWithTag("wire_grams_confirm").performClick()
        until { vm.wireShortageSpools.value.isNotEmpty() }
        compose.onNodeWithText("۱ سایز سیم زیر حد مجاز یا دارای کسری است.").assertExists()
        press(hasText("لیست خرید"))
        // The chooser intent carries the shared text intent in EXTRA_INTENT.
        val shared = shadowOf(compose.activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // The fourth line of the text is the first spool: 500 g remaining appears as 0.5kg, and
        // the suggested purchase asserted is also 0.5kg.
        assertEquals("1. سیم مس لاکی 0.75mm | موجود: 0.5kg | پیشنهاد خرید: 0.5kg", shared.getStringExtra(Intent.EXTRA_TEXT)!!.lines()[3])
    }

    @Test
    fun theReportsDateRangeNarrowsTheInvoiceList() {
        // Three invoices dated in months 2, 5 and 8, with totals 100,000, 200,000 and 300,000
        // (100,000 × (i + 1)).
        listOf("1403/02/10" to "آسیاب", "1403/05/10" to "نانوایی", "1403/08/10" to "کارخانه").forEachIndexed { i, (date, party) ->
            vm.saveInvoice(sample("R-$i", party, 100_000L * (i + 1), date))
        }
        until { invoices().size == 3 }
        open("REPORTS_SETTINGS")
        compose.onNodeWithText("نمودار سالانه و دفتر").performClick()
        // Scrolls so that both date fields are composed before they are typed into.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasTestTag("report_to"))
        type("report_from", "1403/04/01")
        // The range from month 4 to 06/31 keeps only the 1403/05/10 invoice; the 31st is valid
        // because each of the first six Shamsi months has 31 days.
        type("report_to", "1403/06/31")
        until { vm.filteredReportInvoices.value.size == 1 }
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("نانوایی", substring = true))
        // That invoice is R-1, total 100,000 × 2 = 200,000, unpaid, so its remaining amount equals
        // the total.
        compose.onNodeWithTag("report_invoice_total").assertTextEquals("فاکتورها: ۱ فقره • جمع: ۲۰۰,۰۰۰ تومان • مانده: ۲۰۰,۰۰۰ تومان")
    }

    @Test
    fun invoiceSettingsComeBackAfterReopeningAndABackupRestoresAnOfflineInvoiceIntoAClearedStore() {
        // An invoice written on the phone while the cloud was out of reach: only the backup uploads it.
        val store = LocalWorkshopStore.forUser(compose.activity, uid)
        // markDirty leaves it pending, so only the backup below uploads it; the uid in the id
        // keeps it apart from other tests' records.
        store.upsertInvoice(sample("OFF-1", "مشتری آفلاین", 300_000).copy(id = "offline-$uid"), markDirty = true)
        open("REPORTS_SETTINGS", "SETTINGS")
        compose.onNode(hasSetTextAction() and hasText("نام کارگاه")).performTextReplacement("سیم‌پیچی نارون")
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("ستون 4"))
        // The toggles are indexed by the enum ordinal, which assumes they appear in
        // InvoiceColumnId order.
        compose.onAllNodesWithContentDescription("نمایش یا مخفی‌سازی ستون")[InvoiceColumnId.UNIT_PRICE.ordinal]
            .performSemanticsAction(SemanticsActions.OnClick)
        press(hasTestTag("save_invoice_settings_button"))
        until { vm.invoiceSettings.value.shopName == "سیم‌پیچی نارون" }

        press(hasTestTag("backup_now_button"))
        // The backup has finished once the screen says nothing is waiting to be backed up.
        until { compose.onAllNodesWithText("تغییری در انتظار پشتیبان‌گیری نیست").fetchSemanticsNodes().isNotEmpty() }
        // Clearing the store empties the view model's invoice list, which the next wait checks.
        store.replaceAllFromCloudRestore(emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList())
        until { invoices().isEmpty() }
        press(hasText("بازیابی"))
        // The restore label also appears on the dialog's confirm button; the ancestor matcher
        // picks that one.
        compose.onNode(hasText("بازیابی") and hasAnyAncestor(isDialog())).performClick()
        until { invoices().singleOrNull()?.id == "offline-$uid" }

        // A new view model reads the settings back from the preferences.
        compose.activityRule.scenario.onActivity { it.viewModelStore.clear() }
        compose.activityRule.scenario.recreate()
        openFinance()
        open("REPORTS_SETTINGS", "SETTINGS")
        compose.onNode(hasSetTextAction() and hasText("سیم‌پیچی نارون")).assertExists()
        // The hidden columns read back from the preferences hold only the toggled UNIT_PRICE.
        until { vm.invoiceSettings.value.hiddenColumns() == setOf(InvoiceColumnId.UNIT_PRICE) }
    }
}
