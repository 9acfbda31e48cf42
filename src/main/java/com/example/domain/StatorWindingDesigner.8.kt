package com.example.domain

import kotlin.math.roundToInt
import kotlin.ranges.coerceIn

object StatorWindingDesigner {

    private fun buildThreePhaseDesignSectorToPhaseAndPol(sec: Int): Pair<WindingPhaseId, Boolean> {
        return when (sec) {
            0 -> WindingPhaseId.U to true   // 0-60: قطب N (+)
            1 -> WindingPhaseId.W to false  // 60-120: قطب S (-)
            2 -> WindingPhaseId.V to true   // 120-180: قطب N (+)
            3 -> WindingPhaseId.U to false  // 180-240: قطب S (-)
            4 -> WindingPhaseId.W to true   // 240-300: قطب N (+)
            else -> WindingPhaseId.V to false  // 300-360: قطب S (-)
        }
    }

    // Pitch label "1-n" for a zero-based slot span
    private fun pitchSpanLabel(index: Int): CharSequence {
        // The label is one-based, so index 7 gives "1-8". The rationale text uses the same +1
        // convention for its pitch labels.
        return "1-${index + 1}"
    }

    private fun buildTwoSpeedSeparateDesign(
        slots: Int,
        lowPoles: Int,
        highPoles: Int,
        lowSyncRpm: Int,
        highSyncRpm: Int,
        frequencyHz: Int,
        groupConn: GroupInterconnection,
        dahlanderVariant: DahlanderWiringVariant,
        lowCoilPitch: Int,
        recommendedChordPitch: Int,
        polePitch: Double,
        q: Double,
        elecAngle: Double,
        kp: Double,
        kd: Double,
        kw: Double,
        isFullPitch: Boolean,
        pitchRatioLabel: String,
        isSymmetricalLow: Boolean
    ): StatorWindingDesign {
        val topSlotPhases = MutableList<WindingPhaseId?>(slots) { null }
        val bottomSlotPhases = MutableList<WindingPhaseId?>(slots) { null }
        val topSlotPolarities = MutableList(slots) { true }
        val layers = mutableListOf<StatorCoilElement>()

        var nextCoilId = 1

        // The six sectors give the 60° phase-belt order U+, W−, V+, U−, W+, V−. High speed uses
        // the U2/V2/W2 phases with the same pattern.
        fun buildTwoSpeedSeparateDesignPhaseForSector(sec: Int, highSpeed: Boolean): Pair<WindingPhaseId, Boolean> {
            return when (sec) {
                0 -> (if (highSpeed) WindingPhaseId.U2 else WindingPhaseId.U) to true
                1 -> (if (highSpeed) WindingPhaseId.W2 else WindingPhaseId.W) to false
                2 -> (if (highSpeed) WindingPhaseId.V2 else WindingPhaseId.V) to true
                3 -> (if (highSpeed) WindingPhaseId.U2 else WindingPhaseId.U) to false
                4 -> (if (highSpeed) WindingPhaseId.W2 else WindingPhaseId.W) to true
                else -> (if (highSpeed) WindingPhaseId.V2 else WindingPhaseId.V) to false
            }
        }

        // Lays one single-layer winding over all slots: the high-speed set fills the top layer,
        // the low-speed set the bottom layer.
        fun buildTwoSpeedSeparateDesignGenerateSingleLayerInsideLayer(targetPoles: Int, pitchSlots: Int, highSpeed: Boolean) {
            val currentGroupIdsByPhase = mutableMapOf<WindingPhaseId, Int>()
            var prevPh: WindingPhaseId? = null
            var prevPol = true

            for (s in 0 until slots) {
                // Electrical angle of the slot, split into six 60° sectors
                val deg = (s.toDouble() * 180.0 * targetPoles / slots % 360.0 + 360.0) % 360.0
                // The 1e-6 nudges angles that land a hair below a 60° boundary because of
                // floating-point error into the sector they belong to. The final % 6 maps exactly
                // 360° back to sector 0.
                val sec = ((1e-6 + deg) / 60.0).toInt() % 6
                val (ph, pol) = buildTwoSpeedSeparateDesignPhaseForSector(sec, highSpeed)

                // On the first slot prevPh is null, so a group is always opened there. After that,
                // each change of phase or polarity starts a new group for that phase, numbered 1,
                // 2, … per phase.
                if (ph != prevPh || pol != prevPol) {
                    currentGroupIdsByPhase[ph] = (currentGroupIdsByPhase[ph] ?: 0) + 1
                    prevPh = ph
                    prevPol = pol
                }

                // This is always at least 1, because the map entry for ph is set before this line
                // is reached.
                val gIdx = maxOf(currentGroupIdsByPhase[ph] ?: 1, 1)
                // Coil ends wrap past the last slot. With 36 slots and a pitch of 8, slot index 30
                // ends at index 2, which is slot 3.
                val endIdx = (s + pitchSlots) % slots

                if (highSpeed) {
                    topSlotPhases[s] = ph
                    topSlotPolarities[s] = pol
                } else {
                    // Only top-layer polarities are stored, so the low-speed polarity lives only
                    // in the coil elements.
                    bottomSlotPhases[s] = ph
                }

                layers.add(
                    StatorCoilElement(
                        nextCoilId++,
                        ph,
                        gIdx,
                        pol,
                        s + 1,
                        endIdx + 1,
                        pitchSlots,
                        true
                    )
                )
            }
        }

        // Low speed is laid first, so its coils take IDs 1..slots and the high-speed coils take
        // slots+1..2·slots. Swapping these calls renumbers every coil.
        buildTwoSpeedSeparateDesignGenerateSingleLayerInsideLayer(lowPoles, lowCoilPitch, false)
        // The high-speed pitch is five-sixths of the pole pitch. With 36 slots and 4 poles that is
        // 9 × 5/6 = 7.5, which rounds to 8. coerceIn throws when slots < 3, since the range
        // 2..slots-1 is then empty.
        val highPitch = (slots.toDouble() / highPoles * 5.0 / 6.0).roundToInt()
            .coerceIn(2, slots - 1)
        buildTwoSpeedSeparateDesignGenerateSingleLayerInsideLayer(highPoles, highPitch, true)

        val internalJumpers = mutableListOf<String>()
        val phases = listOf(WindingPhaseId.U, WindingPhaseId.V, WindingPhaseId.W, WindingPhaseId.U2, WindingPhaseId.V2, WindingPhaseId.W2)
        val summaries = phases.map { ph ->
            val isHighSpeed = ph == WindingPhaseId.U2 || ph == WindingPhaseId.V2 || ph == WindingPhaseId.W2
            val phLayers = layers.filter { it.phase == ph }
            // Sorting by group index keeps the group detail lines and connections in ascending
            // order.
            val groupsMap = phLayers.groupBy { it.groupIndex }.toSortedMap()

            val letter = when (ph) {
                WindingPhaseId.U, WindingPhaseId.U2 -> "U"
                WindingPhaseId.V, WindingPhaseId.V2 -> "V"
                else -> "W"
            }
            val startEndSuffix = if (isHighSpeed) "2" else "1"
            val l1Name = "$startEndSuffix$letter"
            val l2Name = "${startEndSuffix}$letter*"
            val rpmSuffix = if (isHighSpeed) "$highPoles قطب ($highSyncRpm دور)" else "$lowPoles قطب ($lowSyncRpm دور)"

            val activeGroupIndices = groupsMap.keys.toList()
            val groupDetailsList = activeGroupIndices.map { gIdx ->
                val gLayers = groupsMap[gIdx] ?: emptyList()
                val slotSpans = gLayers.joinToString("، ") { "${it.startSlot}←${it.endSlot}" }
                val polaritySign = if (gLayers.firstOrNull()?.polarityPositive == true) "+" else "-"
                val gPitch = gLayers.firstOrNull()?.pitchText ?: ""
                "گروه $gIdx [$rpmSuffix] ($polaritySign): شیار [$slotSpans] • گام $gPitch"
            }

            val connectionResult = buildGroupConnectionsForPhase(
                ph,
                groupsMap,
                WindingPhaseMode.TWO_SPEED_SEPARATE,
                dahlanderVariant,
                if (isHighSpeed) GroupInterconnection.SERIES_ALTERNATING else groupConn,
                false,
                l1Name,
                l2Name
            )

            // Jumpers from all six phases are collected into one list, in phase order.
            internalJumpers.addAll(connectionResult.jumpers)

            PhaseLeadSummary(
                ph,
                l1Name,
                connectionResult.startSlot,
                l2Name,
                connectionResult.endSlot,
                connectionResult.tapLeadName,
                connectionResult.tapSlot,
                groupDetailsList,
                connectionResult.jumperSteps,
                connectionResult.extraStartSlots,
                connectionResult.extraEndSlots
            )
        }

        // The high-speed winding counts as symmetrical only when the slot count divides evenly by
        // 3 × highPoles.
        val isSymHigh = slots % (highPoles * 3) == 0
        val rationale = "سیم\u200cپیچی دوسرعته مجزا (PAM / Dual-Winding) • $lowPoles/$highPoles قطب ($lowSyncRpm/$highSyncRpm RPM): " +
                "لایه زیرین برای دور کند ($lowPoles قطب، گام 1-${lowCoilPitch + 1}، خروجی 1U-1V-1W${if (!isSymmetricalLow) " کسری" else ""}) و " +
                "لایه رویی برای دور تند ($highPoles قطب، گام 1-${highPitch + 1}، خروجی 2U-2V-2W${if (isSymHigh) "" else " کسری"}) با عایق میانی مضاعف."

        return StatorWindingDesign(
            slots,
            lowPoles,
            lowSyncRpm,
            WindingPhaseMode.TWO_SPEED_SEPARATE,
            DesignerWindingType.TWO_LAYER_LAP,
            groupConn,
            dahlanderVariant,
            true,
            lowPoles,
            lowCoilPitch,
            recommendedChordPitch,
            polePitch,
            q,
            elecAngle,
            kp,
            kd,
            kw,
            isSymmetricalLow && isSymHigh,
            isFullPitch,
            "$pitchRatioLabel (کند) / 1-${highPitch + 1} (تند)",
            rationale,
            layers,
            topSlotPhases,
            bottomSlotPhases,
            topSlotPolarities,
            summaries,
            internalJumpers,
            highPoles,
            highSyncRpm,
            frequencyHz
        )
    }
}
