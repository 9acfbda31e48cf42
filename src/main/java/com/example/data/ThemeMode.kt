/*
 * The enum names double as stored keys, so renaming an entry makes previously saved values load as
 * the fallback from fromKey.
 */
package com.example.data

/**
 * The app's colour theme, stored by name. SYSTEM follows the system's dark setting with the
 * Copper & Slate palettes; every other entry is one palette of ui/theme/Color.kt.
 */
enum class ThemeMode {
    SYSTEM,
    ELECTRIC_MIDNIGHT,
    COPPER_SLATE_LIGHT,
    COPPER_SLATE_DARK,
    BLUEPRINT_INDIGO,
    FOREST_FIELD,
    AMBER_OBSIDIAN,
    GRAPHITE_TEAL,
    ROYAL_VIOLET,
    CRIMSON_STEEL,
    SAGE_OLIVE,
    NEON_EMERALD,
    VIOLET_CARBON;

    /**
     * Matching is exact and case-sensitive, so a stored lowercase name counts as unknown.
     */
    companion object {
        /** A null or unknown stored name falls back to ELECTRIC_MIDNIGHT, the stored default. */
        fun fromKey(raw: String?): ThemeMode = entries.find { it.name == raw } ?: ELECTRIC_MIDNIGHT
    }
}
