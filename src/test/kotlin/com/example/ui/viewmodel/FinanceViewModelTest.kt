/*
 * Drives FinanceViewModel under Robolectric against a real FinanceRepository and
 * WorkshopPreferences, for a user id unique to each test. Setup makes Main unconfined, clears
 * preferences, and keeps the view model's state flows collected on an unconfined scope, as a
 * screen would. Teardown cancels that scope and restores the default user. Saves finish on other
 * threads, so each step waits on a flow until a value passes before asserting. The expected
 * amounts are traced by hand through payments, cheques, instalments, wire stock and the monthly
 * report.
 */
package com.example.ui.viewmodel

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.data.CheckStatus
import com.example.data.ConductorType
import com.example.data.CustomerRecord
import com.example.data.FinanceRepository
import com.example.data.FinancialDocRecord
import com.example.data.FinancialDocType
import com.example.data.InstallmentPlanRecord
import com.example.data.InvoiceItem
import com.example.data.InvoiceRecord
import com.example.data.PaymentStatus
import com.example.data.WireSpoolRecord
import com.example.data.WorkshopPreferences
import com.example.domain.FinanceCalculator
import com.example.domain.PersianDateUtil
import com.google.firebase.auth.FirebaseAuth
import java.time.LocalDate
import java.time.ZoneId
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The finance jobs through FinanceViewModel as the finance screens call it, on one user of each test's own. */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class FinanceViewModelTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A new id per test instance goes to both the sign-in and the view model, so records of
     * earlier tests are kept apart.
     */
    private val uid = "fin-" + UUID.randomUUID().toString().take(8)
    /**
     * Unconfined starts each collector at once on the launching thread, so every flow has a
     * subscriber before the first call is made.
     */
    private val screen = CoroutineScope(Dispatchers.Unconfined)
    private lateinit var vm: FinanceViewModel

    @Before
    fun setUp() {
        // Work the view model dispatches on Main runs immediately on the calling thread.
        Dispatchers.setMain(UnconfinedTestDispatcher())
        FirebaseAuth.getInstance().signInForTest(uid = uid)
        // Preferences stored by earlier tests are cleared before the view model reads them.
        com.example.clearPreferences()
        vm = FinanceViewModel(FinanceRepository(context), WorkshopPreferences(context), uid)
        // The screen keeps these collected while it shows them.
        listOf(
            vm.invoicesState, vm.docsState, vm.plansState, vm.customersList, vm.stats, vm.debtorsList,
            vm.creditorsList, vm.wireShortageSpools, vm.filteredWireSpools, vm.monthlySummary, vm.annualChartSeries,
        ).forEach { flow -> screen.launch { flow.collect {} } }
    }

    @After
    fun tearDown() {
        // The collectors stop before Main is reset and the default user is signed back in.
        screen.cancel()
        FirebaseAuth.getInstance().signInForTest()
        Dispatchers.resetMain()
    }

    /** Saves and background syncs run on other threads: waits for the first value that passes. */
    private fun <T> StateFlow<T>.await(predicate: (T) -> Boolean): T = runBlocking { withTimeout(30_000) { first(predicate) } }

    /**
     * Waits for a Success whose list passes and returns that list; the cast holds because only
     * Success values can pass, first returns the current value when it already passes, and the
     * wait fails after 30 seconds.
     */
    private fun <T> StateFlow<UiState<List<T>>>.awaitList(predicate: (List<T>) -> Boolean): List<T> =
        (await { it is UiState.Success && predicate(it.data) } as UiState.Success).data

    /**
     * One line item whose amount equals the total; the type defaults to SALES.
     */
    private fun invoice(number: String, party: String, total: Long, type: String = "SALES") = InvoiceRecord(
        invoiceNumber = number, invoiceType = type, partyName = party, totalAmount = total,
        items = listOf(InvoiceItem("سیم‌پیچی", 1.0, "سرویس", total)),
    )

    /**
     * Noon local time keeps the epoch inside the same calendar day when it is read back in this
     * zone.
     */
    private fun epochOf(shamsi: String): Long = LocalDate.parse(PersianDateUtil.convertShamsiToGregorian(shamsi))
        .atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    @Test
    fun partialPaymentThenFifoPaymentAgreeAcrossStatsDebtorsAndTheCustomerSummary() {
        val party = "کارخانه البرز"
        vm.saveCustomer(CustomerRecord(name = party, phone = "09121234567"))
        val customer = vm.customersList.await { it.isNotEmpty() }.single()
        // Today's invoice is made from the customer, as its card's button does; the older one is saved after it.
        vm.prepareInvoiceForCustomer(customer)
        // The prefilled invoice gets number A-2, a 600,000 total and an item of that amount.
        vm.saveInvoice(vm.pendingPrefillInvoice.value!!.copy(invoiceNumber = "A-2", totalAmount = 600_000, items = invoice("", "", 600_000).items))
        vm.consumePendingPrefillInvoice()
        vm.invoicesState.awaitList { it.size == 1 }
        // Dated 30 days back (30 × 86,400,000 ms), so A-1 is the older invoice when payments are
        // allocated oldest first.
        vm.saveInvoice(invoice("A-1", party, 1_000_000).copy(issueEpochMs = System.currentTimeMillis() - 30L * 86_400_000))
        val older = vm.invoicesState.awaitList { it.size == 2 }.single { it.invoiceNumber == "A-1" }

        // 400,000 cash linked to A-1 leaves 600,000 owing on it.
        vm.createFinancialDoc(FinancialDocRecord(docType = "CASH_IN", partyName = party, amount = 400_000, linkedInvoiceId = older.id))
        var invoices = vm.invoicesState.awaitList { list -> list.any { it.paidAmount == 400_000L } }
        // Both invoices still count as unpaid, the partial one included, and sales total 1,000,000
        // + 600,000 = 1,600,000.
        val stats = vm.stats.await { it.unpaidInvoicesCount == 2 && it.totalSales == 1_600_000L }
        assertEquals(PaymentStatus.PARTIAL, invoices.single { it.id == older.id }.paymentStatusEnum)
        // The customer owes 1,600,000 − 400,000 = 1,200,000 across two invoices.
        val debtor = vm.debtorsList.await { it.singleOrNull()?.amount == 1_200_000L }.single()
        assertEquals(party, debtor.partyName)
        assertEquals(2, debtor.invoiceCount)
        val docs = vm.docsState.awaitList { it.size == 1 }
        // The calculator's summary, built from the same invoices and document, must agree with the
        // stats and the debtor list.
        val summary = FinanceCalculator.buildCustomerAccountingSummary(customer, emptyList(), invoices, docs, emptyList())
        assertEquals(stats.totalSales, summary.totalSalesAmount)
        assertEquals(debtor.amount, summary.netBalance)
        assertEquals(2, summary.openSalesInvoicesCount)

        // 800,000 by cash, allocated oldest first: A-1's remaining 600,000 settles it, A-2 gets 200,000.
        vm.recordCustomerPayment(customer, 800_000, FinancialDocType.CASH_IN, "", "", "", "", 0L, true)
        // Waits until A-2 has moved from unpaid to partial, the last step of the allocation.
        invoices = vm.invoicesState.awaitList { list -> list.none { it.paymentStatusEnum == PaymentStatus.UNPAID } }
        assertEquals(PaymentStatus.PAID, invoices.single { it.invoiceNumber == "A-1" }.paymentStatusEnum)
        assertEquals(200_000L, invoices.single { it.invoiceNumber == "A-2" }.paidAmount)
        // Three documents now exist: the first cash receipt plus one per allocated invoice.
        // Excluding the first and sorting by invoice number gives A-1's share, then A-2's.
        assertEquals(listOf(600_000L, 200_000L), vm.docsState.awaitList { it.size == 3 }.filter { it.linkedInvoiceId.isNotBlank() && it.id != docs.single().id }
            .sortedBy { it.linkedInvoiceNumber }.map { it.amount })
        // Still owed: 1,600,000 − 400,000 − 800,000 = 400,000, all of it on A-2.
        assertEquals(400_000L, vm.debtorsList.await { it.singleOrNull()?.amount == 400_000L }.single().amount)
        assertEquals(1, vm.stats.await { it.unpaidInvoicesCount == 1 }.unpaidInvoicesCount)
    }

    @Test
    fun chequeStatusEndorsementAndAnInstallmentPlanPaidTwice() {
        // Due three days ahead, so both reminders count as upcoming rather than overdue.
        val dueMs = System.currentTimeMillis() + 3L * 86_400_000
        vm.createFinancialDoc(FinancialDocRecord(docType = "CHECK_RECEIVED", partyName = "مشتری", amount = 500_000, checkNumber = "11", checkStatus = "PENDING", dueEpochMs = dueMs))
        vm.createFinancialDoc(FinancialDocRecord(docType = "CHECK_RECEIVED", partyName = "مشتری", amount = 300_000, checkNumber = "22", checkStatus = "PENDING", dueEpochMs = dueMs))
        vm.saveInvoice(invoice("P-1", "تامین‌کننده سیم", 800_000, type = "PURCHASE"))
        var cheques = vm.docsState.awaitList { it.size == 2 }
        // Pending cheques total 500,000 + 300,000.
        assertEquals(800_000L, vm.stats.await { it.pendingChecksCount == 2 }.pendingChecksAmount)
        assertEquals(2, vm.upcomingReminders.await { it.size == 2 }.count { it.isCheck && !it.overdue })

        vm.updateCheckStatus(cheques.single { it.checkNumber == "11" }, CheckStatus.BOUNCED)
        vm.docsState.awaitList { list -> list.any { it.checkStatusEnum == CheckStatus.BOUNCED } }
        // The bounced cheque leaves the pending set, and one cheque of 300,000 remains.
        assertEquals(300_000L, vm.stats.await { it.pendingChecksCount == 1 }.pendingChecksAmount)

        // Endorsed to the supplier with no name typed: the payee is the purchase's party and its paid amount grows.
        val purchase = vm.invoicesState.awaitList { it.isNotEmpty() }.single()
        vm.endorseCheck(cheques.single { it.checkNumber == "22" }, "", purchase)
        cheques = vm.docsState.awaitList { list -> list.any { it.checkStatusEnum == CheckStatus.ENDORSED } }
        val endorsed = cheques.single { it.checkNumber == "22" }
        assertEquals("تامین‌کننده سیم" to purchase.id, endorsed.endorsedTo to endorsed.endorsedInvoiceId)
        // The endorsed 300,000 is applied to the 800,000 purchase, which leaves it partial.
        assertEquals(PaymentStatus.PARTIAL, vm.invoicesState.awaitList { it.single().paidAmount == 300_000L }.single().paymentStatusEnum)
        // The supplier is owed 800,000 − 300,000 = 500,000.
        assertEquals(500_000L, vm.creditorsList.await { it.singleOrNull()?.amount == 500_000L }.single().amount)
        // An endorsed cheque no longer counts as pending.
        assertEquals(0, vm.stats.await { it.pendingChecksCount == 0 }.pendingChecksCount)

        // 900,000 over three instalments is 300,000 each.
        vm.createInstallmentPlan(InstallmentPlanRecord(title = "بازسازی پمپ", customerName = "باغ", totalAmount = 900_000, installmentCount = 3, intervalDays = 30, startEpochMs = System.currentTimeMillis()))
        vm.payNextInstallment(vm.plansState.awaitList { it.isNotEmpty() }.single())
        // Each payment is passed the plan as re-read after the previous one, so the second call
        // sees one instalment already paid.
        vm.payNextInstallment(vm.plansState.awaitList { it.single().paidInstallments == 1 }.single())
        val plan = vm.plansState.awaitList { it.single().paidInstallments == 2 }.single()
        assertEquals(600_000L, plan.paidAmount)
        // Four documents: the two cheques and one payment per instalment; the endorsement adds
        // none.
        assertEquals(listOf(300_000L, 300_000L), vm.docsState.awaitList { it.size == 4 }.filter { it.docTypeEnum == FinancialDocType.INSTALLMENT_PAYMENT }.map { it.amount })
        // One instalment of 300,000 is left, so the plan stays active.
        val stats = vm.stats.await { it.remainingInstallmentsDebt == 300_000L }
        assertEquals(1, stats.activeInstallmentsCount)
    }

    @Test
    fun wireSpoolsAreConsumedIntoADeficitRestockedAndListedForPurchase() {
        // The 0.85 mm spool starts 500 g under its 2,000 g threshold.
        vm.saveWireSpool(WireSpoolRecord(wireDiameterMm = 0.85, remainingGrams = 1_500, minThresholdGrams = 2_000))
        vm.saveWireSpool(WireSpoolRecord(wireDiameterMm = 1.0, remainingGrams = 5_000, minThresholdGrams = 2_000))
        val thick = vm.wireSpoolsState.awaitList { it.size == 2 }.single { it.wireDiameterMm == 1.0 }
        // Taking 6,000 g from 5,000 g leaves nothing on hand and a 1,000 g deficit.
        vm.consumeWireSpoolManual(thick, 6_000)
        // The larger deficit leads; 1.00mm needs the threshold plus its deficit, 0.85mm the gap to the threshold (at least 500g).
        assertEquals(listOf(1.0, 0.85), vm.wireShortageSpools.await { it.size == 2 }.map { it.wireDiameterMm })
        vm.wireShortageCount.await { it == 2 }
        val lines = vm.buildShortagePurchaseListText("کارگاه نمونه").lines()
        assertEquals("لیست خرید و کسری سیم لاکی — کارگاه نمونه", lines.first())
        // 3.0 kg is the 2,000 g threshold plus the 1,000 g deficit, with nothing in stock.
        assertEquals("1. سیم مس لاکی 1.00mm | موجود: 0.0kg | پیشنهاد خرید: 3.0kg (کسری قطعی: 1000g)", lines[3])
        // 0.5 kg is 2,000 g less the 1,500 g on hand; with no deficit, the line has no deficit
        // note.
        assertEquals("2. سیم مس لاکی 0.85mm | موجود: 1.5kg | پیشنهاد خرید: 0.5kg", lines[4])

        // A restock first pays off the deficit, the rest goes to stock.
        vm.restockWireSpool(vm.wireShortageSpools.value.first(), 4_000)
        // Of the 4,000 g restocked, 1,000 g clears the deficit and 3,000 g goes to stock, which is
        // above the 2,000 g threshold.
        val restocked = vm.wireSpoolsState.awaitList { list -> list.any { it.remainingGrams == 3_000L } }.single { it.wireDiameterMm == 1.0 }
        assertEquals(0L, restocked.deficitGrams)
        assertEquals(listOf(0.85), vm.wireShortageSpools.await { it.size == 1 }.map { it.wireDiameterMm })
        // With shortage-only and the copper filter both on, only the 0.85 mm spool remains,
        // although it was saved with the record's default conductor.
        vm.setWireOnlyShortage(true)
        vm.selectWireConductorFilter(ConductorType.COPPER)
        assertEquals(listOf(0.85), vm.filteredWireSpools.await { it.size == 1 }.map { it.wireDiameterMm })
    }

    @Test
    fun monthlySummaryAndAnnualSeriesOfAMonthWithSalesAndPurchasesAndTheYearBounds() {
        // The month is read from characters 5–6 of the date, so 05 of 1403/05/20 gives month 5;
        // the epoch comes from the same date.
        fun dated(inv: InvoiceRecord, shamsi: String) = inv.copy(shamsiDate = shamsi, shamsiYear = 1403, shamsiMonth = shamsi.substring(5, 7).toInt(), issueEpochMs = epochOf(shamsi))
        vm.saveInvoice(dated(invoice("S-1", "مشتری", 2_000_000), "1403/05/20"))
        vm.saveInvoice(dated(invoice("B-1", "تامین‌کننده", 700_000, type = "PURCHASE"), "1403/05/02"))
        // A 9,000,000 proforma in the same month, which the summary's sales count and total leave
        // out.
        vm.saveInvoice(dated(invoice("F-1", "مشتری", 9_000_000, type = "PROFORMA"), "1403/05/03"))
        vm.saveInvoice(dated(invoice("S-2", "مشتری", 500_000), "1403/06/01"))
        vm.invoicesState.awaitList { it.size == 4 }

        // Steps back from the current month to month 5: from 8 that is (8 − 5 + 12) % 12 = 3
        // presses, from 5 none, from 2 nine.
        repeat((vm.selectedMonth.value - 5 + 12) % 12) { vm.previousMonth() }
        // The year is set after the steps, so any year the steps crossed into is replaced by 1403.
        vm.setSelectedYear(1403)
        val summary = vm.monthlySummary.await { it.shamsiYear == 1403 && it.shamsiMonth == 5 && it.salesCount == 1 }
        assertEquals("مرداد ۱۴۰۳", summary.monthLabelFa)
        assertEquals(2_000_000L to 700_000L, summary.salesTotal to summary.purchaseTotal)
        assertEquals(1, summary.purchaseCount)
        assertEquals(2_000_000L, summary.dailySeries.single { it.day == 20 }.salesTotal)

        val series = vm.annualChartSeries.await { points -> points.any { it.salesTotal > 0 } }
        assertEquals(12, series.size)
        // Index 4 is month 5, with 2,000,000 in sales less 700,000 in purchases; index 5 holds
        // S-2.
        assertEquals(1_300_000L, series[4].netProfit)
        assertEquals(500_000L, series[5].salesTotal)
        assertEquals(0L, series.filterIndexed { i, _ -> i != 4 && i != 5 }.sumOf { it.salesTotal + it.purchaseTotal })

        // Years outside 1390..1450 are clamped to the nearest bound.
        vm.setSelectedYear(1300)
        assertEquals(1390, vm.selectedYear.value)
        vm.setSelectedYear(1500)
        assertEquals(1450, vm.selectedYear.value)
    }
}
