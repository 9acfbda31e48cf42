package com.example.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.FinanceRepository
import com.example.data.FinancialDocRecord
import com.example.data.InstallmentPlanRecord
import com.example.data.PaymentStatus
import com.example.data.WorkshopInvoiceSettings
import com.example.data.WorkshopPreferences
import com.example.domain.PersianDateUtil
import java.util.Date
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

// Runs finance actions in the view model scope: deleting a financial document or an installment
// plan, creating a plan, paying the next installment, and saving invoice settings, each
// followed by a feedback message.
class FinanceViewModel(
    private val repository: FinanceRepository,
    private val preferences: WorkshopPreferences,
    private val userId: String
) : ViewModel() {

    private val _isMutating = MutableStateFlow(false)
    private val _feedback = MutableStateFlow<String?>(null)

    fun deleteFinancialDoc(docId: String) {
        viewModelScope.launch {
            // On failure nothing happens, so no message is shown.
            val result = repository.deleteFinancialDoc(userId, docId)
            if (result.isSuccess) {
                _feedback.value = "سند مالی حذف شد."
            }
        }
    }

    // Installment Plan actions
    fun createInstallmentPlan(plan: InstallmentPlanRecord, onSuccess: () -> Unit = {}) {
        viewModelScope.launch {
            _isMutating.value = true
            val result = repository.createInstallmentPlan(userId, plan)
            if (result.isSuccess) {
                _feedback.value = "طرح اقساط با سررسید خودکار ثبت شد."
                // The callback runs only on success, after the success message is set.
                onSuccess()
            }
            // On failure the message includes the exception's localized text.
            result.exceptionOrNull()?.let {
                _feedback.value = "خطا در ثبت اقساط: ${it.localizedMessage}"
            }
            _isMutating.value = false
        }
    }

    fun payNextInstallment(plan: InstallmentPlanRecord) {
        // Returns before launching when nothing remains, so a finished plan never gets a payment
        // document or a progress update.
        if (plan.remainingCount <= 0) return
        viewModelScope.launch {
            _isMutating.value = true
            
            // Calculate next amount using schedule builder
            val schedule = com.example.domain.FinanceCalculator.buildInstallmentSchedule(plan)
            // The amount comes from the first unpaid schedule entry. If every entry is paid or the
            // schedule is empty, it falls back to the plan's per-installment amount.
            val nextEntry = schedule.firstOrNull { !it.paid }
            val nextAmt = nextEntry?.amount ?: plan.perInstallmentAmount
            val newCount = (plan.paidInstallments + 1).coerceAtMost(plan.installmentCount)
            // Both values are capped at the plan totals. For example, with 11 of 12 paid,
            // paidAmount 1150, nextAmt 100 and totalAmount 1200, this gives 12 and 1200, not 1250.
            val newPaid = (plan.paidAmount + nextAmt).coerceAtMost(plan.totalAmount)
            
            // Update installment record progress
            val res = repository.updateInstallmentProgress(userId, plan.id, newCount, newPaid)
            if (res.isSuccess) {
                // Record installment payment transaction
                val txDoc = FinancialDocRecord(
                    docType = "INSTALLMENT_PAYMENT",
                    description = "قسط $newCount از ${plan.installmentCount} (${plan.title})",
                    customerName = plan.customerName,
                    amount = nextAmt,
                    linkedInvoiceId = plan.linkedInvoiceId,
                    docFaDate = com.example.domain.PersianDateUtil.formatShamsiDate(Date()),
                    chequeStatus = "NONE",
                    category = "وصول خودکار قسط"
                )
                // Runs only after the progress update succeeds, so a failed update records no
                // payment document.
                repository.createFinancialDoc(userId, txDoc)

                // If linked to an invoice, update invoice paid amount
                if (plan.linkedInvoiceId.isNotBlank()) {
                    // The invoice is read from the already loaded invoice state. If that state is
                    // not Success, the list is empty and the invoice is left unchanged.
                    val currentInvoicesState = invoicesState.value
                    val currentInvoices = (currentInvoicesState as? UiState.Success)?.data ?: emptyList()
                    val inv = currentInvoices.find { it.id == plan.linkedInvoiceId }
                    if (inv != null) {
                        val invPaid = inv.paidAmount + nextAmt
                        // An invoice with a total of 0 or less never becomes PAID. For example,
                        // total 500 and paid 300 plus 200 gives PAID, while 300 plus 100 gives
                        // PARTIAL.
                        val invStatus = if (inv.totalAmount > 0 && invPaid >= inv.totalAmount) {
                            PaymentStatus.PAID
                        } else if (invPaid > 0) {
                            PaymentStatus.PARTIAL
                        } else {
                            PaymentStatus.UNPAID
                        }
                        repository.updateInvoicePayment(userId, inv.id, invPaid, invStatus)
                    }
                }
            }
            // The busy flag is cleared on both success and failure, before the feedback is set.
            _isMutating.value = false
            if (res.isSuccess) {
                _feedback.value = "قسط شماره ${PersianDateUtil.toPersianDigits(newCount.toString())} ثبت و وصول شد."
            }
            if (res.exceptionOrNull() != null) {
                _feedback.value = "خطا در ثبت پرداخت قسط."
            }
        }
    }

    fun deleteInstallmentPlan(planId: String) {
        viewModelScope.launch {
            val res = repository.deleteInstallmentPlan(userId, planId)
            if (res.isSuccess) {
                _feedback.value = "پرونده اقساط حذف شد."
            }
        }
    }

    // Settings save
    fun saveSettings(settings: WorkshopInvoiceSettings) {
        viewModelScope.launch {
            preferences.saveInvoiceSettings(settings)
            // Set after saveInvoiceSettings returns.
            _feedback.value = "تنظیمات چاپ، لوگو، واحد پول و ستون‌ها ذخیره شد."
        }
    }
}
