/*
 * Folds the latest invoice, financial-document and installment-plan states, plus the current
 * reminder list, into one FinanceDashboardStats snapshot. The class is itself a suspend function
 * value, so it can be passed wherever a four-argument combining function is expected. Each call
 * recomputes every figure from the lists it is given.
 */
package com.example.ui.viewmodel

import com.example.data.CheckStatus
import com.example.data.FinancialDocRecord
import com.example.data.InstallmentPlanRecord
import com.example.data.InvoiceRecord
import com.example.data.InvoiceType
import com.example.data.PaymentStatus
import com.example.domain.DueReminderItem

/**
 * Combines invoices, financial documents, installment plans and reminders into dashboard stats.
 * Any state that is not a success counts as an empty list.
 */
internal class FinanceDashboardStatsCombiner : suspend (
    UiState<List<InvoiceRecord>>,
    UiState<List<FinancialDocRecord>>,
    UiState<List<InstallmentPlanRecord>>,
    List<DueReminderItem>
) -> FinanceDashboardStats {
    override suspend fun invoke(
        invS: UiState<List<InvoiceRecord>>,
        docsS: UiState<List<FinancialDocRecord>>,
        plansS: UiState<List<InstallmentPlanRecord>>,
        reminders: List<DueReminderItem>
    ): FinanceDashboardStats {
        val invs = (invS as? UiState.Success<List<InvoiceRecord>>)?.data ?: emptyList()
        val docs = (docsS as? UiState.Success<List<FinancialDocRecord>>)?.data ?: emptyList()
        val plans = (plansS as? UiState.Success<List<InstallmentPlanRecord>>)?.data ?: emptyList()

        // Invoices of any other type add to neither sum; with sales 500 and purchases 200, the net
        // figure below is 300.
        val sales = invs.filter { it.invoiceTypeEnum == InvoiceType.SALES }.sumOf { it.totalAmount }
        val purchases = invs.filter { it.invoiceTypeEnum == InvoiceType.PURCHASE }.sumOf { it.totalAmount }
        // A document counts only when its type is a check and its status is PENDING.
        val pendingChecks = docs.filter { it.docTypeEnum.isCheck && it.checkStatusEnum == CheckStatus.PENDING }

        // Arguments are positional, so their order must match the FinanceDashboardStats
        // constructor.
        return FinanceDashboardStats(
            sales,
            purchases,
            sales - purchases,
            invs.count { it.invoiceTypeEnum != InvoiceType.PROFORMA && it.paymentStatusEnum != PaymentStatus.PAID },
            pendingChecks.size,
            pendingChecks.sumOf { it.amount },
            plans.count { it.remainingCount > 0 },
            plans.sumOf { it.remainingDebt },
            reminders.size
        )
    }
}
