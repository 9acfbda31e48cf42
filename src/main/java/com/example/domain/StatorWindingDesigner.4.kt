package com.example.domain

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn

object StatorWindingDesigner {

    fun design(
        slotsInput: Int,
        polesInput: Int,
        phaseMode: WindingPhaseMode,
        windingTypeInput: DesignerWindingType,
        groupConnInput: GroupInterconnection,
        customPitchSlots: Int?,
        dahlanderVariant: DahlanderWiringVariant,
        secondaryPolesInput: Int?,
        frequencyHz: Int,
        splitOddQGroupsInput: Boolean?,
        customStepPitches: List<Int>
    ): StatorWindingDesign {
        // ── ورودی‌های امن ────────────────────────────────────
        val slots       = slotsInput.coerceIn(12, 120)
        var poles       = polesInput.coerceIn(2, 24)
        // Odd pole counts are rounded up to the next even number; 23 becomes 24, which stays
        // inside the 2..24 range.
        if (poles % 2 != 0) poles += 1
        val windingType = windingTypeInput
        // Any frequency other than 60 is treated as 50.
        val freq        = if (frequencyHz == 60) 60 else 50

        // فقط گام‌هایی که درون محدوده‌ی شیارها هستند نگه داشته می‌شوند
        val customSteps = customStepPitches.filter { it in 1 until slots }

        // ── سرعت همزمان (فرکانس ورودی) ───────────────────────
        val nSync = (120 * freq) / poles

        // ── دوسرعته: قطبهای دور دوم و سرعت آن ───────────────
        val poleHigh: Int? = when (phaseMode) {
            WindingPhaseMode.TWO_SPEED_SEPARATE ->
                (secondaryPolesInput ?: when (poles) {
                    // This is the default second pole count when none is given. Unlisted counts
                    // use poles − 2, with a minimum of 2.
                    6 -> 4; 8 -> 6; 12 -> 8; 16 -> 12; 24 -> 16; else -> (poles - 2).coerceAtLeast(2)
                }).coerceIn(2, 24)
            WindingPhaseMode.DAHLANDER ->
                (secondaryPolesInput ?: (poles / 2)).coerceIn(2, poles.coerceAtLeast(2))
            else -> null
        }
        // Synchronous speed is 120·f/p. At 50 Hz with 6 poles that gives 1000 rpm, using integer
        // division.
        val nHigh: Int? = poleHigh?.let { (120 * freq) / it }

        // ── گام‌های کوتاه‌شده ─────────────────────────────────
        val yPolar    = slots.toDouble() / poles
        // Five-sixths of the pole pitch. With 36 slots and 4 poles, yPolar = 9 and this is 7.5,
        // which roundToInt turns into 8.
        val fivePoles = 5.0 * yPolar / 6.0                      // ۵/۶
        val yShort46  = (fivePoles).roundToInt().coerceAtLeast(2)
        // گام کامل
        val yFull     = yPolar.roundToInt().coerceAtLeast(2)
        val divisionsPerPole = if (phaseMode == WindingPhaseMode.SINGLE_PHASE) {
            slots.toDouble() / poles * 0.5
        } else {
            // For three-phase this is q, the slots per pole per phase; 36 slots and 4 poles give
            // 3. Single-phase uses half the pole pitch instead.
            slots / (poles * 3.0)
        }
        // This is true only when a single pitch was given and no step list survived the filter. A
        // step list always takes priority.
        val requestedCustomSlots = customPitchSlots != null && customSteps.isEmpty()

        // ── سقف امن گام دلخواه ──
        val maxAllowedCustomPitch = (yFull + 2).coerceAtMost(slots - 1).coerceAtLeast(2)

        // ── تقارن سه‌فاز با q صحیح ──
        val isIntegerSymmetrical3P = slots % (poles * 3) == 0
        val qInt = if (isIntegerSymmetrical3P) (slots / (poles * 3)).coerceAtLeast(1) else 0
        // When no choice is passed in, groups are split only for 2-pole machines.
        val effectiveSplitOddQGroups = splitOddQGroupsInput ?: (poles == 2)
        val preferSplitSlotCount = isIntegerSymmetrical3P && qInt >= 3 && effectiveSplitOddQGroups

        val legacyPreCheckPitchSlots = when {
            // Uses the median of the sorted custom steps, or the upper middle one when the count
            // is even. This same rule is repeated for yMainInt, so both must change together.
            customSteps.isNotEmpty() -> customSteps.sorted()[customSteps.size / 2].coerceIn(1, slots - 1)
            customPitchSlots != null -> customPitchSlots.coerceIn(2, maxAllowedCustomPitch)
            else -> yFull.coerceIn(2, maxAllowedCustomPitch)
        }

        // گام دلخواه کاربر برای تک‌طبقه‌ی سه‌فاز به دنباله‌ای از گام‌ها تبدیل می‌شود
        val customSpanSequence: List<Int> = if (requestedCustomSlots && legacyPreCheckPitchSlots != yFull &&
            phaseMode == WindingPhaseMode.THREE_PHASE && !windingType.isTwoLayerType()) {
            when (windingType) {
                DesignerWindingType.LAP_SINGLE_LAYER -> listOf(legacyPreCheckPitchSlots)
                else -> {
                    // گام‌های هر گروه به‌صورت متقارن حول گام انتخابی پخش می‌شوند
                    val groupSize = if (isIntegerSymmetrical3P) {
                        // With split odd-q groups, each group takes the larger half. For q = 3
                        // that is 2 coils, paired with a group of 1.
                        if (preferSplitSlotCount) (qInt + 1) / 2 else qInt
                    } else {
                        findFractionalSymmetryUnit(slots, poles)?.let { unit ->
                            ceil(unit.coilsPerPhaseInUnit.toDouble() / unit.unitP).toInt().coerceAtLeast(1)
                        } ?: 1
                    }
                    // Spreads the spans evenly around the chosen pitch in steps of two. A group
                    // size of 3 with pitch 8 gives 10, 8, 6, and each value is clamped to
                    // 1..slots-1.
                    List(groupSize) { i ->
                        (legacyPreCheckPitchSlots + (groupSize - 1 - i * 2)).coerceIn(1, slots - 1)
                    }
                }
            }
        } else {
            emptyList()
        }

        val activeSingleLayerPlanSpans = if (customSteps.isNotEmpty()) customSteps else customSpanSequence

        val customStepsPlan = if (activeSingleLayerPlanSpans.isNotEmpty() && phaseMode == WindingPhaseMode.THREE_PHASE && !windingType.isTwoLayerType()) {
            solveCustomStepsSingleLayerPlan(
                slots,
                poles,
                activeSingleLayerPlanSpans,
                windingType == DesignerWindingType.CONCENTRIC_SINGLE_LAYER,
                preferSplitSlotCount
            )
        } else null

        val fractionalPlan = if (!isIntegerSymmetrical3P && phaseMode == WindingPhaseMode.THREE_PHASE && !windingType.isTwoLayerType()) {
            // With custom spans present, only the custom-steps plan is used, even if solving it
            // returned null.
            if (activeSingleLayerPlanSpans.isNotEmpty()) customStepsPlan else solveFractionalSingleLayerPlan(
                slots,
                poles,
                windingType == DesignerWindingType.CONCENTRIC_SINGLE_LAYER
            )
        } else null

        // A single-layer Dahlander is kept only with integer q and a pole count divisible by 4.
        // Otherwise the winding type becomes two-layer lap.
        val singleLayerDahlanderValid = phaseMode == WindingPhaseMode.DAHLANDER &&
            isIntegerSymmetrical3P &&
            (poles % 4 == 0)

        // The first matching branch wins. Non-integer-q three-phase falls back to two-layer lap
        // unless a single-layer fractional plan was found.
        val effectiveWindingType = when {
            phaseMode == WindingPhaseMode.SINGLE_PHASE -> windingType
            phaseMode == WindingPhaseMode.TWO_SPEED_SEPARATE -> DesignerWindingType.TWO_LAYER_LAP
            !isIntegerSymmetrical3P && fractionalPlan != null -> windingType
            !isIntegerSymmetrical3P -> DesignerWindingType.TWO_LAYER_LAP
            phaseMode == WindingPhaseMode.DAHLANDER && !windingType.isTwoLayerType() && !singleLayerDahlanderValid -> DesignerWindingType.TWO_LAYER_LAP
            else -> windingType
        }
        val effectiveIsTwoLayer = effectiveWindingType.isTwoLayerType()
        val effectiveIsSplitOddQ = isIntegerSymmetrical3P && phaseMode == WindingPhaseMode.THREE_PHASE &&
            !effectiveIsTwoLayer && qInt >= 3 && effectiveSplitOddQGroups
        // A two-layer result discards any single-layer plan. A custom-steps plan is preferred over
        // the fractional one.
        val plannedFractionalPlan = if (effectiveIsTwoLayer) null else customStepsPlan ?: fractionalPlan

        val availableInterconnections = availableGroupInterconnections(
            slotsInput = slots,
            polesInput = poles,
            phaseMode = phaseMode,
            windingTypeInput = effectiveWindingType,
            splitOddQGroupsInput = if (plannedFractionalPlan != null) {
                // A plan with any reversed-polarity group is offered the same interconnections as
                // a split odd-q winding.
                !plannedFractionalPlan.allPositivePolarity
            } else {
                effectiveIsSplitOddQ
            }
        )

        val effectiveGroupConn = when {
            // An unavailable series mode is swapped for the other series mode if that one is
            // allowed. Otherwise it takes the last allowed option with 2 up to the requested
            // number of parallel paths, in list order, or else the first allowed one. This assumes
            // the list is never empty.
            groupConnInput !in availableInterconnections -> {
                if (groupConnInput == GroupInterconnection.SERIES_ALTERNATING && availableInterconnections.any { it == GroupInterconnection.SERIES_CONSEQUENT }) GroupInterconnection.SERIES_CONSEQUENT
                else if (groupConnInput == GroupInterconnection.SERIES_CONSEQUENT && availableInterconnections.any { it == GroupInterconnection.SERIES_ALTERNATING }) GroupInterconnection.SERIES_ALTERNATING
                else {
                    if (groupConnInput.parallelPathsCount > 1) {
                        // Fallback to closest lower legal branching, else any legal default
                        availableInterconnections.lastOrNull { it.parallelPathsCount in 2..groupConnInput.parallelPathsCount } ?: availableInterconnections.first()
                    } else availableInterconnections.first()
                }
            }
            else -> groupConnInput
        }
        // ── گام اصلی مدار ─────────────────────────────────────
        val yMainRaw  = when (effectiveWindingType) {
            DesignerWindingType.TWO_LAYER_LAP -> yShort46
            else                              -> yFull
        }
        val yMainInt  = when {
            customSteps.isNotEmpty() -> customSteps.sorted()[customSteps.size / 2].coerceIn(1, slots - 1)
            customPitchSlots != null -> customPitchSlots.coerceIn(2, maxAllowedCustomPitch)
            else -> yMainRaw.coerceIn(2, maxAllowedCustomPitch)
        }
        val elecAngle = poles * 180.0 / slots

        // ── ضرایب سیم‌پیچی ────────────────────────────────────
        val kpMain: Double = if (customSteps.isNotEmpty()) {
            customSteps.map { abs(sin(it / yPolar * (PI / 2))).coerceIn(0.0, 1.0) }.average().coerceIn(0.0, 1.0)
        } else {
            abs(sin(yMainInt / yPolar * (PI / 2))).coerceIn(0.0, 1.0)
        }

        // Fractional q is rounded for the distribution factor. A value of 1 or less gives Kd = 1.
        val divisionsPerPoleInt = divisionsPerPole.roundToInt().coerceAtLeast(1)
        val alphaRad = PI * elecAngle / 180.0
        val kdPolyMain: Double = if (divisionsPerPoleInt <= 1) {
            1.0
        } else {
            val num = sin(divisionsPerPoleInt * alphaRad / 2.0)
            val den = divisionsPerPoleInt * sin(alphaRad / 2.0)
            // When sin(alpha/2) is close to zero the ratio cannot be computed, so a fixed 0.955 is
            // used instead.
            if (abs(den) > 1e-6) abs(num / den).coerceIn(0.0, 1.0) else 0.955
        }

        // ضریب سیم‌پیچی طرح تک‌طبقه، در صورت وجود، جایگزین Kp × Kd می‌شود
        val planKw: Double? = plannedFractionalPlan?.actualKw
        // A single-layer plan's own Kw replaces Kp × Kd. Kp and Kd are still passed on separately
        // to the builders.
        val kwEffective: Double = planKw ?: (kpMain * kdPolyMain)

        // Any pitch within half a slot of the pole pitch counts as full pitch. With yPolar 7.5, a
        // pitch of 7 or 8 qualifies.
        val isFullPitch = abs(yMainInt - yPolar) < 0.51

        fun ratioPitchLabel(ratio: Double): String = when {
            abs(ratio - 5.0 / 6.0) < 0.04 -> "گام کوتاه ۵/۶"
            abs(ratio - 0.8) < 0.04 -> "گام کوتاه ۴/۵"
            abs(ratio - 0.75) < 0.04 -> "گام کوتاه ۳/۴"
            abs(ratio - 2.0 / 3.0) < 0.04 -> "گام کوتاه ۲/۳"
            abs(ratio - 0.5) < 0.06 -> "نصف گام ۱/۲"
            else -> "گام کسری (${WindingCalculator.formatArea(ratio)})"
        }

        val pitchRatioLabel = when {
            customSteps.isNotEmpty() ->
                "گام دستی (" + customSteps.sorted().joinToString("، ") { it.toString() } + ")"
            requestedCustomSlots && !isFullPitch -> {
                val label = ratioPitchLabel(yMainInt / yPolar)
                if (!effectiveIsTwoLayer) "تک\u200cطبقه • $label" else label
            }
            fractionalPlan != null && !effectiveIsTwoLayer -> "تک\u200cطبقه کسری متوازن"
            effectiveIsSplitOddQ -> "تک\u200cطبقه زوج\u200cگروه (${(qInt + 1) / 2}+${qInt / 2})"
            !effectiveIsTwoLayer -> "گام کامل تک\u200cطبقه"
            isFullPitch -> "گام کامل (1/1)"
            else -> ratioPitchLabel(yMainInt / yPolar)
        }

        return when (phaseMode) {
            WindingPhaseMode.TWO_SPEED_SEPARATE -> buildTwoSpeedSeparateDesign(
                slots, poles,
                poleHigh ?: 4, nSync,
                nHigh ?: (120 * freq / 4), freq,
                effectiveGroupConn, dahlanderVariant,
                yMainInt, yShort46, yPolar,
                divisionsPerPole, elecAngle,
                kpMain, kdPolyMain, kwEffective,
                isFullPitch, pitchRatioLabel,
                isIntegerSymmetrical3P
            )
            WindingPhaseMode.SINGLE_PHASE -> buildSinglePhaseDesign(
                slots, poles, nSync, freq,
                effectiveWindingType, effectiveGroupConn, dahlanderVariant,
                yMainInt, yShort46, yPolar,
                divisionsPerPole, elecAngle,
                kpMain, kdPolyMain, kwEffective,
                isFullPitch, pitchRatioLabel,
                customSteps,
                requestedCustomSlots
            )
            else -> buildThreePhaseDesign(
                slots, poles, nSync, freq,
                poleHigh, nHigh,
                phaseMode, effectiveWindingType, effectiveGroupConn, dahlanderVariant,
                yMainInt, yShort46, yPolar,
                divisionsPerPole, elecAngle,
                kpMain, kdPolyMain, kwEffective,
                isFullPitch, pitchRatioLabel,
                windingType,
                isIntegerSymmetrical3P,
                plannedFractionalPlan,
                effectiveIsSplitOddQ && customStepsPlan == null,
                customSteps,
                customSteps.isNotEmpty() && !effectiveIsTwoLayer && customStepsPlan == null && fractionalPlan == null,
                requestedCustomSlots
            )
        }
    }
}
