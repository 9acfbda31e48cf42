/*
 * Holds navigation route strings: fixed screen routes, two templates with placeholders, and
 * builders that fill those templates.
 */
package com.example

import com.example.data.MotorCategory

internal object Routes {
    const val DASHBOARD = "dashboard"
    const val REGISTRY = "registry"
    const val FINANCE = "finance"
    const val DIAGRAMS = "diagrams"
    const val GUIDE = "guide"
    const val ENGINEERING = "engineering"

    const val SUBSCRIPTION = "subscription"
    const val APP_UPDATE = "app_update"
    const val SUPPORT = "support"

    const val ADMIN_SALES = "admin_sales"

    const val DETAIL = "motor_detail/{motorId}"
    const val EDITOR = "motor_editor?motorId={motorId}&category={category}&duplicateId={duplicateId}"

    /**
     * Fills the {motorId} placeholder of DETAIL with the id exactly as passed.
     */
    fun detail(motorId: String): String = "motor_detail/$motorId"

    // Missing arguments are sent as empty strings; the category falls back to THREE_PHASE.
    fun editor(
        motorId: String? = null,
        category: MotorCategory? = null,
        duplicateId: String? = null,
    ): String {
        val id = motorId ?: ""
        val cat = category?.name ?: "THREE_PHASE"
        val dup = duplicateId ?: ""
        // Built routes always carry all three query arguments, so editor() yields
        // motor_editor?motorId=&category=THREE_PHASE&duplicateId= and editor(motorId = "m1") gives
        // the same route with motorId=m1.
        return "motor_editor?motorId=$id&category=$cat&duplicateId=$dup"
    }
}
