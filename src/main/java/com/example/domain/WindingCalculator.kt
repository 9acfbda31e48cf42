/*
 * Turns motor-rewinding inputs into result objects with ready-made Persian text: wire specs typed
 * as counts and diameters, nameplate values, core and slot dimensions, and phase readings. Most
 * wire calculations start from parseWireSpecAreaMm2, turn the total copper area into an equivalent
 * single diameter with areaToDiameterMm, and then ask findParallelEquivalents for practical strand
 * combinations from WireStandardTable. The object holds no mutable state, and the constants and
 * fixed tables are only read, so calls are independent and can come in any order. Most methods
 * return null or an empty list when a spec yields no area or a required count or size is not
 * positive; otherwise they clamp inputs into fixed ranges before computing. The format helpers at
 * the end fix how numbers appear inside the generated text.
 */
package com.example.domain

import com.example.data.ConductorType
import com.example.data.MotorRecord
import com.example.data.WindingStyle
import java.util.Locale
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * موتور محاسبات سطح مقطع، معادل‌های موازی، مس، آلومینیوم، جایگزینی سیم با ضریب درست‌کاری،
 * تبدیل ستاره/مثلث، تخمین از روی قطر آهن، الگوهای شیار و تناسب سیم لاکی با افشان صنعتی.
 */
object WindingCalculator {

    /**
     * Resistivity is in Ω·mm²/m, so dividing by an area in mm² gives ohms per metre, and
     * multiplying that by 1000 gives ohms per km.
     */
    private const val COPPER_RESISTIVITY = 0.017241
    private const val ALUMINUM_RESISTIVITY = 0.028264
    /**
     * Density is in g/cm³. Since 1 mm² × 1 m is 1 cm³, density × area in mm² gives grams per metre
     * of conductor directly.
     */
    private const val COPPER_DENSITY = 8.89
    private const val ALUMINUM_DENSITY = 2.7
    /**
     * About 1.639: the factor by which an aluminium area must exceed a copper area for equal
     * resistance. convertMetal uses it in one direction and its inverse in the other.
     */
    private const val CONDUCTIVITY_RATIO_CU_OVER_AL = ALUMINUM_RESISTIVITY / COPPER_RESISTIVITY

    /** سایزهای استاندارد کابل (mm²) */
    val standardCableSizesMm2: List<Double> = listOf(1.5, 2.5, 4.0, 6.0, 10.0, 16.0, 25.0, 35.0, 50.0, 70.0)

    /**
     * سطح مقطع کل (mm²) از مشخصهٔ سیم به شکل «تعداد×قطر» یا «قطر» با جداکنندهٔ «+»
     * (مثلاً "2×0.75+0.8").
     */
    fun parseWireSpecAreaMm2(spec: String): Double {
        // Normalises before parsing. Persian and Arabic digits become ASCII, × and * become x, the
        // Arabic comma becomes a + separator and an ASCII comma becomes a decimal point, so
        // "2*0,75" reads as "2x0.75". splitWireSpecByStrandWeight repeats the same chain, so both
        // must change together to read specs alike.
        val normalized = normalizeDigits(spec)
            .replace("×", "x")
            .replace("*", "x")
            .replace("،", "+")
            .replace(",", ".")
            .lowercase(Locale.ROOT)
            .trim()
        // A blank spec yields 0.0. Each caller in this object treats a non-positive area as no
        // wire and returns null or an empty result.
        if (normalized.isBlank()) return 0.0

        var totalArea = 0.0
        // Empty pieces from doubled or trailing + signs are dropped, so "0.8++0.9+" parses as two
        // diameters.
        val parts = normalized.split("+").map { it.trim() }.filter { it.isNotEmpty() }

        for (part in parts) {
            // A term with x means count × diameter and adds count·πd²/4. Worked: "2x0.75+0.8"
            // gives 2·0.4418 + 0.5027 ≈ 1.386 mm².
            if (part.contains("x")) {
                val sub = part.split("x").map { it.trim() }
                // A term with more than one x, such as "2x3x0.5", or with a count or diameter that
                // is not a positive number, is skipped silently; it does not fail the whole spec.
                if (sub.size == 2) {
                    val count = sub[0].toDoubleOrNull()
                    val dia = sub[1].toDoubleOrNull()
                    if (count != null && dia != null && count > 0 && dia > 0) {
                        val singleArea = PI * (dia * dia) / 4.0
                        totalArea += count * singleArea
                    }
                }
            } else {
                // A bare number counts as one strand of that diameter.
                val dia = part.toDoubleOrNull()
                if (dia != null && dia > 0) {
                    totalArea += PI * (dia * dia) / 4.0
                }
            }
        }

        // The sum over every term that parsed, or 0.0 if none did.
        return totalArea
    }

    /**
     * Inverts the πd²/4 area formula, e.g. 1.386 mm² gives √(4·1.386/π) ≈ 1.33 mm. A non-positive
     * area returns 0.0 and never reaches the square root.
     */
    fun areaToDiameterMm(areaMm2: Double): Double {
        if (areaMm2 <= 0.0) return 0.0
        return sqrt((4.0 * areaMm2) / PI)
    }

    /* ───────────────────────── تجزیهٔ سیم، معادل‌های موازی، مس/آلومینیوم ───────────────────────── */

    fun analyzeWireSpec(spec: String, currentDensity: Double = 5.0, desiredStrands: Int? = null): ParsedWireResult? {
        // Null when the spec has no usable term. Everything after this works from the combined
        // area, not from the individual strands.
        val totalArea = parseWireSpecAreaMm2(spec)
        if (totalArea <= 0.0) return null

        val equivalentDiameterMm = areaToDiameterMm(totalArea)
        // The nearest catalogue wire is chosen by diameter, not by area, against the single round
        // wire that has the same total area.
        val nearestStandard = WireStandardTable.allWires.minByOrNull { abs(it.diameterMm - equivalentDiameterMm) }
            ?: WireStandardTable.allWires.first()

        val nearestAwg = WireStandardTable.diameterMmToNearestAwg(equivalentDiameterMm)
        val nearestSwg = WireStandardTable.diameterMmToNearestSwg(equivalentDiameterMm)

        // Worked: 1.0 mm² gives 17.24 Ω/km for copper and 28.26 Ω/km for aluminium.
        val copperResistanceOhmPerKm = (COPPER_RESISTIVITY / totalArea) * 1000.0
        val aluminumResistanceOhmPerKm = (ALUMINUM_RESISTIVITY / totalArea) * 1000.0

        // Density × area is grams per metre, and ×100 turns it into grams per 100 m, which is what
        // the Per100m result fields receive. For example, 1.0 mm² of copper is 889 g per 100 m.
        val copperWeightGramsPerMeter = COPPER_DENSITY * totalArea * 100.0
        val aluminumWeightGramsPerMeter = ALUMINUM_DENSITY * totalArea * 100.0

        // Ampacity is area times the given current density, e.g. 1.386 mm² at the default 5 A/mm²
        // is about 6.9 A. No thermal or insulation correction is applied.
        val estimatedCurrentAmps = totalArea * currentDensity

        // Up to 10 parallel combinations near the combined area; desiredStrands is passed through
        // unchanged.
        val parallelEquivalents = findParallelEquivalents(totalArea, maxResults = 10, desiredStrands = desiredStrands)

        return ParsedWireResult(
            rawSpec = spec,
            totalAreaMm2 = totalArea,
            equivalentSingleDiameterMm = equivalentDiameterMm,
            nearestStandardSingleMm = nearestStandard.diameterMm,
            nearestAwg = nearestAwg,
            nearestSwg = nearestSwg,
            copperResistancePerKm = copperResistanceOhmPerKm,
            aluminumResistancePerKm = aluminumResistanceOhmPerKm,
            copperWeightGramsPer100m = copperWeightGramsPerMeter,
            aluminumWeightGramsPer100m = aluminumWeightGramsPerMeter,
            ampacityAtDensity = estimatedCurrentAmps,
            equivalents = parallelEquivalents
        )
    }

    /**
     * معادل‌های موازی نزدیک به سطح مقطع هدف: ۱ تا ۶ رشتهٔ یکنواخت و ترکیب‌های مختلط از جدول سیم استاندارد.
     * وقتی [desiredStrands] مشخص باشد فقط همان تعداد رشته بررسی می‌شود.
     */
    fun findParallelEquivalents(
        targetAreaMm2: Double,
        maxResults: Int = 10,
        desiredStrands: Int? = null
    ): List<WireEquivalentMatch> {
        // Guards the division by targetAreaMm2 in every error percentage below.
        if (targetAreaMm2 <= 0.0) return emptyList()

        val candidates = mutableListOf<WireEquivalentMatch>()
        val wires = WireStandardTable.allWires

        // A requested count in 1..6 narrows the uniform search to that one count. Null or any
        // other value searches 1 to 6 strands, but a non-null value still switches on the wider
        // pick and the missing tolerance below.
        val strandRange = when {
            desiredStrands != null && desiredStrands in 1..6 -> desiredStrands..desiredStrands
            else -> 1..6
        }

        // ۱ تا ۶ رشتهٔ یکنواخت از جدول سیم استاندارد
        for (strandCount in strandRange) {
            // Per-strand target area, e.g. 1.0 mm² over 2 strands is 0.5 mm² each.
            val targetEach = targetAreaMm2 / strandCount
            // The whole table is ordered by closeness in area to the per-strand target, and the
            // closest 2 are kept, or 3 when a strand count was requested.
            val closestTwo = wires
                .sortedBy { w -> abs(w.areaMm2 - targetEach) }
                .take(if (desiredStrands != null) 3 else 2)
            for (w in closestTwo) {
                val totalArea = strandCount * w.areaMm2
                // Signed error: a positive value means the combination has more copper than the
                // target.
                val errorPercent = ((totalArea - targetAreaMm2) / targetAreaMm2) * 100.0
                // Without a requested count, multi-strand options must land within ±6.5 %, while a
                // single strand is kept whatever its error. With a requested count, no tolerance
                // applies at all.
                val withinTolerance = if (desiredStrands != null) true else abs(errorPercent) <= 6.5 || strandCount == 1
                if (!withinTolerance) continue

                val dmm = w.diameterMm
                // The label is also the de-duplication key at the end, so its format decides which
                // candidates count as the same.
                val label = if (strandCount == 1) "تک‌لا ${formatMm(dmm)}" else "$strandCount رشته × ${formatMm(dmm)}"
                candidates += WireEquivalentMatch(
                    description = label,
                    strands = strandCount,
                    diameterMm = dmm,
                    secondaryDiameterMm = null,
                    totalAreaMm2 = totalArea,
                    errorPercent = errorPercent,
                    resistancePerKmCopper = (COPPER_RESISTIVITY / totalArea) * 1000.0
                )
            }
        }

        // دو رشتهٔ مختلط با قطرهای نزدیک
        if (desiredStrands == null || desiredStrands == 2) {
            // Mixed pairs: every unordered pair i<j of table wires is tried, filtered by
            // isPracticalDiameterPair.
            for (i in wires.indices) {
                for (j in i + 1 until wires.size) {
                    val d1 = wires[i]
                    val d2 = wires[j]
                    if (!isPracticalDiameterPair(d1.diameterMm, d2.diameterMm)) continue

                    val total = d1.areaMm2 + d2.areaMm2
                    val errorPercent = ((total - targetAreaMm2) / targetAreaMm2) * 100.0
                    // Mixed pairs must be closer to the target than uniform strands: 1.5 %
                    // normally, 3.5 % when exactly two strands were asked for.
                    val tol = if (desiredStrands != null && desiredStrands == 2) 3.5 else 1.5
                    if (abs(errorPercent) <= tol) {
                        candidates += WireEquivalentMatch(
                            description = "۱×${formatMm(d2.diameterMm)} + ۱×${formatMm(d1.diameterMm)}",
                            strands = 2,
                            diameterMm = d2.diameterMm,
                            secondaryDiameterMm = d1.diameterMm,
                            totalAreaMm2 = total,
                            errorPercent = errorPercent,
                            resistancePerKmCopper = (COPPER_RESISTIVITY / total) * 1000.0
                        )
                    }
                }
            }
        }

        // ۳ تا ۶ رشته مختلط (رشتهٔ اول × x + ۱ رشتهٔ سایز دیگر)
        if (desiredStrands != null && desiredStrands in 3..6) {
            // For 3..6 requested strands, majorCount wires of one size are combined with one wire
            // of another size. Every ordered pair is tried, so either size can be the major one;
            // for 4 strands that is 3×major + 1×minor.
            val majorCount = desiredStrands - 1
            for (i in wires.indices) {
                for (j in wires.indices) {
                    if (i == j) continue
                    val major = wires[i]
                    val minor = wires[j]
                    // isPracticalDiameterPair divides its second argument by its first, so the
                    // diameters are put in low-high order here.
                    val low = min(major.diameterMm, minor.diameterMm)
                    val high = max(major.diameterMm, minor.diameterMm)
                    if (!isPracticalDiameterPair(low, high)) continue
                    val total = majorCount * major.areaMm2 + minor.areaMm2
                    val errorPercent = ((total - targetAreaMm2) / targetAreaMm2) * 100.0
                    // These mixed bundles must be within ±2.5 % of the target.
                    if (abs(errorPercent) <= 2.5) {
                        candidates += WireEquivalentMatch(
                            description = "$majorCount×${formatMm(major.diameterMm)} + ۱×${formatMm(minor.diameterMm)}",
                            strands = desiredStrands,
                            diameterMm = major.diameterMm,
                            secondaryDiameterMm = minor.diameterMm,
                            totalAreaMm2 = total,
                            errorPercent = errorPercent,
                            resistancePerKmCopper = (COPPER_RESISTIVITY / total) * 1000.0
                        )
                    }
                }
            }
        }

        // Duplicates by description are removed, and the first occurrence wins. Sorting is by
        // strand count first and absolute error second, so a 1-strand match with 5 % error ranks
        // above a 2-strand match with 0.1 % error; only maxResults are kept.
        return candidates
            .distinctBy { it.description }
            .sortedWith(compareBy<WireEquivalentMatch> { it.strands }.thenBy { abs(it.errorPercent) })
            .take(maxResults)
    }

    /**
     * Two diameters pass only if they differ by at most 0.15 mm and their ratio is at most 1.25.
     * Worked: 0.60 and 0.70 mm pass (0.10 mm, ratio 1.17); 0.50 and 0.65 mm fail on ratio 1.30. A
     * non-positive dLow gives ratio 99, which always fails.
     */
    private fun isPracticalDiameterPair(dLow: Double, dHigh: Double): Boolean {
        val delta = abs(dHigh - dLow)
        val ratio = if (dLow > 0.0) dHigh / dLow else 99.0
        return delta <= 0.15 && ratio <= 1.25
    }

    /* ───────────────────────── مس ↔ آلومینیوم، جایگزینی با ضریب درست‌کاری ───────────────────────── */

    fun convertMetal(
        sourceSpec: String,
        fromCopperToAluminum: Boolean,
        keepResistanceEqual: Boolean = true,
        desiredStrands: Int? = null
    ): MetalConversionResult? {
        // Null when the source spec has no usable area.
        val sourceArea = parseWireSpecAreaMm2(sourceSpec)
        if (sourceArea <= 0.0) return null

        val sourceEquivalentDiameter = areaToDiameterMm(sourceArea)

        // مس ↔ آلومینیوم
        val targetArea: Double
        val areaMultiplier: Double
        if (fromCopperToAluminum) {
            // With keepResistanceEqual, copper to aluminium scales the area by the resistivity
            // ratio (≈1.639) and aluminium to copper by its inverse (≈0.610). Otherwise the fixed
            // factors 1.56 and 0.63 apply. Worked: 1.0 mm² of copper at equal resistance needs
            // about 1.64 mm² of aluminium.
            areaMultiplier = if (keepResistanceEqual) CONDUCTIVITY_RATIO_CU_OVER_AL else 1.56
            targetArea = sourceArea * areaMultiplier
        } else {
            areaMultiplier = if (keepResistanceEqual) 1.0 / CONDUCTIVITY_RATIO_CU_OVER_AL else 0.63
            targetArea = sourceArea * areaMultiplier
        }

        val targetEquivalentDiameter = areaToDiameterMm(targetArea)
        // Target weight as a percentage of source weight is density ratio × area multiplier × 100.
        // Worked: copper to aluminium at equal resistance gives 2.7/8.89 × 1.639 × 100 ≈ 49.8 %.
        val weightRatio = if (fromCopperToAluminum) {
            (ALUMINUM_DENSITY / COPPER_DENSITY) * areaMultiplier * 100.0
        } else {
            (COPPER_DENSITY / ALUMINUM_DENSITY) * areaMultiplier * 100.0
        }

        // درصد اصلاح فقط وقتی مقاومت برابر نگه داشته نمی‌شود
        val correctionFactor = if (!keepResistanceEqual) {
            // Fixed percentages reported as resistanceChangePercent when the 1.56/0.63 factors are
            // used; they are not derived from the chosen area.
            if (fromCopperToAluminum) 5.0 else -3.0
        } else 0.0

        // The note depends only on the direction, not on keepResistanceEqual.
        val practicalNote = if (fromCopperToAluminum) {
            "توجه: آلومینیوم حدود ۶۴٪ سطح مقطع بیشتر نیاز دارد؛ قبل از سیم‌پیچی فضای شیار استاتور را بررسی کنید."
        } else {
            "تبدیل آلومینیوم به مس بدون تغییر تعداد دور و گام انجام می‌شود؛ راندمان، خنک‌کاری و عمر سیم‌پیچ افزایش می‌یابد."
        }

        // slotFillWarning is set for every copper-to-aluminium conversion, where both multipliers
        // exceed 1. recommendedMatches searches near the target area, not the source area.
        return MetalConversionResult(
            fromCopperToAluminum = fromCopperToAluminum,
            sourceSpec = sourceSpec,
            sourceAreaMm2 = sourceArea,
            sourceEquivalentDiameterMm = sourceEquivalentDiameter,
            targetIdealAreaMm2 = targetArea,
            targetIdealDiameterMm = targetEquivalentDiameter,
            recommendedMatches = findParallelEquivalents(targetArea, maxResults = 8, desiredStrands = desiredStrands),
            weightMultiplierPercent = weightRatio,
            resistanceChangePercent = correctionFactor,
            slotFillWarning = fromCopperToAluminum,
            suggestedTurnAdjustmentNote = practicalNote
        )
    }

    /** تبدیل ستاره↔مثلث با ضریب نسبت ولتاژ */
    fun convertStarDelta(
        sourceTurns: Int,
        sourceWireSpec: String,
        fromStarToDelta: Boolean,
        sourceVoltage: Double = 380.0,
        targetVoltage: Double = 380.0
    ): StarDeltaConversionResult? {
        // Null for non-positive turns or an unparseable wire spec.
        val sourceCopperArea = parseWireSpecAreaMm2(sourceWireSpec)
        if (sourceTurns <= 0 || sourceCopperArea <= 0.0) return null

        // √3 is the phase-voltage ratio between star and delta: star to delta multiplies turns by
        // it, and delta to star divides.
        val baseRatio = sqrt(3.0)
        // A non-positive voltage on either side leaves the voltage out (ratio 1) rather than
        // failing.
        val voltRatio = if (sourceVoltage > 0 && targetVoltage > 0) targetVoltage / sourceVoltage else 1.0
        val totalFactor = (if (fromStarToDelta) baseRatio else (1.0 / baseRatio)) * voltRatio

        // Turns scale up by the factor while area scales down by it, so turns × area stays
        // constant. Worked: 100 turns of 1.0 mm², star to delta at equal voltage, give
        // round(173.2) = 173 turns and 1.0/1.732 ≈ 0.577 mm². At least one turn is returned.
        val targetTurns = (sourceTurns * totalFactor).roundToInt().coerceAtLeast(1)
        val targetArea = sourceCopperArea / totalFactor

        return StarDeltaConversionResult(
            fromStarToDelta = fromStarToDelta,
            sourceTurns = sourceTurns,
            targetTurns = targetTurns,
            sourceAreaMm2 = sourceCopperArea,
            targetAreaMm2 = targetArea,
            targetIdealDiameterMm = areaToDiameterMm(targetArea),
            recommendedMatches = findParallelEquivalents(targetArea, maxResults = 6, desiredStrands = null)
        )
    }

    /** خازن و آمپر نامی — فرمول ثابت با بازدهی و ضریب قدرت صنعتی */
    fun calculateCapacitorAndCurrent(
        powerValue: Double,
        isHp: Boolean,
        isThreePhase: Boolean,
        voltage: Double,
        powerFactor: Double = 0.85,
        efficiency: Double = 0.82
    ): CapacitorCurrentResult {
        // The 0.7457 kW-per-HP factor converts in both directions, so both powers are reported
        // whichever unit was entered.
        val powerKw = if (isHp) powerValue * 0.7457 else powerValue
        val convertedHp = if (isHp) powerValue else powerValue / 0.7457

        val powerWatts = powerKw * 1000.0
        // Nominal current is P / (√3·V·pf·η) for three-phase and P / (V·pf·η) for single-phase.
        // Worked: 3 kW at 380 V three-phase with the defaults gives 3000 / (1.732·380·0.85·0.82 ≈
        // 458.8) ≈ 6.5 A.
        val denom = if (isThreePhase) {
            sqrt(3.0) * voltage * powerFactor * efficiency
        } else {
            voltage * powerFactor * efficiency
        }
        // A zero or negative denominator, for example from voltage 0, yields 0 A and no division
        // is done.
        val nominalCurrent = if (denom > 0) powerWatts / denom else 0.0

        // Run capacitor in µF is kW times a fixed factor: 70 for three-phase, 40 for single-phase,
        // e.g. 0.75 kW single-phase gives 30 µF.
        val runFactor = if (isThreePhase) 70.0 else 40.0
        val recommendedRun = powerKw * runFactor
        // The start capacitor range is 2.5 to 4 times the run value, rounded to whole µF, so 30 µF
        // gives 75 to 120 µF.
        val startMin = (2.5 * recommendedRun).roundToInt()
        val startMax = (4.0 * recommendedRun).roundToInt()

        // When the lower bound rounds to 0 or less (zero, negative or very small power), the text
        // says none is needed instead of showing a zero range.
        val startRec = if (startMin > 0) {
            "$startMin تا $startMax µF"
        } else {
            "نیاز ندارد"
        }

        return CapacitorCurrentResult(
            nominalCurrentAmps = nominalCurrent,
            runCapacitorUf = recommendedRun,
            startCapacitorRangeUf = startRec,
            powerKw = powerKw,
            powerHp = convertedHp
        )
    }

    /**
     * انتخاب سایز کابل پمپ شناور بر اساس افت ولتاژ مجاز و ظرفیت جریان کابل.
     * ضریب افت برای سه‌فاز √۳ و برای تک‌فاز ۲ است.
     */
    fun calculateSubmersibleCable(
        lengthMeters: Double,
        currentAmps: Double,
        isThreePhase: Boolean,
        voltage: Double = if (isThreePhase) 380.0 else 220.0,
        maxDropPercent: Double = 3.5
    ): SubmersibleCableResult {
        // Inputs are clamped, not rejected: length at least 1 m, current at least 0.5 A, voltage
        // at least 110 V. The method returns a result for any input.
        val L = lengthMeters.coerceAtLeast(1.0)
        val I = currentAmps.coerceAtLeast(0.5)
        val V = voltage.coerceAtLeast(110.0)
        val factor = if (isThreePhase) sqrt(3.0) else 2.0

        // فرمول افت ولتاژ در کابل در حال کار (ضریب قدرت 0.85 فرض می‌شود)
        val cosPhi = 0.85
        val resistivity = COPPER_RESISTIVITY // مس
        // Voltage drop in volts for a given area; the drop falls in inverse proportion to area.
        // Worked: three-phase, 100 m and 20 A give a numerator of about 50.8, so 2.5 mm² drops
        // 20.3 V and 4 mm² drops 12.7 V.
        val calculateDropV: (Double) -> Double = { areaMm2 ->
            (factor * L * I * resistivity * cosPhi) / areaMm2
        }

        // Current limit per cable size. The keys must equal the entries of standardCableSizesMm2
        // as Doubles, or the lookup below falls back to 200 A.
        val industrialMaxAmp = mapOf(
            1.5 to 14.0,
            2.5 to 20.0,
            4.0 to 27.0,
            6.0 to 35.0,
            10.0 to 50.0,
            16.0 to 68.0,
            25.0 to 90.0,
            35.0 to 112.0,
            50.0 to 140.0,
            70.0 to 175.0
        )

        // کوچک‌ترین سایزی که هم افت ولتاژ مجاز و هم ظرفیت جریان را داشته باشد
        var selectedArea: Double? = null
        // Sizes are scanned in list order, so the list must stay ascending for the first passing
        // size to be the smallest. Worked at 380 V, continuing the example: 2.5 mm² fails (5.3 % >
        // 3.5 %), and 4 mm² passes with 3.3 % and 27 A ≥ 20 A.
        for (area in standardCableSizesMm2) {
            val dropV = calculateDropV(area)
            val dropP = (dropV / V) * 100.0
            val maxCurrent = industrialMaxAmp[area] ?: 200.0
            if (dropP <= maxDropPercent && maxCurrent >= I) {
                selectedArea = area
                break
            }
        }

        // If no size meets both limits, the largest size is returned, and its drop may be above
        // the allowed percentage.
        val finalArea = selectedArea ?: standardCableSizesMm2.last()
        val finalDropV = calculateDropV(finalArea)
        val finalDropP = (finalDropV / V) * 100.0

        // One size up for comparison; at the end of the list the same size repeats.
        val nextIndex = standardCableSizesMm2.indexOf(finalArea) + 1
        val nextArea = if (nextIndex in standardCableSizesMm2.indices) standardCableSizesMm2[nextIndex] else finalArea
        val nextDropP = (calculateDropV(nextArea) / V) * 100.0

        // isAcceptable uses a fixed 5 % limit and the message a fixed 3.5 %, both independent of
        // maxDropPercent.
        val isFictional = finalDropP <= 5.0
        val isIdeal = finalDropP <= 3.5

        // Only two messages exist: at or below 3.5 % the choice is called adequate, otherwise the
        // next size up is suggested.
        val warning = buildString {
            if (isIdeal) {
                append("کابل انتخابی افت ولتاژ استاندارد (کمتر از ۳.۵٪) دارد و برای چاه عمیق ایمن است.")
            } else {
                append("مسیر بسیار طولانی است؛ استفاده از سایز بالاتر (${formatOneDec(nextArea)} mm²) جهت جلوگیری از داغی الکتروموتور توصیه می‌شود.")
            }
        }

        return SubmersibleCableResult(
            lengthMeters = L,
            currentAmps = I,
            isThreePhase = isThreePhase,
            recommendedSizeMm2 = finalArea,
            voltageDropVolts = finalDropV,
            voltageDropPercent = finalDropP,
            nextSizeUpMm2 = nextArea,
            nextSizeDropPercent = nextDropP,
            isAcceptable = isFictional,
            note = warning
        )
    }

    /**
     * محاسبه افشان خروجی سیم‌پیچی و کابل عایق‌دار اتصال مستقیم به سیم لاکی خروجی
     */
    fun calculateMotorOutputLeadWire(
        amperage: Double,
        connectedLeadsPerTerminal: Int = 1,
        isThreePhase: Boolean = true,
        siliconeInsulated: Boolean = true
    ): OutputLeadWireResult {
        // Current is floored at 0.2 A and the lead count clamped to 1..6, so the division below
        // never uses zero.
        val totalI = amperage.coerceAtLeast(0.2)
        val connectedLines = connectedLeadsPerTerminal.coerceIn(1, 6)
        // The line current is shared equally across the parallel leads of one terminal.
        val currentPerLead = totalI / connectedLines

        // ضریب ایمنی ۱۵٪ روی جریان هر رشته
        val safetyFactor = 1.15
        // Worked: 20 A on one lead becomes a 23 A design current.
        val designSecureAmps = currentPerLead * safetyFactor

        // جدول افشان سیلیکونی (تاب دمایی ۱۸۰ درجه سانتی‌گراد)
        val siliconeTable = listOf(
            Pair(0.5, 6.0),
            Pair(0.75, 9.0),
            Pair(1.0, 12.0),
            Pair(1.5, 17.0),
            Pair(2.5, 25.0),
            Pair(4.0, 34.0),
            Pair(6.0, 44.0),
            Pair(10.0, 62.0),
            Pair(16.0, 85.0),
            Pair(25.0, 112.0),
            Pair(35.0, 140.0),
            Pair(50.0, 175.0),
            Pair(70.0, 220.0)
        )

        // جدول افشان PVC استاندارد (تاب دمایی ۷۰ درجه)
        val standardTable = listOf(
            Pair(0.5, 3.5),
            Pair(0.75, 6.0),
            Pair(1.0, 8.5),
            Pair(1.5, 12.0),
            Pair(2.5, 17.5),
            Pair(4.0, 24.0),
            Pair(6.0, 31.0),
            Pair(10.0, 44.0),
            Pair(16.0, 59.0),
            Pair(25.0, 78.0),
            Pair(35.0, 97.0),
            Pair(50.0, 122.0),
            Pair(70.0, 155.0)
        )

        // Both tables ascend in area and in rated current, which the first-match search below
        // depends on.
        val targetTable = if (siliconeInsulated) siliconeTable else standardTable

        // Picks the smallest size whose rating covers the design current. For 23 A that is 2.5 mm²
        // (25 A) in the silicone table and 4.0 mm² (24 A) in the PVC table. Currents above the
        // last rating get the largest size.
        var bestIndex = targetTable.indexOfFirst { it.second >= designSecureAmps }
        if (bestIndex < 0) bestIndex = targetTable.lastIndex

        val pickedEntry = targetTable[bestIndex]
        val standardAreaMm2 = pickedEntry.first
        val standardAmpTolerance = pickedEntry.second

        // سایز بعدی جدول (یا همان سایز اگر آخرین باشد)
        val nextIndex = (bestIndex + 1).takeIf { it in targetTable.indices } ?: bestIndex
        val nextAreaMm2 = targetTable[nextIndex].first

        // The diameter of one round wire with the picked area, e.g. 2.5 mm² ≈ 1.78 mm.
        val equivalentDiameter = areaToDiameterMm(standardAreaMm2)

        // نمایش زیبای عدد سطح مقطع
        val areaFormatted = if (standardAreaMm2 % 1.0 == 0.0) standardAreaMm2.toInt().toString() else formatMm(standardAreaMm2)

        // Whole areas print without decimals ("4"), others with two ("2.50") through formatMm.
        val connectionDescription = if (connectedLines == 1) {
            "۱ رشته × $areaFormatted mm²"
        } else {
            "$connectedLines رشته موازی × $areaFormatted mm² (برای هر سر ترمینال)"
        }

        val insulationDesc = if (siliconeInsulated) {
            "سیم افشان نسوز سیلیکونی / وارنیشی (کلاس H • تا ۱۸۰°C): مناسب عبور از سرکلاف و اتصال مستقیم به سیم لاکی."
        } else {
            "سیم افشان PVC استاندارد (کلاس B • تا ۷۰°C): مناسب اتصال خارج از هسته تا تخته کلم."
        }

        // The terminal advice depends only on isThreePhase.
        val modelAdvice = if (isThreePhase) {
            "برای سربندی ۶ سر ستاره/مثلث، هر ۶ سر U1-V1-W1 و U2-V2-W2 با همین سطح مقطع خروجی گرفته و با کابل‌شو پرسی یا لحیم نقره محکم شوند."
        } else {
            "برای الکتروموتور تک‌فاز خازنی، سیم‌های اصلی (U1-U2)، کمکی (Z1-Z2) و خازن با همین سطح مقطع و روکش مقاوم به تخته کلم هدایت شوند."
        }

        return OutputLeadWireResult(
            lineAmps = totalI,
            currentPerLeadAmps = currentPerLead,
            connectedLeadsPerTerminal = connectedLines,
            siliconeInsulated = siliconeInsulated,
            recommendedCrossSectionMm2 = standardAreaMm2,
            nextSafeCrossSectionMm2 = nextAreaMm2,
            equivalentLeadDiameterMm = equivalentDiameter,
            ratedAmpacityPerLead = standardAmpTolerance,
            recommendedSpecLabel = connectionDescription,
            insulationNote = insulationDesc,
            terminalAdvice = modelAdvice
        )
    }

    /**
     * انتخاب سیم افشان خروجی (سیلیکونی یا PVC) متناسب با مجموع مس سرهای سیم لاکی متصل به هر ترمینال
     * و در صورت وارد شدن، آمپر نامی پلاک.
     */
    fun calculateOutputLeadFromEnameled(
        enameledWireSpec: String,
        connectedWindingEndsPerTerminal: Int = 1,
        parallelFlexLeadsPerTerminal: Int = 1,
        siliconeInsulated: Boolean = true,
        isThreePhase: Boolean = true,
        nameplateAmpsOptional: Double = 0.0
    ): EnameledToFlexLeadResult? {
        // Area of one enameled branch as typed; null when it cannot be parsed.
        val singleEnameledArea = parseWireSpecAreaMm2(enameledWireSpec)
        if (singleEnameledArea <= 0.0) return null

        // Winding ends are clamped to 1..12 and flex leads to 1..4, so the division below never
        // uses zero.
        val safeWindingEnds = connectedWindingEndsPerTerminal.coerceIn(1, 12)
        val safeFlexLeads = parallelFlexLeadsPerTerminal.coerceIn(1, 4)

        // سطح مقطع مس خالص ترمینال لاکی
        val totalEnameledAreaMm2 = singleEnameledArea * safeWindingEnds
        val equivalentEnameledDiameter = areaToDiameterMm(totalEnameledAreaMm2)

        // ضریب حرارتی: افشان PVC سطح مقطع بیشتری لازم دارد
        val correctionFactor = if (siliconeInsulated) 1.0 else 1.35
        // Copper each flex lead must carry: the total enameled area, raised 35 % for PVC, split
        // over the parallel leads. Worked: "2x0.8" (1.005 mm²) with 3 ends and one silicone lead
        // needs 3.016 mm².
        val eachFlexTargetNeededCopper = (totalEnameledAreaMm2 * correctionFactor) / safeFlexLeads

        // جدول سیم‌های افشان تک‌لا (سطح مقطع، ظرفیت جریان)
        val siliconeTable = listOf(
            Pair(0.50, 6.5),
            Pair(0.75, 9.5),
            Pair(1.00, 12.5),
            Pair(1.50, 17.5),
            Pair(2.50, 25.0),
            Pair(4.00, 34.0),
            Pair(6.00, 44.0),
            Pair(10.00, 63.0),
            Pair(16.00, 85.0),
            Pair(25.00, 114.0),
            Pair(35.00, 142.0),
            Pair(50.00, 178.0),
            Pair(70.00, 225.0),
            Pair(95.00, 275.0)
        )

        // PVC ratings use the same sizes as the silicone table with lower currents. Both tables
        // must stay ascending for the first-match searches.
        val standardTable = listOf(
            Pair(0.50, 3.8),
            Pair(0.75, 6.0),
            Pair(1.00, 8.5),
            Pair(1.50, 12.0),
            Pair(2.50, 17.5),
            Pair(4.00, 24.0),
            Pair(6.00, 31.0),
            Pair(10.00, 44.0),
            Pair(16.00, 59.0),
            Pair(25.00, 78.0),
            Pair(35.00, 97.0),
            Pair(50.00, 122.0),
            Pair(70.00, 155.0),
            Pair(95.00, 190.0)
        )

        val selectedTable = if (siliconeInsulated) siliconeTable else standardTable

        // ۱. پیدا کردن بهترین سایز بر اساس مس لازم هر رشتهٔ افشان
        var optimalIndex = selectedTable.indexOfFirst { it.first >= eachFlexTargetNeededCopper * 0.96 } // مسامحهٔ ۴ درصد
        // The 4 % allowance lets a slightly smaller size count as enough. Worked: 3.016 × 0.96 ≈
        // 2.90, so 2.5 mm² is too small and 4.0 mm² is chosen; a need of 2.58 mm² (2.48 after the
        // allowance) would take 2.5 mm². A need beyond the table takes the last row.
        if (optimalIndex < 0) optimalIndex = selectedTable.lastIndex

        // ۲. بررسی تناسب جریان عبوری (در صورتی که کاربر آمپر پلاک را وارد کرده باشد)
        var currentWarning: String? = null
        // A nameplate current of 0 or less skips the current check.
        if (nameplateAmpsOptional > 0.0) {
            // The same 15 % margin as calculateMotorOutputLeadWire, divided over the parallel flex
            // leads.
            val expectedAmpPerLead = (nameplateAmpsOptional * 1.15) / safeFlexLeads
            val ampBasedIndex = selectedTable.indexOfFirst { it.second >= expectedAmpPerLead }
            val finalAmpIndex = if (ampBasedIndex < 0) selectedTable.lastIndex else ampBasedIndex
            // The current check can only enlarge the copper-based choice, never shrink it, and the
            // warning is set only when it does.
            if (finalAmpIndex > optimalIndex) {
                optimalIndex = finalAmpIndex
                currentWarning = "بر اساس آمپر نامی پلاک (${formatOneDec(nameplateAmpsOptional)} A)، سایز افشان به ${formatOneDec(selectedTable[optimalIndex].first)} mm² ارتقا یافت."
            }
        }

        val standardAreaMm2 = selectedTable[optimalIndex].first
        val standardWeightAmpTolerance = selectedTable[optimalIndex].second

        // ۳. سایز بعدی جدول (یا همان سایز اگر آخرین باشد)
        val nextIndex = (optimalIndex + 1).takeIf { it in selectedTable.indices } ?: optimalIndex
        val nextAreaMm2 = selectedTable[nextIndex].first

        // Total flex copper per terminal across all parallel leads.
        val finalOutputFlexAreaTotal = standardAreaMm2 * safeFlexLeads
        // Flex copper as a percentage of the enameled copper it joins; 4.0 mm² against 3.016 mm²
        // gives about 133 %.
        val conductivityMatchPercent = (finalOutputFlexAreaTotal / totalEnameledAreaMm2) * 100.0
        // Copper resistivity over the total flex area gives ohms per metre of the parallel leads.
        val resistivity = (0.017241 / finalOutputFlexAreaTotal)

        val formattedFlexName = if (standardAreaMm2 % 1.0 == 0.0) standardAreaMm2.toInt().toString() else formatMm(standardAreaMm2)

        val recommendationText = if (safeFlexLeads == 1) {
            "۱ رشته افشان × $formattedFlexName mm²"
        } else {
            "$safeFlexLeads رشته موازی افشان × $formattedFlexName mm² (مجموع ${formatOneDec(finalOutputFlexAreaTotal)} mm²)"
        }

        val interfaceDesc = if (siliconeInsulated) {
            "افشان نسوز سیلیکونی / فایبرگلاس (کلاس H • ۱۸۰°C): مقاومت حرارتی هم‌تراز سیم لاکی داخل کلاف با افت دمایی حداقل."
        } else {
            "افشان روکش PVC استاندارد (۷۰°C): ضریب تصحیح حرارتی +۳۵٪ در سطح مقطع لحاظ شده تا روکش نزدیک سرکلاف ذوب یا خشک نشود."
        }

        // The advice quotes the spec exactly as typed, not its normalised form.
        val routingGuide = buildString {
            append("اتصال ${safeWindingEnds} سر سیم لاکی [${enameledWireSpec}] مجموعاً ${formatArea(totalEnameledAreaMm2)} mm² مس خالص به هر پایه می‌دهد. ")
            if (isThreePhase) {
                append("در سربندی ۶ سر تخته کلم (U1-V1-W1 و U2-V2-W2) و اتصال داخلی مثلث/موازی، محل لحیم‌کاری یا پرس کابل‌شو را با وارنیش فایبرگلاس مضاعف عایق کنید.")
            } else {
                append("برای سرهای اصلی، کمکی و خازن تک‌فاز با وارنیش نسوز روی نقطه اتصال سیم لاکی به افشان فیکس شود.")
            }
        }

        // totalTerminalAmpacity is the per-strand rating times the number of parallel leads.
        return EnameledToFlexLeadResult(
            enameledWireSpec = enameledWireSpec,
            singleBranchAreaMm2 = singleEnameledArea,
            connectedWindingEndsPerTerminal = safeWindingEnds,
            totalConnectedEnameledAreaMm2 = totalEnameledAreaMm2,
            equivalentSingleDiameterMm = equivalentEnameledDiameter,
            parallelFlexLeadsPerTerminal = safeFlexLeads,
            siliconeInsulated = siliconeInsulated,
            requiredFlexAreaPerStrandMm2 = eachFlexTargetNeededCopper,
            recommendedStandardFlexMm2 = standardAreaMm2,
            nextStandardFlexMm2 = nextAreaMm2,
            ratedAmpacityPerFlexStrand = standardWeightAmpTolerance,
            totalTerminalAmpacity = standardWeightAmpTolerance * safeFlexLeads,
            copperAreaMatchPercent = conductivityMatchPercent,
            flexResistanceOhmPerMeter = resistivity,
            recommendedSpecLabel = recommendationText,
            insulationNote = interfaceDesc,
            wiringAdvice = routingGuide,
            nameplateAmpWarning = currentWarning
        )
    }

    /* ───────────────────────── محاسبهٔ الگوی شیار و گام ───────────────────────── */

    fun calculateSlotPoleDesign(
        slots: Int,
        poles: Int,
        isThreePhase: Boolean
    ): SlotPoleDesignResult {
        // Inputs are clamped, not rejected: 6..144 slots and 2..24 poles. m is 3 for three-phase
        // and 2 for single-phase.
        val q = slots.coerceIn(6, 144)
        val p = poles.coerceIn(2, 24)
        val m = if (isThreePhase) 3 else 2

        // Worked for 36 slots, 4 poles, three-phase: a pole pitch of 9 slots, 3 slots per pole per
        // phase, and 180·4/36 = 20 electrical degrees per slot.
        val polePitchSlots = q.toDouble() / p.toDouble()
        val slotsPerPolePerPhase = q.toDouble() / (m * p).toDouble()
        val electricalAngleDeg = (180.0 * p.toDouble()) / q.toDouble()

        // گام قطب و تعداد کلاف هر گروه به عدد صحیح
        val center = polePitchSlots.roundToInt().coerceAtLeast(2)
        // The pitch text uses these rounded values, while the unrounded slots per pole per phase
        // is still returned as coilsPerGroup.
        val coilsPerGroupInt = slotsPerPolePerPhase.roundToInt().coerceAtLeast(1)
        // Worked, three-phase 36 slots and 4 poles: start = 9 + 1 − 2 = 8, giving "1-8, 1-10,
        // 1-12". One coil per group, e.g. 12 slots and 4 poles, gives "1-4". Single-phase 36/4 has
        // 4.5 rounded to 5 coils, capped at 4: "1-4, 1-6, 1-8, 1-10".
        val suggestedPitch = if (isThreePhase) {
            if (coilsPerGroupInt == 1) {
                "1-${center + 1}"
            } else {
                // گام‌های هم‌مرکز: از کوچک‌ترین گام، هر کلاف دو شیار بزرگ‌تر
                val start = (center + 1 - (coilsPerGroupInt - 1)).coerceAtLeast(3)
                (0 until coilsPerGroupInt).joinToString(", ") { i -> "1-${i * 2 + start}" }
            }
        } else {
            // تک‌فاز هم‌مرکز پلکانی: حداکثر ۴ گام، از بزرگ‌ترین گام هر بار دو شیار کوچک‌تر
            val maxSpan = center + 1
            (0 until coilsPerGroupInt.coerceAtMost(4))
                .map { i -> "1-${(maxSpan - i * 2).coerceAtLeast(3)}" }
                .reversed()
                .joinToString(", ")
        }

        // گام کوتاه‌شدهٔ ۵/۶ برای سیم‌پیچی دوطبقه
        val chordedSpan = (5.0 * polePitchSlots / 6.0).roundToInt().coerceAtLeast(2) + 1
        // The chorded span rounds 5/6 of the pole pitch and adds 1 in the same way as center + 1
        // above, so 5·9/6 = 7.5 → 8 gives "1-9".
        val twoLayerPitch = "1-$chordedSpan (گام کوتاه ۵/۶)"

        // Single-phase designs always count as valid. A three-phase design is valid only when the
        // slots divide evenly by 3 × poles: 36 slots with 4 poles pass, while 30 slots with 4
        // poles leave 6 over.
        val isValid = isThreePhase.not() || ((q % (p * 3)) == 0)

        val finalNote = if (isValid) {
            "تعداد شیار با این قطب کاملاً متقارن و استاندارد است (سیم‌پیچی کامل و متعادل)."
        } else {
            "تعداد شیار بر (۳ × قطب) بخش‌پذیر نیست؛ نیاز به سیم‌پیچی کسری (Fractional Slot) دارید."
        }

        // totalSingleLayerCoils uses integer division, so an odd slot count rounds down.
        return SlotPoleDesignResult(
            slots = q,
            poles = p,
            isThreePhase = isThreePhase,
            polePitchSlots = polePitchSlots,
            coilsPerGroup = slotsPerPolePerPhase,
            electricalAngleDeg = electricalAngleDeg,
            totalSingleLayerCoils = q / 2,
            concentricPitchSuggestion = suggestedPitch,
            twoLayerPitchSuggestion = twoLayerPitch,
            validityNote = finalNote
        )
    }

    /* ───────────────────────── تحلیل خودکار قطر آهن هسته ───────────────────────── */

    fun estimateFromCoreDimensions(
        boreDiameterMm: Double,
        coreLengthMm: Double,
        slots: Int,
        poles: Int,
        voltage: Double,
        isThreePhase: Boolean,
        fluxDensityTesla: Double = 0.72
    ): CoreEstimationResult {
        // Dimensions are converted from mm to metres with a 20 mm floor. Slots are clamped to
        // 12..120 and poles to 2..24.
        val bore = (boreDiameterMm / 1000.0).coerceAtLeast(0.020)
        val len = (coreLengthMm / 1000.0).coerceAtLeast(0.020)
        val p = poles.coerceIn(2, 24)
        val q = slots.coerceIn(12, 120)

        // سرعت سنکرون RPM = 6000 / P
        val speedRpm = 6000.0 / p.toDouble()

        // ضریب خروجی (Esson) بر اساس قطر داخلی هسته
        val ssa = if (bore < 0.080) 75.0 else if (bore < 0.140) 105.0 else 135.0
        // Power is ssa·D²·L·(rpm/60) with D and L in metres, clamped to 0.09..250 kW. Worked: 90
        // mm bore, 100 mm length and 4 poles give 1500 rpm and ssa 105, so 105·0.0081·0.1·25 ≈
        // 2.13 kW.
        var kw = ssa * bore * bore * len * (speedRpm / 60.0)
        kw = kw.coerceIn(0.09, 250.0)
        val hp = kw / 0.7457

        // Flux per pole takes 0.64 × flux density over one pole pitch and the core length. Worked:
        // π·0.09/4 ≈ 0.0707 m, so 0.64·0.72·0.0707·0.1 ≈ 3.26 mWb.
        val tauP = (PI * bore) / p
        val effectiveCoreLength = len
        val fluxPerPole = 0.64 * fluxDensityTesla * tauP * effectiveCoreLength

        // تعداد دور هر فاز: V / (۴.۴۴ × ۵۰Hz × ۰.۹۵۵ × Φ)
        val voltsPerPhase = if (isThreePhase) voltage / sqrt(3.0) else voltage * 0.95
        // The constant equals 4.44·50·0.955 from the formula above. Worked at 380 V three-phase:
        // 380/√3 ≈ 219.4 V per phase, and 219.4 / (212.01·0.00326) ≈ 318 turns. The count is never
        // below 10.
        val requiredTurnsPerPhase = voltsPerPhase / (212.01000000000002 * fluxPerPole)
        val finalTurnsPerPhase = requiredTurnsPerPhase.roundToInt().coerceAtLeast(10)

        // تعداد کلاف هر فاز: سه‌فاز شیار/۶، تک‌فاز شیار/۳
        val groupsPerSide = if (isThreePhase) (q / 6.0) else (q / 3.0)
        // The phase turns are spread over slots/6 coils (three-phase) or slots/3 coils
        // (single-phase); 318 over 36/6 = 6 gives 53 turns per coil, at least 1.
        var estTurnsPerCoil = (finalTurnsPerPhase / groupsPerSide.coerceAtLeast(1.0)).roundToInt()
        estTurnsPerCoil = estTurnsPerCoil.coerceAtLeast(1)

        // تخمین آمپر و سایز سیم
        val amp = calculateCapacitorAndCurrent(kw, false, isThreePhase, voltage).nominalCurrentAmps
        // Current comes from calculateCapacitorAndCurrent with its default power factor and
        // efficiency. Worked: 2.13 kW at 380 V gives about 4.6 A, so about 0.89 mm², never below
        // 0.03 mm².
        val areaMin = (amp / 5.2).coerceAtLeast(0.03) // چگالی جریان ۵.۲ آمپر بر میلیمتر مربع
        // Up to 5 parallel options near that minimum area, with any strand count.
        val matches = findParallelEquivalents(areaMin, maxResults = 5, desiredStrands = null)

        return CoreEstimationResult(
            estimatedPowerKw = kw,
            estimatedPowerHp = hp,
            fluxPerPoleMwb = fluxPerPole * 1000.0,
            turnsPerPhase = finalTurnsPerPhase,
            turnsPerCoil = estTurnsPerCoil,
            estimatedAmps = amp,
            suggestedWireAreaMm2 = areaMin,
            suggestedWireMatches = matches
        )
    }

    /* ───────────────────────── برآورد وزن مس و قیمت فی استاتور ───────────────────────── */

    fun calculateCopperWeightAndCost(
        wireSpec: String,
        turnsPerCoil: Int,
        totalCoils: Int,
        coreLengthMm: Double,
        boreDiameterMm: Double,
        poles: Int,
        copperPricePerKg: Long,
        laborCost: Long,
        slots: Int = 36
    ): CopperWeightCostResult? {
        // Null when the spec or any turn, coil or dimension input is not positive.
        val singleStrandArea = parseWireSpecAreaMm2(wireSpec)
        if (singleStrandArea <= 0.0 || turnsPerCoil <= 0 || totalCoils <= 0 || coreLengthMm <= 0.0 || boreDiameterMm <= 0.0) {
            return null
        }
        val p = poles.coerceIn(2, 24)
        // عمق دندانه / شیار (mm): دو قطبی بلندتر، چهار قطبی متوسط، بقیه متناسب با قطر درون
        val slotDepthMm = when {
            // Worked for a 90 mm bore and 4 poles: 0.17·90 = 15.3 mm, inside the 7.5..38 mm clamp.
            p <= 2 -> (boreDiameterMm * 0.21).coerceIn(8.0, 46.0)
            p == 4 -> (boreDiameterMm * 0.17).coerceIn(7.5, 38.0)
            else -> (boreDiameterMm * 0.145).coerceIn(7.0, 34.0)
        }
        // The mean winding diameter sits 1.12 slot depths beyond the bore: 90 + 1.12·15.3 ≈ 107.1
        // mm.
        val windingMeanDiameterMm = boreDiameterMm + 1.12 * slotDepthMm
        // Arc pitch is 107.1·π/4 ≈ 84.1 mm, and the chord on the next line is sin(π/4)·107.1 ≈
        // 75.8 mm.
        val polePitchArcMm = (windingMeanDiameterMm * PI) / p
        val straightPolePitchMm = sin(PI / p.toDouble()) * windingMeanDiameterMm
        // خروج سیم از شیار تا سرکلاف (وابسته به قطر داخلی)
        val slotOutageAxialMm = (boreDiameterMm / 110.0).coerceIn(0.85, 1.45) * 12.0
        // Worked: 0.64·84.1 + 0.76·75.8 + 10.2 ≈ 121.6 mm per end. With a 100 mm core, one turn is
        // 200 + 243.3 ≈ 443 mm (44.3 cm).
        val endCoilRadialSpanMm = 0.64 * polePitchArcMm + 0.76 * straightPolePitchMm + slotOutageAxialMm
        // طول متوسط هر دور (mm): دو طرف شیار + دو سرکلاف
        val meanTurnLengthMm = 2.0 * coreLengthMm + 2.0 * endCoilRadialSpanMm
        // Wire length for all coils: mean turn length in metres × turns per coil × coils.
        val totalLengthMeters = (meanTurnLengthMm / 1000.0) * turnsPerCoil.toDouble() * totalCoils.toDouble()
        // Metres × mm² × g/cm³ gives grams directly. The gross weight adds 5.5 % on top of net.
        val cuNetGrams = totalLengthMeters * singleStrandArea * COPPER_DENSITY
        val cuGrossGrams = cuNetGrams * 1.055
        // Material cost is the price per kg times gross kilograms, rounded to a whole unit. Labour
        // is then added unchanged.
        val costDrafts = (copperPricePerKg.toDouble() * (cuGrossGrams / 1000.0)).roundToLong()
        return CopperWeightCostResult(
            meanTurnLengthCm = meanTurnLengthMm / 10.0,
            totalWireLengthMeters = totalLengthMeters,
            netCopperGrams = cuNetGrams,
            grossCopperGramsWithWaste = cuGrossGrams,
            copperMaterialCost = costDrafts,
            totalEstimatedPrice = costDrafts + laborCost
        )
    }

    /* ───────────────────────── بالانس سه فاز ───────────────────────── */

    fun checkThreePhaseBalance(u: Double, v: Double, w: Double): ThreePhaseBalanceResult {
        // A non-positive reading returns a zero result marked unhealthy with empty advice, so
        // there is never a division by a zero average.
        if (u <= 0.0 || v <= 0.0 || w <= 0.0) {
            return ThreePhaseBalanceResult(0.0, 0.0, "مقادیر هر سه فاز را وارد کنید", false, "")
        }
        val avg = (u + v + w) / 3.0
        // Unbalance is the largest deviation from the mean as a percentage of the mean. Worked:
        // 10, 10.5 and 9.8 give mean 10.1 and largest deviation 0.4, about 3.96 %.
        val maxDev = max(abs(u - avg), max(abs(v - avg), abs(w - avg)))
        val unbalancePct = (maxDev / avg) * 100.0

        // Bands are checked in order with inclusive upper bounds. Up to 2 % and up to 5 % are
        // healthy; up to 10 % and anything above are not. The 3.96 % example lands in the second
        // band.
        val (note, isHealthy, advice) = when {
            unbalancePct <= 2.0 -> Triple(
                "متعادل و عالی",
                true,
                "اختلاف فازها زیر ۲٪ است؛ سیم‌پیچی کاملاً سالم و استاندارد می‌باشد."
            )
            unbalancePct <= 5.0 -> Triple(
                "قابل قبول",
                true,
                "اختلاف جزئی بین ۲٪ تا ۵٪ وجود دارد؛ اتصالات تخته کلم و سرسیم‌ها را محکم کنید."
            )
            unbalancePct <= 10.0 -> Triple(
                "هشدار عدم تعادل",
                false,
                "اختلاف بالا (۵٪ تا ۱۰٪)! احتمال اتصال نیم‌سوز بین دورها یا ضعف سربندی در یکی از فازها."
            )
            else -> Triple(
                "خطای جدی سیم‌پیچ / فاز",
                false,
                "اختلاف بیش از ۱۰٪! سیم‌پیچ یکی از فازها دچار اتصال حلقه، اشتباه دور یا قطعی موازی است."
            )
        }

        return ThreePhaseBalanceResult(
            average = avg,
            maxDeviationPercent = unbalancePct,
            statusLabel = note,
            isHealthy = isHealthy,
            advice = advice
        )
    }

    /* ───────────────────────── تبدیل ولتاژ، فرکانس و فاز ───────────────────────── */

    fun convertVoltageFreqPhase(
        sourceVoltage: Double,
        targetVoltage: Double,
        sourceHz: Int,
        targetHz: Int,
        convertPhase: Boolean,
        fromSingleToThreePhase: Boolean,
        sourceTurns: Int,
        sourceWireSpec: String
    ): VoltageFreqPhaseResult? {
        // Null if the turns, the area, either voltage or either frequency is not positive.
        val srcArea = parseWireSpecAreaMm2(sourceWireSpec)
        if (sourceTurns <= 0 || srcArea <= 0.0 || sourceVoltage <= 0 || targetVoltage <= 0 || sourceHz <= 0 || targetHz <= 0) {
            return null
        }

        val voltRatio = targetVoltage / sourceVoltage
        // The frequency ratio is source over target, so a lower target frequency raises the turns,
        // keeping V/f and therefore core flux level.
        val freqRatio = sourceHz.toDouble() / targetHz.toDouble()

        // ضریب تبدیل فاز
        var phaseFactor = 1.0
        if (convertPhase) {
            // 0.92 for single- to three-phase and its reciprocal for three- to single-phase.
            // Without convertPhase the factor stays 1.
            phaseFactor = if (fromSingleToThreePhase) 0.92 else 1.0869565217391304 // 1 / 0.92
        }

        // All three ratios multiply into one factor. Worked: 220 V 60 Hz to 380 V 50 Hz without
        // phase change gives 1.727·1.2 ≈ 2.07, so 100 turns become 207 and the area is divided by
        // 2.07, keeping turns × area constant.
        val totalFactor = voltRatio * freqRatio * phaseFactor
        val targetTurns = (sourceTurns * totalFactor).roundToInt().coerceAtLeast(1)
        val targetAreaMm2 = srcArea / totalFactor

        val rpmInfo = if (sourceHz != targetHz) {
            // The printed percentage is target over source frequency, e.g. 50 to 60 Hz prints 120
            // %.
            val ratioPercent = ((targetHz.toDouble() / sourceHz.toDouble()) * 100.0).roundToInt()
            "تغییر فرکانس از ${sourceHz}Hz به ${targetHz}Hz سرعت سنکرون الکتروموتور را حدود $ratioPercent٪ تغییر می‌دهد."
        } else {
            "فرکانس ثابت (${sourceHz}Hz) است؛ سرعت دور الکتروموتور تغییری نمی‌کند."
        }

        val phaseDesc = buildString {
            if (convertPhase && !fromSingleToThreePhase) {
                append("تبدیل سه‌فاز به تک‌فاز: سیم‌پیچ اصلی با دو‌سوم شیارها و سیم‌پیچ کمکی با یک‌سوم شیارها (با خازن دائم) طراحی شود؛ توان خروجی حدود ۶۵٪ تا ۷۰٪ سه‌فاز خواهد بود.")
            } else if (convertPhase) {
                append("تبدیل تک‌فاز به سه‌فاز: شیارها به‌طور مساوی بین سه فاز U/V/W تقسیم می‌شوند (q متقارن) و نیاز به خازن حذف می‌شود.")
            } else {
                append("در تغییر ولتاژ/فرکانس هم‌فاز، مساحت کل مس شیار (دور × سطح مقطع) تقریباً ثابت نگه داشته شده تا الکتروموتور اشباع یا داغ نشود.")
            }
        }

        // The extra warning appears only when the target frequency is more than about 5 % below
        // the source, e.g. 60 to 50 Hz (ratio 1.2).
        val freqInfo = if (freqRatio > 1.05) {
            " توجه: افزایش دور کلاف برای کاهش فرکانس به دلیل حفظ شار هسته ضروری است."
        } else {
            ""
        }

        // engineeringAdvice joins the phase text and the optional frequency warning, which starts
        // with a space.
        return VoltageFreqPhaseResult(
            sourceTurns = sourceTurns,
            targetTurns = targetTurns,
            sourceAreaMm2 = srcArea,
            targetAreaMm2 = targetAreaMm2,
            targetIdealDiameterMm = areaToDiameterMm(targetAreaMm2),
            combinedTurnsFactor = totalFactor,
            expectedSyncRpmChangeNote = rpmInfo,
            engineeringAdvice = phaseDesc + freqInfo,
            recommendedMatches = findParallelEquivalents(targetAreaMm2, maxResults = 5, desiredStrands = null)
        )
    }

    /* ───────────────────────── موتورهای مشابه ───────────────────────── */

    fun findSimilarMotors(
        draft: MotorRecord,
        catalog: List<MotorRecord>,
        maxResults: Int = 3
    ): List<SimilarMotorMatch> {
        // An empty catalog short-circuits to an empty list.
        if (catalog.isEmpty()) return emptyList()
        val brandLower = draft.brandModel.lowercase()
        // Brand hints are the draft's lower-cased brand words, split on space, hyphen, slash and
        // Arabic comma. Pieces shorter than 2 characters are dropped, so single letters do not
        // match almost every brand.
        val brandHints = brandLower
            .split(" ", "-", "/", "،")
            .map { it.trim() }
            .filter { it.length >= 2 }

        // Candidates exclude the draft itself (same id) and records with neither a main wire spec
        // nor main turns.
        return catalog
            .asSequence()
            .filter { it.id != draft.id && (it.mainWireSpec.isNotBlank() || it.mainTurns.isNotBlank()) }
            .mapNotNull { m ->
                var score = 0
                val reasons = mutableListOf<String>()

                // Each rule adds points and a reason: category 25, or 12 when both are pumps; slot
                // count 25; poles 20, or 12 for rpm within 150; power 22 within 8 % or 12 within
                // 22 %; brand 14.
                if (m.categoryEnum == draft.categoryEnum) {
                    score += 25
                    reasons.add(m.categoryEnum.shortFa)
                } else if (m.categoryEnum.isPump && draft.categoryEnum.isPump) {
                    score += 12
                    reasons.add("پمپ")
                }

                if (draft.slotCount > 0 && m.slotCount == draft.slotCount) {
                    score += 25
                    reasons.add("${m.slotCount} شیار")
                }

                if (draft.poles > 0 && m.poles == draft.poles) {
                    score += 20
                    reasons.add(m.polesDisplayFa())
                } else if (draft.rpm > 0 && m.rpm > 0 && abs(m.rpm - draft.rpm) <= 150) {
                    score += 12
                    reasons.add("${m.rpm} دور")
                }

                if (draft.powerKw > 0 && m.powerKw > 0) {
                    // The relative power difference is taken against the larger of the two. For
                    // example, 2.2 against 2.0 kW gives 0.2/2.2 ≈ 9 %, which scores 12, not 22.
                    val relDiff = abs(m.powerKw - draft.powerKw) / max(draft.powerKw, m.powerKw)
                    if (relDiff <= 0.08) {
                        score += 22
                        reasons.add("${formatOneDec(m.powerKw)} kW")
                    } else if (relDiff <= 0.22) {
                        score += 12
                        reasons.add("توان نزدیک (${formatOneDec(m.powerKw)} kW)")
                    }
                }

                if (brandHints.isNotEmpty() && m.brandModel.isNotBlank()) {
                    val b = m.brandModel.lowercase()
                    // A hint matches anywhere inside the other brand string, so partial words
                    // count.
                    if (brandHints.any { b.contains(it) }) {
                        score += 14
                        reasons.add("برند مشابه")
                    }
                }

                // حداقل امتیاز برای معرفی
                if (score < 45 || reasons.size < 2) {
                    // A motor needs at least 45 points and two reasons. Same category plus same
                    // slot count (25 + 25) qualifies, but no single rule can. The 106-point
                    // maximum is capped at 100 below.
                    null
                } else {
                    // distinct() removes repeated labels only from the displayed text; the
                    // two-reason check above counts the raw list.
                    SimilarMotorMatch(
                        motor = m,
                        score = score.coerceAtMost(100),
                        matchReason = reasons.distinct().joinToString(" • ")
                    )
                }
            }
            .sortedByDescending { it.score }
            .take(maxResults)
            .toList()
    }

    /* ───────────────────────── معیارهای سه‌بعدی نقشهٔ استاتور ───────────────────────── */

    /**
     * محاسبات سه‌بعدی برای مجموع کلاف‌های نقشه:
     * طول سیم هر دور × تعداد دور هر گام × تعداد کلاف گام‌دار.
     */
    fun calculateDesignWindingMetrics(
        design: StatorWindingDesign,
        wireSpec: String,
        turnsPerStepList: List<Int>,
        coreLengthMm: Double,
        boreDiameterMm: Double,
        conductorType: ConductorType = ConductorType.COPPER,
        /** null = مجموع کل فازها — در غیر این صورت فقط همان فاز */
        phaseFilter: WindingPhaseId? = null,
        /** عمق شیار؛ اگر null یا صفر باشد از قطر داخلی، قطب و تعداد شیار تخمین زده می‌شود */
        explicitSlotDepthMm: Double? = null,
        /** درصد پرت سیم (حداکثر ۲۰٪ لحاظ می‌شود) */
        wastePercent: Double = 5.5
    ): DesignWindingMetricsResult? {
        // Null for an unparseable spec, no positive turn count, a non-positive core size, or
        // (below) when the chosen phase has no coils.
        val areaMm2 = parseWireSpecAreaMm2(wireSpec)
        val turnsList = turnsPerStepList.filter { it > 0 }
        if (areaMm2 <= 0.0 || turnsList.isEmpty() || coreLengthMm <= 0.0 || boreDiameterMm <= 0.0) return null

        // phaseFilter limits the coils to one phase; null takes every coil of the design.
        val scopeCoils: List<StatorCoilElement> = if (phaseFilter != null) {
            design.coils.filter { it.phase == phaseFilter }
        } else {
            design.coils
        }
        if (scopeCoils.isEmpty()) return null

        // عمق دندانه / شیار (mm) — اگر مقدار مثبت داده شده باشد همان را می‌پذیریم.
        val slotDepthMm = explicitSlotDepthMm
            ?.takeIf { it > 0.0 }
            ?: run {
                // Depth is bore × a pole-count factor, reduced 6 % at 72 slots or more and clamped
                // to 7..48 mm. For example, a 100 mm bore with 4 poles and 36 slots gives 17 mm.
                // Any positive explicit depth skips this.
                val depthFactor = when {
                    design.poles <= 2 -> 0.21
                    design.poles == 4 -> 0.17
                    design.poles == 6 -> 0.15
                    else -> 0.135
                }
                val slotCountFactor = if (design.slots >= 72) 0.94 else 1.0
                (boreDiameterMm * depthFactor * slotCountFactor).coerceIn(7.0, 48.0)
            }
        // Same 1.12-depth offset as calculateCopperWeightAndCost; 100 + 1.12·17 ≈ 119 mm in the
        // example.
        val windingMeanDiameterMm = boreDiameterMm + 1.12 * slotDepthMm

        // سهم سر کلاف بسته به نوع نقشهٔ سیم‌پیچی و اندازهٔ شیار
        val isConcentric = design.windingType == DesignerWindingType.CONCENTRIC_SINGLE_LAYER ||
            design.windingType == DesignerWindingType.TWO_LAYER_CONCENTRIC
        // Slot exit is bore/110, clamped to 0.85..1.55, times 13.5 mm for two-layer designs or
        // 10.5 mm otherwise.
        val slotExitMm = (boreDiameterMm / 110.0).coerceIn(0.85, 1.55) * (if (design.isTwoLayer) 13.5 else 10.5)
        // Equivalent diameter of the whole spec, clamped to 0.30..4.0 mm; it is used only to space
        // nested concentric coils.
        val wireEquivDiameter = areaToDiameterMm(areaMm2).coerceIn(0.30, 4.0)

        var totalLengthMeters = 0.0
        val coilLengthsCmCollector = mutableListOf<Double>()

        // Coils are grouped per phase and group index and sorted by span, so each group's smallest
        // coil has index 0. The index picks the turn count: with [40, 50, 60] the smallest coil
        // gets 40, the next 50, and any further coils reuse 60. A single value applies to every
        // coil. Non-positive entries were removed earlier, which shifts later values forward.
        for (coilsInGroup in scopeCoils.groupBy { it.phase to it.groupIndex }.values) {
            val sorted = coilsInGroup.sortedBy { it.spanSlots }
            sorted.forEachIndexed { idx, coil ->
                val turnsAtThisStep = if (turnsList.size == 1) {
                    turnsList.first()
                } else {
                    turnsList.getOrElse(idx) { turnsList.last() }
                }
                // Span as a fraction of the circumference, clamped to 0.02..0.55; 9 of 36 slots is
                // 0.25.
                val span = (coil.spanSlots.toDouble() / design.slots.toDouble()).coerceIn(0.02, 0.55)
                // Worked at span 0.25 and a 119 mm mean diameter: about 93.5 mm of arc, and on the
                // next line sin(π/4)·119 ≈ 84.2 mm of chord.
                val slotStraightMm = (PI * windingMeanDiameterMm) * span
                val endSpanFlatMm = sin(PI * span) * windingMeanDiameterMm
                // هم‌مرکز: کلاف‌های تو در تو — طول سر هر لایه به اندازهٔ قطر سیم بزرگ‌تر است
                val concentricExtraMm = if (isConcentric) {
                    // Each nesting step adds 0.7·d + 2.6 mm, so with d = 1.0 mm the third coil
                    // (index 2) gets 6.6 mm extra per end.
                    idx * (0.7 * wireEquivDiameter + 2.6)
                } else 0.0
                // The when has no else, so every DesignerWindingType value needs a branch here for
                // this to compile.
                val laceBias = when (design.windingType) {
                    DesignerWindingType.TWO_LAYER_LAP -> 1.08
                    DesignerWindingType.LAP_SINGLE_LAYER -> 1.05
                    DesignerWindingType.TWO_LAYER_CONCENTRIC -> 1.04
                    DesignerWindingType.CONCENTRIC_SINGLE_LAYER -> 1.0
                }
                // Per-end length follows calculateCopperWeightAndCost but uses this coil's own
                // span, scaled by the lace factor. A mean turn is two core lengths plus two ends.
                val oneSideMm = laceBias * (0.64 * slotStraightMm + 0.76 * endSpanFlatMm) +
                    slotExitMm + concentricExtraMm
                val meanTurnLengthMm = 2.0 * coreLengthMm + 2.0 * oneSideMm
                val coilLengthCm = meanTurnLengthMm / 10.0
                coilLengthsCmCollector.add(coilLengthCm)
                val coilLengthMeters = meanTurnLengthMm / 1000.0
                // Each coil adds its mean turn length times its own turn count. Every coil's
                // perimeter is also kept for the min, max and average.
                totalLengthMeters += coilLengthMeters * turnsAtThisStep
            }
        }

        // Aluminium coils use aluminium density; the rest of the weight chain is the same.
        val cuForm = if (conductorType == ConductorType.ALUMINUM) ALUMINUM_DENSITY else COPPER_DENSITY
        val weightNetGrams = totalLengthMeters * areaMm2 * cuForm
        // Enamel weight is reported as 2.2 % of net and is not added to gross. Gross is net plus
        // the waste share, clamped to 0..20 %.
        val insulationAddedGrams = weightNetGrams * 0.022
        val wasteRatio = wastePercent.coerceIn(0.0, 20.0) / 100.0
        val weightSurplusGrams = weightNetGrams * (1.0 + wasteRatio)

        // وزن هر فاز — وقتی همهٔ فازها حساب شده‌اند، کل وزن بر تعداد فازها تقسیم می‌شود
        val phaseCount = if (phaseFilter != null) {
            1.0
        } else if (design.phaseMode == WindingPhaseMode.SINGLE_PHASE) {
            1.0
        } else {
            3.0
        }
        // The gross weight is divided by 3 only when all phases of a three-phase design were
        // summed. A filtered phase or a single-phase design keeps the full figure.
        val phaseShareWeightGrams = weightSurplusGrams / phaseCount

        // The collector has one entry per analysed coil, and scopeCoils is non-empty here, so min,
        // max and average are defined.
        val minLen = coilLengthsCmCollector.minOrNull() ?: 0.0
        val maxLen = coilLengthsCmCollector.maxOrNull() ?: 0.0
        val meanTurnCm = coilLengthsCmCollector.average()

        // Perimeters are rounded to the nearest 0.5 cm before de-duplication, e.g. 44.2 gives 44.0
        // and 44.3 gives 44.5.
        val uniqueSizes = coilLengthsCmCollector
            .map { (it * 2).roundToInt() / 2.0 }
            .distinct()
            .sorted()
        // Up to four distinct sizes are listed; more than four collapse into a smallest-to-largest
        // range.
        val coilSizesLabel = when {
            uniqueSizes.isEmpty() -> ""
            uniqueSizes.size == 1 -> formatOneDec(uniqueSizes.first())
            uniqueSizes.size <= 4 -> uniqueSizes.joinToString(", ") { formatOneDec(it) }
            else -> "${formatOneDec(uniqueSizes.first())} تا ${formatOneDec(uniqueSizes.last())}"
        }

        // The note is built from the coil count, the winding type, the conductor label and the
        // waste percentage.
        val selectionNote = buildString {
            append("محاسبه دقیق سه‌بعدی بر اساس ")
            append(scopeCoils.size)
            append(" کلاف نقشه (")
            append(design.windingType.shortFa)
            append(" • ")
            append(conductorType.labelFa)
            append(") با احتساب گام هر پله، خمش سرکلاف، خروج از شیار و ")
            append("+")
            append(formatOneDec(wastePercent))
            append("٪ پرت سرسیم.")
        }

        return DesignWindingMetricsResult(
            analyzedCoilsCount = scopeCoils.size,
            conductorType = conductorType,
            totalWireLengthMeters = totalLengthMeters,
            minCoilPerimeterCm = minLen,
            avgCoilPerimeterCm = meanTurnCm,
            maxCoilPerimeterCm = maxLen,
            netWeightGrams = weightNetGrams,
            grossWeightGramsWithWaste = weightSurplusGrams,
            suggestedCoilSizeCmLabel = coilSizesLabel,
            engineeringNote = selectionNote,
            perPhaseWeightGrams = phaseShareWeightGrams,
            enamelWeightGrams = insulationAddedGrams
        )
    }

    /** پیشنهاد گام‌های سیم‌پیچی برای ویرایشگر موتور از روی نقشهٔ خودکار استاتور */
    fun suggestMotorEditorSteps(
        slots: Int,
        poles: Int,
        isThreePhase: Boolean,
        windingLayers: Int,
        windingStyle: WindingStyle
    ): AutoStepSuggestionResult {
        // Slots are clamped to 12..120. Poles are clamped to 2..24, and an odd count is raised by
        // one, so 5 becomes 6 and 23 becomes 24.
        val q = slots.coerceIn(12, 120)
        val p = poles.coerceIn(2, 24).let { if (it % 2 == 0) it else it + 1 } // تعداد قطب زوج
        val layers = windingLayers.coerceIn(1, 2)
        val phaseMode = if (isThreePhase) WindingPhaseMode.THREE_PHASE else WindingPhaseMode.SINGLE_PHASE
        // With two layers, only a concentric style stays concentric and every other style becomes
        // two-layer lap. With one layer, LAP maps to lap and every other style to concentric.
        val designerType = when {
            layers == 2 && windingStyle == WindingStyle.CONCENTRIC -> DesignerWindingType.TWO_LAYER_CONCENTRIC
            layers == 2 -> DesignerWindingType.TWO_LAYER_LAP
            windingStyle == WindingStyle.LAP -> DesignerWindingType.LAP_SINGLE_LAYER
            else -> DesignerWindingType.CONCENTRIC_SINGLE_LAYER
        }
        // StatorWindingDesigner builds the full design with series-alternating groups; only one
        // group of one phase is read back.
        val design = StatorWindingDesigner.design(
            slots = q,
            poles = p,
            phaseMode = phaseMode,
            windingType = designerType,
            groupConn = GroupInterconnection.SERIES_ALTERNATING
        )
        // Phase U stands in for three-phase designs and MAIN for single-phase. The largest group
        // of that phase is the sample, or an empty list if the phase has no coils.
        val repPhase = if (isThreePhase) WindingPhaseId.U else WindingPhaseId.MAIN
        val coilsInRepGroup = design.coils.filter { it.phase == repPhase }
        val sampleGroup = coilsInRepGroup.groupBy { it.groupIndex }.values.maxByOrNull { it.size } ?: emptyList()
        // Concentric designs list each distinct pitch text of the sample group from the smallest
        // span up. If there are none, and for lap windings, the single pitch 1-(coilPitchSlots+1)
        // is used.
        val recommendedSteps = if (design.windingType == DesignerWindingType.TWO_LAYER_CONCENTRIC ||
            design.windingType == DesignerWindingType.CONCENTRIC_SINGLE_LAYER
        ) {
            sampleGroup.sortedBy { it.spanSlots }.map { it.pitchText }.distinct().ifEmpty {
                listOf("1-${design.coilPitchSlots + 1}")
            }
        } else {
            listOf("1-${design.coilPitchSlots + 1}")
        }
        // Two-layer concentric lists every step; two-layer lap shows only the first step with the
        // design's pitch ratio label; single layer lists every step.
        val recommendedPitch = if (design.isTwoLayer) {
            if (design.windingType == DesignerWindingType.TWO_LAYER_CONCENTRIC) {
                "${recommendedSteps.joinToString(", ")} (دوطبقه کلافی)"
            } else {
                "${recommendedSteps.first()} (${design.pitchRatioLabel})"
            }
        } else {
            "${recommendedSteps.joinToString(", ")} (تک‌طبقه)"
        }
        // The layer count is read back from the design, not from the clamped input.
        return AutoStepSuggestionResult(
            slots = q,
            poles = p,
            layers = if (design.isTwoLayer) 2 else 1,
            windingStyle = windingStyle,
            isSymmetrical = design.isSymmetricalIntegerSlot,
            polePitchSlots = design.polePitchSlots,
            coilsPerGroup = design.coilsPerGroup,
            recommendedPitchSummary = recommendedPitch,
            stepPitches = recommendedSteps,
            diagnosticNote = design.diagnosticNote
        )
    }

    /* ───────────────────────── طراحی عایق شیار و فاز ───────────────────────── */

    /**
     * تخمین ضخامت عایق شیار، عایق میانی، ضخامت گوه (Wedge)، عایق بین فاز،
     * روکش خروجی‌ها و ولتاژهای تست بر اساس ولتاژ، توان، کلاس حرارتی،
     * نوع کار (سینوسی، اینورتر، دو سرعته) و شرایط محیطی.
     */
    fun calculateInsulationDesign(
        workingVoltageVolts: Double,
        motorPowerKw: Double,
        thermalClass: ThermalInsulationClass,
        windingDuty: InsulationWindingDuty,
        coreLengthMm: Double,
        highMoistureOrSubmersible: Boolean = false
    ): SlotPhaseInsulationResult {
        // Voltage is clamped to 110..1200 V, power to 0.18..500 kW and core length to at least 0,
        // so every input gives a result.
        val volt = workingVoltageVolts.coerceIn(110.0, 1200.0)
        val kw = motorPowerKw.coerceIn(0.18, 500.0)
        val lengthMm = coreLengthMm.coerceAtLeast(0.0)

        // ضخامت‌های استاندارد ورق عایق (mm)
        val sheetSizes = listOf(0.15, 0.18, 0.20, 0.25, 0.30, 0.35, 0.40, 0.45, 0.50)

        // Snaps up to the next standard sheet. The 0.004 mm slack lets a value just over a size,
        // such as 0.203, stay at 0.20, and anything above 0.50 returns 0.50.
        fun roundToStandardSheet(valMm: Double): Double {
            return sheetSizes.firstOrNull { it >= valMm - 0.004 } ?: sheetSizes.last()
        }

        // ۱. محاسبه ضخامت عایق اصلی شیار (Slot Liner)
        var baseSlotThickness = when {
            // The base liner thickness comes from the voltage band, then the power band. For 380 V
            // and 7.5 kW, the ≤440 V, ≤15 kW cell gives 0.25 mm.
            volt <= 250.0 -> if (kw <= 1.5) 0.18 else if (kw <= 4.0) 0.20 else 0.25
            volt <= 440.0 -> when {
                kw <= 2.2 -> 0.20
                kw <= 15.0 -> 0.25
                kw <= 45.0 -> 0.30
                else -> 0.35
            }
            volt <= 690.0 -> when {
                kw <= 11.0 -> 0.30
                kw <= 45.0 -> 0.35
                else -> 0.40
            }
            else -> 0.45
        }

        // افزایش ضخامت برای اینورتر، دو سرعته و محیط مرطوب
        when (windingDuty) {
            // Inverter duty adds 0.05 mm, two-speed 0.03 mm, and humidity another 0.05 mm, so an
            // inverter in a wet location gets 0.25 + 0.05 + 0.05 = 0.35 mm.
            InsulationWindingDuty.INVERTER_VFD -> baseSlotThickness += 0.05
            InsulationWindingDuty.TWO_SPEED_DUAL -> baseSlotThickness += 0.03
            else -> { /* Sinus Ideal */ }
        }
        if (highMoistureOrSubmersible) {
            baseSlotThickness += 0.05
        }
        val finalSlotThickness = roundToStandardSheet(baseSlotThickness)

        // ۲. محاسبه لبه برگردان عایق شیار در سرکلاف (Cuff)
        var exitCuffMm = when {
            // The first matching rule wins, so 7.5 kW gives a 5 mm cuff, and inverter duty adds 1
            // mm.
            volt > 500.0 && kw > 15.0 -> 7.0
            kw >= 30.0 -> 7.0
            kw >= 11.0 -> 6.0
            kw >= 2.2 -> 5.0
            else -> 4.0
        }
        if (windingDuty == InsulationWindingDuty.INVERTER_VFD) exitCuffMm += 1.0

        // The liner strip is the core length plus a cuff at each end, e.g. 100 + 2·6 = 112 mm; it
        // is 0 without a core length.
        val totalSleeveCutMm = if (lengthMm > 0.0) {
            lengthMm + (exitCuffMm * 2.0)
        } else 0.0

        val cuffSpecs = thermalClass.baseLinerMaterialFa + " با ضخامت ${formatMm(finalSlotThickness)} mm (لبه برگردان ${formatOneDec(exitCuffMm)} mm از هر سر)"

        // ۳. محاسبه عایق میانی شیار (برای دوطبقه، دو سرعته و اینورتر)
        val (layerThick, layerSpec) = if (windingDuty != InsulationWindingDuty.SINGLE_LAYER) {
            // The interlayer defaults to 85 % of the liner, at least 0.18. Inverter duty uses the
            // liner minus 0.03 (at least 0.25), two-speed the full liner (at least 0.25). Worked:
            // a 0.35 mm inverter liner gives 0.32, snapped up to 0.35.
            var interThick = (finalSlotThickness * 0.85).coerceAtLeast(0.18)
            if (windingDuty == InsulationWindingDuty.INVERTER_VFD) {
                interThick = (finalSlotThickness - 0.03).coerceAtLeast(0.25)
            } else if (windingDuty == InsulationWindingDuty.TWO_SPEED_DUAL) {
                interThick = finalSlotThickness.coerceAtLeast(0.25)
            }
            val interSheet = roundToStandardSheet(interThick)
            val interDesc = when (windingDuty) {
                InsulationWindingDuty.INVERTER_VFD -> "عایق میانی تقویت‌شده ${formatMm(interSheet)} mm برای تحمل شیب ولتاژ تند اینورتر (dV/dt)."
                InsulationWindingDuty.TWO_SPEED_DUAL -> "الزامی (${formatMm(interSheet)} mm ${thermalClass.baseLinerMaterialFa}): جداسازی کامل سیم‌پیچ دور کند و تند داخل شیار برای جلوگیری از اتصال بین دو دور."
                InsulationWindingDuty.TWO_LAYER -> "نوار میانی شیار ${formatMm(interSheet)} mm بین لایه بالا و پایین در تمامی شیارها."
                else -> "-"
            }
            Pair(interSheet, interDesc)
        } else {
            // Only SINGLE_LAYER duty leaves the interlayer out.
            Pair(0.0, "در سیم‌پیچ تک‌طبقه (یک کلاف در هر شیار) عایق میانی شیار نیاز نیست.")
        }

        // ۴. محاسبه ضخامت گوه شیار (Slot Wedge)
        val wedgeThick = when {
            // Wedge thickness depends on power alone.
            kw <= 3.0 -> 0.5
            kw <= 15.0 -> 1.0
            kw <= 45.0 -> 1.5
            else -> 2.0
        }
        // The when covers every thermal class. H and C share one text that quotes the class's own
        // maximum temperature.
        val wedgeMaterial = when (thermalClass) {
            ThermalInsulationClass.CLASS_B -> "چوب شیار بامبو آغشته به لاک یا پرشمان فشرده / فایبر G10"
            ThermalInsulationClass.CLASS_F -> "فایبرگلاس اپوکسی G10 / DMD فشرده مقاوم تا ۱۵۵°C"
            ThermalInsulationClass.CLASS_H,
            ThermalInsulationClass.CLASS_C -> "فایبرگلاس حرارتی G11 / نومکس فشرده مقاوم تا ${thermalClass.maxTempC}°C"
        }

        // ۵. عایق بین فازها (Phase Separator)
        val phaseSepThick = if (volt > 500.0 ||
            windingDuty == InsulationWindingDuty.INVERTER_VFD ||
            windingDuty == InsulationWindingDuty.TWO_SPEED_DUAL
        ) {
            (finalSlotThickness - 0.05).coerceAtLeast(0.25)
        } else if (volt > 260.0) {
            // Above 500 V, or for inverter or two-speed duty, the separator is the liner minus
            // 0.05 (at least 0.25). From 260 to 500 V it is 0.25 from 7.5 kW up, else 0.20. Lower
            // voltages get 0.18.
            if (kw >= 7.5) 0.25 else 0.20
        } else 0.18
        // Humidity adds 0.03 mm before snapping. Worked for the inverter example: 0.35 − 0.05 =
        // 0.30, plus 0.03 = 0.33, snapped to 0.35.
        val phaseSepThickFinal = roundToStandardSheet(phaseSepThick + (if (highMoistureOrSubmersible) 0.03 else 0.0))

        val phaseSepMaterial = when (thermalClass) {
            ThermalInsulationClass.CLASS_B -> "مایلار شیری / کاغذ پرشمان روکش‌دار"
            ThermalInsulationClass.CLASS_F -> "ورق انعطاف‌پذیر DMD یا فایبر فیلم کلاس F"
            ThermalInsulationClass.CLASS_H -> "ورق انعطاف‌پذیر NMN (نومکس-مایلار-نومکس)"
            ThermalInsulationClass.CLASS_C -> "ورق نومکس خالص Nomex 410 / کپتون"
        }
        // The double-overlap wording is chosen for inverter duty or above 480 V, a lower limit
        // than the 500 V used for thickness.
        val phaseSepFullSpec = if (windingDuty == InsulationWindingDuty.INVERTER_VFD || volt > 480.0) {
            "$phaseSepMaterial ضخامت ${formatMm(phaseSepThickFinal)} mm — عایق‌گذاری کامل بین کل کلاف‌های فازهای مجاور در هر دو سرکلاف (دو لایه هم‌پوشان)."
        } else {
            "$phaseSepMaterial ضخامت ${formatMm(phaseSepThickFinal)} mm — قرارگیری بین سرکلاف‌های فازهای U/V/W در هر دو طرف استاتور قبل از بندکشی."
        }

        // ۶. روکش محافظ سیم‌های خروجی سرکلاف (Output Lead Sleeve)
        val moistureSleeveHeatShrink = when (thermalClass) {
            ThermalInsulationClass.CLASS_B -> "وارنیش PVC حرارتی / موم‌پارچه کلاس B + نخ مومی"
            ThermalInsulationClass.CLASS_F -> "وارنیش فایبرگلاس سیلیکون-آکریلیک ۱.۵kV کلاس F + نخ پلی‌استر گرماکش"
            ThermalInsulationClass.CLASS_H,
            ThermalInsulationClass.CLASS_C -> "وارنیش فایبرگلاس خالص سیلیکونی ۴kV کلاس " + thermalClass.code + " + نخ فایبر/نومکس و کابل خروجی سیلیکونی"
        }

        // ۷. ولتاژ تست عایق (Hi-Pot) و حداقل مقاومت مگر
        val hypotTestVoltage = (volt * 2.0 + 1000.0).roundToInt().coerceAtLeast(1500)
        // The hi-pot value above is 2·V + 1000 with a 1500 V floor, so 380 V gives 1760 V. Minimum
        // insulation resistance is 200 MΩ for wet service or 500 V and up; otherwise 150 from 15
        // kW and 100 below.
        val meggerMohm = when {
            highMoistureOrSubmersible -> 200
            volt < 500.0 -> if (kw >= 15.0) 150 else 100
            else -> 200
        }

        // The inverter and wet-service sentences are appended only when those conditions apply.
        val thermalNote = buildString {
            append("با انتخاب ${thermalClass.labelFa} و ${thermalClass.varnishGradeFa}، حداکثر دمای مجاز نقطه داغ ${thermalClass.maxTempC}°C است.")
            if (windingDuty == InsulationWindingDuty.INVERTER_VFD) {
                append(" در کارکرد با اینورتر، علاوه بر عایق بین فاز دوبل و عایق شیار ${formatMm(finalSlotThickness)} mm، حتماً از سیم لاکی دبل/تریپل کوت (Grade 2/3) استفاده کنید.")
            }
            if (highMoistureOrSubmersible) {
                append(" برای محیط مرطوب/پمپ، پیش‌گرمایش هسته، لاک‌زنی دو مرحله‌ای (VPI/Double Dip) و پخت کامل در کوره ضروری است.")
            }
        }

        return SlotPhaseInsulationResult(
            thermalClass = thermalClass,
            windingDuty = windingDuty,
            workingVoltageVolts = volt,
            motorPowerKw = kw,
            slotLinerThicknessMm = finalSlotThickness,
            slotLinerSpecFa = cuffSpecs,
            cuffOverhangMm = exitCuffMm,
            paperCutLengthMm = totalSleeveCutMm,
            interLayerThicknessMm = layerThick,
            interLayerSpecFa = layerSpec,
            wedgeThicknessMm = wedgeThick,
            wedgeMaterialFa = wedgeMaterial,
            phaseSeparatorThicknessMm = phaseSepThickFinal,
            phaseSeparatorSpecFa = phaseSepFullSpec,
            leadSleeveSpecFa = moistureSleeveHeatShrink,
            hipotTestVoltageVac = hypotTestVoltage,
            meggerMinMohm = meggerMohm,
            engineeringAdvice = thermalNote
        )
    }

    /* ───────────────────────── پرشدگی شیار و ظرفیت سیم داخل شیار ───────────────────────── */

    /**
     * محاسبهٔ سطح مقطع سیم‌های لاکی، عایق شیار، ضریب پرشدگی و فضای خالی داخل شیار.
     */
    fun calculateSlotFillFactor(
        slotShape: SlotShape,
        slotWidthTopMm: Double,
        slotWidthBottomMm: Double,
        slotDepthMm: Double,
        linerThicknessMm: Double,
        wedgeThicknessMm: Double,
        windingLayers: Int,
        wireSpec: String,
        turnsPerCoil: Int,
        interLayerThicknessMm: Double = 0.25,
        enamelAreaMultiplier: Double = 1.16
    ): SlotFillFactorResult? {
        // A rectangular slot ignores the bottom width and uses the top width for both.
        val widthTop = slotWidthTopMm.coerceAtLeast(0.0)
        val widthBottom = if (slotShape == SlotShape.RECTANGULAR) widthTop else slotWidthBottomMm.coerceAtLeast(0.0)
        val depth = slotDepthMm.coerceAtLeast(0.0)
        val bareArea = parseWireSpecAreaMm2(wireSpec)

        // Null for any non-positive width, depth, wire area or turn count.
        if (widthTop <= 0.0 || widthBottom <= 0.0 || depth <= 0.0 || bareArea <= 0.0 || turnsPerCoil <= 0) return null

        val layers = windingLayers.coerceIn(1, 2)
        val liner = linerThicknessMm.coerceIn(0.0, 1.5)
        val wedge = wedgeThicknessMm.coerceIn(0.0, 4.0)
        // Interlayer thickness counts only for two layers. Liner and wedge are clamped to 0..1.5
        // and 0..4 mm.
        val interLayer = if (layers == 2) interLayerThicknessMm.coerceIn(0.0, 1.2) else 0.0

        // مساحت ناخالص شیار (mm²) — ذوزنقهٔ تقریبی با میانگین عرض
        val avgWidth = (widthTop + widthBottom) / 2.0
        // Worked: widths 8 and 6 mm with a 20 mm depth give 7·20 = 140 mm² gross.
        val slotGrossArea = avgWidth * depth

        // مساحت مصرفی عایق دور تا دور شیار، گوه و عایق میانی (mm²)
        val perimeterPassiveLiner = widthBottom + 2.0 * depth
        // The liner covers the bottom and both walls: (6 + 2·20)·0.25 = 11.5 mm². A 1 mm wedge
        // across the 8 mm top takes 8 mm², leaving 120.5 mm² net.
        val areaLiner = perimeterPassiveLiner * liner
        val areaWedge = widthTop * wedge
        val areaInter = avgWidth * interLayer

        // عایق حداکثر ۷۲٪ سطح شیار را می‌گیرد و فضای مفید حداقل ۱ mm² است
        val totalInsulationOverhead = (areaLiner + areaWedge + areaInter).coerceAtMost(slotGrossArea * 0.72)
        val slotNetCopperRoomArea = (slotGrossArea - totalInsulationOverhead).coerceAtLeast(1.0)

        // تعداد کل هادی‌های داخل شیار
        val totalConductorsInSlot = turnsPerCoil * layers

        // ۱. مجموع مس خالص هادی داخل شیار (بدون لاک)
        val totalBareCopper = bareArea * totalConductorsInSlot

        // ۲. مجموع سطح مقطع با احتساب لعاب (ضریب محدود به ۱.۰۵ تا ۱.۳۵)
        val totalEnamelledArea = totalBareCopper * enamelAreaMultiplier.coerceIn(1.05, 1.35)

        // Fill is measured against the net room after insulation. Worked: 100 turns of 0.8 mm wire
        // (0.503 mm²) in one layer are 50.3 mm², about 41.7 % bare, which is OPTIMAL.
        val fillFactorBarePercent = (totalBareCopper / slotNetCopperRoomArea) * 100.0
        // At the default 1.16 enamel multiplier the example is about 48.4 %. The suggested maximum
        // below is 0.44·120.5/0.503 ≈ 105 turns, truncated and never below 1.
        val fillFactorInsulatedPercent = (totalEnamelledArea / slotNetCopperRoomArea) * 100.0

        // حداکثر دور هر کلاف برای پرشدگی ۴۴٪ مس خالص
        val suggestedMaxTurns = ((0.44 * slotNetCopperRoomArea) / (layers * bareArea)).toInt().coerceAtLeast(1)

        // وضعیت بر اساس درصد مس خالص: زیر ۳۴٪ آزاد، تا ۴۵٪ بهینه، تا ۵۲٪ سفت، بیشتر بیش از ظرفیت
        val quality = when {
            // Status uses only the bare percentage, with inclusive bands at 45 and 52.
            fillFactorBarePercent < 34.0 -> SlotFillStatus.SPACIOUS
            fillFactorBarePercent <= 45.0 -> SlotFillStatus.OPTIMAL
            fillFactorBarePercent <= 52.0 -> SlotFillStatus.TIGHT
            else -> SlotFillStatus.OVERFILLED
        }

        // Only the OVERFILLED text quotes the suggested turn maximum.
        val recommendation = when (quality) {
            SlotFillStatus.SPACIOUS -> "فضای شیار آزاد است (${formatOneDec(fillFactorBarePercent)}٪ مس خالص)؛ جاگذاری کلاف بسیار سریع و بدون فشار به لعاب سیم انجام می‌شود."
            SlotFillStatus.OPTIMAL -> "در محدوده طلایی کارگاهی (${formatOneDec(fillFactorBarePercent)}٪ مس / ${formatOneDec(fillFactorInsulatedPercent)}٪ با لعاب)؛ هم پرشدگی مغناطیسی عالی است و هم جاگذاری استاندارد انجام می‌شود."
            SlotFillStatus.TIGHT -> "شیار نسبتاً پُر و سفت است (${formatOneDec(fillFactorBarePercent)}٪ مس / ${formatOneDec(fillFactorInsulatedPercent)}٪ با لعاب). استفاده از چندلایه نازک‌تر (مثلاً ۲ لا به جای ۱ لا) و چوب‌شیار محکم توصیه می‌شود."
            SlotFillStatus.OVERFILLED -> "هشدار جدی: سطح مقطع سیم از ظرفیت واقعی شیار بیشتر است (${formatOneDec(fillFactorBarePercent)}٪)! حداکثر دور استاندارد در این شیار حدود $suggestedMaxTurns دور است؛ در غیر این صورت سیم جا نمی‌رود یا لعاب زخمی می‌شود."
        }

        return SlotFillFactorResult(
            grossSlotAreaMm2 = slotGrossArea,
            insulationLostAreaMm2 = totalInsulationOverhead,
            netUsableAreaMm2 = slotNetCopperRoomArea,
            singleConductorAreaMm2 = bareArea,
            conductorsInSlot = totalConductorsInSlot,
            totalBareConductorAreaMm2 = totalBareCopper,
            totalInsulatedConductorAreaMm2 = totalEnamelledArea,
            bareFillPercent = fillFactorBarePercent,
            insulatedFillPercent = fillFactorInsulatedPercent,
            maxRecommendedTurnsAt44Pct = suggestedMaxTurns,
            status = quality,
            engineeringAdvice = recommendation
        )
    }

    /**
     * تقسیم وزن کل مس (گرم) بین رشتهٔ سیم‌های موازی (ترکیبی یا یکنواخت)
     * بر اساس سهم تقریبی سطح مقطع هر جزء.
     */
    fun splitWireSpecByStrandWeight(wireSpec: String, totalWeightGrams: Long): List<WireStrandWeightShare> {
        // A zero or negative total weight gives no shares.
        if (totalWeightGrams <= 0L) return emptyList()
        // Same normalisation as parseWireSpecAreaMm2, so both read a spec the same way.
        val normalized = normalizeDigits(wireSpec)
            .replace("×", "x")
            .replace("*", "x")
            .replace("،", "+")
            .replace(",", ".")
            .lowercase(Locale.ROOT)
            .trim()
        if (normalized.isBlank()) return emptyList()

        // نگهداری تعداد رشته هر سایز (ممکن است یک سایز چند بار در رشته تکرار شود)
        val diameterToCount = linkedMapOf<Double, Double>()
        // Diameters are keyed after rounding to 0.01 mm, and counts for the same key are added in
        // first-seen order, so "2x0.5+0.5" becomes one entry of 0.5 mm × 3. Malformed or
        // non-positive terms are skipped as in the area parser.
        normalized.split("+").map { it.trim() }.filter { it.isNotEmpty() }.forEach { token ->
            val count: Double
            val diameter: Double
            if (token.contains("x")) {
                val parts = token.split("x").map { it.trim() }
                if (parts.size == 2) {
                    count = parts[0].toDoubleOrNull() ?: 0.0
                    diameter = parts[1].toDoubleOrNull() ?: 0.0
                } else return@forEach
            } else {
                count = 1.0
                diameter = token.toDoubleOrNull() ?: 0.0
            }
            if (count <= 0.0 || diameter <= 0.0) return@forEach
            val key = (diameter * 100.0).roundToInt() / 100.0
            diameterToCount[key] = (diameterToCount[key] ?: 0.0) + count
        }
        if (diameterToCount.isEmpty()) return emptyList()

        // Each diameter's share of the weight is its share of the total area.
        val areaByDiameter = diameterToCount.mapValues { (d, n) -> n * (PI * d * d / 4.0) }
        val totalArea = areaByDiameter.values.sum()
        if (totalArea <= 0.0) return emptyList()

        var assigned = 0L
        val entries = areaByDiameter.entries.toList()
        // Worked: "1.0+0.5" with 1000 g has areas 0.785 and 0.196 mm², shares 0.8 and 0.2, so 800
        // g and 200 g. Every entry except the last is rounded; the last takes the remainder, so
        // rounding errors land there.
        return entries.mapIndexed { idx, (diameter, area) ->
            val share = area / totalArea
            // آخرین سهم باقیماندهٔ وزن را می‌گیرد تا جمع دقیق بماند
            val weight = if (idx == entries.lastIndex) {
                (totalWeightGrams - assigned).coerceAtLeast(0L)
            } else {
                (share * totalWeightGrams).roundToInt().toLong().coerceAtLeast(0L).also { assigned += it }
            }
            // strandCount can be fractional, since counts are parsed as Double.
            WireStrandWeightShare(
                diameterMm = diameter,
                strandCount = diameterToCount[diameter] ?: 1.0,
                areaFraction = share,
                weightGrams = weight
            )
        }
    }

    /* ───────────────────────── کمک‌های عمومی نمایش ───────────────────────── */

    fun normalizeDigits(input: String): String {
        // Persian and Arabic-Indic digits at each index map to the ASCII digit '0' + i; every
        // other character is left as is.
        val persian = charArrayOf('۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹')
        val arabic = charArrayOf('٠', '١', '٢', '٣', '٤', '٥', '٦', '٧', '٨', '٩')
        var out = input
        for (i in 0..9) {
            out = out.replace(persian[i], ('0' + i))
            out = out.replace(arabic[i], ('0' + i))
        }
        return out
    }

    /**
     * Locale.US keeps a dot as the decimal separator and ASCII digits whatever the device locale.
     */
    fun formatMm(value: Double): String = String.format(Locale.US, "%.2f", value)

    fun formatArea(value: Double): String = String.format(Locale.US, "%.3f", value)

    fun formatOneDec(value: Double): String = String.format(Locale.US, "%.1f", value)

    /** گرم → عدد فیلد کیلوگرم بدون صفرهای اضافهٔ اعشار */
    fun formatKgNumber(grams: Double): String {
        // Negative grams show as 0.
        val kg = (grams / 1000.0).coerceAtLeast(0.0)
        // Values under 0.1 kg keep three decimals so small weights stay visible: 50 g gives
        // "0.050" and then "0.05", 1500 g gives "1.50" and then "1.5".
        val pattern = if (kg > 0 && kg < 0.10) "%.3f" else "%.2f"
        val raw = String.format(Locale.US, pattern, kg)
        // Zeros are trimmed first and stop at the dot; then a dangling dot goes, so "10.00"
        // becomes "10" and "1.00" becomes "1".
        val trimmed = raw.trimEnd('0').trimEnd('.')
        return trimmed.ifEmpty { "0" }
    }

    /**
     * The Long overloads delegate to the Double versions.
     */
    fun formatKgNumber(grams: Long): String = formatKgNumber(grams.toDouble())

    /** نمایش فارسی با واحد «کیلوگرم» */
    fun formatKgLabel(grams: Double): String = "${formatKgNumber(grams)} کیلوگرم"

    fun formatKgLabel(grams: Long): String = "${formatKgNumber(grams)} کیلوگرم"

    /** ورودی فیلد کیلوگرم → گرم (پشتیبانی از اعداد فارسی و جداکنندهٔ اعشار «،» یا «,») */
    fun parseKgInputToGrams(raw: String): Long {
        // Both the Arabic comma and an ASCII comma become a decimal point here, unlike
        // parseWireSpecAreaMm2, where the Arabic comma separates terms. "۱،۵" reads as 1.5 kg,
        // which is 1500 g.
        val normalized = normalizeDigits(raw)
            .replace("،", ".")
            .replace(",", ".")
            .trim()
        // Unparseable and negative inputs both give 0 g; results are rounded to whole grams.
        val kg = normalized.toDoubleOrNull() ?: return 0L
        return (kg * 1000.0).roundToInt().toLong().coerceAtLeast(0L)
    }
}
