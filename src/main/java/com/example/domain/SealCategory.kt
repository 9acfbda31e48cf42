/*
 * A fixed set of seal catalog families, with no data or behavior.
 */
package com.example.domain

/** The families the mechanical seal catalog is grouped into. */
enum class SealCategory {
    BURGMANN_BELLOWS,
    CARTRIDGE_DOUBLE,
    CHEMICAL_SPECIAL,
    OIL_AND_HEAVY,
    OIL_SEAL_PACKING,
    PUMP_SERIES
}
