package com.example.domain

import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.roundToInt

object StatorWindingDesigner {

    private fun solveCustomStepsSingleLayerPlanTrySearch(
        qUnit: Int,
        customSpans: List<Int>,
        tauP: Double,
        unit: FractionalSymmetryUnit,
        concentric: Boolean,
        m: Int,
        alphaSlotRad: Double,
        centerCount: Int,
        centerStepPoles: Int,
        largeSize: Int,
        smallSize: Int,
        largeCount: Int,
        smallCount: Int
    ): FractionalUnitPlan? {
        // Group sizes must cover the unit's slots exactly, otherwise no plan is attempted.
        if (largeCount * largeSize + smallCount * smallSize != qUnit) return null
        // Zero-coil centers are allowed only when there are more centers than groups to place, so
        // some centers must stay empty.
        val allowZero = centerCount > (largeCount + smallCount)
        val orderedSpansDesc = customSpans.sortedDescending()
        val largeSpans = (0 until largeSize).map { i ->
            when {
                customSpans.size == 1 -> customSpans[0]
                concentric -> orderedSpansDesc[i % orderedSpansDesc.size]
                else -> customSpans[i % customSpans.size]
            }
        }
        val smallSpans = if (smallSize > 0) {
            // Small groups try the spans both longest-first and shortest-first; distinct drops the
            // duplicate when both orders match.
            val baseList = if (customSpans.size == 1) customSpans else orderedSpansDesc
            val list1 = (0 until smallSize).map { i -> baseList[i % baseList.size] }
            // coerceAtLeast keeps the index from going negative once i passes the list end, so the
            // modulo wraps it back into range.
            val list2 = (0 until smallSize).map { i -> baseList[(baseList.size - 1 - i).coerceAtLeast(0) % baseList.size] }
            listOf(list1, list2).distinct()
        } else emptyList()

        // Search half-width around each center: tauP 7.5 rounds to 8, gives 8/2+2 = 6; never below
        // 3 (tauP under 2 uses 2) and capped at 10.
        val searchRadius = ((tauP.roundToInt().coerceAtLeast(2) / 2) + 2).coerceAtMost(10)
        val poleOptions = (0 until centerCount).map { poleIndex ->
            val polPos = if (centerStepPoles == 2) true else (poleIndex % 2 == 0)
            // Nominal start slot of this center; candidates are tried at growing offsets either
            // side of it.
            val neutralSStart = (poleIndex * centerStepPoles * tauP).roundToInt()
            
            val candidates = mutableListOf<FractionalGroupCandidate>()
            for (radius in 0..searchRadius) {
                val shifts = if (radius == 0) listOf(0) else listOf(-radius, radius)
                for (shift in shifts) {
                    val sStart = neutralSStart + shift
                    if (largeCount > 0) {
                        solveCustomStepsSingleLayerPlanBuildCandidateWithSpans(unit, m, alphaSlotRad, sStart, largeSpans, polPos)?.let { candidates += it }
                    }
                    if (smallCount > 0 && smallSize != largeSize) {
                        smallSpans.forEach { spans ->
                            solveCustomStepsSingleLayerPlanBuildCandidateWithSpans(unit, m, alphaSlotRad, sStart, spans, polPos)?.let { candidates += it }
                        }
                    }
                }
            }
            val deduped = ArrayList<FractionalGroupCandidate>()
            val dedupKeys = HashSet<Pair<Long, Int>>()
            for (c in candidates) {
                // Candidates with the same slot mask and group size count as duplicates; the first
                // one in search order is kept, so offsets closer to the neutral start win.
                if (dedupKeys.add(c.mask to c.groupSize)) deduped += c
            }
            // Ranks by in-phase EMF with a quarter-weight penalty on quadrature, keeping at most
            // 24 options per center to bound the search.
            deduped.sortedByDescending { it.emfX - abs(it.emfY) * 0.25 }.take(24)
        }

        var bestScore = -1.0
        var bestSet: List<FractionalGroupCandidate>? = null
        var visited = 0
        // Hard cap on recursion calls; once reached the search stops and the best set found so
        // far, possibly none, is used.
        val maxVisited = 60_000
        val chosen = ArrayList<FractionalGroupCandidate>()

        // Picks at most one candidate per pole center with disjoint slot masks,
        // keeping the selection with the largest resultant EMF magnitude.
        fun dfs(i: Int, usedMask: Long, remLarge: Int, remSmall: Int, x: Double, y: Double) {
            if (visited >= maxVisited) return
            visited++
            if (i == centerCount) {
                if (remLarge == 0 && remSmall == 0) {
                    val score = hypot(x, y)
                    // The 1e-6 margin stops near-equal later sets from replacing an earlier one.
                    if (score > bestScore + 1e-6) {
                        bestScore = score
                        bestSet = chosen.toList()
                    }
                }
                return
            }
            val remCenters = centerCount - i
            // Prune: remaining groups cannot exceed remaining centers, one group per center.
            if (remLarge + remSmall > remCenters) return
            // Without zero-allowed, every remaining center must take a group.
            if (!allowZero && remLarge + remSmall != remCenters) return

            for (candidate in poleOptions[i]) {
                if ((usedMask and candidate.mask) != 0L) continue
                
                val nextRemLarge = when {
                    // With a single group size, every pick counts against largeCount and small
                    // counts stay zero.
                    largeSize == smallSize || smallCount == 0 -> {
                        if (remLarge <= 0) continue
                        remLarge - 1
                    }
                    candidate.groupSize == largeSize -> {
                        if (remLarge <= 0) continue
                        remLarge - 1
                    }
                    else -> {
                        if (remSmall <= 0) continue
                        remLarge
                    }
                }

                val nextRemSmall = when {
                    largeSize == smallSize || smallCount == 0 -> 0
                    candidate.groupSize == largeSize -> remSmall
                    else -> remSmall - 1
                }

                chosen += candidate
                dfs(i + 1, usedMask or candidate.mask, nextRemLarge, nextRemSmall, x + candidate.emfX, y + candidate.emfY)
                chosen.removeAt(chosen.lastIndex)
            }
            // Skipping this center is only tried if the remaining groups still fit in the later
            // centers.
            if (allowZero && remLarge + remSmall <= remCenters - 1) {
                dfs(i + 1, usedMask, remLarge, remSmall, x, y)
            }
        }

        dfs(0, 0L, largeCount, smallCount, 0.0, 0.0)
        val selected = bestSet ?: return null
        // Resultant magnitude normalised by 2·qUnit gives the winding factor estimate, clamped to
        // [0.45, 1.0]; e.g. bestScore 9.0 with qUnit 5 gives 0.9.
        val actualKw = (bestScore / (qUnit * 2.0)).coerceIn(0.45, 1.0)
        return FractionalUnitPlan(unit, selected, selected.all { it.polarityPositive }, actualKw)
    }

    fun supportsSingleLayerFractional(
        slotsInput: Int,
        polesInput: Int,
        phaseMode: WindingPhaseMode = WindingPhaseMode.THREE_PHASE
    ): Boolean {
        if (phaseMode != WindingPhaseMode.THREE_PHASE) return false
        // Inputs are clamped to 12..120 slots and 2..24 poles, with odd pole counts rounded up to
        // even.
        val slots = slotsInput.coerceIn(12, 120)
        val poles = polesInput.coerceIn(2, 24).let { if (it % 2 == 0) it else it + 1 }
        // Integer slots-per-pole-per-phase layouts are not fractional, so they are excluded here.
        if (slots % (poles * 3) == 0) return false
        return solveFractionalSingleLayerPlan(slots, poles, concentric = true) != null
    }

    fun isSplitOddQEligible(slotsInput: Int, polesInput: Int, phaseMode: WindingPhaseMode): Boolean {
        if (phaseMode != WindingPhaseMode.THREE_PHASE) return false
        val slots = slotsInput.coerceIn(12, 120)
        val poles = polesInput.coerceIn(2, 24).let { if (it % 2 == 0) it else it + 1 }
        if (slots % (poles * 3) != 0) return false
        val q = slots / (poles * 3)
        // Splitting groups only applies to integer q of at least 3.
        return q >= 3
    }

    fun availableGroupInterconnections(
        slotsInput: Int,
        polesInput: Int,
        phaseMode: WindingPhaseMode,
        windingTypeInput: DesignerWindingType,
        splitOddQGroupsInput: Boolean? = null
    ): List<GroupInterconnection> {
        if (phaseMode == WindingPhaseMode.DAHLANDER) return listOf(GroupInterconnection.CONSEQUENT_POLE)

        val slots = slotsInput.coerceIn(12, 120)
        val poles = polesInput.coerceIn(2, 24).let { if (it % 2 == 0) it else it + 1 }
        val styleRaw = windingTypeInput
        val isIntegerSymmetrical1Layer = slots % (poles * 3) == 0
        val canBuildFractionalSingleLayer =
            !isIntegerSymmetrical1Layer && !styleRaw.isTwoLayerType() &&
                supportsSingleLayerFractional(slots, poles, phaseMode)
        val effectiveStyle = when (phaseMode) {
            WindingPhaseMode.SINGLE_PHASE -> styleRaw
            WindingPhaseMode.TWO_SPEED_SEPARATE -> DesignerWindingType.TWO_LAYER_LAP
            else -> {
                // A single-layer style is kept only when an integer or fractional single-layer
                // layout exists; otherwise two-layer lap is forced.
                if (isIntegerSymmetrical1Layer || canBuildFractionalSingleLayer) styleRaw
                else DesignerWindingType.TWO_LAYER_LAP
            }
        }
        val isTwoLayer = effectiveStyle.isTwoLayerType()

        val qInteger = if (isIntegerSymmetrical1Layer) (slots / (poles * 3)).coerceAtLeast(1) else 0
        val isSplitOddQMode = isIntegerSymmetrical1Layer && phaseMode == WindingPhaseMode.THREE_PHASE &&
            !isTwoLayer && qInteger >= 3 && (splitOddQGroupsInput ?: (poles == 2))

        val fractionalPlan = if (canBuildFractionalSingleLayer) solveFractionalSingleLayerPlan(slots, poles, concentric = styleRaw == DesignerWindingType.CONCENTRIC_SINGLE_LAYER) else null
        val groupCount = when {
            phaseMode == WindingPhaseMode.SINGLE_PHASE || isTwoLayer -> poles
            // A fractional layout has one group per entry in the unit plan, repeated for each
            // symmetry unit.
            fractionalPlan != null -> fractionalPlan.unit.units * fractionalPlan.groupsInUnit.size
            isSplitOddQMode -> poles
            else -> (poles / 2).coerceAtLeast(1)
        }
        val parallelLimit = when {
            // Parallel paths are limited by symmetry units in fractional layouts and by pole pairs
            // in split mode.
            fractionalPlan != null -> fractionalPlan.unit.units
            isSplitOddQMode -> (poles / 2).coerceAtLeast(1)
            else -> groupCount
        }

        val options = ArrayList<GroupInterconnection>()
        // Consequent series is the default only for three-phase single-layer layouts whose groups
        // all share positive polarity; a fractional plan with mixed polarity falls to alternating.
        val sameSenseDefault = phaseMode == WindingPhaseMode.THREE_PHASE && !isTwoLayer && !isSplitOddQMode && (fractionalPlan?.allPositivePolarity ?: true)
        if (sameSenseDefault) options += GroupInterconnection.SERIES_CONSEQUENT else {
            options += GroupInterconnection.SERIES_ALTERNATING
            if ((phaseMode == WindingPhaseMode.THREE_PHASE || phaseMode == WindingPhaseMode.TWO_SPEED_SEPARATE) && isTwoLayer && groupCount >= 2) {
                options += GroupInterconnection.SERIES_CONSEQUENT
            }
        }
        // Each parallel count is offered only when it divides parallelLimit evenly, so every path
        // gets the same number of groups.
        if (parallelLimit >= 2 && parallelLimit % 2 == 0) {
            options += GroupInterconnection.PARALLEL_2
            if (fractionalPlan == null && !isSplitOddQMode && groupCount >= 4) options += GroupInterconnection.PARALLEL_2_ALTERNATE
            if (phaseMode != WindingPhaseMode.TWO_SPEED_SEPARATE) options += GroupInterconnection.DUAL_VOLTAGE_TAP
        }
        if (parallelLimit >= 3 && parallelLimit % 3 == 0) options += GroupInterconnection.PARALLEL_3
        if (parallelLimit >= 4 && parallelLimit % 4 == 0) options += GroupInterconnection.PARALLEL_4
        if (parallelLimit >= 6 && parallelLimit % 6 == 0) options += GroupInterconnection.PARALLEL_6
        if (parallelLimit >= 8 && parallelLimit % 8 == 0) options += GroupInterconnection.PARALLEL_8
        if (parallelLimit >= 12 && parallelLimit % 12 == 0) options += GroupInterconnection.PARALLEL_12
        if (parallelLimit >= 24 && parallelLimit % 24 == 0) options += GroupInterconnection.PARALLEL_24
        return options
    }

}
