/*
 * Exercises the finance tab through MainActivity's Compose UI under Robolectric, at a fixed
 * phone-size screen. It checks invoices and customers both in FinanceViewModel's state and in the
 * texts on screen. Before each test it opens the tab and types a random run mark into the invoice
 * search field. Every title and name a test creates carries that mark, so lists show only this
 * run's records even though the store keeps records from earlier tests. Helpers create invoices
 * through the editor, press card buttons by semantics action, and poll the view model until a
 * condition holds.
 */
package com.example

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.example.data.PaymentStatus
import com.example.ui.viewmodel.FinanceViewModel
import com.example.ui.viewmodel.UiState
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The finance tab's invoices and customers as a user reaches them from the app's tab row. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class FinanceScreenTest {
    /**
     * The compose rule has JUnit's default order, so PreferencesRule, at order 1, runs inside it,
     * nearer the test.
     */
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule(order = 1) val prefs = PreferencesRule()

    /** Records of one test carry this mark; the per-user store lives on across the tests of a run. */
    private val run = "R" + (100000..999999).random()

    @Before
    fun setUp() {
        // The tab label can match more than one node; the first is pressed.
        compose.onAllNodesWithText(compose.activity.getString(R.string.tab_finance))[0].performClick()
        compose.onNode(hasSetTextAction() and hasText("جستجوی فاکتور یا صورتحساب...")).performTextInput(run)
    }

    /**
     * A ViewModelProvider on the activity returns the instance the screen itself uses, looked up
     * again on each access.
     */
    private val vm get() = ViewModelProvider(compose.activity)[FinanceViewModel::class.java]
    /**
     * Any state other than Success reads as an empty list, so waits keep polling while data loads.
     */
    private fun invoices() = (vm.invoicesState.value as? UiState.Success)?.data.orEmpty()
    private fun until(condition: () -> Boolean) = compose.waitUntil(30_000) { condition() }
    /**
     * Scrolls the one scrollable container until the tagged node is composed and in view.
     */
    private fun scrollTo(tag: String) = compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasTestTag(tag))

    /** A card's button in the list, by its click action: the floating button may cover it. */
    private fun clickInList(tag: String) {
        scrollTo(tag)
        compose.onNodeWithTag(tag).performSemanticsAction(SemanticsActions.OnClick)
    }

    /** Through the list's new-invoice button and the editor; items are (name, quantity, unit price). */
    private fun createInvoice(title: String, party: String, date: String?, vararg items: Triple<String, String, String>) =
        with(compose) {
            onNodeWithTag("create_invoice_button").performClick()
            onNodeWithTag("invoice_title_field").performTextInput(title)
            onNodeWithTag("invoice_party_field").performTextInput(party)
            // A null date leaves the editor's own default date; text replacement overwrites the
            // field's prefilled value.
            date?.let { onNodeWithTag("invoice_date_field").performTextReplacement(it) }
            items.forEachIndexed { i, (name, qty, price) ->
                if (i > 0) onNodeWithTag("invoice_add_item_button").performScrollTo().performClick()
                onNodeWithTag("invoice_item_name_$i").performScrollTo().performTextInput(name)
                // Quantity is replaced rather than typed because the row starts with a value in
                // it.
                onNodeWithTag("invoice_item_qty_$i").performTextReplacement(qty)
                onNodeWithTag("invoice_item_price_$i").performTextInput(price)
            }
            onNodeWithTag("invoice_save_button").performClick()
            until { invoices().any { it.title == title } }
            // single fails if the title appears more than once, which the run mark prevents.
            invoices().single { it.title == title }
        }

    @Test
    fun invoiceWithTwoItemsIsListedWithItsTotalThenSettledAndAnotherDeletedAfterConfirmation() {
        val a = createInvoice("$run-A", "مشتری $run", null, Triple("سیم‌پیچی", "2", "150000"), Triple("بلبرینگ", "1", "50000"))
        // 2 × 150,000 + 1 × 50,000 = 350,000.
        assertEquals(350_000L, a.totalAmount)
        compose.onNodeWithText("جمع: ۳۵۰,۰۰۰ تومان").assertExists()

        clickInList("quick_settle_invoice_${a.id}")
        until { invoices().single { it.id == a.id }.paymentStatusEnum == PaymentStatus.PAID }
        // The quick-settle button is removed once the invoice is paid, and the remaining amount
        // shows zero.
        compose.onNodeWithTag("quick_settle_invoice_${a.id}").assertDoesNotExist()
        compose.onNodeWithText("مانده: ۰ تومان").assertExists()

        val b = createInvoice("$run-B", "مشتری $run", null, Triple("سرویس", "1", "10000"))
        clickInList("invoice_more_menu_${b.id}")
        compose.onNodeWithTag("delete_invoice_${b.id}").performClick()
        // The invoice is removed only after the confirmation button is pressed.
        compose.onNodeWithTag("confirm_delete_invoice_button").performClick()
        until { invoices().none { it.id == b.id } }
        compose.onNodeWithText("$run-B").assertDoesNotExist()
        compose.onNodeWithText("$run-A").assertExists()
    }

    @Test
    fun anOpenInvoiceOverAMonthOldShowsItsAgeBadgeUntilSettled() {
        // A fixed date in 1403 is more than a month before the current date, so the unpaid card
        // shows the age badge asserted next.
        val inv = createInvoice("$run-O", "مشتری $run", "1403/01/10", Triple("سرویس", "1", "100000"))
        compose.onNodeWithText("تاکید نهایی مطالبه").assertExists()
        clickInList("quick_settle_invoice_${inv.id}")
        until { invoices().single { it.id == inv.id }.paymentStatusEnum == PaymentStatus.PAID }
        compose.onNodeWithText("تاکید نهایی مطالبه").assertDoesNotExist()
    }

    /**
     * Runs with the PageCountingPdfDocument shadow installed for PdfDocument.
     */
    @Test
    @Config(shadows = [PageCountingPdfDocument::class])
    fun previewSharesTheInvoicePdf() {
        val inv = createInvoice("$run-P", "مشتری $run", null, Triple("سیم‌پیچی", "1", "120000"), Triple("روغن", "3", "5000"))
        compose.onNodeWithText("پیش‌نمایش و چاپ").performClick()
        // 1 × 120,000 + 3 × 5,000 = 135,000, shown with Persian digits and grouping.
        compose.onNodeWithTag("invoice_preview_total").assertTextEquals("جمع کل: ۱۳۵,۰۰۰ تومان")
        compose.onNodeWithText("ارسال PDF").performScrollTo().performClick()

        // Robolectric records the started chooser intent instead of showing it.
        val chooser = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val file = File(compose.activity.cacheDir, "pdfs/invoice_${inv.invoiceNumber}.pdf")
        assertTrue(file.exists())
        // Counts "/Type /Page" entries in the file's text; \b keeps "/Type /Pages" from matching.
        assertTrue(Regex("/Type /Page\\b").findAll(file.readText()).count() >= 1)
    }

    @Test
    fun customerPaymentSettlesTheOlderInvoiceFirstAndTheLedgerShowsTheRunningBalance() {
        val name = "کارگاه $run"
        compose.onNodeWithTag("finance_section_CUSTOMERS").performClick()
        compose.onNodeWithTag("add_fixed_customer_button").performClick()
        compose.onNodeWithTag("customer_name_field").performTextInput(name)
        compose.onNodeWithTag("save_customer_button").performClick()
        // The customer exists once the view model's list shows the name.
        until { vm.customersList.value.any { it.name == name } }
        val customer = vm.customersList.value.single { it.name == name }

        compose.onNodeWithTag("finance_section_SALES").performClick()
        // With no date, this invoice takes the editor's default date, which is later than the
        // older one's fixed 1403/01/10.
        val newer = createInvoice("$run-new", name, null, Triple("سیم‌پیچی", "1", "200000"))
        val older = createInvoice("$run-old", name, "1403/01/10", Triple("سرویس", "1", "100000"))

        compose.onNodeWithTag("finance_section_CUSTOMERS").performClick()
        compose.onNode(hasSetTextAction() and hasText("جستجو")).performTextInput(run)
        scrollTo("customer_balance_${customer.id}")
        // The two invoices give 200,000 + 100,000 = 300,000 owed.
        compose.onNodeWithTag("customer_balance_${customer.id}").assertTextEquals("۳۰۰,۰۰۰ تومان")
        clickInList("customer_payment_${customer.id}")
        // 100,000 exactly covers the older invoice.
        compose.onNodeWithTag("payment_amount_field").performTextReplacement("100000")
        // A received cheque's due date that is not one can't be recorded; cash goes through.
        compose.onNodeWithText("چک دریافتی مشتری").performSemanticsAction(SemanticsActions.OnClick)
        // 1403/13/45 is not a valid date, so the record button stays disabled while the cheque
        // option is chosen.
        compose.onNode(hasSetTextAction() and hasText("سررسید (۱۴۰۳/۰۶/۳۰)")).performTextInput("1403/13/45")
        compose.onNodeWithTag("record_payment_button").assertIsNotEnabled()
        // Switching to cash needs no due date, so the button is enabled again.
        compose.onNodeWithText("دریافت نقدی").performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithTag("record_payment_button").performClick()
        until { invoices().single { it.id == older.id }.paymentStatusEnum == PaymentStatus.PAID }
        // The whole payment went to the older invoice, so the newer one received nothing.
        assertEquals(0L, invoices().single { it.id == newer.id }.paidAmount)

        clickInList("customer_profile_${customer.id}")
        // The third ledger row comes after the two invoices and the payment: 300,000 − 100,000 =
        // 200,000.
        compose.onNodeWithTag("ledger_balance_2").performScrollTo().assertTextEquals("مانده ۲۰۰,۰۰۰ تومان")
    }
}
