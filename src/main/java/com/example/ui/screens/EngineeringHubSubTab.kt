/*
 * Two sub-tabs of the engineering hub, each with a Persian label.
 */
package com.example.ui.screens

enum class EngineeringHubSubTab(val labelFa: String) {
    CALCULATORS("محاسبات"),
    REFERENCE("جداول")
}
