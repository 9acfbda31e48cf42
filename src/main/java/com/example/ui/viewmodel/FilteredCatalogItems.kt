/*
 * Filters loaded catalog items by an optional category and a case-insensitive text query, then
 * sorts them by name; a non-Success state gives an empty list.
 */
package com.example.ui.viewmodel

import com.example.data.CatalogCategory
import com.example.data.CatalogItemRecord

internal suspend fun filteredCatalogItems(
    catalogItems: UiState<List<CatalogItemRecord>>,
    query: String,
    categoryFilter: String?,
): List<CatalogItemRecord> {
    val list = (catalogItems as? UiState.Success)?.data ?: emptyList()
    val q = query.trim().lowercase()
    val filterFa = categoryFilter
    // The filter may also be an enum name; match its Persian label against the stored category
    val filterCat = categoryFilter?.let { name ->
        CatalogCategory.entries.firstOrNull { it.name == name }
    }?.labelFa
    return list
        .filter { item ->
            val byCat = if (filterFa == null) true else {
                item.category == filterFa || item.categoryDisplayLabel == filterFa || (filterCat != null && item.category == filterCat)
            }
            // A blank query matches every item; otherwise the name or notes must contain it,
            // ignoring case.
            val byQ = q.isEmpty() || item.name.lowercase().contains(q) || item.notes.lowercase().contains(q)
            byCat && byQ
        }
        .sortedBy { it.name }
}
