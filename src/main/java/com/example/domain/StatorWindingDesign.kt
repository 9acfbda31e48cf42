/*
 * Holds one computed stator winding layout (slot and pole counts, pitch and winding factors,
 * per-slot phase and polarity lists, coils, lead summaries and jumpers) and renders it as a
 * Persian text summary. The display getters merge the base pole and rpm values with the optional
 * high-speed ones, and toShareableSummary places those strings in its header before listing each
 * phase's leads, groups and jumpers.
 */
package com.example.domain

data class StatorWindingDesign(
    val slots: Int,
    val poles: Int,
    val syncRpm: Int,
    val phaseMode: WindingPhaseMode,
    val windingType: DesignerWindingType,
    val groupConnection: GroupInterconnection,
    val dahlanderVariant: DahlanderWiringVariant,
    val isTwoLayer: Boolean,
    val groupsPerPhase: Int,
    val coilPitchSlots: Int,
    val recommendedChordPitch: Int,
    val polePitchSlots: Double,
    val coilsPerGroup: Double,
    val electricalAnglePerSlotDeg: Double,
    val pitchFactorKp: Double,
    val distributionFactorKd: Double,
    val windingFactorKw: Double,
    val isSymmetricalIntegerSlot: Boolean,
    val isFullPitch: Boolean,
    val pitchRatioLabel: String,
    val diagnosticNote: String,
    val coils: List<StatorCoilElement>,
    val slotAssignmentsTop: List<WindingPhaseId?>,
    val slotAssignmentsBottom: List<WindingPhaseId?>,
    val slotPolarityPositive: List<Boolean>,
    val leadSummaries: List<PhaseLeadSummary>,
    val jumpers: List<GroupJumperConnection>,
    val highSpeedPoles: Int? = null,
    val highSpeedSyncRpm: Int? = null,
    val frequencyHz: Int = 50,
    val splitOddQGroups: Boolean = false,
    val customStepPitches: List<Int> = emptyList(),
    val customStepHasCollision: Boolean = false
) {
    /**
     * Covers both two-speed modes: Dahlander and separate windings.
     */
    val isTwoSpeed: Boolean
        get() = phaseMode == WindingPhaseMode.DAHLANDER || phaseMode == WindingPhaseMode.TWO_SPEED_SEPARATE

    /**
     * A null highSpeedPoles marks a single-speed design; e.g. poles 8 with highSpeedPoles 4 gives
     * "8/4" followed by the pole unit word.
     */
    val polesDisplayFa: String
        get() = if (highSpeedPoles != null) "$poles/$highSpeedPoles قطب" else "$poles قطب"

    /**
     * Uses the same null rule as polesDisplayFa, keyed on highSpeedSyncRpm instead.
     */
    val rpmDisplayFa: String
        get() = if (highSpeedSyncRpm != null) "$syncRpm/$highSpeedSyncRpm RPM" else "$syncRpm RPM"

    fun toShareableSummary(): String {
        return buildString {
            appendLine("📐 نقشه طراحی سیم‌پیچی استاتور - کلافین")
            appendLine("━━━━━━━━━━━━━━━━━━━━")
            appendLine("شیار: $slots | قطب: $polesDisplayFa ($rpmDisplayFa • $frequencyHz Hz)")
            appendLine("حالت: ${phaseMode.labelFa} | سبک: ${windingType.labelFa}")
            appendLine("اتصال گروه‌ها ($groupsPerPhase گروه/فاز): ${groupConnection.labelFa}")
            // Only Dahlander adds variant and terminal board lines; separate windings get one line
            // naming both lead sets; other modes add nothing here.
            if (phaseMode == WindingPhaseMode.DAHLANDER) {
                appendLine("سربندی دالاندر: ${dahlanderVariant.labelFa}")
                appendLine("تخته کلم: ${dahlanderVariant.terminalSummaryFa}")
            } else if (phaseMode == WindingPhaseMode.TWO_SPEED_SEPARATE) {
                // If highSpeedPoles is null, 4 is printed as the high-speed pole count.
                appendLine("سیم‌پیچ مجزای دور کند ($poles قطب): 1U-1V-1W | سیم‌پیچ مجزای دور تند (${highSpeedPoles ?: 4} قطب): 2U-2V-2W")
            }
            // The coil span counts from slot 1, so coilPitchSlots 5 prints as "1-6".
            appendLine("گام قطبی: ${WindingCalculator.formatOneDec(polePitchSlots)} | q = ${WindingCalculator.formatOneDec(coilsPerGroup)} | گام کلاف: 1-${coilPitchSlots + 1} ($pitchRatioLabel)")
            appendLine("ضریب سیم‌پیچی (Kw): ${WindingCalculator.formatArea(windingFactorKw)}")
            appendLine()
            leadSummaries.forEach { brief ->
                appendLine("🔹 ${brief.phase.labelFa}: شروع ${brief.startLeadName} (شیار ${brief.startSlot}) ← پایان ${brief.endLeadName} (شیار ${brief.endSlot})")
                // The tap line appears only when both the tap name and the tap slot are present.
                if (brief.tapLeadName != null && brief.tapSlot != null) {
                    appendLine("   انشعاب / سر وسط: ${brief.tapLeadName} (نزدیک شیار ${brief.tapSlot})")
                }
                brief.groupDescriptions.forEach { descString ->
                    appendLine("   • $descString")
                }
                brief.jumperSteps.forEach { jumperString ->
                    appendLine("   ⇄ $jumperString")
                }
            }
        }
    }
}
