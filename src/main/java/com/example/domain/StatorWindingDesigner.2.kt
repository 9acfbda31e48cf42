package com.example.domain

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.roundToInt
import kotlin.math.sin

object StatorWindingDesigner {

    private fun searchOverCenters(
        unit: FractionalSymmetryUnit,
        tauP: Double,
        concentric: Boolean,
        m: Int,
        alphaSlotRad: Double,
        centerCount: Int,
        centerStepPoles: Int,
        sizesPool: List<Pair<Int, Int>>
    ): FractionalUnitPlan? {
        val qSmall = sizesPool.minOf { it.first }
        val qLarge = sizesPool.maxOf { it.first }
        val largeTarget = sizesPool.firstOrNull { it.first == qLarge }?.second ?: 0
        val smallTarget = if (qSmall != qLarge) {
            sizesPool.firstOrNull { it.first == qSmall }?.second ?: 0
        } else {
            0
        }
        // Some centers may stay empty when there are more centers than groups to place.
        val allowZero = centerCount > largeTarget + smallTarget

        // For every pole center, collect the best distinct candidate groups around it.
        val poleOptions = (0 until centerCount).map { c ->
            val polPos = centerStepPoles == 2 || c % 2 == 0
            val start = c * centerStepPoles * tauP
            val end = start + tauP
            val startSlot = start.roundToInt()
            val endSlot = end.roundToInt()
            val options = mutableListOf<FractionalGroupCandidate>()
            val sizes = buildList {
                if (largeTarget > 0) add(qLarge)
                if (smallTarget > 0 && qSmall != qLarge) add(qSmall)
            }.distinct()
            for (q in sizes) {
                for (dl in -2..2) {
                    for (dr in -2..2) {
                        // Subtracting (q-1)/2 centres a q-coil group on the rounded pole edge, and
                        // the offsets from -2 to 2 try small shifts around it.
                        val sStart = startSlot + dl - (q - 1) / 2
                        val eStart = endSlot + dr - (q - 1) / 2
                        val candidate = buildGroupCandidate(
                            unit, tauP, m, alphaSlotRad, sStart, eStart, q, polPos, concentric
                        )
                        if (candidate != null) options.add(candidate)
                    }
                }
            }
            options
                .distinctBy { it.mask to it.groupSize }
                .sortedByDescending { it.emfX - abs(it.emfY) * 0.35 }
                .take(18)
        }

        var bestMag = -1.0
        var bestList: List<FractionalGroupCandidate>? = null
        var visited = 0
        val maxVisits = 70000
        val chosen = mutableListOf<FractionalGroupCandidate>()

        // Depth-first search over centers, keeping the combination with the largest resulting EMF.
        fun dfs(idx: Int, usedMask: Long, remLarge: Int, remSmall: Int, accX: Double, accY: Double) {
            // The visit cap bounds the search at 70000 calls; past it the best combination found
            // so far is returned, which may not be the global optimum.
            if (visited >= maxVisits) return
            visited++
            if (idx == centerCount) {
                if (remLarge == 0 && remSmall == 0) {
                    val mag = hypot(accX, accY)
                    // The 1e-6 margin keeps the first of several near-equal solutions instead of
                    // flipping on rounding noise.
                    if (mag > bestMag + 1e-6) {
                        bestMag = mag
                        bestList = chosen.toList()
                    }
                }
                return
            }
            val remCenters = centerCount - idx
            if (remLarge + remSmall > remCenters) return
            // With no spare centers, every remaining center must take a group, so the counts must
            // match exactly or this branch cannot finish.
            if (!allowZero && remLarge + remSmall != remCenters) return
            for (cand in poleOptions[idx]) {
                if ((usedMask and cand.mask) != 0L) continue
                // takesLarge is computed but the branches below decide which count is decremented.
                val takesLarge = cand.groupSize == qLarge && remLarge > 0 && (qLarge != qSmall || remSmall == 0)
                val nextLarge: Int
                val nextSmall: Int
                // When both sizes are equal, every group counts against the large target and the
                // small target stays zero.
                if (qLarge == qSmall) {
                    if (remLarge <= 0) continue
                    nextLarge = remLarge - 1
                    nextSmall = 0
                } else if (cand.groupSize == qLarge) {
                    if (remLarge <= 0) continue
                    nextLarge = remLarge - 1
                    nextSmall = remSmall
                } else {
                    if (remSmall <= 0) continue
                    nextLarge = remLarge
                    nextSmall = remSmall - 1
                }
                chosen.add(cand)
                dfs(idx + 1, usedMask or cand.mask, nextLarge, nextSmall, accX + cand.emfX, accY + cand.emfY)
                chosen.removeAt(chosen.lastIndex)
            }
            // A center is skipped only if the groups still owed fit into the centers after it.
            if (allowZero && remLarge + remSmall <= remCenters - 1) {
                dfs(idx + 1, usedMask, remLarge, remSmall, accX, accY)
            }
        }

        dfs(0, 0L, largeTarget, smallTarget, 0.0, 0.0)
        val solution = bestList ?: return null
        // Dividing by twice the coils per phase in the unit normalises against the ideal
        // all-full-pitch sum, which gives a winding factor that is then clamped to 0.5..1.0.
        val actualKw = (bestMag / (unit.coilsPerPhaseInUnit * 2.0)).coerceIn(0.5, 1.0)
        return FractionalUnitPlan(unit, solution, solution.all { it.polarityPositive }, actualKw)
    }

    private fun findGeneralSymmetryUnit(slots: Int, poles: Int): FractionalSymmetryUnit? {
        // For integral slots per pole per phase, one unit spans one pole pair, so the whole stator
        // repeats poles/2 times.
        if (slots % (poles * 3) == 0) {
            val repetitions = (poles / 2).coerceAtLeast(1)
            val unitSlots = slots / repetitions
            val unitQ = unitSlots / 3
            return FractionalSymmetryUnit(
                repetitions,
                unitSlots,
                1,
                unitQ,
                unitQ * 2,
                unitQ,
                unitSlots / 6
            )
        }
        return findFractionalSymmetryUnit(slots, poles)
    }

    private fun solveCustomStepsSingleLayerPlan(
        slots: Int,
        poles: Int,
        customSpans: List<Int>,
        concentric: Boolean,
        preferSplit: Boolean
    ): FractionalUnitPlan? {
        if (customSpans.isEmpty()) return null

        val unit = findGeneralSymmetryUnit(slots, poles) ?: return null
        val m = unit.modSize
        // The slot mask is a Long with one bit per folded slot, so units of 62 or more slots are
        // not handled.
        if (m >= 62) return null
        val tauP = slots.toDouble() / poles
        val alphaSlotRad = poles * PI / slots
        val qUnit = unit.coilsPerPhaseInUnit
        if (qUnit <= 0) return null
        val kSteps = customSpans.size
        val unitPoles = unit.unitP * 2

        val candidates = mutableListOf<Triple<Int, Int, IntArray>>()

        // Plans are queued from most specific to most general and the first one that trySearch
        // accepts is returned.
        if (preferSplit || (kSteps in 2 until qUnit)) {
            if (qUnit % kSteps == 0 && unitPoles >= (qUnit / kSteps)) {
                val uNum = qUnit / kSteps
                candidates.add(Triple(unitPoles, 1, intArrayOf(kSteps, 0, uNum, 0)))
            }
        }
        if (preferSplit || (kSteps >= 2)) {
            if ((qUnit + 1) / 2 == kSteps && unitPoles >= 2) {
                candidates.add(Triple(unitPoles, 1, intArrayOf((qUnit + 1) / 2, qUnit / 2, unit.unitP, unit.unitP)))
            }
        }
        if (qUnit % unit.unitP == 0) {
            val uNum = qUnit / unit.unitP
            if (uNum == kSteps || kSteps == 1) {
                candidates.add(Triple(unit.unitP, 2, intArrayOf(uNum, 0, unit.unitP, 0)))
            }
        }
        // Fractional custom-step mix: use ceil/floor split per phase block around q/p average span.
        val avgSpan = qUnit.toDouble() / unit.unitP
        // The floor goes to gHigh and the ceiling to gLow; needHigh counts the pole blocks that
        // take the extra coil, e.g. q=5 over p=2 gives spans 3 and 2 with needHigh 1.
        val gHigh = floor(avgSpan).toInt().coerceAtLeast(1)
        val gLow = ceil(avgSpan).toInt().coerceAtLeast(1)
        val needHigh = qUnit - (unit.unitP * gHigh)
        val needLow = unit.unitP - needHigh
        candidates.add(Triple(unit.unitP, 2, intArrayOf(gLow, gHigh, needHigh, needLow)))
        if (qUnit >= 2 && unitPoles >= 2) {
            candidates.add(Triple(unitPoles, 1, intArrayOf((qUnit + 1) / 2, qUnit / 2, unit.unitP, unit.unitP)))
        }

        for ((cCount, stepPoles, dims) in candidates) {
            val plan = trySearch(
                qUnit, customSpans, tauP, unit, concentric, m, alphaSlotRad,
                cCount, stepPoles, dims[0], dims[1], dims[2], dims[3]
            )
            if (plan != null) return plan
        }

        return null
    }

    // EMF phasor of a single coil from slot s spanning the given number of slots.
    private fun coilEmfPhasor(alphaSlotRad: Double, s: Int, span: Int, polPos: Boolean): Pair<Double, Double> {
        val e = s + span
        val th1 = s * alphaSlotRad
        val th2 = e * alphaSlotRad
        val sign = if (polPos) 1.0 else -1.0
        // Each coil side contributes a unit phasor at its slot angle and the two sides subtract,
        // so a full-pitch coil (span times alpha equals pi) gives magnitude 2.
        return (cos(th1) - cos(th2)) * sign to (sin(th1) - sin(th2)) * sign
    }

    private fun buildCandidateWithSpans(
        unit: FractionalSymmetryUnit,
        m: Int,
        alphaSlotRad: Double,
        sStart: Int,
        spansForGroup: List<Int>,
        polPos: Boolean
    ): FractionalGroupCandidate? {
        if (spansForGroup.isEmpty()) return null
        var mask = 0L
        val specs = mutableListOf<FractionalCoilSpec>()
        var sumX = 0.0
        var sumY = 0.0
        spansForGroup.forEachIndexed { i, span ->
            val startSlot = ((sStart + i) % unit.unitSlots + unit.unitSlots) % unit.unitSlots
            val endSlot = (startSlot + span) % unit.unitSlots
            if (span < 1 || span >= unit.unitSlots) return null
            // Slots are folded modulo the unit mod size so each one maps to one bit of a Long;
            // callers reject m >= 62 to keep bit positions in range.
            val startBit = startSlot % m
            val endBit = endSlot % m
            // Both sides of a coil falling on the same folded slot would set only one bit and hide
            // the overlap, so such a coil is refused.
            if (startBit == endBit) return null
            val startFlag = 1L shl startBit
            val endFlag = 1L shl endBit
            // Both coil sides must land in slots not yet occupied by this group.
            if ((mask and startFlag) != 0L || (mask and endFlag) != 0L) return null
            mask = mask or startFlag or endFlag
            specs.add(FractionalCoilSpec(startSlot, span, polPos))
            val (x, y) = coilEmfPhasor(alphaSlotRad, startSlot, span, polPos)
            sumX += x
            sumY += y
        }
        // A group is kept only if its in-phase EMF averages at least 0.65 per coil; e.g. 3 coils
        // need sumX >= 1.95 out of a maximum of 6.
        if (sumX < spansForGroup.size * 0.65) return null
        return FractionalGroupCandidate(specs, mask, sumX, sumY, polPos, spansForGroup.size)
    }
}
