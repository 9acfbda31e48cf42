package com.example.ui.screens

import android.content.Context
import android.content.Intent
import com.example.data.FinancialDocRecord
import com.example.data.InvoiceCurrencyUnit
import com.example.domain.FinanceCalculator
import com.example.domain.PersianDateUtil

/**
 * Shares a cheque's particulars as plain text through the system chooser (a chat app, SMS …).
 */
class ShareCheckAction(
    private val context: Context,
    private val chk: FinancialDocRecord,
    private val currency: InvoiceCurrencyUnit
) : () -> Unit {
    override fun invoke() {
        val text = buildString {
            appendLine("${chk.docTypeEnum.labelFa}: ${chk.partyName.ifBlank { chk.title }}")
            appendLine("مبلغ: ${FinanceCalculator.formatCurrency(chk.amount, currency)}")
            if (chk.checkNumber.isNotBlank()) appendLine("شماره چک: ${PersianDateUtil.toPersianDigits(chk.checkNumber)}")
            if (chk.bankName.isNotBlank()) appendLine("بانک: ${chk.bankName}")
            appendLine("سررسید: ${PersianDateUtil.toPersianDigits(chk.dueShamsiDate)}")
            append("وضعیت: ${chk.checkStatusEnum.labelFa}")
        }
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }
        context.startActivity(Intent.createChooser(intent, "ارسال مشخصات چک"))
    }
}
