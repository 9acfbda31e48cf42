/*
 * Gives each stored collection a string key, in camel case unlike the enum name.
 */
package com.example.data

enum class StoreCollection(val key: String) {
    MOTORS("motors"),
    INVOICES("invoices"),
    FINANCIAL_DOCS("financialDocs"),
    INSTALLMENT_PLANS("installmentPlans"),
    CATALOG_ITEMS("catalogItems"),
    CUSTOMERS("customers"),
    WIRE_SPOOLS("wireSpools")
}
