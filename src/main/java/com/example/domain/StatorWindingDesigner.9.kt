package com.example.domain

import kotlin.math.roundToInt

object StatorWindingDesigner {

    private fun buildSinglePhaseDesign(
        slots: Int, poles: Int, syncRpm: Int, freqHz: Int, windingType: DesignerWindingType, groupConn: GroupInterconnection, dahlanderVariant: DahlanderWiringVariant,
        coilPitch: Int, recommendedChordPitch: Int, polePitchSlots: Double, slotsPerPolePerPhase: Double, slotElectricalAngleDeg: Double,
        kp: Double, kd: Double, kw: Double, isFullPitch: Boolean,
        pitchRatioLabel: String, customStepPitches: List<Int>, hasCustomPitch: Boolean
    ): StatorWindingDesign {
        val topLayer = MutableList<WindingPhaseId?>(slots) { null }
        val bottomLayer = MutableList<WindingPhaseId?>(slots) { null }
        val polarity = MutableList(slots) { true }
        val coils = mutableListOf<StatorCoilElement>()
        var idCounter = 1

        // Integer division drops any remainder, and the floor of 4 keeps the main/aux arithmetic
        // from reaching zero. Because of this, the poles can together cover fewer or more slots
        // than exist, and the modulo wrapping absorbs the difference.
        val slotsPerPole = (slots / poles).coerceAtLeast(4)
        // Offset of the chosen coil pitch from the rounded full pitch (only when a pitch was explicitly given).
        val baseFullPitch = polePitchSlots.roundToInt().coerceAtLeast(2)
        // Only the concentric branch uses this offset. It is zero unless a pitch was explicitly
        // chosen, so default designs keep their built-in spans.
        val pitchDeltaFromBase = if (hasCustomPitch) coilPitch - baseFullPitch else 0

        val mainCoilsPerPole: Int
        if (customStepPitches.isNotEmpty()) {
            // The number of custom pitches sets the coil count but is capped at half a pole, so
            // the main coils cannot use more than the whole pole.
            mainCoilsPerPole = customStepPitches.size.coerceIn(1, (slotsPerPole / 2).coerceAtLeast(1))
        } else {
            // About a third of a pole's slots carry main coil sides. For example, 9 slots per pole
            // gives 18/6 = 3 coils.
            mainCoilsPerPole = (slotsPerPole * 2 / 6).coerceAtLeast(1)
        }

        // Slots in the pole not used by main coil sides go to the aux winding. At least 2 are kept
        // so that at least one aux coil always exists.
        val idleSlotsTotal = (slotsPerPole - (mainCoilsPerPole * 2)).coerceAtLeast(2)
        val auxCoilsPerPole = (idleSlotsTotal / 2).coerceAtLeast(1)

        // Sort custom step pitches descending so the widest coil starts first and the narrower ones nest inside it.
        val sortedPitches = customStepPitches.sortedDescending()

        val mainOverlapSlots = mutableSetOf<Int>()

        for (poleIdx in 0 until poles) {
            val currentPoleOrigin = poleIdx * slotsPerPole
            val polarityPos = (poleIdx % 2 == 0)

            // Main winding coils
            for (i in 0 until mainCoilsPerPole) {
                val cStartIdx = (currentPoleOrigin + i) % slots
                val cEndIdx = if (sortedPitches.isNotEmpty()) {
                    // Indexing with modulo repeats the pitch list if the list is shorter than
                    // mainCoilsPerPole. Because of the coerceIn above, it never runs past the end.
                    val span = sortedPitches[i % sortedPitches.size]
                    (cStartIdx + span) % slots
                } else if (windingType == DesignerWindingType.LAP_SINGLE_LAYER || windingType.isTwoLayerType()) {
                    val span = if (hasCustomPitch) coilPitch else (slotsPerPole - 1).coerceAtLeast(1)
                    (cStartIdx + span.coerceIn(1, slots - 1)) % slots
                } else {
                    // In the concentric layout each inner coil is two slots narrower than the
                    // previous one: spans of slotsPerPole-1, -3, -5, and so on, each shifted by
                    // pitchDeltaFromBase.
                    val layerOffset = i * 2
                    val span = (slotsPerPole - 1 - layerOffset + pitchDeltaFromBase).coerceIn(1, slots - 1)
                    (cStartIdx + span) % slots
                }
                // The span is measured the short way forward around the stator. Adding slots
                // before the modulo keeps it non-negative when the end wraps past slot zero.
                val actualSpan = ((cEndIdx - cStartIdx + slots) % slots).coerceAtLeast(1)

                // The check runs before writing, so a slot is recorded (1-based, as shown to the
                // user) only when an earlier main coil already claimed it. Moving it below the
                // writes would flag every slot.
                if (topLayer[cStartIdx] != null) mainOverlapSlots.add(cStartIdx + 1)
                if (topLayer[cEndIdx] != null) mainOverlapSlots.add(cEndIdx + 1)

                // Main coils claim both layers of both slots and always win. Aux placement later
                // reads topLayer to decide whether to fall back to the bottom layer.
                topLayer[cStartIdx] = WindingPhaseId.MAIN
                topLayer[cEndIdx] = WindingPhaseId.MAIN
                bottomLayer[cStartIdx] = WindingPhaseId.MAIN
                bottomLayer[cEndIdx] = WindingPhaseId.MAIN
                polarity[cStartIdx] = polarityPos
                polarity[cEndIdx] = !polarityPos

                coils.add(
                    StatorCoilElement(
                        id = idCounter++,
                        phase = WindingPhaseId.MAIN,
                        groupIndex = poleIdx + 1,
                        polarityPositive = polarityPos,
                        startSlot = cStartIdx + 1,
                        endSlot = cEndIdx + 1,
                        pitchSpanSlots = actualSpan,
                        isOverlapConflict = false
                    )
                )
            }

            // Aux coils run from the end of this pole into the start of the next pole
            val nextPoleOrigin = ((poleIdx + 1) % poles) * slotsPerPole
            for (i in 0 until auxCoilsPerPole) {
                // Aux coils start in the idle slots just before the last mainCoilsPerPole slots of
                // the pole. For example, slotsPerPole = 9, main = 3, aux = 1 gives offset 5 in
                // this pole and offset 3 in the next.
                val aStartIdx = (currentPoleOrigin + slotsPerPole - mainCoilsPerPole - auxCoilsPerPole + i) % slots
                // Aux end mirrors the start into the next pole: i = 0 pairs the earliest start
                // with the latest end, so the aux coils nest concentrically across the pole
                // boundary.
                val aEndIdx = (nextPoleOrigin + mainCoilsPerPole + auxCoilsPerPole - 1 - i) % slots

                // The overlap flag is set from the state before this coil is written, so it
                // reports a collision with any coil placed earlier, main or aux.
                var aOverlap = false
                if (topLayer[aStartIdx] != null || topLayer[aEndIdx] != null) aOverlap = true

                // An aux side only takes the top layer when it is free. Otherwise it drops to the
                // bottom layer and keeps the existing polarity, so main coils placed earlier are
                // never overwritten.
                if (topLayer[aStartIdx] == null) {
                    topLayer[aStartIdx] = WindingPhaseId.AUX
                    polarity[aStartIdx] = polarityPos
                } else {
                    bottomLayer[aStartIdx] = WindingPhaseId.AUX
                }

                if (topLayer[aEndIdx] == null) {
                    topLayer[aEndIdx] = WindingPhaseId.AUX
                    polarity[aEndIdx] = !polarityPos
                } else {
                    bottomLayer[aEndIdx] = WindingPhaseId.AUX
                }

                val actualSpan = ((aEndIdx - aStartIdx + slots) % slots).coerceAtLeast(1)
                coils.add(
                    StatorCoilElement(
                        id = idCounter++,
                        phase = WindingPhaseId.AUX,
                        groupIndex = poleIdx + 1,
                        polarityPositive = polarityPos,
                        startSlot = aStartIdx + 1,
                        endSlot = aEndIdx + 1,
                        pitchSpanSlots = actualSpan,
                        isOverlapConflict = aOverlap
                    )
                )
            }
        }

        // Generate leads
        val jumpers = mutableListOf<Pair<WindingPhaseId, String>>()
        val summaries = listOf(WindingPhaseId.MAIN, WindingPhaseId.AUX).map { phaseId ->
            val phaseCoils = coils.filter { it.phase == phaseId }
            val groupMap = phaseCoils.groupBy { it.groupIndex }.toSortedMap()
            val groupDescs = groupMap.map { (gIdx, gCoils) ->
                val slotsRange = gCoils.joinToString("، ") { "${it.startSlot}←${it.endSlot}" }
                // A group's sign is taken from its first coil. Every coil in a group shares the
                // pole's polarity, so one coil is enough.
                val polChar = if (gCoils.firstOrNull()?.polarityPositive == true) "+" else "-"
                val pitches = gCoils.joinToString(", ") { it.pitchText }
                "قطب $gIdx ($polChar): شیارهای [$slotsRange] • گام $pitches"
            }

            val startLabel = if (phaseId == WindingPhaseId.MAIN) "U1" else "Z1"
            val endLabel = if (phaseId == WindingPhaseId.MAIN) "U2" else "Z2"

            val leadBuild = buildGroupConnectionsForPhase(
                phaseId,
                groupMap,
                WindingPhaseMode.SINGLE_PHASE,
                dahlanderVariant,
                groupConn,
                false,
                startLabel,
                endLabel
            )
            jumpers.addAll(leadBuild.jumpers)

            PhaseLeadSummary(
                phase = phaseId,
                startLeadName = startLabel,
                startLeadSlot = leadBuild.startSlot,
                endLeadName = endLabel,
                endLeadSlot = leadBuild.endSlot,
                tapLeadName = leadBuild.tapLeadName,
                tapLeadSlot = leadBuild.tapSlot,
                extensionLabels = groupDescs,
                jumperSteps = leadBuild.jumperSteps,
                extraStartSlots = leadBuild.extraStartSlots,
                extraEndSlots = leadBuild.extraEndSlots
            )
        }

        val stepPitchStr = if (customStepPitches.isNotEmpty()) {
            "گام دستی [${customStepPitches.joinToString(", ") { "1-${it + 1}" }}]"
        } else {
            "گام انتخابی [1-${coilPitch + 1}]"
        }

        // An overlap warning takes priority over the descriptive notes. The custom-step note takes
        // priority over the single chosen-pitch note.
        val warningText = if (mainOverlapSlots.isNotEmpty()) {
            "⚠️ هشدار: $stepPitchStr در سیم‌پیچ اصلی تک‌فاز روی شیارهای (${mainOverlapSlots.joinToString("، ")}) هم‌پوشانی دارد."
        } else if (customStepPitches.isNotEmpty()) {
            val stepList = customStepPitches.joinToString(", ") { "1-${it + 1}" }
            "سیم‌پیچی تک‌فاز بر اساس گام دستی اصلی [$stepList] و کمکی با اختلاف فاز ۹۰° • $poles قطب ($freqHz Hz) • سربندی: ${groupConn.shortFa}."
        } else if (hasCustomPitch && pitchDeltaFromBase != 0) {
            "سیم‌پیچی تک‌فاز بر اساس گام انتخابی [1-${coilPitch + 1}] و کمکی با اختلاف فاز ۹۰° • $poles قطب ($freqHz Hz) • سربندی: ${groupConn.shortFa}."
        } else {
            "سیم‌پیچی تک‌فاز با اختلاف فاز ۹۰ درجه بین اصلی (U1-U2) و کمکی (Z1-Z2) • $poles قطب ($freqHz Hz) • سربندی: ${groupConn.shortFa}."
        }

        return StatorWindingDesign(
            slots = slots,
            poles = poles,
            networkSynchronousRpm = syncRpm,
            phaseMode = WindingPhaseMode.SINGLE_PHASE,
            windingType = windingType,
            groupConnection = groupConn,
            dahlanderVariant = dahlanderVariant,
            isTwoSpeedDahlander = false,
            slotsPerPolePerPhase = poles,
            coilPitchSlots = coilPitch,
            recommendedChordPitch = recommendedChordPitch,
            polePitchSlots = polePitchSlots,
            slotsPerPolePerPhaseReal = slotsPerPolePerPhase,
            slotElectricalAngleDeg = slotElectricalAngleDeg,
            pitchFactorKp = kp,
            distributionFactorKd = kd,
            windingFactorKw = kw,
            isInteger = slots % poles == 0,
            isFullPitch = isFullPitch,
            pitchRatioLabel = pitchRatioLabel,
            singlePhaseTwoLayerNote = warningText,
            coils = coils,
            topLayerPhases = topLayer,
            bottomLayerPhases = bottomLayer,
            slotPolarity = polarity,
            phaseLeadSummaries = summaries,
            jumperConnections = jumpers,
            supplyFrequencyHz = freqHz,
            customStepPitches = customStepPitches,
            hasOverlapConflict = mainOverlapSlots.isNotEmpty()
        )
    }

    private data class FractionalCoilSpec(
        val startInUnit: Int,
        val spanSlots: Int,
        val polarityPositive: Boolean
    )
}
