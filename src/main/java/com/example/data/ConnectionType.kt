/*
 * Lists motor winding connection layouts, each with a Persian display label, and turns a stored
 * enum name back into an entry. fromKey and optionsFor work on the same entries: a picker shows
 * the per-phase list, and the chosen name is read back by exact match.
 */
package com.example.data

// ──────────────────────────────────────────────────────────────────────────────
// Motor connection layouts — three-phase first, then single-phase.
// ──────────────────────────────────────────────────────────────────────────────

enum class ConnectionType(val labelFa: String) {
    STAR("ستاره (Y)"),
    DELTA("مثلث (Δ)"),
    STAR_DELTA("ستاره - مثلث (Y/Δ)"),
    DAHLANDER("دوسرعته دالندر (YY/Δ)"),
    TWO_SPEED_SEPARATE("دوسرعته دو سیم‌پیچ مجزا (PAM / Y-Y)"),
    SINGLE_PHASE_SERIES("سری (تک‌فاز)"),
    SINGLE_PHASE_PARALLEL("موازی (تک‌فاز)"),
    SINGLE_PHASE_SERIES_PARALLEL("سری - موازی (تک‌فاز)"),
    SINGLE_PHASE_CAP("تک‌فاز خازنی"),
    OTHER("سایر / خاص");

    companion object {
        /**
         * Matches the exact enum name, case-sensitive; any other string, blank included, falls
         * back to STAR.
         */
        fun fromKey(raw: String): ConnectionType =
            entries.firstOrNull { it.name == raw } ?: STAR

        /** Connection options filtered by phase count. */
        fun optionsFor(isSinglePhase: Boolean): List<ConnectionType> =
            if (isSinglePhase) {
                // Single-phase choices; like the three-phase list, this ends with OTHER, so a
                // special layout can be picked whatever the phase count.
                listOf(
                    SINGLE_PHASE_SERIES,
                    SINGLE_PHASE_PARALLEL,
                    SINGLE_PHASE_SERIES_PARALLEL,
                    OTHER,
                )
            } else {
                // Three-phase choices, in the enum's declaration order.
                listOf(
                    STAR,
                    DELTA,
                    STAR_DELTA,
                    DAHLANDER,
                    TWO_SPEED_SEPARATE,
                    OTHER,
                )
            }
    }
}
