package com.example.domain

import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

object StatorWindingDesigner {

    val twoSpeedSeparatePresets: List<TwoSpeedPolePreset> = listOf(
        TwoSpeedPolePreset(6, 4, "6/4 قطب (۱۰۰۰/۱۵۰۰ دور)"),
        TwoSpeedPolePreset(8, 6, "8/6 قطب (۷۵۰/۱۰۰۰ دور)"),
        TwoSpeedPolePreset(12, 8, "12/8 قطب (۵۰۰/۷۵۰ دور)"),
        TwoSpeedPolePreset(12, 4, "12/4 قطب (۵۰۰/۱۵۰۰ دور)"),
        TwoSpeedPolePreset(8, 4, "8/4 قطب (۷۵۰/۱۵۰۰ دور)"),
        TwoSpeedPolePreset(16, 12, "16/12 قطب (۳۷۵/۵۰۰ دور)"),
        TwoSpeedPolePreset(24, 16, "24/16 قطب (۲۵۰/۳۷۵ دور)")
    )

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
        val S = slotsInput.coerceIn(12, 120)
        val P = polesInput.coerceIn(2, 24)
        // An odd pole count is raised to the next even number, so tauSlot never divides by an odd
        // count.
        val effectivePoles = if (P % 2 != 0) (P + 1) else P
        val tauSlot = S.toDouble() / effectivePoles.toDouble()

        val fracButtons = listOf(
            Pair("گام کامل", 1.0),
            Pair("کوتاه ۵/۶", 0.8333333333333334),
            Pair("کوتاه ۴/۵", 0.80000),
            Pair("کوتاه ۳/۴", 0.75000),
            Pair("کوتاه ۲/۳", 0.6666666666666666),
            Pair("نصف گام ۱/۲", 0.50000)
        )
        val seenSpans = mutableSetOf<Int>()
        return fracButtons.mapNotNull { (label, mul) ->
            val span = (tauSlot * mul).roundToInt().coerceIn(2, S - 1)
            // A span that is already taken is dropped, so only the first, longer fraction in list
            // order keeps its label.
            if (!seenSpans.add(span)) return@mapNotNull null
            PitchPresetOption(label = "$label (1-${span + 1})", fractionLabel = label, actualSpanSlots = span)
        }
    }

    /** تبدیل ورودی گامِ نوشته‌شده به spanهای دقیق: «1-7»، «1-7-4»، «1-7،4-10» */
    fun parseStepPitchesToSpans(raw: String, slots: Int): List<Int> {
        val normalized = WindingCalculator.normalizeDigits(raw)
            .replace("–", "-")
            .replace("−", "-")
            .replace("،", ",")
            .trim()
        if (normalized.isBlank()) return emptyList()
        val result = mutableListOf<Int>()
        val tokens = normalized.split(Regex("[,;/\\n\\s]+")).map { it.trim() }.filter { it.isNotEmpty() }
        for (tok in tokens) {
            val nums = Regex("\\d+").findAll(tok).map { it.value.toIntOrNull() }.filterNotNull().toList()
            when {
                // "1-7" gives span 6. A reversed pair such as "7-1" is ignored.
                nums.size == 2 && nums[1] > nums[0] -> {
                    val span = nums[1] - nums[0]
                    if (span in 1 until slots) result.add(span)
                }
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
        return result
    }

    private fun gcdInt(a: Int, b: Int): Int {
        var x = kotlin.math.abs(a); var y = kotlin.math.abs(b)
        while (y != 0) { val t = x % y; x = y; y = t }
        // This never returns 0, so callers can always divide by the result.
        return x.coerceAtLeast(1)
    }

    /**
     * کوچک‌ترین واحد تناوب شیار/قطب برای سیم‌پیچی کسری‌شیار؛ اگر واحد مناسبی نباشد null برمی‌گرداند.
     */
    private fun findFractionalSymmetryUnit(slots: Int, poles: Int): FractionalSymmetryUnit? {
        val p = poles / 2
        // Only slot counts divisible by 6 with at least three slots per pole are accepted;
        // anything else yields null.
        if (slots % 6 != 0 || slots < poles * 3) return null
        val gCommon = gcdInt(slots, p)
        var selectedU = 1
        var u = gCommon
        while (u >= 1) {
            if (gCommon % u == 0) {
                val q = slots / u
                // This picks the largest divisor u of gcd(slots, p) whose unit slot count is still
                // a multiple of 6. If none is found it falls back to u=1.
                if (q % 6 == 0) { selectedU = u; break }
            }
            u--
        }
        val unitSlots = slots / selectedU
        val unitPoles = p / selectedU
        // A unit pole-pair count divisible by 3 yields null.
        if (unitPoles % 3 == 0) return null
        val coilsPerPhaseInUnit = unitSlots / 3
        // The V offset is chosen so that offset times unitPoles leaves coilsPerPhaseInUnit modulo
        // unitSlots. The line below rejects the unit when neither candidate meets this.
        val phaseVDelta = if ((coilsPerPhaseInUnit * unitPoles) % unitSlots == coilsPerPhaseInUnit) coilsPerPhaseInUnit else coilsPerPhaseInUnit * 2
        if ((phaseVDelta * unitPoles) % unitSlots != coilsPerPhaseInUnit) return null
        val phaseWDelta = (phaseVDelta * 2) % unitSlots
        return FractionalSymmetryUnit(selectedU, unitSlots, unitPoles, phaseVDelta, phaseWDelta, coilsPerPhaseInUnit, unitSlots / 6)
    }

    private fun solveFractionalSingleLayerPlan(slots: Int, poles: Int, concentric: Boolean): FractionalUnitPlan? {
        val unit = findFractionalSymmetryUnit(slots, poles) ?: return null
        val m = unit.modSize
        // the slot mask is a 64-bit Long, so residues mod m must stay below 62
        if (m >= 62) return null
        val tauP = slots.toDouble() / poles
        val alphaSlotRad = Math.PI * poles / slots

        val q = unit.coilsPerPhaseInUnit.toDouble() / unit.unitP
        val qLow = kotlin.math.floor(q).toInt().coerceAtLeast(1)
        val qHigh = kotlin.math.ceil(q).toInt().coerceAtLeast(1)
        // hi poles get qHigh coils and lo poles get qLow coils, so together they hold exactly
        // coilsPerPhaseInUnit coils.
        val hi = unit.coilsPerPhaseInUnit - unit.unitP * qLow
        val lo = unit.unitP - hi
        val three = searchOverCenters(unit, tauP, concentric, m, alphaSlotRad, unit.unitP, 2,
            listOf(Pair(qHigh, hi), Pair(qLow, lo)))
        if (three != null) return three

        val twoPoles = unit.unitP * 2
        val q2 = unit.coilsPerPhaseInUnit.toDouble() / twoPoles
        val qLow2 = kotlin.math.floor(q2).toInt()
        val qHigh2 = kotlin.math.ceil(q2).toInt().coerceAtLeast(1)
        // With fewer coils than poles, every coil becomes a single-coil group.
        val hi2 = if (qLow2 == 0) unit.coilsPerPhaseInUnit else unit.coilsPerPhaseInUnit - twoPoles * qLow2
        val lo2 = if (qLow2 == 0) 0 else twoPoles - hi2
        return searchOverCenters(unit, tauP, concentric, m, alphaSlotRad, twoPoles, 1,
            if (qLow2 == 0) listOf(Pair(1, unit.coilsPerPhaseInUnit)) else listOf(Pair(qHigh2, hi2), Pair(qLow2, lo2)))
    }

    /**
     * This returns the phasor difference between the two coil sides; a negative orientation flips
     * its sign.
     */
    private fun coilEmfPhasor(angleRad: Double, from: Int, span: Int, positive: Boolean): Pair<Double, Double> {
        val to = from + span
        val t1 = from * angleRad; val t2 = to * angleRad
        val scale = if (positive) 1.0 else -1.0
        return Pair(scale * (cos(t1) - cos(t2)), scale * (sin(t1) - sin(t2)))
    }

    private fun buildGroupCandidate(unit: FractionalSymmetryUnit, tauP: Double, m: Int, alpha: Double, s: Int, e: Int, size: Int, posOrientation: Boolean, concentric: Boolean): FractionalGroupCandidate? {
        if (size <= 0) return null
        var mask = 0L
        val coils = mutableListOf<FractionalCoilSpec>()
        var vx = 0.0
        var vy = 0.0
        for (n in 0 until size) {
            // Double modulo keeps the start slot in 0..unitSlots-1 even when s+n is negative.
            val a = ((s + n) % unit.unitSlots + unit.unitSlots) % unit.unitSlots
            // Concentric groups pair the first start with the last end, so the spans nest;
            // otherwise starts and ends advance together.
            val b0 = if (concentric) (e + (size - 1 - n)) % unit.unitSlots else (e + n) % unit.unitSlots
            val b = ((b0 + unit.unitSlots) % unit.unitSlots)
            val span = ((b - a) + unit.unitSlots) % unit.unitSlots
            // Each coil must span at least 2 slots and stay within 2.35 slots of the pole pitch.
            if (span < 2 || kotlin.math.abs(span - tauP) > 2.35) return null
            // Both sides of a coil map to residues mod m. Any residue reused within the group, or
            // shared by both sides of one coil, rejects the candidate.
            val mMask = a % m; val pMask = b % m
            if (mMask == pMask) return null
            val bit1 = 1L shl mMask; val bit2 = 1L shl pMask
            if ((mask and bit1) != 0L || (mask and bit2) != 0L) return null
            mask = mask or bit1 or bit2
            coils.add(FractionalCoilSpec(a, span, posOrientation))
            val mv = coilEmfPhasor(alpha, a, span, posOrientation)
            vx += mv.first; vy += mv.second
        }
        // The summed EMF x-component must reach 1.15 per coil, which discards groups whose coils
        // largely cancel.
        if (vx < size * 1.15) return null
        return FractionalGroupCandidate(coils, mask, vx, vy, posOrientation, size)
    }

}
