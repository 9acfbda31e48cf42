/*
 * Computes stator winding layouts from slot and pole counts for three-phase, Dahlander, two-speed
 * and single-phase motors. `design` clamps the inputs, works out pitches and winding factors, and
 * may search for a single-layer plan (automatic fractional or user-step) built on a repeating
 * symmetry unit. It then hands off to one of three builders that fill per-slot phase arrays and
 * coil lists. Each builder groups coils per phase and passes them to
 * `buildGroupConnectionsForPhase`, which chains groups with `connectBranchInSeries` into series,
 * parallel or tapped circuits and records jumpers. `design` calls `availableGroupInterconnections`
 * with the effective winding type, so the requested connection is replaced by one the built layout
 * supports.
 */
package com.example.domain

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * A stateless singleton: every function works only on its parameters and fresh local collections,
 * and the only members held here are immutable preset lists and a constant, so calls can be made
 * in any order.
 */
object StatorWindingDesigner {

    /**
     * Preset pole pairs for two separate windings; each entry pairs a larger and a smaller pole
     * count with a display label. `design` does not read this list; it has its own fallback table
     * when `secondaryPoles` is null.
     */
    val twoSpeedSeparatePresets: List<TwoSpeedPolePreset> = listOf(
        TwoSpeedPolePreset(6, 4, "6/4 قطب (۱۰۰۰/۱۵۰۰ دور)"),
        TwoSpeedPolePreset(8, 6, "8/6 قطب (۷۵۰/۱۰۰۰ دور)"),
        TwoSpeedPolePreset(12, 8, "12/8 قطب (۵۰۰/۷۵۰ دور)"),
        TwoSpeedPolePreset(12, 4, "12/4 قطب (۵۰۰/۱۵۰۰ دور)"),
        TwoSpeedPolePreset(8, 4, "8/4 قطب (۷۵۰/۱۵۰۰ دور)"),
        TwoSpeedPolePreset(16, 12, "16/12 قطب (۳۷۵/۵۰۰ دور)"),
        TwoSpeedPolePreset(24, 16, "24/16 قطب (۲۵۰/۳۷۵ دور)")
    )

    /**
     * Dahlander presets; in every entry the second pole count is half the first, which matches the
     * poles / 2 default that `design` uses when `secondaryPoles` is null.
     */
    val dahlanderPolePresets: List<TwoSpeedPolePreset> = listOf(
        TwoSpeedPolePreset(4, 2, "4/2 قطب (۱۵۰۰/۳۰۰۰ دور)"),
        TwoSpeedPolePreset(8, 4, "8/4 قطب (۷۵۰/۱۵۰۰ دور)"),
        TwoSpeedPolePreset(12, 6, "12/6 قطب (۵۰۰/۱۰۰۰ دور)"),
        TwoSpeedPolePreset(16, 8, "16/8 قطب (۳۷۵/۷۵۰ دور)"),
        TwoSpeedPolePreset(20, 10, "20/10 قطب (۳۰۰/۶۰۰ دور)"),
        TwoSpeedPolePreset(24, 12, "24/12 قطب (۲۵۰/۵۰۰ دور)")
    )

    /** گزینه‌های گام با برچسب (1-n) و گام عملی برحسب شیار؛ گام‌های تکراری حذف می‌شوند */
    fun availablePitchPresets(slotsInput: Int, polesInput: Int): List<PitchPresetOption> {
        // Slots and poles are clamped to the same ranges `design` uses, so the spans offered here
        // match the layout `design` will later build from them.
        val S = slotsInput.coerceIn(12, 120)
        val P = polesInput.coerceIn(2, 24)
        // Odd pole counts are rounded up to the next even number, as in `design`; 7 poles are
        // treated as 8.
        val effectivePoles = if (P % 2 != 0) (P + 1) else P
        // Pole pitch in slots as a fraction; for 36 slots and 4 poles `tauSlot` is 9.0.
        val tauSlot = S.toDouble() / effectivePoles.toDouble()

        // Fractions of the pole pitch, tried from longest to shortest. Order matters, because a
        // later fraction whose rounded span equals an earlier one is dropped.
        val fracButtons = listOf(
            Pair("گام کامل", 1.0),
            Pair("کوتاه ۵/۶", 0.8333333333333334),
            Pair("کوتاه ۴/۵", 0.80000),
            Pair("کوتاه ۳/۴", 0.75000),
            Pair("کوتاه ۲/۳", 0.6666666666666666),
            Pair("نصف گام ۱/۲", 0.50000)
        )
        // Spans already offered. `Set.add` returns false for a repeat, which makes the
        // `mapNotNull` below skip that fraction.
        val seenSpans = mutableSetOf<Int>()
        // Worked example with tau 9: 9 → 9, 7.5 → 8, 7.2 → 7, 6.75 → 7 (dropped as a repeat of
        // 4/5), 6 → 6, 4.5 → 5. That gives five options labelled 1-10, 1-9, 1-8, 1-7 and 1-6.
        // Spans are clamped to 2..S-1, so small stators never get a zero or wrap-around span.
        return fracButtons.mapNotNull { (label, mul) ->
            val span = (tauSlot * mul).roundToInt().coerceIn(2, S - 1)
            // `return@mapNotNull null` removes the duplicate from the result instead of ending the
            // whole function.
            if (!seenSpans.add(span)) return@mapNotNull null
            // The label shows the one-based slot pair 1-(span+1); `actualSpanSlots` keeps the
            // zero-based distance that the layout builders add to a start slot.
            PitchPresetOption(label = "$label (1-${span + 1})", fractionLabel = label, actualSpanSlots = span)
        }
    }

    /** تبدیل ورودی گامِ نوشته‌شده به spanهای دقیق: «1-7»، «1-7-4»، «1-7،4-10» */
    fun parseStepPitchesToSpans(raw: String, slots: Int): List<Int> {
        // Digits are normalised first through `WindingCalculator.normalizeDigits`. Dash variants
        // and the Arabic comma are then mapped to ASCII, so a single regex can split and parse the
        // text.
        val normalized = WindingCalculator.normalizeDigits(raw)
            .replace("–", "-")
            .replace("−", "-")
            .replace("،", ",")
            .trim()
        // Blank input yields an empty list, which `design` treats as "no custom steps".
        if (normalized.isBlank()) return emptyList()
        val result = mutableListOf<Int>()
        // Tokens are separated by commas, semicolons, slashes, newlines or whitespace, so "1-7,
        // 2-8" becomes "1-7" and "2-8". Hyphens stay inside a token.
        val tokens = normalized.split(Regex("[,;/\\n\\s]+")).map { it.trim() }.filter { it.isNotEmpty() }
        for (tok in tokens) {
            // Every digit run in a token is read, so any separator inside a token works. A run too
            // long for `Int` is dropped by `toIntOrNull`, which can change how many numbers the
            // token has.
            val nums = Regex("\\d+").findAll(tok).map { it.value.toIntOrNull() }.filterNotNull().toList()
            when {
                // Two numbers in rising order give their difference as the span: 1-7 gives 6 and
                // 3-9 also gives 6. A falling pair such as 7-1 adds nothing.
                nums.size == 2 && nums[1] > nums[0] -> {
                    val span = nums[1] - nums[0]
                    // Spans of 0, or of `slots` or more, are discarded without error. Duplicate
                    // spans are kept, so "1-7, 2-8" yields [6, 6].
                    if (span in 1 until slots) result.add(span)
                }
                // Three or more numbers are accepted only when the first is 1. Each later number n
                // then adds span n-1, so 1-7-4 yields 6 and 3, while 2-8-5 adds nothing.
                nums.size >= 3 -> {
                    // لیست خروجی‌های یک کلاف از قطب اول: 1-7-4 → spanهای 6,3
                    if (nums[0] == 1) nums.drop(1).forEach { last ->
                        val span = last - 1
                        if (span in 1 until slots) result.add(span)
                    }
                }
                else -> Unit
            }
        }
        // Spans keep the order they were typed in; callers sort them when a layout needs
        // widest-first or a median.
        return result
    }

    /**
     * Euclid's algorithm on absolute values. The result is at least 1, so gcd(0, 0) gives 1 and
     * callers can use it as a divisor.
     */
    private fun gcdInt(a: Int, b: Int): Int {
        var x = kotlin.math.abs(a); var y = kotlin.math.abs(b)
        while (y != 0) { val t = x % y; x = y; y = t }
        return x.coerceAtLeast(1)
    }

    /**
     * کوچک‌ترین واحد تناوب شیار/قطب برای سیم‌پیچی کسری‌شیار؛ اگر واحد مناسبی نباشد null برمی‌گرداند.
     */
    private fun findFractionalSymmetryUnit(slots: Int, poles: Int): FractionalSymmetryUnit? {
        // `p` is the number of pole pairs.
        val p = poles / 2
        // Requires `slots` to be a multiple of 6 and at least three slots per pole. 36 slots with
        // 8 poles passes (36 ≥ 24); 30 slots with 12 poles does not.
        if (slots % 6 != 0 || slots < poles * 3) return null
        // Any repetition count must divide both the slot count and the pole-pair count, so only
        // divisors of this gcd are tried.
        val gCommon = gcdInt(slots, p)
        // The fallback of 1 is never kept once the loop reaches u = 1, because `slots` is already
        // a multiple of 6.
        var selectedU = 1
        var u = gCommon
        // Walks down from the gcd and keeps the largest divisor u whose unit slot count slots/u is
        // a multiple of 6. For 36 slots and 8 poles the gcd is gcd(36, 4) = 4: u = 4 gives 9 (not
        // a multiple of 6), 3 does not divide 4, and u = 2 gives 18, so u = 2.
        while (u >= 1) {
            if (gCommon % u == 0) {
                val q = slots / u
                if (q % 6 == 0) { selectedU = u; break }
            }
            u--
        }
        // In that example the unit covers 18 slots and 2 pole pairs and repeats twice around the
        // stator.
        val unitSlots = slots / selectedU
        val unitPoles = p / selectedU
        // A unit whose pole-pair count is a multiple of 3 is rejected, and the caller gets null.
        if (unitPoles % 3 == 0) return null
        // unitSlots / 3 is the number of coil sides each phase owns in the unit (6 for the 18-slot
        // unit). It is tried as the V shift and later stored as `modSize`.
        val coilsPerPhaseInUnit = unitSlots / 3
        // Shifting by d slots turns the electrical angle by d × unitPoles / unitSlots full turns,
        // so a remainder of unitSlots/3 means +120°. One third of the unit is tried first, then
        // two thirds. For 18 slots and 2 pole pairs, 6 × 2 % 18 = 12 ≠ 6, so `phaseVDelta` = 12.
        val phaseVDelta = if ((coilsPerPhaseInUnit * unitPoles) % unitSlots == coilsPerPhaseInUnit) coilsPerPhaseInUnit else coilsPerPhaseInUnit * 2
        // If neither shift lands on +120° the unit cannot carry a balanced three-phase pattern. In
        // the example 12 × 2 % 18 = 6, so it passes.
        if ((phaseVDelta * unitPoles) % unitSlots != coilsPerPhaseInUnit) return null
        // W is shifted twice as far as V, giving +240°; 24 % 18 = 6 in the example.
        val phaseWDelta = (phaseVDelta * 2) % unitSlots
        // Argument order matters: the sixth argument (unitSlots/3) goes into `modSize` and the
        // seventh (unitSlots/6) into `coilsPerPhaseInUnit`. The example unit is therefore units =
        // 2, unitSlots = 18, unitP = 2, deltaV = 12, deltaW = 6, modSize = 6, coilsPerPhaseInUnit
        // = 3.
        return FractionalSymmetryUnit(selectedU, unitSlots, unitPoles, phaseVDelta, phaseWDelta, coilsPerPhaseInUnit, unitSlots / 6)
    }

    /**
     * Tries two searches in order. The first places one group per pole pair, centers two pole
     * pitches apart, all positive. The second places one group per pole with alternating polarity.
     * The first search that returns a plan wins, and null means neither a unit nor a plan exists.
     */
    private fun solveFractionalSingleLayerPlan(slots: Int, poles: Int, concentric: Boolean): FractionalUnitPlan? {
        val unit = findFractionalSymmetryUnit(slots, poles) ?: return null
        // `deltaV` and `deltaW` are multiples of m (one or two thirds of `unitSlots`), so the V
        // and W copies of a slot keep its residue mod m. A phase whose coil sides use distinct
        // residues therefore never collides with the other two phases.
        val m = unit.modSize
        // the slot mask is a 64-bit Long, so residues mod m must stay below 62
        if (m >= 62) return null
        // Pole pitch in slots; 4.5 for 36 slots and 8 poles.
        val tauP = slots.toDouble() / poles
        // Electrical angle per slot in radians, pi × poles / slots; 40° in the example.
        val alphaSlotRad = Math.PI * poles / slots

        // Average coils per group when there is one group per pole pair; 3 / 2 = 1.5 in the
        // example, so groups of 2 and 1 coils are mixed.
        val q = unit.coilsPerPhaseInUnit.toDouble() / unit.unitP
        val qLow = kotlin.math.floor(q).toInt().coerceAtLeast(1)
        val qHigh = kotlin.math.ceil(q).toInt().coerceAtLeast(1)
        // `hi` groups take `qHigh` coils and `lo` groups take `qLow` coils, so the total equals
        // `coilsPerPhaseInUnit`. In the example hi = 3 - 2 × 1 = 1 and lo = 2 - 1 = 1, giving 2 +
        // 1 = 3 coils.
        val hi = unit.coilsPerPhaseInUnit - unit.unitP * qLow
        val lo = unit.unitP - hi
        // Center step 2 makes every center positive; with unitP = 2 there are 2 centers for the 2
        // groups, so no center may stay empty.
        val three = searchOverCenters(unit, tauP, concentric, m, alphaSlotRad, unit.unitP, 2,
            listOf(Pair(qHigh, hi), Pair(qLow, lo)))
        if (three != null) return three

        // Fallback: one center per pole, centers one pole pitch apart, with polarity alternating
        // from positive.
        val twoPoles = unit.unitP * 2
        // In the example q2 = 3 / 4 = 0.75, so `qLow2` = 0 and `qHigh2` = 1.
        val q2 = unit.coilsPerPhaseInUnit.toDouble() / twoPoles
        val qLow2 = kotlin.math.floor(q2).toInt()
        val qHigh2 = kotlin.math.ceil(q2).toInt().coerceAtLeast(1)
        // With `qLow2` = 0 every group is a single coil, one per coil of the phase. The example
        // asks for three single-coil groups over four centers, so one center stays empty.
        // Otherwise the same hi/lo split as above is used.
        val hi2 = if (qLow2 == 0) unit.coilsPerPhaseInUnit else unit.coilsPerPhaseInUnit - twoPoles * qLow2
        val lo2 = if (qLow2 == 0) 0 else twoPoles - hi2
        return searchOverCenters(unit, tauP, concentric, m, alphaSlotRad, twoPoles, 1,
            if (qLow2 == 0) listOf(Pair(1, unit.coilsPerPhaseInUnit)) else listOf(Pair(qHigh2, hi2), Pair(qLow2, lo2)))
    }

    /**
     * This returns the phasor difference between the two coil sides; a negative orientation flips
     * its sign. Each coil side contributes a unit phasor at its slot angle, so a full-pitch coil
     * (span times alpha equals pi) gives magnitude 2.
     */
    private fun coilEmfPhasor(angleRad: Double, from: Int, span: Int, positive: Boolean): Pair<Double, Double> {
        // Example with 40° per slot, from 0 and span 4: t2 = 160°, so the phasor is (1 + 0.940, 0
        // - 0.342), magnitude about 1.97 out of the full-pitch 2.
        val to = from + span
        val t1 = from * angleRad; val t2 = to * angleRad
        val scale = if (positive) 1.0 else -1.0
        // Both sides at the same angle cancel: span 0 gives (0, 0).
        return Pair(scale * (cos(t1) - cos(t2)), scale * (sin(t1) - sin(t2)))
    }

    /**
     * Builds one group of `size` coils whose start slots run on from `s` and whose end slots run
     * from `e`. Returns null when any coil breaks a span, residue or EMF rule. The mask and EMF it
     * returns are what `searchOverCenters` ranks and combines.
     */
    private fun buildGroupCandidate(unit: FractionalSymmetryUnit, tauP: Double, m: Int, alpha: Double, s: Int, e: Int, size: Int, posOrientation: Boolean, concentric: Boolean): FractionalGroupCandidate? {
        // A request for zero or fewer coils yields no candidate.
        if (size <= 0) return null
        var mask = 0L
        val coils = mutableListOf<FractionalCoilSpec>()
        var vx = 0.0
        var vy = 0.0
        for (n in 0 until size) {
            // The double modulo keeps the slot in 0 until `unitSlots` even when `s` is negative
            // after a leftward shift; -1 becomes unitSlots - 1.
            val a = ((s + n) % unit.unitSlots + unit.unitSlots) % unit.unitSlots
            // Concentric groups pair the first start with the last end, so spans shrink by 2 per
            // coil and the coils nest. Lap groups pair starts and ends in order, so every span is
            // equal.
            val b0 = if (concentric) (e + (size - 1 - n)) % unit.unitSlots else (e + n) % unit.unitSlots
            val b = ((b0 + unit.unitSlots) % unit.unitSlots)
            // Span is measured forward around the unit, so an end slot numerically before its
            // start wraps around.
            val span = ((b - a) + unit.unitSlots) % unit.unitSlots
            // Each span must be at least 2 and within 2.35 slots of the pole pitch. With tauP 4.5
            // that allows spans 3 to 6.
            if (span < 2 || kotlin.math.abs(span - tauP) > 2.35) return null
            // Residues mod m identify a coil side up to the phase shifts; the two sides of one
            // coil may not share a residue.
            val mMask = a % m; val pMask = b % m
            if (mMask == pMask) return null
            val bit1 = 1L shl mMask; val bit2 = 1L shl pMask
            // A side that reuses a residue already in this group rejects the whole group, so the
            // mask holds exactly two bits per coil.
            if ((mask and bit1) != 0L || (mask and bit2) != 0L) return null
            mask = mask or bit1 or bit2
            coils.add(FractionalCoilSpec(a, span, posOrientation))
            // Negative-polarity coils have their phasor sign flipped, so a group wound the other
            // way under the opposite pole still adds along +x.
            val mv = coilEmfPhasor(alpha, a, span, posOrientation)
            vx += mv.first; vy += mv.second
        }
        // Requires the x part of the EMF to average at least 1.15 per coil out of a possible 2,
        // which discards groups lying far from the reference axis.
        if (vx < size * 1.15) return null
        return FractionalGroupCandidate(coils, mask, vx, vy, posOrientation, size)
    }


    /**
     * Collects up to 18 ranked candidate groups per pole center. A capped depth-first search then
     * assigns at most one group to each center so that slot masks stay disjoint and the group-size
     * counts match `sizesPool`. It keeps the combination with the largest EMF magnitude, or
     * returns null if none completes.
     */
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
        // `sizesPool` entries are (group size, number of groups of that size); the first pass for
        // 36/8 passes [(2, 1), (1, 1)].
        val qSmall = sizesPool.minOf { it.first }
        val qLarge = sizesPool.maxOf { it.first }
        // Counts are looked up by size. When both entries share one size, only the first entry's
        // count is used and `smallTarget` stays 0.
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
            // Center c starts c × centerStepPoles pole pitches in; with tauP 4.5 and step 2 the
            // centers start at 0.0 and 9.0.
            val start = c * centerStepPoles * tauP
            // End slots of the group lie one pole pitch after its start, so each coil spans
            // roughly a full pitch before the shifts below.
            val end = start + tauP
            // `roundToInt` rounds halves up, so end 4.5 becomes slot 5 and 13.5 becomes 14.
            val startSlot = start.roundToInt()
            val endSlot = end.roundToInt()
            val options = mutableListOf<FractionalGroupCandidate>()
            // Only sizes still requested are built; with both counts positive, both sizes are
            // tried at every center.
            val sizes = buildList {
                if (largeTarget > 0) add(qLarge)
                if (smallTarget > 0 && qSmall != qLarge) add(qSmall)
            }.distinct()
            for (q in sizes) {
                // Starts and ends are shifted independently by -2..2, giving 25 combinations per
                // size, which lets the spans vary around tauP.
                for (dl in -2..2) {
                    for (dr in -2..2) {
                        // (q-1)/2 centers a group on the nominal slot: a 3-coil group starts one
                        // slot earlier, and 1- or 2-coil groups do not move.
                        val sStart = startSlot + dl - (q - 1) / 2
                        val eStart = endSlot + dr - (q - 1) / 2
                        val candidate = buildGroupCandidate(
                            unit, tauP, m, alphaSlotRad, sStart, eStart, q, polPos, concentric
                        )
                        if (candidate != null) options.add(candidate)
                    }
                }
            }
            // Candidates with the same occupied residues and size are duplicates, and only the
            // first is kept. The rest are ranked by x-EMF minus 0.35 × |y-EMF| and cut to 18 to
            // bound the search.
            options
                .distinctBy { it.mask to it.groupSize }
                .sortedByDescending { it.emfX - abs(it.emfY) * 0.35 }
                .take(18)
        }

        // Search state shared by the nested `dfs`: the best magnitude so far (-1 means none yet),
        // the list achieving it, a visit counter and the current path.
        var bestMag = -1.0
        var bestList: List<FractionalGroupCandidate>? = null
        var visited = 0
        // Hard cap on `dfs` calls. Once it is reached every further call returns at once, and the
        // best result so far, possibly still null, is used.
        val maxVisits = 70000
        val chosen = mutableListOf<FractionalGroupCandidate>()

        // Depth-first search over centers, keeping the combination with the largest resulting EMF.
        fun dfs(idx: Int, usedMask: Long, remLarge: Int, remSmall: Int, accX: Double, accY: Double) {
            // The cap is checked before counting, so at most `maxVisits` calls do any work.
            if (visited >= maxVisits) return
            visited++
            if (idx == centerCount) {
                // A leaf counts only when every requested group has been placed.
                if (remLarge == 0 && remSmall == 0) {
                    val mag = hypot(accX, accY)
                    // A new best must beat the old by more than 1e-6, so among near-equal
                    // magnitudes the first one found is kept.
                    if (mag > bestMag + 1e-6) {
                        bestMag = mag
                        // `chosen` is copied because it keeps changing as the search backtracks.
                        bestList = chosen.toList()
                    }
                }
                return
            }
            val remCenters = centerCount - idx
            // Prune when fewer centers remain than groups still to place.
            if (remLarge + remSmall > remCenters) return
            // When empty centers are not allowed, every remaining center must take exactly one
            // group.
            if (!allowZero && remLarge + remSmall != remCenters) return
            for (cand in poleOptions[idx]) {
                // Skip candidates that reuse a residue already taken at an earlier center.
                if ((usedMask and cand.mask) != 0L) continue
                val takesLarge = cand.groupSize == qLarge && remLarge > 0 && (qLarge != qSmall || remSmall == 0)
                val nextLarge: Int
                val nextSmall: Int
                // With a single group size every pick counts against `remLarge`, and `remSmall` is
                // forced to 0.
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
                // Push, recurse, pop: the backtracking pattern that keeps `chosen` equal to the
                // path of the current call.
                chosen.add(cand)
                dfs(idx + 1, usedMask or cand.mask, nextLarge, nextSmall, accX + cand.emfX, accY + cand.emfY)
                chosen.removeAt(chosen.lastIndex)
            }
            // Leaving this center empty is explored only when empties are allowed and the
            // remaining groups still fit into the centers after it.
            if (allowZero && remLarge + remSmall <= remCenters - 1) {
                dfs(idx + 1, usedMask, remLarge, remSmall, accX, accY)
            }
        }

        // The search starts with no residues used and the full counts from `sizesPool`.
        dfs(0, 0L, largeTarget, smallTarget, 0.0, 0.0)
        val solution = bestList ?: return null
        // Each coil adds at most 2 to the magnitude, so dividing by 2 per coil gives a winding
        // factor, clamped to 0.5..1.0. Example: magnitude 5.7 for 3 coils gives 0.95.
        val actualKw = (bestMag / (unit.coilsPerPhaseInUnit * 2.0)).coerceIn(0.5, 1.0)
        // `allPositivePolarity` is true only when every chosen group is positive, which every plan
        // from the two-pole-step search satisfies.
        return FractionalUnitPlan(unit, solution, solution.all { it.polarityPositive }, actualKw)
    }

    /**
     * Returns a symmetry unit for integer and fractional slot counts alike. The integer case uses
     * one pole pair per unit.
     */
    private fun findGeneralSymmetryUnit(slots: Int, poles: Int): FractionalSymmetryUnit? {
        // Integer q example: 24 slots and 4 poles give repetitions 2, unitSlots 12 and unitQ 4, so
        // V is shifted 4 slots and W 8, which is 120° and 240° electrical.
        if (slots % (poles * 3) == 0) {
            val repetitions = (poles / 2).coerceAtLeast(1)
            val unitSlots = slots / repetitions
            val unitQ = unitSlots / 3
            // Same field layout as the fractional unit: unitP 1, `modSize` = unitQ = unitSlots/3,
            // and `coilsPerPhaseInUnit` = unitSlots/6 (2 in the example).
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
        // Otherwise the fractional search decides, and it may still return null.
        return findFractionalSymmetryUnit(slots, poles)
    }

    /**
     * Plans a single-layer layout that uses the user's spans. It builds a list of group shapes
     * (center count, center step, sizes and counts) and tries each shape in order; the first shape
     * whose search succeeds is returned.
     */
    private fun solveCustomStepsSingleLayerPlan(
        slots: Int,
        poles: Int,
        customSpans: List<Int>,
        concentric: Boolean,
        preferSplit: Boolean
    ): FractionalUnitPlan? {
        // With no spans there is nothing to plan.
        if (customSpans.isEmpty()) return null

        // Null when the slot/pole combination has no symmetry unit.
        val unit = findGeneralSymmetryUnit(slots, poles) ?: return null
        val m = unit.modSize
        // Same 62-bit limit on residues as in the automatic search.
        if (m >= 62) return null
        val tauP = slots.toDouble() / poles
        val alphaSlotRad = poles * PI / slots
        // `qUnit` is the number of coils per phase in one unit; 2 for 24 slots and 4 poles.
        val qUnit = unit.coilsPerPhaseInUnit
        if (qUnit <= 0) return null
        val kSteps = customSpans.size
        // Number of poles inside the unit, used as the center count when every pole carries its
        // own group.
        val unitPoles = unit.unitP * 2

        // Each entry is (centerCount, centerStepPoles, [largeSize, smallSize, largeCount,
        // smallCount]).
        val candidates = mutableListOf<Triple<Int, Int, IntArray>>()

        // Shape A: one group per pole with alternating polarity, each of `kSteps` coils, used when
        // the span count divides `qUnit` evenly.
        if (preferSplit || (kSteps in 2 until qUnit)) {
            // For qUnit 4 and two spans: uNum = 2 groups of 2 coils each, spread over `unitPoles`
            // centers, with empty centers allowed if there are more poles than groups.
            if (qUnit % kSteps == 0 && unitPoles >= (qUnit / kSteps)) {
                val uNum = qUnit / kSteps
                candidates.add(Triple(unitPoles, 1, intArrayOf(kSteps, 0, uNum, 0)))
            }
        }
        if (preferSplit || (kSteps >= 2)) {
            // Shape B: split groups of ceil(q/2) and floor(q/2) coils, one of each per pole pair,
            // when the span count equals the larger half; for q = 3 that is groups of 2 and 1 with
            // two spans.
            if ((qUnit + 1) / 2 == kSteps && unitPoles >= 2) {
                candidates.add(Triple(unitPoles, 1, intArrayOf((qUnit + 1) / 2, qUnit / 2, unit.unitP, unit.unitP)))
            }
        }
        // Shape C: one all-positive group per pole pair with q/unitP coils each. It is used when
        // that group size equals the number of spans or a single span is given.
        if (qUnit % unit.unitP == 0) {
            val uNum = qUnit / unit.unitP
            if (uNum == kSteps || kSteps == 1) {
                candidates.add(Triple(unit.unitP, 2, intArrayOf(uNum, 0, unit.unitP, 0)))
            }
        }
        // Fractional custom-step mix: use ceil/floor split per phase block around q/p average span.
        val avgSpan = qUnit.toDouble() / unit.unitP
        // Shape D: the floor/ceil mix around qUnit/unitP. The array order makes the ceil value the
        // large size and the floor value the small size.
        val gHigh = floor(avgSpan).toInt().coerceAtLeast(1)
        val gLow = ceil(avgSpan).toInt().coerceAtLeast(1)
        // Example 36 slots, 8 poles: qUnit 3 and unitP 2 give one group of 2 and one group of 1,
        // the same split as the automatic fractional plan.
        val needHigh = qUnit - (unit.unitP * gHigh)
        val needLow = unit.unitP - needHigh
        candidates.add(Triple(unit.unitP, 2, intArrayOf(gLow, gHigh, needHigh, needLow)))
        // Shape E: the same split as shape B without the span-count condition, as a last resort.
        if (qUnit >= 2 && unitPoles >= 2) {
            candidates.add(Triple(unitPoles, 1, intArrayOf((qUnit + 1) / 2, qUnit / 2, unit.unitP, unit.unitP)))
        }

        // Shapes are tried in insertion order, so an earlier shape wins even if a later one would
        // give a higher winding factor.
        for ((cCount, stepPoles, dims) in candidates) {
            val plan = solveCustomStepsSingleLayerPlanTrySearch(
                qUnit, customSpans, tauP, unit, concentric, m, alphaSlotRad,
                cCount, stepPoles, dims[0], dims[1], dims[2], dims[3]
            )
            if (plan != null) return plan
        }

        // On null, `design` falls back to its fixed layouts or, for fractional stators, to
        // two-layer lap.
        return null
    }

    /**
     * Like `buildGroupCandidate`, but each coil has an explicit span: coil i starts at sStart + i
     * and spans `spansForGroup[i]`.
     */
    private fun solveCustomStepsSingleLayerPlanBuildCandidateWithSpans(
        unit: FractionalSymmetryUnit,
        m: Int,
        alphaSlotRad: Double,
        sStart: Int,
        spansForGroup: List<Int>,
        polPos: Boolean
    ): FractionalGroupCandidate? {
        // An empty span list gives no candidate.
        if (spansForGroup.isEmpty()) return null
        var mask = 0L
        val specs = mutableListOf<FractionalCoilSpec>()
        var sumX = 0.0
        var sumY = 0.0
        spansForGroup.forEachIndexed { i, span ->
            val startSlot = ((sStart + i) % unit.unitSlots + unit.unitSlots) % unit.unitSlots
            val endSlot = (startSlot + span) % unit.unitSlots
            // The span check comes after the modulo, but a span outside 1 until `unitSlots` still
            // rejects the whole group.
            if (span < 1 || span >= unit.unitSlots) return null
            val startBit = startSlot % m
            val endBit = endSlot % m
            // A span that is a multiple of m would put both sides of the coil on one residue,
            // which the mask cannot hold.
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
        // A looser EMF floor than the automatic search (0.65 per coil instead of 1.15), so
        // user-chosen short spans can still be placed.
        if (sumX < spansForGroup.size * 0.65) return null
        return FractionalGroupCandidate(specs, mask, sumX, sumY, polPos, spansForGroup.size)
    }

    /**
     * Runs the search for one group shape. It builds the span lists for large and small groups,
     * generates candidates at growing shifts around each center, and then picks disjoint
     * candidates with a capped depth-first search that maximises the summed EMF.
     */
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
        // A shape whose counts do not add up to `qUnit` is rejected at once; for example, two
        // groups of 2 when qUnit is 3.
        if (largeCount * largeSize + smallCount * smallSize != qUnit) return null
        // Empty centers are allowed only when there are more centers than groups.
        val allowZero = centerCount > (largeCount + smallCount)
        val orderedSpansDesc = customSpans.sortedDescending()
        // Large groups: a single span is repeated. Concentric groups take spans widest first, and
        // lap groups keep the user's order; both cycle when the group is longer than the list.
        val largeSpans = (0 until largeSize).map { i ->
            when {
                customSpans.size == 1 -> customSpans[0]
                concentric -> orderedSpansDesc[i % orderedSpansDesc.size]
                else -> customSpans[i % customSpans.size]
            }
        }
        // Small groups get two orderings, widest-first and narrowest-first, and `distinct()` drops
        // the second if they match. Spans [7, 5] and size 1 give [7] and [5].
        val smallSpans = if (smallSize > 0) {
            val baseList = if (customSpans.size == 1) customSpans else orderedSpansDesc
            val list1 = (0 until smallSize).map { i -> baseList[i % baseList.size] }
            val list2 = (0 until smallSize).map { i -> baseList[(baseList.size - 1 - i).coerceAtLeast(0) % baseList.size] }
            listOf(list1, list2).distinct()
        } else emptyList()

        // Search radius grows with the pole pitch but stays within 3..10: tauP 9 gives 9 / 2 + 2 =
        // 6.
        val searchRadius = ((tauP.roundToInt().coerceAtLeast(2) / 2) + 2).coerceAtMost(10)
        val poleOptions = (0 until centerCount).map { poleIndex ->
            val polPos = if (centerStepPoles == 2) true else (poleIndex % 2 == 0)
            // Nominal start of the group at this center, rounded to a slot.
            val neutralSStart = (poleIndex * centerStepPoles * tauP).roundToInt()
            
            val candidates = mutableListOf<FractionalGroupCandidate>()
            // Shifts are tried nearest first (0, -1, +1, -2, +2, …). Because the later sort is
            // stable, ties go to the placement closest to the nominal one.
            for (radius in 0..searchRadius) {
                val shifts = if (radius == 0) listOf(0) else listOf(-radius, radius)
                for (shift in shifts) {
                    val sStart = neutralSStart + shift
                    if (largeCount > 0) {
                        // A large candidate is tried at each shift only if the shape asks for
                        // large groups.
                        solveCustomStepsSingleLayerPlanBuildCandidateWithSpans(unit, m, alphaSlotRad, sStart, largeSpans, polPos)?.let { candidates += it }
                    }
                    // Small groups are built only when their size differs from the large size.
                    if (smallCount > 0 && smallSize != largeSize) {
                        smallSpans.forEach { spans ->
                            solveCustomStepsSingleLayerPlanBuildCandidateWithSpans(unit, m, alphaSlotRad, sStart, spans, polPos)?.let { candidates += it }
                        }
                    }
                }
            }
            // Deduplication keeps the first candidate for each (mask, size) pair, which is the one
            // found at the smallest shift.
            val deduped = ArrayList<FractionalGroupCandidate>()
            val dedupKeys = HashSet<Pair<Long, Int>>()
            for (c in candidates) {
                if (dedupKeys.add(c.mask to c.groupSize)) deduped += c
            }
            // Candidates are ranked by x-EMF minus a quarter of |y-EMF| and cut to 24 per center.
            deduped.sortedByDescending { it.emfX - abs(it.emfY) * 0.25 }.take(24)
        }

        var bestScore = -1.0
        var bestSet: List<FractionalGroupCandidate>? = null
        var visited = 0
        // Visit cap for the `dfs` below; once it is reached the search ends with the best result
        // found so far.
        val maxVisited = 60_000
        val chosen = ArrayList<FractionalGroupCandidate>()

        // Picks at most one candidate per pole center with disjoint slot masks,
        // keeping the selection with the largest resultant EMF magnitude.
        fun dfs(i: Int, usedMask: Long, remLarge: Int, remSmall: Int, x: Double, y: Double) {
            if (visited >= maxVisited) return
            visited++
            if (i == centerCount) {
                if (remLarge == 0 && remSmall == 0) {
                    // The score is the magnitude of the phasor summed over all chosen groups.
                    val score = hypot(x, y)
                    if (score > bestScore + 1e-6) {
                        bestScore = score
                        bestSet = chosen.toList()
                    }
                }
                return
            }
            val remCenters = centerCount - i
            // Prune when fewer centers remain than groups still needed.
            if (remLarge + remSmall > remCenters) return
            // When centers and groups are equal in number, every center must be filled.
            if (!allowZero && remLarge + remSmall != remCenters) return

            for (candidate in poleOptions[i]) {
                if ((usedMask and candidate.mask) != 0L) continue
                
                // With one size, or no small groups, every pick uses a large count; otherwise the
                // candidate's size decides which count it uses. The `continue` inside `when` skips
                // to the next candidate when that count is exhausted.
                val nextRemLarge = when {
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

                // The small count drops only when a small-sized candidate is taken in a two-size
                // shape.
                val nextRemSmall = when {
                    largeSize == smallSize || smallCount == 0 -> 0
                    candidate.groupSize == largeSize -> remSmall
                    else -> remSmall - 1
                }

                // Push, recurse, pop keeps `chosen` equal to the current path.
                chosen += candidate
                dfs(i + 1, usedMask or candidate.mask, nextRemLarge, nextRemSmall, x + candidate.emfX, y + candidate.emfY)
                chosen.removeAt(chosen.lastIndex)
            }
            // Leaving this center empty is tried only when empties are allowed and the rest still
            // fit.
            if (allowZero && remLarge + remSmall <= remCenters - 1) {
                dfs(i + 1, usedMask, remLarge, remSmall, x, y)
            }
        }

        // The search starts with no residues used and the shape's full counts.
        dfs(0, 0L, largeCount, smallCount, 0.0, 0.0)
        val selected = bestSet ?: return null
        // Winding factor is the magnitude over 2 per coil, clamped to 0.45..1.0, a lower floor
        // than the automatic plan's 0.5.
        val actualKw = (bestScore / (qUnit * 2.0)).coerceIn(0.45, 1.0)
        return FractionalUnitPlan(unit, selected, selected.all { it.polarityPositive }, actualKw)
    }

    /**
     * True only for three-phase fractional-slot combinations where the automatic concentric
     * single-layer search finds a plan. Integer-q stators return false because they use the fixed
     * layouts.
     */
    fun supportsSingleLayerFractional(
        slotsInput: Int,
        polesInput: Int,
        phaseMode: WindingPhaseMode = WindingPhaseMode.THREE_PHASE
    ): Boolean {
        // Single-phase, two-speed and Dahlander modes never use this plan.
        if (phaseMode != WindingPhaseMode.THREE_PHASE) return false
        val slots = slotsInput.coerceIn(12, 120)
        // Same clamping and odd-to-even pole rounding as `design`, so the same raw input gives the
        // same answer.
        val poles = polesInput.coerceIn(2, 24).let { if (it % 2 == 0) it else it + 1 }
        if (slots % (poles * 3) == 0) return false
        // Runs the full search, so this check costs as much as planning itself.
        return solveFractionalSingleLayerPlan(slots, poles, concentric = true) != null
    }

    /**
     * True for three-phase integer-slot stators with at least 3 slots per pole per phase; 36 slots
     * and 4 poles give q = 3 and pass.
     */
    fun isSplitOddQEligible(slotsInput: Int, polesInput: Int, phaseMode: WindingPhaseMode): Boolean {
        if (phaseMode != WindingPhaseMode.THREE_PHASE) return false
        val slots = slotsInput.coerceIn(12, 120)
        val poles = polesInput.coerceIn(2, 24).let { if (it % 2 == 0) it else it + 1 }
        if (slots % (poles * 3) != 0) return false
        val q = slots / (poles * 3)
        return q >= 3
    }

    /**
     * Lists the group connections the resulting layout supports. Order matters: `design` falls
     * back to the first entry, and for parallel requests it takes the last suitable entry.
     */
    fun availableGroupInterconnections(
        slotsInput: Int,
        polesInput: Int,
        phaseMode: WindingPhaseMode,
        windingTypeInput: DesignerWindingType,
        splitOddQGroupsInput: Boolean? = null
    ): List<GroupInterconnection> {
        // Dahlander windings are offered only the consequent-pole connection.
        if (phaseMode == WindingPhaseMode.DAHLANDER) return listOf(GroupInterconnection.CONSEQUENT_POLE)

        val slots = slotsInput.coerceIn(12, 120)
        val poles = polesInput.coerceIn(2, 24).let { if (it % 2 == 0) it else it + 1 }
        val styleRaw = windingTypeInput
        val isIntegerSymmetrical1Layer = slots % (poles * 3) == 0
        // A fractional single layer needs a non-integer q, a single-layer style and a plan from
        // the concentric search.
        val canBuildFractionalSingleLayer =
            !isIntegerSymmetrical1Layer && !styleRaw.isTwoLayerType &&
                supportsSingleLayerFractional(slots, poles, phaseMode)
        // Mirrors how `design` picks the effective winding type. Two-speed is always two-layer
        // lap, and three-phase styles that cannot be built fall back to two-layer lap.
        val effectiveStyle = when (phaseMode) {
            WindingPhaseMode.SINGLE_PHASE -> styleRaw
            WindingPhaseMode.TWO_SPEED_SEPARATE -> DesignerWindingType.TWO_LAYER_LAP
            else -> {
                if (isIntegerSymmetrical1Layer || canBuildFractionalSingleLayer) styleRaw
                else DesignerWindingType.TWO_LAYER_LAP
            }
        }
        val isTwoLayer = effectiveStyle.isTwoLayerType

        val qInteger = if (isIntegerSymmetrical1Layer) (slots / (poles * 3)).coerceAtLeast(1) else 0
        // When the caller passes null, split odd-q groups are on only for 2-pole stators.
        val isSplitOddQMode = isIntegerSymmetrical1Layer && phaseMode == WindingPhaseMode.THREE_PHASE &&
            !isTwoLayer && qInteger >= 3 && (splitOddQGroupsInput ?: (poles == 2))

        // The plan is searched again here with the requested style, because lap and concentric
        // searches can give different group counts.
        val fractionalPlan = if (canBuildFractionalSingleLayer) solveFractionalSingleLayerPlan(slots, poles, concentric = styleRaw == DesignerWindingType.CONCENTRIC_SINGLE_LAYER) else null
        // Groups per phase: one per pole for single-phase, two-layer or split layouts; plan groups
        // × unit repetitions for fractional plans; one per pole pair otherwise. Example: 36 slots,
        // 4 poles single layer gives 2.
        val groupCount = when {
            phaseMode == WindingPhaseMode.SINGLE_PHASE || isTwoLayer -> poles
            fractionalPlan != null -> fractionalPlan.unit.units * fractionalPlan.groupsInUnit.size
            isSplitOddQMode -> poles
            else -> (poles / 2).coerceAtLeast(1)
        }
        // Parallel path counts must divide this limit: unit repetitions for fractional plans, pole
        // pairs for split layouts, otherwise the group count.
        val parallelLimit = when {
            fractionalPlan != null -> fractionalPlan.unit.units
            isSplitOddQMode -> (poles / 2).coerceAtLeast(1)
            else -> groupCount
        }

        val options = ArrayList<GroupInterconnection>()
        // Single-layer three-phase layouts whose groups are all positive connect same-sense in
        // series. All others start with the alternating series connection.
        val sameSenseDefault = phaseMode == WindingPhaseMode.THREE_PHASE && !isTwoLayer && !isSplitOddQMode && (fractionalPlan?.allPositivePolarity ?: true)
        if (sameSenseDefault) options += GroupInterconnection.SERIES_CONSEQUENT else {
            options += GroupInterconnection.SERIES_ALTERNATING
            // Two-layer three-phase or two-speed windings with at least 2 groups also get the
            // consequent series option.
            if ((phaseMode == WindingPhaseMode.THREE_PHASE || phaseMode == WindingPhaseMode.TWO_SPEED_SEPARATE) && isTwoLayer && groupCount >= 2) {
                options += GroupInterconnection.SERIES_CONSEQUENT
            }
        }
        // Example two-layer 36 slots, 4 poles: groupCount 4 and limit 4 give SERIES_ALTERNATING,
        // SERIES_CONSEQUENT, PARALLEL_2, PARALLEL_2_ALTERNATE, DUAL_VOLTAGE_TAP and PARALLEL_4.
        if (parallelLimit >= 2 && parallelLimit % 2 == 0) {
            options += GroupInterconnection.PARALLEL_2
            // The alternate two-path split needs at least 4 groups and is not offered for
            // fractional or split layouts.
            if (fractionalPlan == null && !isSplitOddQMode && groupCount >= 4) options += GroupInterconnection.PARALLEL_2_ALTERNATE
            // The dual-voltage tap is offered whenever two paths are, except for two-speed
            // windings.
            if (phaseMode != WindingPhaseMode.TWO_SPEED_SEPARATE) options += GroupInterconnection.DUAL_VOLTAGE_TAP
        }
        // Each path count is offered only when it divides the limit; a limit of 6 gives 2, 3 and 6
        // paths.
        if (parallelLimit >= 3 && parallelLimit % 3 == 0) options += GroupInterconnection.PARALLEL_3
        if (parallelLimit >= 4 && parallelLimit % 4 == 0) options += GroupInterconnection.PARALLEL_4
        if (parallelLimit >= 6 && parallelLimit % 6 == 0) options += GroupInterconnection.PARALLEL_6
        if (parallelLimit >= 8 && parallelLimit % 8 == 0) options += GroupInterconnection.PARALLEL_8
        if (parallelLimit >= 12 && parallelLimit % 12 == 0) options += GroupInterconnection.PARALLEL_12
        if (parallelLimit >= 24 && parallelLimit % 24 == 0) options += GroupInterconnection.PARALLEL_24
        return options
    }

    /**
     * Designs the stator winding; slots and poles are clamped (poles made even) and the group
     * connection is swapped for an allowed one when the request does not fit the layout.
     */
    @Suppress("NAME_SHADOWING")
    fun design(
        slots: Int,
        poles: Int,
        phaseMode: WindingPhaseMode,
        windingType: DesignerWindingType,
        groupConn: GroupInterconnection,
        customPitchSlots: Int? = null,
        dahlanderVariant: DahlanderWiringVariant = DahlanderWiringVariant.DELTA_YY,
        secondaryPoles: Int? = null,
        frequencyHz: Int = 50,
        splitOddQGroups: Boolean? = null,
        customStepPitches: List<Int> = emptyList()
    ): StatorWindingDesign {
        // ── ورودی‌های امن ────────────────────────────────────
        val slots       = slots.coerceIn(12, 120)
        // Odd pole counts are rounded up to even, so 5 becomes 6.
        var poles       = poles.coerceIn(2, 24)
        if (poles % 2 != 0) poles += 1
        // Any frequency other than 60 becomes 50.
        val freq        = if (frequencyHz == 60) 60 else 50

        // فقط گام‌هایی که درون محدوده‌ی شیارها هستند نگه داشته می‌شوند
        val customSteps = customStepPitches.filter { it in 1 until slots }

        // ── سرعت همزمان (فرکانس ورودی) ───────────────────────
        val nSync = (120 * freq) / poles

        // ── دوسرعته: قطبهای دور دوم و سرعت آن ───────────────
        val poleHigh: Int? = when (phaseMode) {
            // Second pole count for two separate windings when not given: 6→4, 8→6, 12→8, 16→12,
            // 24→16, otherwise two fewer but at least 2, then clamped to 2..24.
            WindingPhaseMode.TWO_SPEED_SEPARATE ->
                (secondaryPoles ?: when (poles) {
                    6 -> 4; 8 -> 6; 12 -> 8; 16 -> 12; 24 -> 16; else -> (poles - 2).coerceAtLeast(2)
                }).coerceIn(2, 24)
            // The Dahlander second pole count defaults to half and is clamped to at most the main
            // pole count.
            WindingPhaseMode.DAHLANDER ->
                (secondaryPoles ?: (poles / 2)).coerceIn(2, poles.coerceAtLeast(2))
            else -> null
        }
        // Synchronous speed 120f/p for the second pole count; 4 poles at 50 Hz gives 1500.
        val nHigh: Int? = poleHigh?.let { (120 * freq) / it }

        // ── گام‌های کوتاه‌شده ─────────────────────────────────
        val yPolar    = slots.toDouble() / poles
        // Five-sixths of the pole pitch: 36 slots and 4 poles give 7.5, which rounds up to 8.
        val fivePoles = 5.0 * yPolar / 6.0                      // ۵/۶
        val yShort46  = (fivePoles).roundToInt().coerceAtLeast(2)
        // گام کامل
        val yFull     = yPolar.roundToInt().coerceAtLeast(2)
        // Slots per pole per phase. For single-phase it is taken as half the slots per pole; for
        // three phases 36 / (4 × 3) = 3.
        val divisionsPerPole = if (phaseMode == WindingPhaseMode.SINGLE_PHASE) {
            slots.toDouble() / poles * 0.5
        } else {
            slots / (poles * 3.0)
        }
        // A single pitch counts as a custom request only when no step list is given; a step list
        // overrides it.
        val requestedCustomSlots = customPitchSlots != null && customSteps.isEmpty()

        // ── سقف امن گام دلخواه ──
        val maxAllowedCustomPitch = (yFull + 2).coerceAtMost(slots - 1).coerceAtLeast(2)

        // ── تقارن سه‌فاز با q صحیح ──
        val isIntegerSymmetrical3P = slots % (poles * 3) == 0
        // `qInt` is 0 for fractional stators; 36/4 gives 3.
        val qInt = if (isIntegerSymmetrical3P) (slots / (poles * 3)).coerceAtLeast(1) else 0
        val effectiveSplitOddQGroups = splitOddQGroups ?: (poles == 2)
        // Split groups are preferred for integer q of at least 3 when the flag, or the 2-pole
        // default, is on.
        val preferSplitSlotCount = isIntegerSymmetrical3P && qInt >= 3 && effectiveSplitOddQGroups

        // Pitch used to test whether a custom single pitch differs from full pitch: the middle of
        // the sorted steps, else the clamped custom pitch, else full pitch. Steps [5, 7, 9] give
        // 7.
        val legacyPreCheckPitchSlots = when {
            customSteps.isNotEmpty() -> customSteps.sorted()[customSteps.size / 2].coerceIn(1, slots - 1)
            customPitchSlots != null -> customPitchSlots.coerceIn(2, maxAllowedCustomPitch)
            else -> yFull.coerceIn(2, maxAllowedCustomPitch)
        }

        // گام دلخواه کاربر برای تک‌طبقه‌ی سه‌فاز به دنباله‌ای از گام‌ها تبدیل می‌شود
        val customSpanSequence: List<Int> = if (requestedCustomSlots && legacyPreCheckPitchSlots != yFull &&
            phaseMode == WindingPhaseMode.THREE_PHASE && !windingType.isTwoLayerType) {
            // Lap single layer keeps the one chosen span for every coil.
            when (windingType) {
                DesignerWindingType.LAP_SINGLE_LAYER -> listOf(legacyPreCheckPitchSlots)
                else -> {
                    // گام‌های هر گروه به‌صورت متقارن حول گام انتخابی پخش می‌شوند
                    val groupSize = if (isIntegerSymmetrical3P) {
                        // Group size for concentric layouts is q coils, or ceil(q/2) when split
                        // groups are preferred. Fractional stators use ceil of coils per pole
                        // pair, or 1 if there is no unit.
                        if (preferSplitSlotCount) (qInt + 1) / 2 else qInt
                    } else {
                        findFractionalSymmetryUnit(slots, poles)?.let { unit ->
                            ceil(unit.coilsPerPhaseInUnit.toDouble() / unit.unitP).toInt().coerceAtLeast(1)
                        } ?: 1
                    }
                    // Spans are spread symmetrically in steps of 2: pitch 8 and 3 coils give 10,
                    // 8, 6, each clamped to 1..slots-1.
                    List(groupSize) { i ->
                        (legacyPreCheckPitchSlots + (groupSize - 1 - i * 2)).coerceIn(1, slots - 1)
                    }
                }
            }
        } else {
            emptyList()
        }

        // Explicit step lists take priority over spans derived from a single pitch.
        val activeSingleLayerPlanSpans = if (customSteps.isNotEmpty()) customSteps else customSpanSequence

        // The custom-span planner runs for three-phase single layers, whether the stator is
        // integer-slot or fractional.
        val customStepsPlan = if (activeSingleLayerPlanSpans.isNotEmpty() && phaseMode == WindingPhaseMode.THREE_PHASE && !windingType.isTwoLayerType) {
            solveCustomStepsSingleLayerPlan(
                slots,
                poles,
                activeSingleLayerPlanSpans,
                windingType == DesignerWindingType.CONCENTRIC_SINGLE_LAYER,
                preferSplitSlotCount
            )
        } else null

        // For fractional stators, the custom-span result replaces the automatic plan whenever
        // spans exist, even if that result is null.
        val fractionalPlan = if (!isIntegerSymmetrical3P && phaseMode == WindingPhaseMode.THREE_PHASE && !windingType.isTwoLayerType) {
            if (activeSingleLayerPlanSpans.isNotEmpty()) customStepsPlan else solveFractionalSingleLayerPlan(
                slots,
                poles,
                windingType == DesignerWindingType.CONCENTRIC_SINGLE_LAYER
            )
        } else null

        // A Dahlander single layer needs integer q and a pole count divisible by 4; otherwise it
        // is turned into two-layer lap below.
        val singleLayerDahlanderValid = phaseMode == WindingPhaseMode.DAHLANDER &&
            isIntegerSymmetrical3P &&
            (poles % 4 == 0)

        // Fractional stators keep the requested type only when a plan exists; every other
        // fractional case becomes two-layer lap.
        val effectiveWindingType = when {
            phaseMode == WindingPhaseMode.SINGLE_PHASE -> windingType
            phaseMode == WindingPhaseMode.TWO_SPEED_SEPARATE -> DesignerWindingType.TWO_LAYER_LAP
            !isIntegerSymmetrical3P && fractionalPlan != null -> windingType
            !isIntegerSymmetrical3P -> DesignerWindingType.TWO_LAYER_LAP
            phaseMode == WindingPhaseMode.DAHLANDER && !windingType.isTwoLayerType && !singleLayerDahlanderValid -> DesignerWindingType.TWO_LAYER_LAP
            else -> windingType
        }
        val effectiveIsTwoLayer = effectiveWindingType.isTwoLayerType
        val effectiveIsSplitOddQ = isIntegerSymmetrical3P && phaseMode == WindingPhaseMode.THREE_PHASE &&
            !effectiveIsTwoLayer && qInt >= 3 && effectiveSplitOddQGroups
        // The plan actually handed to the builder. For integer stators only the custom-span plan
        // can be non-null here.
        val plannedFractionalPlan = if (effectiveIsTwoLayer) null else customStepsPlan ?: fractionalPlan

        // Called with the clamped values and the effective type, so the allowed list matches the
        // layout built below.
        val availableInterconnections = availableGroupInterconnections(
            slotsInput = slots,
            polesInput = poles,
            phaseMode = phaseMode,
            windingTypeInput = effectiveWindingType,
            splitOddQGroupsInput = if (plannedFractionalPlan != null) {
                // When a plan exists, the split flag passed is whether the plan has negative
                // groups, which changes the group and parallel counts computed there.
                !plannedFractionalPlan.allPositivePolarity
            } else {
                effectiveIsSplitOddQ
            }
        )

        // An unsupported request is replaced. The two series kinds swap with each other when
        // possible; multi-path requests take the last listed option with 2..requested paths;
        // anything else takes the first option.
        val effectiveGroupConn = when {
            groupConn !in availableInterconnections -> {
                if (groupConn == GroupInterconnection.SERIES_ALTERNATING && availableInterconnections.any { it == GroupInterconnection.SERIES_CONSEQUENT }) GroupInterconnection.SERIES_CONSEQUENT
                else if (groupConn == GroupInterconnection.SERIES_CONSEQUENT && availableInterconnections.any { it == GroupInterconnection.SERIES_ALTERNATING }) GroupInterconnection.SERIES_ALTERNATING
                else {
                    if (groupConn.parallelPathsCount > 1) {
                        // Fallback to closest lower legal branching, else any legal default
                        availableInterconnections.lastOrNull { it.parallelPathsCount in 2..groupConn.parallelPathsCount } ?: availableInterconnections.first()
                    } else availableInterconnections.first()
                }
            }
            else -> groupConn
        }
        // ── گام اصلی مدار ─────────────────────────────────────
        val yMainRaw  = when (effectiveWindingType) {
            // Default pitch: 5/6 short for two-layer lap, full pitch for every other type.
            DesignerWindingType.TWO_LAYER_LAP -> yShort46
            else                              -> yFull
        }
        // Same rule as the pre-check pitch above, but the default is the type-dependent pitch.
        val yMainInt  = when {
            customSteps.isNotEmpty() -> customSteps.sorted()[customSteps.size / 2].coerceIn(1, slots - 1)
            customPitchSlots != null -> customPitchSlots.coerceIn(2, maxAllowedCustomPitch)
            else -> yMainRaw.coerceIn(2, maxAllowedCustomPitch)
        }
        // Electrical degrees per slot; 4 poles and 36 slots give 20.
        val elecAngle = poles * 180.0 / slots

        // ── ضرایب سیم‌پیچی ────────────────────────────────────
        val kpMain: Double = if (customSteps.isNotEmpty()) {
            // With step lists, Kp is the mean of sin(y / tau × 90°) over the steps.
            customSteps.map { abs(sin(it / yPolar * (PI / 2))).coerceIn(0.0, 1.0) }.average().coerceIn(0.0, 1.0)
        } else {
            // Example y = 8, tau = 9: sin 80° ≈ 0.985.
            abs(sin(yMainInt / yPolar * (PI / 2))).coerceIn(0.0, 1.0)
        }

        // q rounded to a whole number for Kd; 1.5 rounds to 2.
        val divisionsPerPoleInt = divisionsPerPole.roundToInt().coerceAtLeast(1)
        val alphaRad = PI * elecAngle / 180.0
        // Kd = sin(q·α/2) / (q·sin(α/2)); q = 3 and α = 20° give sin 30° / (3 sin 10°) ≈ 0.960.
        // The 0.955 fallback applies only when the denominator is near zero.
        val kdPolyMain: Double = if (divisionsPerPoleInt <= 1) {
            1.0
        } else {
            val num = sin(divisionsPerPoleInt * alphaRad / 2.0)
            val den = divisionsPerPoleInt * sin(alphaRad / 2.0)
            if (abs(den) > 1e-6) abs(num / den).coerceIn(0.0, 1.0) else 0.955
        }

        // ضریب سیم‌پیچی طرح تک‌طبقه، در صورت وجود، جایگزین Kp × Kd می‌شود
        val planKw: Double? = plannedFractionalPlan?.actualKw
        // Without a plan: 0.985 × 0.960 ≈ 0.945 in the running example.
        val kwEffective: Double = planKw ?: (kpMain * kdPolyMain)

        // Full pitch means within about half a slot of the pole pitch: 9 against 9.0 counts, 8
        // does not.
        val isFullPitch = abs(yMainInt - yPolar) < 0.51

        // Labels a ratio by the nearest standard fraction within 0.04 (0.06 for 1/2); any other
        // ratio is shown as a formatted number.
        fun ratioPitchLabel(ratio: Double): String = when {
            abs(ratio - 5.0 / 6.0) < 0.04 -> "گام کوتاه ۵/۶"
            abs(ratio - 0.8) < 0.04 -> "گام کوتاه ۴/۵"
            abs(ratio - 0.75) < 0.04 -> "گام کوتاه ۳/۴"
            abs(ratio - 2.0 / 3.0) < 0.04 -> "گام کوتاه ۲/۳"
            abs(ratio - 0.5) < 0.06 -> "نصف گام ۱/۲"
            else -> "گام کسری (${WindingCalculator.formatArea(ratio)})"
        }

        // Branch order sets label priority: step list, custom single pitch, fractional plan, split
        // groups, plain single layer, and finally two-layer full or short pitch.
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

        // Dispatch by phase mode; the three-phase builder also handles Dahlander.
        return when (phaseMode) {
            // The two-speed builder gets the low pole count, the second pole count, both speeds
            // and the low-speed pitch.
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
            // Single-phase layouts get the step list and the custom-pitch flag; the group
            // connection has already been reduced to an allowed one.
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

    // Builds the group connections, jumpers and tap for one winding phase, based on the chosen
    // group interconnection.
    private fun buildGroupConnectionsForPhase(
        ph: WindingPhaseId,
        groups: Map<Int, List<StatorCoilElement>>,
        phaseMode: WindingPhaseMode,
        dahlanderVariant: DahlanderWiringVariant,
        groupConn: GroupInterconnection,
        isWholeCoiledSameSense: Boolean,
        leadStartName: String,
        leadEndName: String,
    ): PhaseConnectionBuildResult {
        // Group keys in map order; every builder passes a sorted map, so keys run in ascending
        // group index.
        val groupKeys = groups.keys.toList()
        val k = groupKeys.size
        val pPrefix = ph.shortCode

        val jumperSteps = mutableListOf<String>()
        val jumpers = mutableListOf<GroupJumperConnection>()

        // No groups: placeholder terminals at slot 1 and no jumpers.
        if (k == 0) {
            return PhaseConnectionBuildResult(1, 1, null, null, emptyList(), emptyList(), emptyList(), emptyList())
        }

        // A single group needs no jumpers; the start of its first coil and the end of its last
        // coil are the terminals.
        if (k == 1) {
            val sSlot = startSlotOf(groups, groupKeys[0])
            val eSlot = endSlotOf(groups, groupKeys[0])
            jumperSteps.add("تک\u200cگروه پیوسته: سر $leadStartName (شیار $sSlot) و ته $leadEndName (شیار $eSlot) بدون جمپر میانی")
            return PhaseConnectionBuildResult(sSlot, eSlot, null, null, emptyList(), emptyList(), jumperSteps, jumpers)
        }

        var resultTapLabel: String? = null
        var resultTapSlot: Int? = null
        val resultParStarts = mutableListOf<Int>()
        val resultParEnds = mutableListOf<Int>()

        val endNodeSlot: Int
        val startNodeSlot: Int

        when (groupConn) {
            GroupInterconnection.PARALLEL_2, GroupInterconnection.PARALLEL_2_ALTERNATE, GroupInterconnection.PARALLEL_3, GroupInterconnection.PARALLEL_4, GroupInterconnection.PARALLEL_6, GroupInterconnection.PARALLEL_8, GroupInterconnection.PARALLEL_12, GroupInterconnection.PARALLEL_24 -> {
                // Path count is clamped to 2..k, so PARALLEL_4 with 2 groups behaves as 2 paths.
                val pathsTarget = groupConn.parallelPathsCount.coerceIn(2, k)
                val groupChunks = if (groupConn == GroupInterconnection.PARALLEL_2_ALTERNATE) {
                    // Alternate the groups between the two paths
                    listOf(
                        groupKeys.filterIndexed { index, _ -> index % 2 == 0 },
                        groupKeys.filterIndexed { index, _ -> index % 2 == 1 }
                    )
                } else {
                    // Consecutive chunks of k/paths groups: 4 groups in 2 paths give [g1, g2] and
                    // [g3, g4].
                    val groupsPerPath = (k / pathsTarget).coerceAtLeast(1)
                    (0 until pathsTarget).map { idx -> groupKeys.subList(idx * groupsPerPath, (idx + 1) * groupsPerPath) }
                }

                // Assemble each branch
                val branchNodes = groupChunks.mapIndexed { bIdx, chunk ->
                    val localFirstNorth = if (groupConn == GroupInterconnection.PARALLEL_2_ALTERNATE) true else isWholeCoiledSameSense
                    // Each branch is chained by `connectBranchInSeries`; the alternate split
                    // forces same-sense chaining inside each branch.
                    val nodes = connectBranchInSeries(groups, isWholeCoiledSameSense, groupConn, k, pPrefix, jumperSteps, jumpers, ph, chunk, bIdx, localFirstNorth)
                    // A path made of negative-polarity groups is fed from its far end, so its current runs against the chain
                    val chunkPolPos = groups[chunk.first()]?.firstOrNull()?.polarityPositive ?: true
                    // For the alternate split, a branch whose first group is negative has its
                    // entry and exit swapped.
                    if (groupConn == GroupInterconnection.PARALLEL_2_ALTERNATE && !chunkPolPos) Pair(nodes.second, nodes.first) else nodes
                }

                // Connect branch starts and ends
                for (bIdx in 1 until branchNodes.size) {
                    // Branch 1's terminals become the phase leads. Each later branch is tied to
                    // the previous one by a start bus and an end bus, and its slots are reported
                    // as extra starts and ends.
                    val bStart = branchNodes[bIdx].first
                    val bEnd = branchNodes[bIdx].second

                    resultParStarts.add(bStart)
                    resultParEnds.add(bEnd)

                    val prevStart = branchNodes[bIdx - 1].first
                    val prevEnd = branchNodes[bIdx - 1].second

                    val connectStartDesc = "باس موازی ${leadStartName}: اتصال سر شاخه $bIdx (شیار $prevStart) به سر شاخه ${bIdx + 1} (شیار $bStart)"
                    val connectEndDesc = "باس موازی ${leadEndName}: اتصال ته شاخه $bIdx (شیار $prevEnd) به ته شاخه ${bIdx + 1} (شیار $bEnd)"

                    jumperSteps.add(connectStartDesc)
                    jumperSteps.add(connectEndDesc)

                    // Record the bus jumpers
                    jumpers.add(GroupJumperConnection(ph, groupChunks[bIdx - 1].first(), groupChunks[bIdx].first(), connectStartDesc, prevStart, bStart, JumperKind.PARALLEL_START_BUS, bIdx))
                    jumpers.add(GroupJumperConnection(ph, groupChunks[bIdx - 1].last(), groupChunks[bIdx].last(), connectEndDesc, prevEnd, bEnd, JumperKind.PARALLEL_END_BUS, bIdx))
                }

                // Phase terminals come from the first branch.
                startNodeSlot = branchNodes.first().first
                endNodeSlot = branchNodes.first().second
            }
            GroupInterconnection.DUAL_VOLTAGE_TAP -> {
                // Halves split at k/2: 4 groups give [g1, g2] and [g3, g4]; with odd k the second
                // half is larger.
                val mid = k / 2
                val group1Keys = groupKeys.subList(0, mid)
                val group2Keys = groupKeys.subList(mid, k)

                // Both halves keep the phase's own polarity sense
                val res1 = connectBranchInSeries(groups, isWholeCoiledSameSense, groupConn, k, pPrefix, jumperSteps, jumpers, ph, group1Keys, 0, isWholeCoiledSameSense)
                val start1 = res1.first
                val end1 = res1.second

                val res2 = connectBranchInSeries(groups, isWholeCoiledSameSense, groupConn, k, pPrefix, jumperSteps, jumpers, ph, group2Keys, 1, isWholeCoiledSameSense)
                val start2 = res2.first
                val end2 = res2.second

                // Phase terminals: start of the first half to end of the second half
                startNodeSlot = start1
                endNodeSlot = end2
                
                // The tap label is the phase code followed by 2 and 3, naming both inner ends of
                // the halves.
                resultTapLabel = "${pPrefix}2/${pPrefix}3"
                // The recorded tap slot is the second half's entry; the first half's exit appears
                // only in the text and the jumper record.
                resultTapSlot = start2

                val tapDesc = "نیم\u200cشاخه اول: $leadStartName (شیار $start1) ← ${pPrefix}2 (شیار $end1) | نیم\u200cشاخه دوم: ${pPrefix}3 (شیار $start2) ← $leadEndName (شیار $end2)"
                jumperSteps.add(tapDesc)

                // Add tap jumper metadata
                jumpers.add(GroupJumperConnection(ph, group1Keys.last(), group2Keys.first(), "ترمینال میانی دوولتاژ (سری ۴۶۰/۳۸۰V یا موازی ۲۳۰/۲۲۰V): شیار $end1 و شیار $start2", end1, start2, JumperKind.MID_VOLTAGE_TAP, 0))
            }
            GroupInterconnection.SERIES_ALTERNATING -> {
                // Alternating series connection
                val res = connectBranchInSeries(groups, isWholeCoiledSameSense, groupConn, k, pPrefix, jumperSteps, jumpers, ph, groupKeys, 0, false)
                startNodeSlot = res.first
                endNodeSlot = res.second
            }
            GroupInterconnection.SERIES_CONSEQUENT -> {
                // Full sequential series sequence
                val res = connectBranchInSeries(groups, isWholeCoiledSameSense, groupConn, k, pPrefix, jumperSteps, jumpers, ph, groupKeys, 0, true)
                startNodeSlot = res.first
                endNodeSlot = res.second
            }
            GroupInterconnection.CONSEQUENT_POLE -> {
                val res = connectBranchInSeries(groups, isWholeCoiledSameSense, groupConn, k, pPrefix, jumperSteps, jumpers, ph, groupKeys, 0, true)
                startNodeSlot = res.first
                endNodeSlot = res.second

                // Tap at the start of the middle group
                val midIdx = k / 2
                // The middle group is at index k/2, the third group for k = 4; its start slot
                // becomes the tap.
                val mGroup = groupKeys.getOrNull(midIdx)
                if (mGroup != null) {
                    resultTapLabel = "2$pPrefix"
                    resultTapSlot = startSlotOf(groups, mGroup)
                }

                // Dahlander: describe where the winding end is connected
                if (phaseMode == WindingPhaseMode.DAHLANDER) {
                    // Next phase in the cycle U→V→W→U, named in Dahlander notation.
                    val nextPhaseStart = when (ph) {
                        WindingPhaseId.U -> "1V"
                        WindingPhaseId.V -> "1W"
                        else -> "1U"
                    }
                    // The text depends only on the Dahlander variant; the slot shown is the phase
                    // end found above.
                    val endDesc = when (dahlanderVariant) {
                        DahlanderWiringVariant.Y_YY, DahlanderWiringVariant.Y_SERIES_PARALLEL -> "انتهای سیم\u200cپیچ ($leadEndName در شیار $endNodeSlot) با انتهای دو فاز دیگر به نقطه ستاره (Y) داخلی وصل شود (در حالت تند/موازی روی 1U-1V-1W پل ستاره بسته می\u200cشود)"
                        DahlanderWiringVariant.Y_DELTA -> "انتهای سیم\u200cپیچ ($leadEndName در شیار $endNodeSlot) در حالت ستاره (Y) به نقطه مشترک و برای انتقال به مثلث (Δ) به سر $nextPhaseStart متصل گردد"
                        DahlanderWiringVariant.DELTA_DELTA -> "انتهای سیم\u200cپیچ ($leadEndName در شیار $endNodeSlot) در حلقه مثلث به سر $nextPhaseStart بسته شده و انشعاب میانی 2$pPrefix برای مدار مثلث دور دوم خارج شود"
                        DahlanderWiringVariant.DELTA_SERIES_PARALLEL -> "انتهای سیم\u200cپیچ ($leadEndName در شیار $endNodeSlot) به سر $nextPhaseStart متصل شود (حالت سری: تغذیه 1U-1V-1W و تپ 2$pPrefix باز؛ حالت موازی: تپ\u200cهای 2U-2V-2W تغذیه و رئوس 1U-1V-1W در مثلث موازی بسته می\u200cشوند)"
                        DahlanderWiringVariant.DELTA_YY, DahlanderWiringVariant.YY_DELTA -> "انتهای سیم\u200cپیچ ($leadEndName در شیار $endNodeSlot) برای بستن مثلث داخلی به سرِ شروعِ فاز بعدی ($nextPhaseStart) متصل شود"
                    }
                    jumperSteps.add(endDesc)
                }
            }
        }

        // Tap and extra slots stay empty unless one of the branches above set them.
        return PhaseConnectionBuildResult(startNodeSlot, endNodeSlot, resultTapLabel, resultTapSlot, resultParStarts, resultParEnds, jumperSteps, jumpers)
    }

    /**
     * Entry slot of a group is the start of its first coil, or 1 when the key is missing or the
     * group is empty.
     */
    private fun startSlotOf(groups: Map<Int, List<StatorCoilElement>>, gKey: Int): Int =
        groups[gKey]?.firstOrNull()?.startSlot ?: 1
    /**
     * Exit slot of a group is the end of its last coil, with the same fallback.
     */
    private fun endSlotOf(groups: Map<Int, List<StatorCoilElement>>, gKey: Int): Int =
        groups[gKey]?.lastOrNull()?.endSlot ?: 1

    /**
     * اتصال سری گروه‌های یک شاخه و ثبت جامپرها؛ شیار ورود و شیار خروج شاخه را برمی‌گرداند.
     */
    private fun connectBranchInSeries(
        groups: Map<Int, List<StatorCoilElement>>,
        isWholeCoiledSameSense: Boolean,
        groupConn: GroupInterconnection,
        k: Int,
        pPrefix: String,
        jumperSteps: MutableList<String>,
        jumpers: MutableList<GroupJumperConnection>,
        ph: WindingPhaseId,
        branchGroupKeys: List<Int>,
        branchIndex: Int,
        forceSameSense: Boolean = false
    ): Pair<Int, Int> {
        // Polarity of the branch's first group, taken as positive when unknown.
        val firstPolPos = groups[branchGroupKeys.first()]?.firstOrNull()?.polarityPositive ?: true
        // عنصرِ وارد شده (تازه‌وارد) اولِ شاخه: اگر قرار باشد عکس‌علامت ظاهر شود باید از END وارد شود
        val enterFirstAtStart = isWholeCoiledSameSense || forceSameSense || firstPolPos
        // Same-sense chains and positive first groups enter at the start; a negative first group
        // in an alternating chain is entered at its end.
        val branchEntrySlot = if (enterFirstAtStart) startSlotOf(groups, branchGroupKeys.first())
        else endSlotOf(groups, branchGroupKeys.first())
        // Tracks which side of the current group the current leaves from.
        var currentExitIsEnd = enterFirstAtStart

        for (j in 0 until branchGroupKeys.size - 1) {
            val gA = branchGroupKeys[j]
            val gB = branchGroupKeys[j + 1]
            // The exit slot of group A depends on the side the current leaves from.
            val slotA = if (currentExitIsEnd) endSlotOf(groups, gA) else startSlotOf(groups, gA)
            // Alternating chain: each joint connects like ends, which reverses the current in the
            // next group.
            if (!isWholeCoiledSameSense && !forceSameSense) {
                // اتصال سری با قطب معکوس:
                //   - اگر خروجی فعلی END باشد: End-to-End
                //   - اگر خروجی فعلی START باشد: Start-to-Start
                // سپس سمت خروج برعکس می‌شود.
                val slotB = if (currentExitIsEnd) endSlotOf(groups, gB) else startSlotOf(groups, gB)
                // Example with three groups entered at the start: end g1 to end g2, then start g2
                // to start g3, and the branch exits at the end of g3.
                val connClass = if (currentExitIsEnd) JumperKind.SERIES_END_TO_END else JumperKind.SERIES_START_TO_START
                val desc = if (currentExitIsEnd) "ته گروه $gA (شیار $slotA) ← ته گروه $gB (شیار $slotB) [قطب معکوس]"
                else "سر گروه $gA (شیار $slotA) ← سر گروه $gB (شیار $slotB) [قطب معکوس]"
                jumperSteps.add(desc)
                jumpers.add(GroupJumperConnection(ph, gA, gB, desc, slotA, slotB, connClass, branchIndex))
                // The exit side flips after every like-end joint.
                currentExitIsEnd = !currentExitIsEnd
            } else {
                // اتصال هم‌جهت: گروه بعدی از همان سمتی وارد می‌شود که شاخه از آن آغاز شده؛
                // در CONSEQUENT_POLE اتصال شماره (k / 2) - 1 انشعاب وسط دالاندر است.
                val slotB = if (enterFirstAtStart) startSlotOf(groups, gB) else endSlotOf(groups, gB)
                // For CONSEQUENT_POLE, the joint after the first half (j = k/2 - 1, the second
                // joint when k = 4) is labelled the Dahlander tap.
                val connClass = if (groupConn == GroupInterconnection.CONSEQUENT_POLE && j == (k / 2) - 1) JumperKind.DAHLANDER_TAP else JumperKind.SERIES_END_TO_START
                val desc: String
                if (connClass == JumperKind.DAHLANDER_TAP) {
                    desc = "انشعاب وسط دالاندر 2$pPrefix بین ته گروه $gA (شیار $slotA) و سر گروه $gB (شیار $slotB)"
                } else {
                    desc = if (enterFirstAtStart) "ته گروه $gA (شیار $slotA) ← سر گروه $gB (شیار $slotB) [هم\u200cجهت]"
                    else "سر گروه $gA (شیار $slotA) ← ته گروه $gB (شیار $slotB) [معکوس متقارن]"
                }
                jumperSteps.add(desc)
                jumpers.add(GroupJumperConnection(ph, gA, gB, desc, slotA, slotB, connClass, branchIndex))
                // After a same-sense joint the next group is left from its end, opposite its
                // entry.
                currentExitIsEnd = enterFirstAtStart
            }
        }
        val lastG = branchGroupKeys.last()
        // The branch exit is the last group's end or start, depending on the final exit side.
        val branchExitSlot = if (currentExitIsEnd) endSlotOf(groups, lastG) else startSlotOf(groups, lastG)
        return Pair(branchEntrySlot, branchExitSlot)
    }

    /**
     * Small epsilon added before dividing an angle into 60° sectors. An angle meant to sit exactly
     * on a boundary but computed slightly below it then falls into the upper sector.
     */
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
        // Reflects the effective winding type chosen by `design`, not the requested one.
        val isTwoLayer = windingType.isTwoLayerType

        // Per-slot phase in each layer and per-slot polarity, indexed by zero-based slot; coil
        // elements report one-based slots.
        val topSlotPhases = MutableList<WindingPhaseId?>(slots) { null }
        val bottomSlotPhases = MutableList<WindingPhaseId?>(slots) { null }
        val slotPolarity = MutableList(slots) { true }
        // One-based slots claimed twice by the single-layer modes, sorted so warnings list them in
        // order.
        val phaseOverlapCollisions = sortedSetOf<Int>()

        // Electrical 60° sector (0..5) of each slot
        val slotSector = IntArray(slots) { i ->
            (((poles * (i * 180.0) / slots % 360.0 + 360.0) % 360.0 + FULL_PITCH_EPS) / 60.0).toInt() % 6
        }

        // Coils in creation order, with ids assigned from 1.
        val renderCoils = mutableListOf<StatorCoilElement>()
        var coilIdSeq = 1

        // ==========================================
        // Mode 1: Two-Layer Concentric Winding
        // ==========================================
        if (isTwoLayer && windingType == DesignerWindingType.TWO_LAYER_CONCENTRIC && isSymmetrical) {
            // Two-layer concentric: each run of consecutive slots in the same sector forms a group
            // of at most q coils.
            val qq = (slots / (poles * 3)).coerceAtLeast(1)
            val groupRuns = mutableListOf<Triple<WindingPhaseId, Boolean, MutableList<Int>>>()
            var i = 0
            while (i < slots) {
                val (p, pol) = buildThreePhaseDesignSectorToPhaseAndPol(slotSector[i])
                val run = mutableListOf<Int>()
                // A run ends when the sector's phase or polarity changes or q slots are collected.
                // With 36 slots and 4 poles each slot is 20°, so runs are 3 slots long.
                while (i < slots && run.size < qq && buildThreePhaseDesignSectorToPhaseAndPol(slotSector[i]) == Pair(p, pol)) {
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
            // Custom steps are used widest first and cycle when the group has more coils than
            // steps.
            val sortedCustomKd = customStepPitches.sortedDescending()
            for ((phase, polPos, slotsInGroup) in groupRuns) {
                phaseGroupCount[phase] = (phaseGroupCount[phase] ?: 0) + 1
                // The group index counts this phase's groups in slot order, whatever their
                // polarity.
                val gIndex = phaseGroupCount[phase] ?: 1
                val groupId = slotsInGroup.first()
                val k = slotsInGroup.size
                for (idx in 0 until k) {
                    val sStart = slotsInGroup[idx]
                    // Default spans nest around the pitch: k = 3 and pitch 8 give 10, 8 and 6.
                    val span = if (sortedCustomKd.isNotEmpty()) {
                        sortedCustomKd[idx % sortedCustomKd.size]
                    } else {
                        (k - 1 - 2 * idx + coilPitch).coerceIn(1, slots - 1)
                    }
                    val sEnd = (sStart + span) % slots
                    val actualSpan = ((sEnd - sStart + slots) % slots).coerceAtLeast(1)
                    // The start side goes into the top layer and the end side into the bottom
                    // layer.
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
            // Two-layer lap: every slot starts one coil, so there are as many coils as slots.
            val phaseGroupCount = mutableMapOf(
                WindingPhaseId.U to 0,
                WindingPhaseId.V to 0,
                WindingPhaseId.W to 0
            )
            var prevPhase: WindingPhaseId? = null
            var prevPol = true
            var runIndexInGroup = 0
            for (sStart in 0 until slots) {
                val (p, pol) = buildThreePhaseDesignSectorToPhaseAndPol(slotSector[sStart])
                // A new group starts whenever the sector's phase or polarity differs from the
                // previous slot's.
                if (p != prevPhase || pol != prevPol) {
                    phaseGroupCount[p] = (phaseGroupCount[p] ?: 0) + 1
                    prevPhase = p; prevPol = pol; runIndexInGroup = 0
                } else {
                    runIndexInGroup++
                }
                val gIndex = (phaseGroupCount[p] ?: 1).coerceAtLeast(1)
                // Custom steps cycle by position within the group; otherwise every coil uses
                // `coilPitch`.
                val span = if (customStepPitches.isNotEmpty()) {
                    customStepPitches[runIndexInGroup % customStepPitches.size]
                } else coilPitch
                val actualSpan = span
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
            // Fractional or custom-step plan: the unit's groups are copied for every phase and
            // every repetition.
            val plan = fractionalSingleLayerPlan
            val unit = plan.unit
            // Phase offsets in slots; in the 36-slot, 8-pole example V starts 12 slots and W 6
            // slots after U.
            val phaseOrder = listOf(
                WindingPhaseId.U to 0,
                WindingPhaseId.V to unit.deltaV,
                WindingPhaseId.W to unit.deltaW
            )
            for ((phase, phaseDelta) in phaseOrder) {
                var groupIndex = 1
                for (unitIndex in 0 until unit.units) {
                    // Each repetition is shifted by a whole unit, 18 slots in the example.
                    val unitOffset = unitIndex * unit.unitSlots
                    for (candidate in plan.groupsInUnit) {
                        // Group indices run on across repetitions, so 2 groups per unit over 2
                        // units give groups 1 to 4.
                        val gIndex = groupIndex++
                        for (coil in candidate.coils) {
                            // Global slot = unit offset + slot within the unit + phase offset,
                            // wrapped at `slots`.
                            val globalStart = (unitOffset + coil.startInUnit + phaseDelta) % slots
                            val globalEnd = (globalStart + coil.spanSlots) % slots
                            topSlotPhases[globalStart] = phase
                            topSlotPhases[globalEnd] = phase
                            // Single-layer coil sides fill both layers of their slot.
                            bottomSlotPhases[globalStart] = phase
                            bottomSlotPhases[globalEnd] = phase
                            slotPolarity[globalStart] = coil.polarityPositive
                            // The end side carries the opposite polarity to the start side.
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
            // Split groups: per pole pair, one larger group of ceil(q/2) coils and one smaller
            // group of floor(q/2) coils. q below 3 is raised to 3 for these counts.
            val qFloor = (slots / (poles * 3)).coerceAtLeast(3)
            val largeCount = (qFloor + 1) / 2
            val smallCount = qFloor / 2
            // Pole pitch in whole slots.
            val sectorWidth = slots / poles
            val phaseOrder = listOf(WindingPhaseId.U, WindingPhaseId.V, WindingPhaseId.W)
            val uStartSlot = 0
            // V starts two thirds and W four thirds of a pole pitch after U, which is 120° and
            // 240° electrical; a 9-slot pitch gives 6 and 12.
            val vStartSlot = (2 * sectorWidth) / 3
            val wStartSlot = (4 * sectorWidth) / 3
            val phaseStarts = listOf(uStartSlot, vStartSlot, wStartSlot)

            val sortedCustomKd = customStepPitches.sortedDescending()

            for ((phaseIdx, phase) in phaseOrder.withIndex()) {
                val sectorStart = phaseStarts[phaseIdx]
                val halfPoles = (poles / 2).coerceAtLeast(1)
                var groupIndex = 1
                for (halfPoleIdx in 0 until halfPoles) {
                    // Each pole pair begins two pole pitches further around the stator.
                    val polePlusStart = (sectorStart + halfPoleIdx * 2 * sectorWidth) % slots
                    val polePlusEnd = (polePlusStart + sectorWidth) % slots
                    // group1: larger coils, positive polarity
                    val group1Index = groupIndex++
                    for (coilIdx in 0 until largeCount) {
                        // Large-group coils start at consecutive slots from the pole's first slot.
                        val outer = (polePlusStart + coilIdx) % slots
                        // Concentric default spans shrink by 2 per coil around `coilPitch`; lap
                        // uses `coilPitch` for every coil.
                        val span = if (sortedCustomKd.isNotEmpty()) {
                            sortedCustomKd[coilIdx % sortedCustomKd.size]
                        } else if (windingType == DesignerWindingType.CONCENTRIC_SINGLE_LAYER) {
                            (largeCount - 1 - 2 * coilIdx + coilPitch).coerceIn(1, slots - 1)
                        } else {
                            coilPitch.coerceIn(1, slots - 1)
                        }
                        val inner = (outer + span) % slots
                        val actualSpan = ((inner - outer + slots) % slots).coerceAtLeast(1)
                        // A side landing on a slot any phase already claimed is recorded as a
                        // collision, and the new coil overwrites it.
                        if (topSlotPhases[outer] != null) phaseOverlapCollisions += outer + 1
                        if (topSlotPhases[inner] != null) phaseOverlapCollisions += inner + 1
                        topSlotPhases[outer] = phase; topSlotPhases[inner] = phase
                        bottomSlotPhases[outer] = phase; bottomSlotPhases[inner] = phase
                        slotPolarity[outer] = true; slotPolarity[inner] = false
                        renderCoils += StatorCoilElement(coilIdSeq++, phase, group1Index, true, outer + 1, inner + 1, actualSpan, false)
                    }
                    // group2: smaller coils, negative polarity, one pole pitch after group1
                    val group2Index = groupIndex++
                    val smallStart = (polePlusEnd + largeCount) % slots
                    // The small group starts `largeCount` slots past the next pole's first slot
                    // and carries negative polarity. Example with 18 slots and 2 poles: large
                    // coils start at 0 and 1, and the small coil at 9 + 2 = 11.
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
            // Standard single layer: one group of q coils per pole pair, all positive. With 24
            // slots and 4 poles, q = 2 and the pole pitch is 6, so V starts at 4 and W at 8.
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
                    // The group index equals the pole-pair number, counted from 1.
                    val gIndex = halfPoleIdx + 1

                    for (coilIdx in 0 until qFloor) {
                        val outer = (polePlusStart + coilIdx) % slots
                        val span = if (sortedCustomKd.isNotEmpty()) {
                            // Concentric layouts take custom steps widest first; lap layouts keep
                            // the user's order.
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
        // Jumpers from all three phases, collected in U, V, W order.
        val globalJumperConnections = mutableListOf<GroupJumperConnection>()
        // Overwritten for each phase below, so it ends holding phase W's group count.
        var parsedGroupsPerPhase: Int = if (isTwoLayer) poles else (poles / 2).coerceAtLeast(1)
        val leadsCompiled = mutableListOf<PhaseLeadSummary>()

        for (phase in listOf(WindingPhaseId.U, WindingPhaseId.V, WindingPhaseId.W)) {
            val phaseCoils = renderCoils.filter { it.phase == phase }
            // This phase's coils grouped by group index in ascending order; this sorted map sets
            // the connection order.
            val groupEntries = phaseCoils.groupBy { it.groupIndex }.toSortedMap()
            parsedGroupsPerPhase = groupEntries.size.coerceAtLeast(1)

            // One text line per group, listing its slot pairs, pitches, coil count and sign.
            val phaseDetails = groupEntries.keys.map { groupIdxKey ->
                val members = groupEntries[groupIdxKey] ?: emptyList()
                val spans = members.joinToString("، ") { "${it.startSlot}←${it.endSlot}" }
                val pitches = members.joinToString(", ") { it.pitchText }
                val mode = if (members.size > 1) { "${members.size} حلقه" } else { "تکی ۱ حلقه" }
                val dir = if (members.firstOrNull()?.polarityPositive == true) "+" else "-"
                "گروه $groupIdxKey ($mode • $dir): شیار [$spans] • گام $pitches"
            }

            val sCode = phase.shortCode
            // Dahlander leads are named 1U and 1U*; other modes use U1 and U2.
            val sTapLabel = if (phaseMode == WindingPhaseMode.DAHLANDER) "1$sCode" else sCode + "1"
            val eTapLabel = if (phaseMode == WindingPhaseMode.DAHLANDER) "1$sCode*" else sCode + "2"

            // `allPositive` selects same-sense chaining for standard single layers and for
            // all-positive plans.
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
                groupDescriptions = phaseDetails,
                jumperSteps = connTaps.jumperSteps,
                extraStartSlots = connTaps.extraStartSlots,
                extraEndSlots = connTaps.extraEndSlots
            )
        }

        // Overlap is reported for actual collisions, or for a custom-step single layer for which
        // no plan was found.
        val hasOverlap = phaseOverlapCollisions.isNotEmpty() || (!isTwoLayer && custom1LayerRequestedWithoutPlan)

        val stepLabelText = if (customStepPitches.isNotEmpty()) "گام دستی [${customStepPitches.joinToString(", ") { it.toString() }}]" else "گام انتخابی [1-${coilPitch + 1}]"
        // Only the first matching branch is written: overlap warning, step list, custom pitch,
        // Dahlander, fractional plan, split groups, unbalanced fractional, then the plain integer
        // summary.
        val calcStatusFa = buildString {
            if (hasOverlap) {
                append("\u26a0\ufe0f هشدار هم\u200cپوشانی شیار با $stepLabelText: ")
                if (phaseOverlapCollisions.isNotEmpty()) {
                    // At most the first 8 colliding slots are listed.
                    append("تداخل در شیارهای (${phaseOverlapCollisions.take(8).joinToString("، ")}) برای حالت تک\u200cطبقه رخ داده است؛ ")
                } else {
                    append("توزیع کاملاً متوازن بدون تداخل در تک\u200cطبقه یافت نشد؛ ")
                }
                append("حالت «دوطبقه» را انتخاب کنید یا گام را متناسب با گام قطبی (${WindingCalculator.formatOneDec(polePitch)}) اصلاح نمایید.")
            } else if (customStepPitches.isNotEmpty()) {
                // Summarises phase U's groups by coil count, most frequent size first, e.g. one
                // group of 2 coils plus one group of 1.
                val g = renderCoils.filter { it.phase == WindingPhaseId.U }.groupBy { it.groupIndex }.values.groupingBy { it.size }.eachCount().entries.sortedByDescending { it.value }.joinToString(" + ") { "${it.value} کلاف ${it.key} حلقه\u200cای" }
                val sList = customStepPitches.joinToString("، ") { "1-${it + 1}" }
                val layerType = if (isTwoLayer) "دوطبقه" else "تک\u200cطبقه"
                append("نقشه بر اساس گام دستی ثبت\u200cشده [$sList] تنظیم شد (${slots} شیار / ${poles} قطب • $layerType): هر فاز شامل $g با ۰ تداخل شیار • ضریب Kw=${WindingCalculator.formatArea(kw)} • سربندی ${groupConn.shortFa}.")
            } else if (hasExplicitCustomPitch && !isFullPitch && !isTwoLayer) {
                val g = renderCoils.filter { it.phase == WindingPhaseId.U }.groupBy { it.groupIndex }.values.groupingBy { it.size }.eachCount().entries.sortedByDescending { it.value }.joinToString(" + ") { "${it.value} کلاف ${it.key} حلقه\u200cای" }
                append("نقشه تک\u200cطبقه بر اساس گام انتخابی [1-${coilPitch + 1}] ($pitchRatioLabel) تنظیم شد (${slots} شیار / ${poles} قطب): هر فاز شامل $g با ۰ تداخل شیار • ضریب Kw=${WindingCalculator.formatArea(kw)} • سربندی ${groupConn.shortFa}.")
            } else if (phaseMode == WindingPhaseMode.DAHLANDER) {
                // When not given, the second speed falls back to half the poles and double the
                // speed.
                val currentHSP = highSpeedPoles ?: (poles / 2)
                val currentHSR  = highSpeedSyncRpm ?: (syncRpm * 2)
                append("${dahlanderVariant.labelFa} — نسبت قطب $poles/$currentHSP قطب ($syncRpm/$currentHSR RPM • $frequencyHz Hz) با سرهای 1U-1V-1W و انشعاب 2U-2V-2W (${if (isTwoLayer) "دوطبقه" else "تک\u200cطبقه"} • $pitchRatioLabel).")
            } else if (fractionalSingleLayerPlan != null && !isTwoLayer) {
                val g = renderCoils.filter { it.phase == WindingPhaseId.U }.groupBy { it.groupIndex }.values.groupingBy { it.size }.eachCount().entries.sortedByDescending { it.value }.joinToString(" + ") { "${it.value} کلاف ${it.key} حلقه\u200cای" }
                append("سیم\u200cپیچی تک\u200cطبقه شیار کسری متعادل (${slots} شیار / ${poles} قطب • $frequencyHz Hz • q=${WindingCalculator.formatOneDec(q)}): هر فاز شامل $g با ۰ تداخل شیار • ضریب Kw=${WindingCalculator.formatArea(kw)} • سربندی ${groupConn.shortFa}.")
            } else if (splitOddQGroups) {
                val qFloor = (slots / (poles * 3)).coerceAtLeast(3)
                val largeN = (qFloor + 1) / 2
                val smallN = qFloor / 2
                val detailStr = if (largeN == smallN) "$largeN حلقه\u200cای متقارن" else "$largeN حلقه\u200cای و $smallN حلقه\u200cای"
                append("سیم\u200cپیچی تک\u200cطبقه تقسیم\u200cشده (${slots} شیار / ${poles} قطب • $syncRpm RPM در $frequencyHz Hz): هر فاز دارای $parsedGroupsPerPhase دسته متناوب ($detailStr) برای بالانس کامل سرکلاف\u200cها • سربندی ${groupConn.shortFa}.")
            } else if (!isSymmetrical) {
                // Fractional two-layer text differs depending on whether two-layer was requested
                // or forced by the fallback.
                if (requestedType.isTwoLayerType) {
                    append("سیم\u200cپیچی دوطبقه شیار کسری (q=${WindingCalculator.formatOneDec(q)} • $frequencyHz Hz) با $pitchRatioLabel • $parsedGroupsPerPhase گروه/فاز • سربندی ${groupConn.shortFa}.")
                } else {
                    append("تعداد شیار $slots بر $poles قطب در حالت تک\u200cطبقه متعادل\u200cپذیر نیست (q=${WindingCalculator.formatOneDec(q)})؛ طراحی به\u200cصورت خودکار به دوطبقه کسری با $parsedGroupsPerPhase گروه در هر فاز و سربندی ${groupConn.shortFa} تبدیل شد.")
                }
            } else {
                append("سیم\u200cپیچی ${windingType.shortFa}${if (isTwoLayer) " ($pitchRatioLabel)" else ""}: q = ${q.roundToInt()} کلاف/گروه ($frequencyHz Hz)، ${parsedGroupsPerPhase} گروه در هر فاز، زاویه شیار ${WindingCalculator.formatOneDec(elecAngle)}° • اتصال: ${groupConn.shortFa}.")
            }
        }

        // The returned design carries the slot arrays, coils, lead summaries and jumpers built
        // above.
        return StatorWindingDesign(
            slots = slots, poles = poles, syncRpm = syncRpm,
            phaseMode = phaseMode, windingType = windingType, groupConnection = groupConn, dahlanderVariant = dahlanderVariant,
            isTwoLayer = isTwoLayer, groupsPerPhase = parsedGroupsPerPhase, coilPitchSlots = coilPitch,
            recommendedChordPitch = recommendedChordPitch, polePitchSlots = polePitch, coilsPerGroup = q, electricalAnglePerSlotDeg = elecAngle,
            pitchFactorKp = kp, distributionFactorKd = kd, windingFactorKw = kw, isSymmetricalIntegerSlot = isSymmetrical,
            isFullPitch = isFullPitch, pitchRatioLabel = pitchRatioLabel, diagnosticNote = calcStatusFa,
            coils = renderCoils, slotAssignmentsTop = topSlotPhases, slotAssignmentsBottom = bottomSlotPhases,
            slotPolarityPositive = slotPolarity, leadSummaries = leadsCompiled,
            jumpers = globalJumperConnections, highSpeedPoles = highSpeedPoles, highSpeedSyncRpm = highSpeedSyncRpm,
            frequencyHz     = frequencyHz,
            splitOddQGroups = splitOddQGroups,
            customStepPitches = customStepPitches,
            customStepHasCollision = hasOverlap
        )
    }

    // Successive 60° belts alternate phase and polarity as U+, W−, V+, U−, W+, V−, which puts V at
    // +120° as the single-layer modes and the fractional units do. Each phase returns with
    // reversed polarity 180° later.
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
        return "1-${index + 1}"
    }

    /**
     * Builds two independent windings in the same slots, one per speed, each with a coil starting
     * at every slot. Low-speed phases fill the bottom-layer array and high-speed phases (U2, V2,
     * W2) the top-layer array.
     */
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
        // Only the high-speed pass records polarity.
        val topSlotPolarities = MutableList(slots) { true }
        val layers = mutableListOf<StatorCoilElement>()

        var nextCoilId = 1

        // Same sector order as the main three-phase mapping, using the high-speed phase ids when
        // `highSpeed` is set.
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
            // Group counters per phase for this pass only.
            val currentGroupIdsByPhase = mutableMapOf<WindingPhaseId, Int>()
            var prevPh: WindingPhaseId? = null
            var prevPol = true

            for (s in 0 until slots) {
                // Electrical angle of the slot, split into six 60° sectors
                val deg = (s.toDouble() * 180.0 * targetPoles / slots % 360.0 + 360.0) % 360.0
                // Sector 0..5 of the slot; the 1e-6 plays the same role as `FULL_PITCH_EPS`.
                val sec = ((1e-6 + deg) / 60.0).toInt() % 6
                val (ph, pol) = buildTwoSpeedSeparateDesignPhaseForSector(sec, highSpeed)

                // A change of phase or polarity from the previous slot starts a new group for that
                // phase.
                if (ph != prevPh || pol != prevPol) {
                    currentGroupIdsByPhase[ph] = (currentGroupIdsByPhase[ph] ?: 0) + 1
                    prevPh = ph
                    prevPol = pol
                }

                val gIdx = maxOf(currentGroupIdsByPhase[ph] ?: 1, 1)
                // The coil end wraps at `slots`; `pitchSlots` is stored unchanged as the span.
                val endIdx = (s + pitchSlots) % slots

                if (highSpeed) {
                    topSlotPhases[s] = ph
                    topSlotPolarities[s] = pol
                } else {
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

        // The low-speed pass runs first, so its coils get ids 1..slots and the high-speed coils
        // follow.
        buildTwoSpeedSeparateDesignGenerateSingleLayerInsideLayer(lowPoles, lowCoilPitch, false)
        // The high-speed pitch is 5/6 of its pole pitch: 36 slots and 4 poles give 7.5, rounded to
        // 8.
        val highPitch = (slots.toDouble() / highPoles * 5.0 / 6.0).roundToInt()
            .coerceIn(2, slots - 1)
        buildTwoSpeedSeparateDesignGenerateSingleLayerInsideLayer(highPoles, highPitch, true)

        val internalJumpers = mutableListOf<GroupJumperConnection>()
        val phases = listOf(WindingPhaseId.U, WindingPhaseId.V, WindingPhaseId.W, WindingPhaseId.U2, WindingPhaseId.V2, WindingPhaseId.W2)
        val summaries = phases.map { ph ->
            val isHighSpeed = ph == WindingPhaseId.U2 || ph == WindingPhaseId.V2 || ph == WindingPhaseId.W2
            val phLayers = layers.filter { it.phase == ph }
            val groupsMap = phLayers.groupBy { it.groupIndex }.toSortedMap()

            // Both speeds share the letter; leads are 1U/1U* for low speed and 2U/2U* for high
            // speed.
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

            // High-speed phases always chain in alternating series; low-speed phases use the
            // chosen connection.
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

        // The high-speed winding is integer-slot only when `slots` divides by 3 × high poles.
        val isSymHigh = slots % (highPoles * 3) == 0
        val rationale = "سیم\u200cپیچی دوسرعته مجزا (PAM / Dual-Winding) • $lowPoles/$highPoles قطب ($lowSyncRpm/$highSyncRpm RPM): " +
                "لایه زیرین برای دور کند ($lowPoles قطب، گام 1-${lowCoilPitch + 1}، خروجی 1U-1V-1W${if (!isSymmetricalLow) " کسری" else ""}) و " +
                "لایه رویی برای دور تند ($highPoles قطب، گام 1-${highPitch + 1}، خروجی 2U-2V-2W${if (isSymHigh) "" else " کسری"}) با عایق میانی مضاعف."

        // The design reports the low pole count, speed and pitch as primary, with the high pole
        // count and speed passed alongside.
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

    /**
     * Lays out a main and an auxiliary winding for every pole. Main coils start at the pole's
     * first slots, and aux coils bridge from the end of one pole into the next.
     */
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

        // Whole slots per pole, at least 4; 24 slots and 4 poles give 6.
        val slotsPerPole = (slots / poles).coerceAtLeast(4)
        // Offset of the chosen coil pitch from the rounded full pitch (only when a pitch was explicitly given).
        val baseFullPitch = polePitchSlots.roundToInt().coerceAtLeast(2)
        // Concentric main spans are shifted by how far the given pitch is from the rounded full
        // pitch.
        val pitchDeltaFromBase = if (hasCustomPitch) coilPitch - baseFullPitch else 0

        val mainCoilsPerPole: Int
        if (customStepPitches.isNotEmpty()) {
            mainCoilsPerPole = customStepPitches.size.coerceIn(1, (slotsPerPole / 2).coerceAtLeast(1))
        } else {
            // Without steps, main coils take a third of the pole's slots (6 → 2). With steps,
            // there is one coil per step, capped at half the pole's slots.
            mainCoilsPerPole = (slotsPerPole * 2 / 6).coerceAtLeast(1)
        }

        // Slots left after both sides of the main coils, at least 2; aux coils per pole are half
        // that, at least 1. 6 - 4 = 2 gives 1 aux coil.
        val idleSlotsTotal = (slotsPerPole - (mainCoilsPerPole * 2)).coerceAtLeast(2)
        val auxCoilsPerPole = (idleSlotsTotal / 2).coerceAtLeast(1)

        // Sort custom step pitches descending so the widest coil starts first and the narrower ones nest inside it.
        val sortedPitches = customStepPitches.sortedDescending()

        val mainOverlapSlots = mutableSetOf<Int>()

        for (poleIdx in 0 until poles) {
            val currentPoleOrigin = poleIdx * slotsPerPole
            // Poles alternate polarity, starting positive.
            val polarityPos = (poleIdx % 2 == 0)

            // Main winding coils
            for (i in 0 until mainCoilsPerPole) {
                // Main coil i starts i slots into the pole.
                val cStartIdx = (currentPoleOrigin + i) % slots
                val cEndIdx = if (sortedPitches.isNotEmpty()) {
                    val span = sortedPitches[i % sortedPitches.size]
                    (cStartIdx + span) % slots
                } else if (windingType == DesignerWindingType.LAP_SINGLE_LAYER || windingType.isTwoLayerType) {
                    // Lap or two-layer types use one span for every main coil: the given pitch, or
                    // slotsPerPole - 1.
                    val span = if (hasCustomPitch) coilPitch else (slotsPerPole - 1).coerceAtLeast(1)
                    (cStartIdx + span.coerceIn(1, slots - 1)) % slots
                } else {
                    val layerOffset = i * 2
                    // Concentric spans shrink by 2 per coil. With 6 slots per pole they are 5 and
                    // 3, so pole 0 has coils 0→5 and 1→4 (zero-based).
                    val span = (slotsPerPole - 1 - layerOffset + pitchDeltaFromBase).coerceIn(1, slots - 1)
                    (cStartIdx + span) % slots
                }
                val actualSpan = ((cEndIdx - cStartIdx + slots) % slots).coerceAtLeast(1)

                // A main coil side landing on an already used slot is recorded and reported in the
                // warning.
                if (topLayer[cStartIdx] != null) mainOverlapSlots.add(cStartIdx + 1)
                if (topLayer[cEndIdx] != null) mainOverlapSlots.add(cEndIdx + 1)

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
                        spanSlots = actualSpan,
                        isTwoLayer = false
                    )
                )
            }

            // Aux coils run from the end of this pole into the start of the next pole
            val nextPoleOrigin = ((poleIdx + 1) % poles) * slotsPerPole
            for (i in 0 until auxCoilsPerPole) {
                // Aux coil i starts mainCoilsPerPole + auxCoilsPerPole slots before the pole's end
                // and ends inside the next pole. With 24 slots and 4 poles, pole 0's aux runs 3→8
                // and the last pole's aux wraps 21→2.
                val aStartIdx = (currentPoleOrigin + slotsPerPole - mainCoilsPerPole - auxCoilsPerPole + i) % slots
                val aEndIdx = (nextPoleOrigin + mainCoilsPerPole + auxCoilsPerPole - 1 - i) % slots

                var aOverlap = false
                // If either side is already taken, the coil is marked two-layer.
                if (topLayer[aStartIdx] != null || topLayer[aEndIdx] != null) aOverlap = true

                // A free side goes on top and takes the pole's polarity; an occupied side only
                // sets the bottom layer.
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
                        spanSlots = actualSpan,
                        isTwoLayer = aOverlap
                    )
                )
            }
        }

        // Generate leads
        val jumpers = mutableListOf<GroupJumperConnection>()
        // Main leads are U1/U2 and aux leads Z1/Z2; both windings use the chosen connection with
        // alternating sense.
        val summaries = listOf(WindingPhaseId.MAIN, WindingPhaseId.AUX).map { phaseId ->
            val phaseCoils = coils.filter { it.phase == phaseId }
            val groupMap = phaseCoils.groupBy { it.groupIndex }.toSortedMap()
            val groupDescs = groupMap.map { (gIdx, gCoils) ->
                val slotsRange = gCoils.joinToString("، ") { "${it.startSlot}←${it.endSlot}" }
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
                startSlot = leadBuild.startSlot,
                endLeadName = endLabel,
                endSlot = leadBuild.endSlot,
                tapLeadName = leadBuild.tapLeadName,
                tapSlot = leadBuild.tapSlot,
                groupDescriptions = groupDescs,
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

        // The warning wins over the other texts; it is triggered only by main-winding collisions,
        // not by aux overlaps.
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

        // Single-phase designs report one group per pole, and integer symmetry whenever `slots`
        // divides by `poles`.
        return StatorWindingDesign(
            slots = slots,
            poles = poles,
            syncRpm = syncRpm,
            phaseMode = WindingPhaseMode.SINGLE_PHASE,
            windingType = windingType,
            groupConnection = groupConn,
            dahlanderVariant = dahlanderVariant,
            isTwoLayer = false,
            groupsPerPhase = poles,
            coilPitchSlots = coilPitch,
            recommendedChordPitch = recommendedChordPitch,
            polePitchSlots = polePitchSlots,
            coilsPerGroup = slotsPerPolePerPhase,
            electricalAnglePerSlotDeg = slotElectricalAngleDeg,
            pitchFactorKp = kp,
            distributionFactorKd = kd,
            windingFactorKw = kw,
            isSymmetricalIntegerSlot = slots % poles == 0,
            isFullPitch = isFullPitch,
            pitchRatioLabel = pitchRatioLabel,
            diagnosticNote = warningText,
            coils = coils,
            slotAssignmentsTop = topLayer,
            slotAssignmentsBottom = bottomLayer,
            slotPolarityPositive = polarity,
            leadSummaries = summaries,
            jumpers = jumpers,
            frequencyHz = freqHz,
            customStepPitches = customStepPitches,
            customStepHasCollision = mainOverlapSlots.isNotEmpty()
        )
    }

    /**
     * One coil inside a symmetry unit: zero-based start slot within the unit, span in slots and
     * polarity.
     */
    private data class FractionalCoilSpec(
        val startInUnit: Int,
        val spanSlots: Int,
        val polarityPositive: Boolean
    )

    // Nested data types for fractional-slot winding groups, symmetry units, unit plans and phase
    // connection results.
    private data class FractionalGroupCandidate(
        val coils: List<FractionalCoilSpec>,
        val mask: Long,
        val emfX: Double,
        val emfY: Double,
        val polarityPositive: Boolean,
        val groupSize: Int
    )

    /**
     * A repeated slot/pole block. `units` counts repetitions; `unitSlots` and `unitP` are its
     * slots and pole pairs; `deltaV` and `deltaW` are the phase shifts in slots; `modSize` is the
     * residue modulus for masks (unitSlots/3); `coilsPerPhaseInUnit` is the coil count per phase
     * in one block.
     */
    private data class FractionalSymmetryUnit(
        val units: Int,
        val unitSlots: Int,
        val unitP: Int,
        val deltaV: Int,
        val deltaW: Int,
        val modSize: Int,
        val coilsPerPhaseInUnit: Int,
    )

    /**
     * A plan search result: the unit, phase U's groups for one unit, whether every group is
     * positive, and the winding factor derived from the search.
     */
    private data class FractionalUnitPlan(
        val unit: FractionalSymmetryUnit,
        val groupsInUnit: List<FractionalGroupCandidate>,
        val allPositivePolarity: Boolean,
        val actualKw: Double,
    )

    /**
     * Terminals, optional tap and extra branch slots of one phase, plus the jumper texts and
     * jumper records produced by `buildGroupConnectionsForPhase`.
     */
    private data class PhaseConnectionBuildResult(
        val startSlot: Int,
        val endSlot: Int,
        val tapLeadName: String?,
        val tapSlot: Int?,
        val extraStartSlots: List<Int>,
        val extraEndSlots: List<Int>,
        val jumperSteps: List<String>,
        val jumpers: List<GroupJumperConnection>,
    )
}
