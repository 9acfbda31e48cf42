package com.example.domain

import kotlin.math.roundToInt

/**
 * Builds the coil layout, per-phase lead summaries and status text of a three-phase stator
 * winding. All slot indices are 0-based inside the layout code and become 1-based only when
 * written into coils, collision lists or text.
 */
object StatorWindingDesigner {

    private const val FULL_PITCH_EPS = 1e-6

    /**
     * Lays out the coils of a three-phase stator winding for the chosen winding type, joins each
     * phase's groups into connections and builds the diagnostic text.
     */
    private fun buildThreePhaseDesign(
        slots: Int, poles: Int, syncRpm: Int, frequencyHz: Int,
        highSpeedPoles: Int?, highSpeedSyncRpm: Int?,
        phaseMode: WindingPhaseMode,
        windingType: DesignerWindingType,
        groupConn: GroupInterconnection,
        dahlanderVariant: DahlanderWiringVariant,
        coilPitch: Int,
        recommendedChordPitch: Int,
        polePitch: Double,
        q: Double,
        elecAngle: Double,
        kp: Double,
        kd: Double,
        kw: Double,
        isFullPitch: Boolean,
        pitchRatioLabel: String,
        requestedType: DesignerWindingType,
        isSymmetrical: Boolean,
        fractionalSingleLayerPlan: FractionalUnitPlan?,
        splitOddQGroups: Boolean,
        customStepPitches: List<Int>,
        custom1LayerRequestedWithoutPlan: Boolean,
        hasExplicitCustomPitch: Boolean
    ): StatorWindingDesign {
        val isTwoLayer = windingType.isTwoLayerType()

        val topSlotPhases = MutableList<WindingPhaseId?>(slots) { null }
        val bottomSlotPhases = MutableList<WindingPhaseId?>(slots) { null }
        val slotPolarity = MutableList(slots) { true }
        val phaseOverlapCollisions = sortedSetOf<Int>()

        // Electrical 60° sector (0..5) of each slot
        val slotSector = IntArray(slots) { i ->
            (((poles * (i * 180.0) / slots % 360.0 + 360.0) % 360.0 + FULL_PITCH_EPS) / 60.0).toInt() % 6
        }

        // Successive 60° belts alternate phase and polarity as U+, V−, W+, U−, V+, W−. Each phase
        // returns with reversed polarity 180° later.
        fun sectorToPhaseAndPol(sec: Int): Pair<WindingPhaseId, Boolean> = when (sec) {
            0 -> WindingPhaseId.U to true
            1 -> WindingPhaseId.V to false
            2 -> WindingPhaseId.W to true
            3 -> WindingPhaseId.U to false
            4 -> WindingPhaseId.V to true
            5 -> WindingPhaseId.W to false
            else -> WindingPhaseId.U to true
        }

        val renderCoils = mutableListOf<StatorCoilElement>()
        var coilIdSeq = 1

        // ==========================================
        // Mode 1: Two-Layer Concentric Winding
        // ==========================================
        if (isTwoLayer && windingType == DesignerWindingType.TWO_LAYER_CONCENTRIC && isSymmetrical) {
            // The group size is capped at slots/(3·poles), and at least 1. A run of equal sectors
            // longer than this is split into several groups.
            val qq = (slots / (poles * 3)).coerceAtLeast(1)
            val groupRuns = mutableListOf<Triple<WindingPhaseId, Boolean, MutableList<Int>>>()
            var i = 0
            while (i < slots) {
                val (p, pol) = sectorToPhaseAndPol(slotSector[i])
                val run = mutableListOf<Int>()
                // A run ends when it reaches qq slots or when the sector's phase or polarity
                // changes. Each group therefore holds consecutive slots of a single phase belt.
                while (i < slots && run.size < qq && sectorToPhaseAndPol(slotSector[i]) == Pair(p, pol)) {
                    run += i
                    i++
                }
                groupRuns += Triple(p, pol, run)
            }
            val phaseGroupCount = mutableMapOf(
                WindingPhaseId.U to 0,
                WindingPhaseId.V to 0,
                WindingPhaseId.W to 0
            )
            // Custom pitches are sorted largest first, so the outermost coil of each group gets
            // the widest span.
            val sortedCustomKd = customStepPitches.sortedDescending()
            for ((phase, polPos, slotsInGroup) in groupRuns) {
                phaseGroupCount[phase] = (phaseGroupCount[phase] ?: 0) + 1
                val gIndex = phaseGroupCount[phase] ?: 1
                val groupId = slotsInGroup.first()
                val k = slotsInGroup.size
                for (idx in 0 until k) {
                    val sStart = slotsInGroup[idx]
                    val span = if (sortedCustomKd.isNotEmpty()) {
                        sortedCustomKd[idx % sortedCustomKd.size]
                    } else {
                        (k - 1 - 2 * idx + coilPitch).coerceIn(1, slots - 1)
                    }
                    val sEnd = (sStart + span) % slots
                    // The span is measured back from the wrapped end slot. When a span is a
                    // multiple of the slot count, the end lands on the start, and the stored span
                    // is then 1 rather than 0.
                    val actualSpan = ((sEnd - sStart + slots) % slots).coerceAtLeast(1)
                    // In two-layer modes a coil's start side fills the top layer and its end side
                    // fills the bottom layer. Polarity is recorded only at the start slot.
                    topSlotPhases[sStart] = phase; bottomSlotPhases[sEnd] = phase
                    slotPolarity[sStart] = polPos
                    renderCoils += StatorCoilElement(coilIdSeq++, phase, gIndex, polPos, sStart + 1, sEnd + 1, actualSpan, true)
                }
            }
        }
        // ==========================================
        // Mode 2: Two-Layer Normal Winding
        // ==========================================
        else if (isTwoLayer) {
            val phaseGroupCount = mutableMapOf(
                WindingPhaseId.U to 0,
                WindingPhaseId.V to 0,
                WindingPhaseId.W to 0
            )
            var prevPhase: WindingPhaseId? = null
            var prevPol = true
            var runIndexInGroup = 0
            // Every slot starts exactly one coil, so a two-layer winding has as many coils as
            // slots.
            for (sStart in 0 until slots) {
                val (p, pol) = sectorToPhaseAndPol(slotSector[sStart])
                // A new group begins whenever phase or polarity changes from the previous slot.
                // The index within the group resets so that custom pitches restart for each group.
                if (p != prevPhase || pol != prevPol) {
                    phaseGroupCount[p] = (phaseGroupCount[p] ?: 0) + 1
                    prevPhase = p; prevPol = pol; runIndexInGroup = 0
                } else {
                    runIndexInGroup++
                }
                val gIndex = (phaseGroupCount[p] ?: 1).coerceAtLeast(1)
                val span = if (customStepPitches.isNotEmpty()) {
                    // These custom pitches are used in the given order, not sorted. They cycle
                    // when a group has more coils than pitches.
                    customStepPitches[runIndexInGroup % customStepPitches.size]
                } else coilPitch
                val actualSpan = span
                // The end slot wraps around the stator. The span itself is not clamped here.
                val sEnd = (sStart + actualSpan) % slots
                val actualEndDisplay = sEnd + 1
                topSlotPhases[sStart] = p; bottomSlotPhases[sEnd] = p; slotPolarity[sStart] = pol
                renderCoils += StatorCoilElement(coilIdSeq++, p, gIndex, pol, sStart + 1, actualEndDisplay, actualSpan, true)
            }
        }
        // ==========================================
        // Mode 3: Single-Layer Fractional Slot (symmetry-unit plan)
        // ==========================================
        else if (fractionalSingleLayerPlan != null) {
            val plan = fractionalSingleLayerPlan
            val unit = plan.unit
            // V and W are the same unit pattern shifted by the plan's phase offsets. The unit is
            // then repeated around the stator `units` times.
            val phaseOrder = listOf(
                WindingPhaseId.U to 0,
                WindingPhaseId.V to unit.deltaV,
                WindingPhaseId.W to unit.deltaW
            )
            for ((phase, phaseDelta) in phaseOrder) {
                var groupIndex = 1
                for (unitIndex in 0 until unit.units) {
                    val unitOffset = unitIndex * unit.unitSlots
                    for (candidate in plan.groupsInUnit) {
                        val gIndex = groupIndex++
                        for (coil in candidate.coils) {
                            // The start is wrapped by the slot count, so an offset plus a unit
                            // position that runs past the last slot continues from slot 0.
                            val globalStart = (unitOffset + coil.startInUnit + phaseDelta) % slots
                            val globalEnd = (globalStart + coil.spanSlots) % slots
                            // A single-layer coil side fills the whole slot, so both layers get
                            // the phase at both ends.
                            topSlotPhases[globalStart] = phase
                            topSlotPhases[globalEnd] = phase
                            bottomSlotPhases[globalStart] = phase
                            bottomSlotPhases[globalEnd] = phase
                            slotPolarity[globalStart] = coil.polarityPositive
                            // The return side of a coil always carries the opposite polarity of
                            // its start side.
                            slotPolarity[globalEnd] = !coil.polarityPositive
                            renderCoils += StatorCoilElement(
                                coilIdSeq++,
                                phase,
                                gIndex,
                                coil.polarityPositive,
                                globalStart + 1,
                                globalEnd + 1,
                                coil.spanSlots,
                                false
                            )
                        }
                    }
                }
            }
        }
        // ==========================================
        // Mode 4: Single-Layer Split Odd-q Groups
        // ==========================================
        else if (splitOddQGroups) {
            // This mode assumes at least 3 coils per pole per phase. The coils are split into a
            // larger group of ⌈q/2⌉ and a smaller group of ⌊q/2⌋, so q=3 gives groups of 2 and 1.
            val qFloor = (slots / (poles * 3)).coerceAtLeast(3)
            val largeCount = (qFloor + 1) / 2
            val smallCount = qFloor / 2
            // Pole pitch in whole slots. V starts 2/3 of a pole pitch later (120° electrical) and
            // W starts 4/3 later (240°). For 36 slots and 4 poles this is a width of 9, with V at
            // slot 6 and W at slot 12.
            val sectorWidth = slots / poles
            val phaseOrder = listOf(WindingPhaseId.U, WindingPhaseId.V, WindingPhaseId.W)
            val uStartSlot = 0
            val vStartSlot = (2 * sectorWidth) / 3
            val wStartSlot = (4 * sectorWidth) / 3
            val phaseStarts = listOf(uStartSlot, vStartSlot, wStartSlot)

            val sortedCustomKd = customStepPitches.sortedDescending()

            for ((phaseIdx, phase) in phaseOrder.withIndex()) {
                val sectorStart = phaseStarts[phaseIdx]
                val halfPoles = (poles / 2).coerceAtLeast(1)
                var groupIndex = 1
                for (halfPoleIdx in 0 until halfPoles) {
                    // Each pole pair advances the start by two pole pitches, wrapped around the
                    // stator.
                    val polePlusStart = (sectorStart + halfPoleIdx * 2 * sectorWidth) % slots
                    val polePlusEnd = (polePlusStart + sectorWidth) % slots
                    // group1: larger coils, positive polarity
                    val group1Index = groupIndex++
                    for (coilIdx in 0 until largeCount) {
                        val outer = (polePlusStart + coilIdx) % slots
                        val span = if (sortedCustomKd.isNotEmpty()) {
                            sortedCustomKd[coilIdx % sortedCustomKd.size]
                        } else if (windingType == DesignerWindingType.CONCENTRIC_SINGLE_LAYER) {
                            (largeCount - 1 - 2 * coilIdx + coilPitch).coerceIn(1, slots - 1)
                        } else {
                            coilPitch.coerceIn(1, slots - 1)
                        }
                        val inner = (outer + span) % slots
                        val actualSpan = ((inner - outer + slots) % slots).coerceAtLeast(1)
                        // An already occupied slot is recorded 1-based as a collision before it is
                        // overwritten. The later phase wins the slot.
                        if (topSlotPhases[outer] != null) phaseOverlapCollisions += outer + 1
                        if (topSlotPhases[inner] != null) phaseOverlapCollisions += inner + 1
                        topSlotPhases[outer] = phase; topSlotPhases[inner] = phase
                        bottomSlotPhases[outer] = phase; bottomSlotPhases[inner] = phase
                        // Large-group coils run positive from the outer to the inner slot.
                        // Small-group coils below set the reverse.
                        slotPolarity[outer] = true; slotPolarity[inner] = false
                        renderCoils += StatorCoilElement(coilIdSeq++, phase, group1Index, true, outer + 1, inner + 1, actualSpan, false)
                    }
                    // group2: smaller coils, negative polarity, one pole pitch after group1
                    val group2Index = groupIndex++
                    val smallStart = (polePlusEnd + largeCount) % slots
                    for (coilIdx in 0 until smallCount) {
                        val outer = (smallStart + coilIdx) % slots
                        val span = if (sortedCustomKd.isNotEmpty()) {
                            sortedCustomKd[coilIdx % sortedCustomKd.size]
                        } else if (windingType == DesignerWindingType.CONCENTRIC_SINGLE_LAYER) {
                            (smallCount - 1 - 2 * coilIdx + coilPitch).coerceIn(1, slots - 1)
                        } else {
                            coilPitch.coerceIn(1, slots - 1)
                        }
                        val inner = (outer + span) % slots
                        val actualSpan = ((inner - outer + slots) % slots).coerceAtLeast(1)
                        if (topSlotPhases[outer] != null) phaseOverlapCollisions += outer + 1
                        if (topSlotPhases[inner] != null) phaseOverlapCollisions += inner + 1
                        topSlotPhases[outer] = phase; topSlotPhases[inner] = phase
                        bottomSlotPhases[outer] = phase; bottomSlotPhases[inner] = phase
                        slotPolarity[outer] = false; slotPolarity[inner] = true
                        renderCoils += StatorCoilElement(coilIdSeq++, phase, group2Index, false, outer + 1, inner + 1, actualSpan, false)
                    }
                }
            }
        }
        // ==========================================
        // Mode 5: Single-Layer Concentric Full Pitch / Normal Even
        // ==========================================
        else {
            // There are q coils per group and one group per pole pair. Group indices therefore run
            // from 1 to poles/2.
            val qFloor = (slots / (poles * 3)).coerceAtLeast(1)
            val sectorWidth = slots / poles
            val phaseOrder = listOf(WindingPhaseId.U, WindingPhaseId.V, WindingPhaseId.W)
            val uStartSlot = 0
            val vStartSlot = (2 * sectorWidth) / 3
            val wStartSlot = (4 * sectorWidth) / 3
            val phaseStarts = listOf(uStartSlot, vStartSlot, wStartSlot)

            val sortedCustomKd = customStepPitches.sortedDescending()

            for ((phaseIdx, phase) in phaseOrder.withIndex()) {
                val sectorStart = phaseStarts[phaseIdx]
                val halfPoles = (poles / 2).coerceAtLeast(1)
                for (halfPoleIdx in 0 until halfPoles) {
                    val polePlusStart = (sectorStart + halfPoleIdx * 2 * sectorWidth) % slots
                    val polePlusEnd = (polePlusStart + sectorWidth) % slots
                    val gIndex = halfPoleIdx + 1

                    for (coilIdx in 0 until qFloor) {
                        val outer = (polePlusStart + coilIdx) % slots
                        val span = if (sortedCustomKd.isNotEmpty()) {
                            // Only the concentric type uses the pitches sorted largest first.
                            // Other types take the custom pitches in the order given.
                            if (windingType == DesignerWindingType.CONCENTRIC_SINGLE_LAYER) {
                                sortedCustomKd[coilIdx % sortedCustomKd.size]
                            } else {
                                customStepPitches[coilIdx % customStepPitches.size]
                            }
                        } else if (windingType == DesignerWindingType.CONCENTRIC_SINGLE_LAYER) {
                            (qFloor - 1 - 2 * coilIdx + coilPitch).coerceIn(1, slots - 1)
                        } else {
                            coilPitch.coerceIn(1, slots - 1)
                        }
                        val inner = (outer + span) % slots
                        val actualSpan = ((inner - outer + slots) % slots).coerceAtLeast(1)
                        if (topSlotPhases[outer] != null) phaseOverlapCollisions += outer + 1
                        if (topSlotPhases[inner] != null) phaseOverlapCollisions += inner + 1
                        topSlotPhases[outer] = phase; topSlotPhases[inner] = phase
                        bottomSlotPhases[outer] = phase; bottomSlotPhases[inner] = phase
                        slotPolarity[outer] = true; slotPolarity[inner] = false
                        renderCoils += StatorCoilElement(coilIdSeq++, phase, gIndex, true, outer + 1, inner + 1, actualSpan, false)
                    }
                }
            }
        }

        // Group connection definitions compilation
        val allPositive = !isTwoLayer && !splitOddQGroups && (fractionalSingleLayerPlan == null || fractionalSingleLayerPlan.allPositivePolarity)
        val globalJumperConnections = mutableListOf<GroupJumperConnection>()
        // This value is overwritten for every phase in the loop below. The final result comes from
        // the group count of phase W.
        var parsedGroupsPerPhase: Int = if (isTwoLayer) poles else (poles / 2).coerceAtLeast(1)
        val leadsCompiled = mutableListOf<PhaseLeadSummary>()

        for (phase in listOf(WindingPhaseId.U, WindingPhaseId.V, WindingPhaseId.W)) {
            val phaseCoils = renderCoils.filter { it.phase == phase }
            // Groups are sorted by index so that jumpers are built and listed in group order.
            val groupEntries = phaseCoils.groupBy { it.groupIndex }.toSortedMap()
            parsedGroupsPerPhase = groupEntries.size.coerceAtLeast(1)

            val phaseDetails = groupEntries.keys.map { groupIdxKey ->
                val members = groupEntries[groupIdxKey] ?: emptyList()
                val spans = members.joinToString("، ") { "${it.startSlot}←${it.endSlot}" }
                val pitches = members.joinToString(", ") { it.pitchText }
                val mode = if (members.size > 1) { "${members.size} حلقه" } else { "تکی ۱ حلقه" }
                val dir = if (members.firstOrNull()?.polarityPositive == true) "+" else "-"
                "گروه $groupIdxKey ($mode • $dir): شیار [$spans] • گام $pitches"
            }

            val sCode = phase.shortCode
            // Dahlander leads are named number-first, for example 1U and 1U*. Other modes use U1
            // and U2.
            val sTapLabel = if (phaseMode == WindingPhaseMode.DAHLANDER) "1$sCode" else sCode + "1"
            val eTapLabel = if (phaseMode == WindingPhaseMode.DAHLANDER) "1$sCode*" else sCode + "2"

            val connTaps = buildGroupConnectionsForPhase(phase, groupEntries, phaseMode, dahlanderVariant, groupConn, allPositive, sTapLabel, eTapLabel)
            globalJumperConnections += connTaps.jumpers
            leadsCompiled += PhaseLeadSummary(
                phase = phase,
                startLeadName = sTapLabel,
                startSlot = connTaps.startSlot,
                endLeadName = eTapLabel,
                endSlot = connTaps.endSlot,
                tapLeadName = connTaps.tapLeadName,
                tapSlot = connTaps.tapSlot,
                groupDetails = phaseDetails,
                jumperInstructions = connTaps.jumperSteps,
                extraStartSlots = connTaps.extraStartSlots,
                extraEndSlots = connTaps.extraEndSlots
            )
        }

        // An overlap is also reported when a custom single-layer layout was requested without a
        // fractional plan, even if no slot collision was recorded.
        val hasOverlap = phaseOverlapCollisions.isNotEmpty() || (!isTwoLayer && custom1LayerRequestedWithoutPlan)

        // Pitch is shown in slot notation as 1 to pitch+1. A pitch of 8 appears as 1-9.
        val stepLabelText = if (customStepPitches.isNotEmpty()) "گام دستی [${customStepPitches.joinToString(", ") { it.toString() }}]" else "گام انتخابی [1-${coilPitch + 1}]"
        val calcStatusFa = buildString {
            if (hasOverlap) {
                append("\u26a0\ufe0f هشدار هم\u200cپوشانی شیار با $stepLabelText: ")
                if (phaseOverlapCollisions.isNotEmpty()) {
                    // At most the first 8 colliding slots, in ascending order, are listed in the
                    // warning.
                    append("تداخل در شیارهای (${phaseOverlapCollisions.take(8).joinToString("، ")}) برای حالت تک\u200cطبقه رخ داده است؛ ")
                } else {
                    append("توزیع کاملاً متوازن بدون تداخل در تک\u200cطبقه یافت نشد؛ ")
                }
                append("حالت «دوطبقه» را انتخاب کنید یا گام را متناسب با گام قطبی (${WindingCalculator.formatOneDec(polePitch)}) اصلاح نمایید.")
            } else if (customStepPitches.isNotEmpty()) {
                // Summarises phase U by counting its groups per coil count, largest count first.
                // For example, two groups of 2 coils and two of 1 coil produce two entries.
                val g = renderCoils.filter { it.phase == WindingPhaseId.U }.groupBy { it.groupIndex }.values.groupingBy { it.size }.eachCount().entries.sortedByDescending { it.value }.joinToString(" + ") { "${it.value} کلاف ${it.key} حلقه\u200cای" }
                val sList = customStepPitches.joinToString("، ") { "1-${it + 1}" }
                val layerType = if (isTwoLayer) "دوطبقه" else "تک\u200cطبقه"
                append("نقشه بر اساس گام دستی ثبت\u200cشده [$sList] تنظیم شد (${slots} شیار / ${poles} قطب • $layerType): هر فاز شامل $g با ۰ تداخل شیار • ضریب Kw=${WindingCalculator.formatArea(kw)} • سربندی ${groupConn.shortFa}.")
            } else if (hasExplicitCustomPitch && !isFullPitch && !isTwoLayer) {
                val g = renderCoils.filter { it.phase == WindingPhaseId.U }.groupBy { it.groupIndex }.values.groupingBy { it.size }.eachCount().entries.sortedByDescending { it.value }.joinToString(" + ") { "${it.value} کلاف ${it.key} حلقه\u200cای" }
                append("نقشه تک\u200cطبقه بر اساس گام انتخابی [1-${coilPitch + 1}] ($pitchRatioLabel) تنظیم شد (${slots} شیار / ${poles} قطب): هر فاز شامل $g با ۰ تداخل شیار • ضریب Kw=${WindingCalculator.formatArea(kw)} • سربندی ${groupConn.shortFa}.")
            } else if (phaseMode == WindingPhaseMode.DAHLANDER) {
                // When no high-speed values are given, half the poles and double the synchronous
                // speed are assumed.
                val currentHSP = highSpeedPoles ?: (poles / 2)
                val currentHSR  = highSpeedSyncRpm ?: (syncRpm * 2)
                append("${dahlanderVariant.labelFa} — نسبت قطب $poles/$currentHSP قطب ($syncRpm/$currentHSR RPM • $frequencyHz Hz) با سرهای 1U-1V-1W و انشعاب 2U-2V-2W (${if (isTwoLayer) "دوطبقه" else "تک\u200cطبقه"} • $pitchRatioLabel).")
            } else if (fractionalSingleLayerPlan != null && !isTwoLayer) {
                val g = renderCoils.filter { it.phase == WindingPhaseId.U }.groupBy { it.groupIndex }.values.groupingBy { it.size }.eachCount().entries.sortedByDescending { it.value }.joinToString(" + ") { "${it.value} کلاف ${it.key} حلقه\u200cای" }
                append("سیم\u200cپیچی تک\u200cطبقه شیار کسری متعادل (${slots} شیار / ${poles} قطب • $frequencyHz Hz • q=${WindingCalculator.formatOneDec(q)}): هر فاز شامل $g با ۰ تداخل شیار • ضریب Kw=${WindingCalculator.formatArea(kw)} • سربندی ${groupConn.shortFa}.")
            } else if (splitOddQGroups) {
                // This repeats the group split used in the split-group layout, so the text matches
                // the coils that were built.
                val qFloor = (slots / (poles * 3)).coerceAtLeast(3)
                val largeN = (qFloor + 1) / 2
                val smallN = qFloor / 2
                val detailStr = if (largeN == smallN) "$largeN حلقه\u200cای متقارن" else "$largeN حلقه\u200cای و $smallN حلقه\u200cای"
                append("سیم\u200cپیچی تک\u200cطبقه تقسیم\u200cشده (${slots} شیار / ${poles} قطب • $syncRpm RPM در $frequencyHz Hz): هر فاز دارای $parsedGroupsPerPhase دسته متناوب ($detailStr) برای بالانس کامل سرکلاف\u200cها • سربندی ${groupConn.shortFa}.")
            } else if (!isSymmetrical) {
                // The wording depends on the requested type. A single-layer request on a
                // non-symmetrical slot/pole combination is reported as converted to two-layer.
                if (requestedType.isTwoLayerType()) {
                    append("سیم\u200cپیچی دوطبقه شیار کسری (q=${WindingCalculator.formatOneDec(q)} • $frequencyHz Hz) با $pitchRatioLabel • $parsedGroupsPerPhase گروه/فاز • سربندی ${groupConn.shortFa}.")
                } else {
                    append("تعداد شیار $slots بر $poles قطب در حالت تک\u200cطبقه متعادل\u200cپذیر نیست (q=${WindingCalculator.formatOneDec(q)})؛ طراحی به\u200cصورت خودکار به دوطبقه کسری با $parsedGroupsPerPhase گروه در هر فاز و سربندی ${groupConn.shortFa} تبدیل شد.")
                }
            } else {
                append("سیم\u200cپیچی ${windingType.shortFa}${if (isTwoLayer) " ($pitchRatioLabel)" else ""}: q = ${q.roundToInt()} کلاف/گروه ($frequencyHz Hz)، ${parsedGroupsPerPhase} گروه در هر فاز، زاویه شیار ${WindingCalculator.formatOneDec(elecAngle)}° • اتصال: ${groupConn.shortFa}.")
            }
        }

        // The returned slot lists are the same mutable lists filled above. The overlap flag
        // combines recorded collisions with the unplanned custom single-layer case.
        return StatorWindingDesign(
            slotCount = slots, poleCount = poles, syncRpm = syncRpm,
            phaseMode = phaseMode, windingType = windingType, groupInterconnection = groupConn, dahlanderVariant = dahlanderVariant,
            isTwoLayer = isTwoLayer, groupsPerPhase = parsedGroupsPerPhase, coilPitch = coilPitch,
            chordPitchSlots = recommendedChordPitch, polePitchSlots = polePitch, slotsPerPhasePerPole = q, electricalAngle = elecAngle,
            kpChording = kp, kdDistribution = kd, totalWindingFactor = kw, isSymmetrical = isSymmetrical,
            isFullPitch = isFullPitch, pitchRatioLabelFa = pitchRatioLabel, statusMessageFa = calcStatusFa,
            coils = renderCoils, topSlotPhases = topSlotPhases, bottomSlotPhases = bottomSlotPhases,
            slotPolarity = slotPolarity, phaseLeadSummaries = leadsCompiled,
            groupJumperConnections = globalJumperConnections, highSpeedPoles = highSpeedPoles, highSpeedSyncRpm = highSpeedSyncRpm,
            frequencyHz     = frequencyHz,
            splitOddQGroups = splitOddQGroups,
            customStepPitches = customStepPitches,
            hasSlotPhaseCollision = hasOverlap
        )
    }

}
