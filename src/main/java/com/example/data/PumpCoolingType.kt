/*
 * Pump cooling variants with display labels, parsed from stored names.
 */
package com.example.data

enum class PumpCoolingType(val labelFa: String) {
    NONE("معمولی (هواخنک)"),
    WET_WATER("آب‌خنک (تر)"),
    OIL_FILLED("روغنی"),
    DRY("خشک (دوجداره)");

    companion object {
        /**
         * Null or unmatched names fall back to NONE.
         */
        fun fromKey(raw: String?): PumpCoolingType = entries.firstOrNull { it.name == raw } ?: NONE
    }
}
