/*
 * Sort orders for the customer list, each carrying a Persian label.
 */
package com.example.ui.screens

internal enum class CustomerSortMode(val labelFa: String) {
    MOST_DEBT("بیشترین بدهی"),
    MOST_SALES("بیشترین فروش"),
    NAME_ASC("حروف الفبا")
}
