/*
 * Lists the subscription lengths an admin can grant, with Persian labels and default day counts.
 */
package com.example.data

/** Subscription duration choices the admin can grant. */
enum class BillingCycle(val labelFa: String, val defaultDays: Int) {
    TRIAL("۷ روز تست رایگان", 7),
    M6("۶ ماهه (۱۸۰ روز)", 180),
    M12("۱ ساله (۳۶۵ روز)", 365),
    CUSTOM("دوره سفارشی", 30);

    companion object {
        /**
         * Null or unknown keys fall back to M12.
         */
        fun fromKey(raw: String?): BillingCycle = entries.find { it.name == raw } ?: M12
    }
}
