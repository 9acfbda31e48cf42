/*
 * Bundles seven record lists, each empty by default, with two maps of string keys to id sets that
 * hold the changed and the removed ids.
 */
package com.example.data

data class OfflineSnapshot(
    val motors: List<MotorRecord> = emptyList(),
    val invoices: List<InvoiceRecord> = emptyList(),
    val financialDocs: List<FinancialDocRecord> = emptyList(),
    val installmentPlans: List<InstallmentPlanRecord> = emptyList(),
    val catalogItems: List<CatalogItemRecord> = emptyList(),
    val customers: List<CustomerRecord> = emptyList(),
    val wireSpools: List<WireSpoolRecord> = emptyList(),
    val dirtyIds: Map<String, Set<String>> = emptyMap(),
    val deletedIds: Map<String, Set<String>> = emptyMap()
) {
    /**
     * Adds up the set sizes in both maps, so 2 dirty ids plus 1 deleted id give 3, and an id found
     * in both maps counts twice.
     */
    val pendingSyncCount: Int get() = dirtyIds.values.sumOf { it.size } + deletedIds.values.sumOf { it.size }
}
