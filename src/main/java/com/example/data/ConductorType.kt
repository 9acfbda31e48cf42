/*
 * Conductor materials with display labels; fromKey parses stored names, falling back to copper.
 */
package com.example.data

enum class ConductorType(val labelFa: String) {
    COPPER("مس لاکی"),
    ALUMINUM("آلومینیوم");

    companion object {
        fun fromKey(raw: String?): ConductorType =
            ConductorType.entries.firstOrNull { it.name == raw } ?: COPPER
    }
}
