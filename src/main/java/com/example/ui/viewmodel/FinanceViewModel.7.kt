package com.example.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.CheckStatus
import com.example.data.FinanceRepository
import com.example.data.FinancialDocRecord
import com.example.data.InvoiceRecord
import com.example.data.PaymentStatus
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class FinanceViewModel : ViewModel() {
    private val repository = FinanceRepository()

    private val userId: String

    private val _isMutating = MutableStateFlow(false)

    private val _feedback = MutableStateFlow<String?>(null)

    fun quickSettleInvoice(invoice: InvoiceRecord) {
        viewModelScope.launch {
            _isMutating.value = true
            // Update to fully PAID and set paidAmount to at least totalAmount
            val res = repository.updateInvoicePayment(userId, invoice.id, invoice.totalAmount.coerceAtLeast(invoice.paidAmount), PaymentStatus.PAID)
            if (res.isSuccess) {
                _feedback.value = "فاکتور با موفقیت تسویه کامل شد."
            } else {
                _feedback.value = "خطا در تسویه فاکتور: ${res.exceptionOrNull()?.localizedMessage}"
            }
            _isMutating.value = false
        }
    }

    /**
     * Logs a financial operation. If it is linked to an invoice, also updates that
     * invoice's paid amount and payment status.
     */
    fun createFinancialDoc(record: FinancialDocRecord, onSuccess: () -> Unit = {}) {
        viewModelScope.launch {
            _isMutating.value = true

            // Register the main financial document record
            val res = repository.createFinancialDoc(userId, record)
            
            // If successful and linked to an invoice, update that invoice's payment
            if (res.isSuccess && record.linkedInvoiceId.isNotBlank() && record.amount > 0) {
                // Find target invoice in local state
                val invs = (invoicesState.value as? UiState.Success)?.data ?: emptyList()
                // The invoice is only looked up in the already loaded list. If invoices are not
                // loaded or the id is absent, the document is saved without touching any invoice.
                val targetInv = invs.find { it.id == record.linkedInvoiceId }
                if (targetInv != null) {
                    // The cap never falls below the summed amount, so an overpayment is kept. For
                    // example, total 100, paid 80 and amount 50 give a cap of max(100, 130) = 130,
                    // so newPaid is 130.
                    val newPaid = (targetInv.paidAmount + record.amount).coerceAtMost(targetInv.totalAmount.coerceAtLeast(targetInv.paidAmount + record.amount))
                    // An invoice with a total of zero never becomes PAID; it is PARTIAL once
                    // anything has been paid.
                    val newStatus = if (newPaid >= targetInv.totalAmount && targetInv.totalAmount > 0) PaymentStatus.PAID else if (newPaid > 0) PaymentStatus.PARTIAL else PaymentStatus.UNPAID
                    
                    // The result of this update is ignored, so the feedback and onSuccess depend
                    // only on the document creation.
                    repository.updateInvoicePayment(userId, targetInv.id, newPaid, newStatus)
                }
            }

            // The mutating flag is cleared before onSuccess runs, so the callback sees an idle
            // state.
            _isMutating.value = false
            if (res.isSuccess) {
                _feedback.value = "سند مالی با موفقیت ثبت شد."
                onSuccess()
            } else {
                _feedback.value = "خطا در ثبت سند مالی: ${res.exceptionOrNull()?.localizedMessage}"
            }
        }
    }

    fun updateCheckStatus(doc: FinancialDocRecord, newStatus: CheckStatus) {
        viewModelScope.launch {
            _isMutating.value = true
            // The current endorsement fields are passed unchanged, so a status change keeps the
            // payee and linked invoice.
            val res = repository.updateCheckStatus(userId, doc.id, newStatus, doc.endorsedTo, doc.endorsedInvoiceId)
            if (res.isSuccess) {
                _feedback.value = "وضعیت چک به «${newStatus.labelFa}» تغییر کرد."
            } else {
                _feedback.value = "خطا در تغییر وضعیت چک."
            }
            _isMutating.value = false
        }
    }

    /**
     * Endorses a check to a payee and, if a purchase invoice is given, adds the check
     * amount to that invoice's paid amount.
     */
    fun endorseCheck(checkDoc: FinancialDocRecord, endorsedTo: String, targetPurchaseInvoice: InvoiceRecord?) {
        viewModelScope.launch {
            _isMutating.value = true

            // An empty id means the check is not linked to an invoice.
            val linkedId = targetPurchaseInvoice?.id ?: ""
            // A blank payee falls back to the invoice's party name, and is empty when there is no
            // invoice.
            val targetName = endorsedTo.ifBlank { targetPurchaseInvoice?.partyName ?: "" }

            // Update the check status to ENDORSED
            val res = repository.updateCheckStatus(userId, checkDoc.id, CheckStatus.ENDORSED, targetName, linkedId)
            
            if (res.isSuccess && targetPurchaseInvoice != null && checkDoc.amount > 0) {
                // This uses the caller's invoice snapshot and applies no cap, so the paid amount
                // may exceed the total.
                val newPaid = targetPurchaseInvoice.paidAmount + checkDoc.amount
                val newStatus = if (newPaid >= targetPurchaseInvoice.totalAmount && targetPurchaseInvoice.totalAmount > 0) PaymentStatus.PAID else if (newPaid > 0) PaymentStatus.PARTIAL else PaymentStatus.UNPAID
                
                repository.updateInvoicePayment(userId, targetPurchaseInvoice.id, newPaid, newStatus)
            }

            _isMutating.value = false
            if (res.isSuccess) {
                _feedback.value = "چک با موفقیت به نام «$targetName» خرج شد."
            } else {
                _feedback.value = "خطا در خرج کردن چک."
            }
        }
    }

}
