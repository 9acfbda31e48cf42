/*
 * Groups finance tabs into top-level sections, each with a Persian label, an icon and the ordered
 * FinanceTab list it contains.
 */
package com.example.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.ui.graphics.vector.ImageVector
import com.example.ui.viewmodel.FinanceTab

internal enum class FinanceSection(val labelFa: String, val icon: ImageVector, val subTabs: List<FinanceTab>) {
    SALES("فروش", Icons.Default.ReceiptLong, listOf(FinanceTab.INVOICES, FinanceTab.CATALOG)),
    CUSTOMERS("مشتریان", Icons.Default.People, listOf(FinanceTab.CUSTOMERS)),
    TREASURY("چک/اقساط", Icons.Default.AccountBalanceWallet, listOf(FinanceTab.CHECKS, FinanceTab.INSTALLMENTS)),
    WIRE_INVENTORY("انبار سیم", Icons.Default.Inventory2, listOf(FinanceTab.WIRE_INVENTORY)),
    REPORTS_SETTINGS("گزارش/چاپ", Icons.Default.Assessment, listOf(FinanceTab.REPORTS, FinanceTab.SETTINGS));

    companion object {
        /**
         * Scans sections in declaration order and returns the first whose subTabs include the tab,
         * so FinanceTab.SETTINGS resolves to REPORTS_SETTINGS; a tab in no section falls back to
         * SALES.
         */
        fun fromTab(tab: FinanceTab): FinanceSection =
            entries.firstOrNull { tab in it.subTabs } ?: SALES
    }
}
