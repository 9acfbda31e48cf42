/*
 * Provides fixed reference data for motor rewinding and repair: a copper winding-wire table with
 * derived cross-section, resistance per km, mass per km and nearest AWG and SWG gauges, plus
 * frame-to-bearing rows and bearing dimension rows. AWG sizes are computed with the standard AWG
 * diameter formula, while SWG sizes are looked up in a fixed gauge-to-diameter table. allWires is
 * built once, when the object is first accessed, by running every standard diameter through the
 * area formula, the two gauge lookups and the two copper constants. All public data is held in
 * read-only lists, and getMechanicalSeals only forwards MechanicalSealCatalog.allSeals.
 */
package com.example.domain

// استاندارد سیم‌های مسی موتور
// محاسبات بر پایه رسانایی مس خالص (ρ = 0.017241 Ω·mm²/m)
object WireStandardTable {

    /**
     * Used only for the mass column of allWires. One mm² of cross-section over one metre is 1000
     * mm³, which is 1 cm³, so multiplying by 8.89 gives grams per metre, and the extra factor of
     * 1000 gives grams per km.
     */
    private const val COPPER_DENSITY_G_PER_CM3 = 8.89
    /**
     * Used only for the resistance column of allWires. Dividing Ω·mm²/m by an area in mm² leaves Ω
     * per metre, so the factor of 1000 applied there turns it into Ω per km.
     */
    private const val COPPER_RESISTIVITY_OHM_MM2_PER_M = 0.017241

    // قطرهای استاندارد سیم (mm)
    val standardDiametersMm: List<Double> = listOf(
        0.15,0.18,0.20,0.22,0.25,0.28,0.30,0.32,0.35,0.38,
        0.40,0.42,0.45,0.48,0.50,0.52,0.55,0.58,0.60,0.62,
        0.65,0.68,0.70,0.72,0.75,0.78,0.80,0.85,0.90,0.95,
        1.00,1.05,1.10,1.15,1.20,1.25,1.30,1.35,1.40,1.45,
        1.50,1.60,1.70,1.80,1.90,2.00,2.12,2.24,2.36,2.50
    )

    // معادل AWG (American Wire Gauge)
    fun awgToDiameterMm(awg: Int): Double = 0.127 * Math.pow(92.0, (36.0 - awg) / 39.0)

    /**
     * Scans each whole AWG from 8 to 38, converts it with awgToDiameterMm and keeps the gauge
     * whose diameter is closest in absolute terms. For example, 0.50 mm gives AWG 24 at about
     * 0.511 mm (difference about 0.011), which beats AWG 25 at about 0.455 mm (difference about
     * 0.045), so the result is 24.
     */
    fun diameterMmToNearestAwg(diameterMm: Double): Int {
        // Zero or negative diameters skip the search and return 30 directly.
        if (diameterMm <= 0) return 30
        // نزدیک‌ترین AWG در بازه ۸ تا ۳۸
        var bestAwg = 20
        // Starting at the largest Double means AWG 8 always replaces the initial 20 for any real
        // diameter. A NaN diameter passes the check above and makes every comparison false, so 20
        // is returned.
        var minDiff = Double.MAX_VALUE
        // The scanned range covers about 3.26 mm (AWG 8) down to about 0.10 mm (AWG 38). Any
        // diameter above that range maps to 8, and any diameter below it maps to 38.
        for (awg in 8..38) {
            // AWG diameter shrinks as the gauge number rises, so this loop visits diameters from
            // largest to smallest.
            val diff = Math.abs(awgToDiameterMm(awg) - diameterMm)
            // The comparison is strict, so when two gauges are equally close the first one found
            // wins. Because of the scan order, that is the lower gauge number, which is the
            // thicker wire.
            if (diff < minDiff) {
                minDiff = diff
                bestAwg = awg
            }
        }
        return bestAwg
    }

    // معادل SWG (Standard Wire Gauge)
    val swgTable: List<Pair<Int, Double>> = listOf(
        10 to 3.251, 11 to 2.946, 12 to 2.642, 13 to 2.337,
        14 to 2.032, 15 to 1.829, 16 to 1.626, 17 to 1.422,
        18 to 1.219, 19 to 1.016, 20 to 0.914, 21 to 0.813,
        22 to 0.711, 23 to 0.610, 24 to 0.559, 25 to 0.508,
        26 to 0.457, 27 to 0.417, 28 to 0.376, 29 to 0.345,
        30 to 0.315, 31 to 0.295, 32 to 0.274, 33 to 0.254,
        34 to 0.234, 35 to 0.213, 36 to 0.193, 37 to 0.173,
        38 to 0.152
    )

    /**
     * Finds the swgTable row whose diameter is closest to the input and returns its gauge. For
     * example, 0.50 mm matches SWG 25 (0.508 mm, difference 0.008) rather than SWG 26 (0.457 mm,
     * difference 0.043), so the result is 25. The results are limited to gauges 10 through 38, so
     * inputs above 3.251 mm give 10 and inputs below 0.152 mm give 38.
     */
    fun diameterMmToNearestSwg(diameterMm: Double): Int {
        // Zero or negative diameters return 25 without searching the table.
        if (diameterMm <= 0) return 25
        // minByOrNull returns the first element with the smallest difference. The table runs from
        // thick to thin, so ties go to the lower gauge number. The fallback to 25 applies only
        // when the table is empty, and the list as written is not.
        return swgTable.minByOrNull { Math.abs(it.second - diameterMm) }?.first ?: 25
    }

    /**
     * Only an exact gauge match in swgTable returns a real diameter. Any gauge outside 10 to 38
     * returns 0.5 mm, so callers cannot tell an unknown gauge from a wire that really measures 0.5
     * mm.
     */
    fun swgToDiameterMm(swg: Int): Double = swgTable.find { it.first == swg }?.second ?: 0.5

    // ------------------- مکانیکال سیل‌ها -------------------
    fun getMechanicalSeals(): List<MechanicalSealSpec> = MechanicalSealCatalog.allSeals

    // ------------------- جدول استاندارد سیم‌های مسی ------------------
    // سطح مقطع (mm²) = π * d² / 4
    // مقاومت (Ω/km) = ρ / A * 1000
    // وزن به گرم در کیلومتر (g/km) = 8.89 * A * 1000
    val allWires: List<StandardWireSpec> = standardDiametersMm.map { d ->
        val area = Math.PI * d * d / 4.0
        // Object properties are initialized in declaration order, so this mapping relies on
        // standardDiametersMm and swgTable already being set. If allWires were moved above
        // swgTable, the SWG lookup would see a table that is not yet initialized. The two
        // constants are compile-time values and are not affected by this ordering.
        val awg = diameterMmToNearestAwg(d)
        // This uses the same nearest-match rule as callers outside the object, so the gauge stored
        // in the table always agrees with a direct call to diameterMmToNearestSwg.
        val swg = diameterMmToNearestSwg(d)
        // The arguments are positional, so their order must match StandardWireSpec's parameters:
        // diameter, area, AWG, SWG, resistance, mass. For d = 0.50 mm, the area is about 0.19635
        // mm², the resistance is 0.017241 / 0.19635 × 1000 ≈ 87.8 Ω/km, and the mass is 8.89 ×
        // 0.19635 × 1000 ≈ 1745.6 g/km.
        StandardWireSpec(
            d,
            area,
            awg,
            swg,
            COPPER_RESISTIVITY_OHM_MM2_PER_M / area * 1000.0,
            COPPER_DENSITY_G_PER_CM3 * area * 1000.0
        )
    }

    // ---------- جدول فریم موتورهای القایی ----------
    val frameBearings: List<FrameBearingSpec> = listOf(
        FrameBearingSpec("56", "0.09 - 0.12 kW", "6201 ZZ / 2RS", "6201 ZZ / 2RS", "9 mm"),
        FrameBearingSpec("63", "0.18 - 0.25 kW", "6201 ZZ / 2RS", "6201 ZZ / 2RS", "11 mm"),
        FrameBearingSpec("71", "0.37 - 0.55 kW", "6202 ZZ / 2RS", "6202 ZZ / 2RS", "14 mm"),
        FrameBearingSpec("80", "0.75 - 1.1 kW", "6204 ZZ / 2RS", "6204 ZZ / 2RS", "19 mm"),
        FrameBearingSpec("90 S/L", "1.1 - 2.2 kW", "6205 ZZ / 2RS", "6205 ZZ / 2RS", "24 mm"),
        FrameBearingSpec("100 L", "2.2 - 3.0 kW", "6206 ZZ / 2RS", "6206 ZZ / 2RS", "28 mm"),
        FrameBearingSpec("112 M", "4.0 kW", "6306 ZZ / 2RS", "6206 ZZ / 2RS", "28 mm"),
        FrameBearingSpec("132 S/M", "5.5 - 7.5 kW", "6308 ZZ / 2RS", "6208 / 6308", "38 mm"),
        FrameBearingSpec("160 M/L", "11 - 15 kW", "6309 C3", "6309 C3", "42 mm"),
        FrameBearingSpec("180 M/L", "18.5 - 22 kW", "6311 C3", "6311 C3", "48 mm"),
        FrameBearingSpec("200 L", "30 - 37 kW", "6312 C3", "6312 C3", "55 mm")
    )

    // ---------------- جدول ابعاد فارسی رولبرینگ‌ها ----------------
    val bearingDimensions: List<BearingDimensionSpec> = listOf(
        // سری سبک (6000)
        BearingDimensionSpec("6000", 10.0, 26.0, 8.0, "سری ۶۰۰۰ (سبک)", "آرمیچر، پمپ کوچک و فن"),
        BearingDimensionSpec("6001", 12.0, 28.0, 8.0, "سری ۶۰۰۰ (سبک)", "الکتروموتورهای سبک و جت‌پمپ"),
        BearingDimensionSpec("6002", 15.0, 32.0, 9.0, "سری ۶۰۰۰ (سبک)", "الکتروپمپ بشقابی خانگی"),
        BearingDimensionSpec("6003", 17.0, 35.0, 10.0, "سری ۶۰۰۰ (سبک)", "فن‌کوئل و الکتروموتورهای تک‌فاز"),
        BearingDimensionSpec("6004", 20.0, 42.0, 12.0, "سری ۶۰۰۰ (سبک)", "دینام، فن صنعتی کوچک"),
        BearingDimensionSpec("6005", 25.0, 47.0, 12.0, "سری ۶۰۰۰ (سبک)", "الکتروموتور ۱.۵ تا ۲.۲ کیلووات سبک"),
        BearingDimensionSpec("6006", 30.0, 55.0, 13.0, "سری ۶۰۰۰ (سبک)", "کف\u200cکش و بلوئر"),
        BearingDimensionSpec("6007", 35.0, 62.0, 14.0, "سری ۶۰۰۰ (سبک)", "پمپ سانتریفیوژ و وکیوم"),
        BearingDimensionSpec("6008", 40.0, 68.0, 15.0, "سری ۶۰۰۰ (سبک)", "فریم ۱۱۲-۱۳۲ محور عقب"),
        BearingDimensionSpec("6009", 45.0, 75.0, 16.0, "سری ۶۰۰۰ (سبک)", "بلوئر و الکتروموتورهای میان‌وزن"),
        BearingDimensionSpec("6010", 50.0, 80.0, 16.0, "سری ۶۰۰۰ (سبک)", "الکتروموتورهای ۱۵ کیلووات"),
        BearingDimensionSpec("6011", 55.0, 90.0, 18.0, "سری ۶۰۰۰ (سبک)", "فن‌های سانتریفیوژ متوسط"),
        BearingDimensionSpec("6012", 60.0, 95.0, 18.0, "سری ۶۰۰۰ (سبک)", "الکتروموتور و گیربکس سبک"),
        BearingDimensionSpec("6013", 65.0, 100.0, 18.0, "سری ۶۰۰۰ (سبک)", "بلوئر صنعتی و پمپ خطی"),
        BearingDimensionSpec("6014", 70.0, 110.0, 20.0, "سری ۶۰۰۰ (سبک)", "الکتروموتور و پمپ سبک شفت ۷۰"),
        BearingDimensionSpec("6015", 75.0, 115.0, 20.0, "سری ۶۰۰۰ (سبک)", "تجهیزات دوار سبک شفت ۷۵"),

        // سری متوسط ساده (۶۲۰۰)
        BearingDimensionSpec("626", 6.0, 19.0, 6.0, "سری ۶۲۰۰ (مینیاتوری/متوسط)", "آرمیچر و فن مینیاتوری"),
        BearingDimensionSpec("627", 7.0, 22.0, 7.0, "سری ۶۲۰۰ (مینیاتوری/متوسط)", "الکتروموتورهای ابزارآلات و دمنده"),
        BearingDimensionSpec("628", 8.0, 24.0, 8.0, "سری ۶۲۰۰ (مینیاتوری/متوسط)", "الکتروموتور مینی و مشعل"),
        BearingDimensionSpec("629", 9.0, 26.0, 8.0, "سری ۶۲۰۰ (مینیاتوری/متوسط)", "الکتروموتور فن‌کوئل و مشعل کوچک"),
        BearingDimensionSpec("6200", 10.0, 30.0, 9.0, "سری ۶۲۰۰ (متوسط استاندارد)", "الکتروموتور ۰.۱۲ کیلووات و فن"),
        BearingDimensionSpec("6201", 12.0, 32.0, 10.0, "سری ۶۲۰۰ (متوسط استاندارد)", "الکتروموتور ۰.۲۵ اسب و پمپ نیم‌اسب"),
        BearingDimensionSpec("6202", 15.0, 35.0, 11.0, "سری ۶۲۰۰ (متوسط استاندارد)", "پمپ ۱ اسب پنتاکس / فریم ۷۱"),
        BearingDimensionSpec("6203", 17.0, 40.0, 12.0, "سری ۶۲۰۰ (متوسط استاندارد)", "الکتروژن، موتوژن ۱-۱.۵ اسب"),
        BearingDimensionSpec("6204", 20.0, 47.0, 14.0, "سری ۶۲۰۰ (متوسط استاندارد)", "فریم ۸۰ (۱ تا ۱.۵ اسب سه‌فاز)"),
        BearingDimensionSpec("6205", 25.0, 52.0, 15.0, "سری ۶۲۰۰ (متوسط استاندارد)", "فریم ۹۰ (۲ و ۳ اسب سه‌فاز)"),
        BearingDimensionSpec("6206", 30.0, 62.0, 16.0, "سری ۶۲۰۰ (متوسط استاندارد)", "فریم ۱۰۰ و ۱۱۲ (۴ اسب)"),
        BearingDimensionSpec("6207", 35.0, 72.0, 17.0, "سری ۶۲۰۰ (متوسط استاندارد)", "الکتروموتور ۵.۵ اسب و کف‌کش ۳ اینچ"),
        BearingDimensionSpec("6208", 40.0, 80.0, 18.0, "سری ۶۲۰۰ (متوسط استاندارد)", "فریم ۱۳۲ محور عقب / لجن‌کش"),
        BearingDimensionSpec("6209", 45.0, 85.0, 19.0, "سری ۶۲۰۰ (متوسط استاندارد)", "پمپ زمینی و فن‌های گریزازمرکز"),
        BearingDimensionSpec("6210", 50.0, 90.0, 20.0, "سری ۶۲۰۰ (متوسط استاندارد)", "فریم ۱۶۰ محور عقب"),
        BearingDimensionSpec("6211", 55.0, 100.0, 21.0, "سری ۶۲۰۰ (متوسط استاندارد)", "الکتروموتور ۱۸.۵ و ۲۲ کیلووات"),
        BearingDimensionSpec("6212", 60.0, 110.0, 22.0, "سری ۶۲۰۰ (متوسط استاندارد)", "الکتروموتور ۳۰ کیلووات و پمپیران"),
        BearingDimensionSpec("6213", 65.0, 120.0, 23.0, "سری ۶۲۰۰ (متوسط استاندارد)", "الکتروموتورهای ۳۷ کیلووات محور عقب"),
        BearingDimensionSpec("6214", 70.0, 125.0, 24.0, "سری ۶۲۰۰ (متوسط استاندارد)", "الکتروموتور ۴۵ کیلووات صنعتی"),
        BearingDimensionSpec("6215", 75.0, 130.0, 25.0, "سری ۶۲۰۰ (متوسط استاندارد)", "الکتروموتور ۵۵ کیلووات محور عقب"),
        BearingDimensionSpec("6216", 80.0, 140.0, 26.0, "سری ۶۲۰۰ (متوسط استاندارد)", "الکتروموتور ۷۵ کیلووات فریم ۲۸۰"),
        BearingDimensionSpec("6217", 85.0, 150.0, 28.0, "سری ۶۲۰۰ (متوسط استاندارد)", "الکتروموتور ۹۰ کیلووات"),
        BearingDimensionSpec("6218", 90.0, 160.0, 30.0, "سری ۶۲۰۰ (متوسط استاندارد)", "الکتروموتور ۱۱۰ کیلووات"),
        BearingDimensionSpec("6219", 95.0, 170.0, 32.0, "سری ۶۲۰۰ (متوسط استاندارد)", "الکتروموتور ۱۳۲ کیلووات"),
        BearingDimensionSpec("6220", 100.0, 180.0, 34.0, "سری ۶۲۰۰ (متوسط استاندارد)", "الکتروموتور ۱۶۰ کیلووات سنگین"),

        // سری سنگین (۶۳۰۰)
        BearingDimensionSpec("6300", 10.0, 35.0, 11.0, "سری ۶۳۰۰ (سنگین صنعتی)", "الکتروموتور و گیربکس سنگین مینی"),
        BearingDimensionSpec("6301", 12.0, 37.0, 12.0, "سری ۶۳۰۰ (سنگین صنعتی)", "کف\u200cکش و پمپ فشارقوی کوچک"),
        BearingDimensionSpec("6302", 15.0, 42.0, 13.0, "سری ۶۳۰۰ (سنگین صنعتی)", "پمپ ۲ اسب و سنگ‌سمباده"),
        BearingDimensionSpec("6303", 17.0, 47.0, 14.0, "سری ۶۳۰۰ (سنگین صنعتی)", "الکتروموتورهای کارواش و ویبراتور"),
        BearingDimensionSpec("6304", 20.0, 52.0, 15.0, "سری ۶۳۰۰ (سنگین صنعتی)", "لجن‌کش کوچک و گیربکس"),
        BearingDimensionSpec("6305", 25.0, 62.0, 17.0, "سری ۶۳۰۰ (سنگین صنعتی)", "لجن‌کش، جرثقیل و پمپ ۵.۵ اسب"),
        BearingDimensionSpec("6306", 30.0, 72.0, 19.0, "سری ۶۳۰۰ (سنگین صنعتی)", "فریم ۱۱۲ (۵.۵ اسب ۴ کیلووات)"),
        BearingDimensionSpec("6307", 35.0, 80.0, 21.0, "سری ۶۳۰۰ (سنگین صنعتی)", "کف\u200cکش سه فاز و پمپ خطی"),
        BearingDimensionSpec("6308", 40.0, 90.0, 23.0, "سری ۶۳۰۰ (سنگین صنعتی)", "فریم ۱۳۲ (۷.۵ تا ۱۰ اسب)"),
        BearingDimensionSpec("6309", 45.0, 100.0, 25.0, "سری ۶۳۰۰ (سنگین صنعتی)", "فریم ۱۶۰ (۱۱ تا ۱۵ کیلووات)"),
        BearingDimensionSpec("6310", 50.0, 110.0, 27.0, "سری ۶۳۰۰ (سنگین صنعتی)", "لجن‌کش صنعتی و الکتروموتور ۱۵kW"),
        BearingDimensionSpec("6311", 55.0, 120.0, 29.0, "سری ۶۳۰۰ (سنگین صنعتی)", "فریم ۱۸۰ (۱۸.۵ تا ۲۲ کیلووات)"),
        BearingDimensionSpec("6312", 60.0, 130.0, 31.0, "سری ۶۳۰۰ (سنگین صنعتی)", "فریم ۲۰۰ (۳۰ تا ۳۷ کیلووات)"),
        BearingDimensionSpec("6313", 65.0, 140.0, 33.0, "سری ۶۳۰۰ (سنگین صنعتی)", "فریم ۲۲۵ (۴۵ کیلووات پمپیران)"),
        BearingDimensionSpec("6314", 70.0, 150.0, 35.0, "سری ۶۳۰۰ (سنگین صنعتی)", "فریم ۲۵۰ (۵۵ کیلووات سنگین)"),
        BearingDimensionSpec("6315", 75.0, 160.0, 37.0, "سری ۶۳۰۰ (سنگین صنعتی)", "الکتروموتور ۷۵ کیلووات فریم ۲۸۰"),
        BearingDimensionSpec("6316", 80.0, 170.0, 39.0, "سری ۶۳۰۰ (سنگین صنعتی)", "الکتروموتور ۹۰ کیلووات و وکیوم بزرگ"),
        BearingDimensionSpec("6317", 85.0, 180.0, 41.0, "سری ۶۳۰۰ (سنگین صنعتی)", "الکتروموتور ۱۱۰ کیلووات محور جلو"),
        BearingDimensionSpec("6318", 90.0, 190.0, 43.0, "سری ۶۳۰۰ (سنگین صنعتی)", "الکتروموتور ۱۳۲ کیلووات فریم ۳۱۵"),
        BearingDimensionSpec("6319", 95.0, 200.0, 45.0, "سری ۶۳۰۰ (سنگین صنعتی)", "الکتروموتور ۱۶۰ کیلووات و سنگ‌شکن"),
        BearingDimensionSpec("6320", 100.0, 215.0, 47.0, "سری ۶۳۰۰ (سنگین صنعتی)", "الکتروموتور ۲۰۰ کیلووات فریم ۳۵۵"),

        // سری تماس زاویه‌ای (7300)
        BearingDimensionSpec("7301", 12.0, 37.0, 12.0, "سری ۷۳۰۰ (تماس زاویه‌ای)", "پمپ‌های عمودی و محور فشار محوری"),
        BearingDimensionSpec("7302", 15.0, 42.0, 13.0, "سری ۷۳۰۰ (تماس زاویه‌ای)", "پمپ طبقاتی کوچک و گیربکس"),
        BearingDimensionSpec("7303", 17.0, 47.0, 14.0, "سری ۷۳۰۰ (تماس زاویه‌ای)", "پمپ فشارقوی و الکتروموتورهای عمودی"),
        BearingDimensionSpec("7304", 20.0, 52.0, 15.0, "سری ۷۳۰۰ (تماس زاویه‌ای)", "پمپیران WKL کوچک و گراندفوس CR"),
        BearingDimensionSpec("7305", 25.0, 62.0, 17.0, "سری ۷۳۰۰ (تماس زاویه‌ای)", "پمپ‌های طبقاتی ۵.۵ اسب و عمودی"),
        BearingDimensionSpec("7306", 30.0, 72.0, 19.0, "سری ۷۳۰۰ (تماس زاویه‌ای)", "پمپ فشارقوی WKL 50-65 (جفت پشت‌به‌پشت)"),
        BearingDimensionSpec("7307", 35.0, 80.0, 21.0, "سری ۷۳۰۰ (تماس زاویه‌ای)", "پمپ طبقاتی ۱۰ تا ۱۵ اسب"),
        BearingDimensionSpec("7308", 40.0, 90.0, 23.0, "سری ۷۳۰۰ (تماس زاویه‌ای)", "پمپیران WKL 80-100 و الکتروموتور عمودی"),
        BearingDimensionSpec("7309", 45.0, 100.0, 25.0, "سری ۷۳۰۰ (تماس زاویه‌ای)", "پمپ‌های طبقاتی فشار بالا WKL 125"),
        BearingDimensionSpec("7310", 50.0, 110.0, 27.0, "سری ۷۳۰۰ (تماس زاویه‌ای)", "پمپ‌های توربینی و شناور سنگین"),
        BearingDimensionSpec("7311", 55.0, 120.0, 29.0, "سری ۷۳۰۰ (تماس زاویه‌ای)", "تلمبه‌خانه‌های صنعتی و الکتروموتور ۳۷kW"),
        BearingDimensionSpec("7312", 60.0, 130.0, 31.0, "سری ۷۳۰۰ (تماس زاویه‌ای)", "پمپ‌های چندطبقه ۵۵ تا ۷۵ کیلووات"),
        BearingDimensionSpec("7313", 65.0, 140.0, 33.0, "سری ۷۳۰۰ (تماس زاویه‌ای)", "الکتروموتور فلنج‌دار عمودی V1"),
        BearingDimensionSpec("7314", 70.0, 150.0, 35.0, "سری ۷۳۰۰ (تماس زاویه‌ای)", "پمپ فشارقوی خط انتقال آب"),
        BearingDimensionSpec("7315", 75.0, 160.0, 37.0, "سری ۷۳۰۰ (تماس زاویه‌ای)", "پمپ توربینی چاه عمیق و نیروگاهی"),
        BearingDimensionSpec("7316", 80.0, 170.0, 39.0, "سری ۷۳۰۰ (تماس زاویه‌ای)", "گیربکس و پمپ‌های پالایشگاهی"),
        BearingDimensionSpec("7317", 85.0, 180.0, 41.0, "سری ۷۳۰۰ (تماس زاویه‌ای)", "الکتروموتور عمودی فشار محوری فوق‌سنگین"),
        BearingDimensionSpec("7318", 90.0, 190.0, 43.0, "سری ۷۳۰۰ (تماس زاویه‌ای)", "ایستگاه‌های پمپاژ سنگین ۲۰۰kW"),

        // سری تماس زاویه‌ای متوسط (۷۲۰۰)
        BearingDimensionSpec("7204", 20.0, 47.0, 14.0, "سری ۷۲۰۰ (تماس زاویه‌ای متوسط)", "پمپ سانتریفیوژ و اسپیندل سبک"),
        BearingDimensionSpec("7205", 25.0, 52.0, 15.0, "سری ۷۲۰۰ (تماس زاویه‌ای متوسط)", "پمپ فشار متوسط و بلوئر"),
        BearingDimensionSpec("7206", 30.0, 62.0, 16.0, "سری ۷۲۰۰ (تماس زاویه‌ای متوسط)", "پمپ‌های سیرکولاتور عمودی"),
        BearingDimensionSpec("7207", 35.0, 72.0, 17.0, "سری ۷۲۰۰ (تماس زاویه‌ای متوسط)", "الکتروموتور و گیربکس حلزونی"),
        BearingDimensionSpec("7208", 40.0, 80.0, 18.0, "سری ۷۲۰۰ (تماس زاویه‌ای متوسط)", "پمپ سانتریفیوژ صنعتی متوسط"),

        // بلبرینگ‌های کفگرد (Thrust)
        BearingDimensionSpec("51104", 20.0, 35.0, 10.0, "کف\u200cگرد (Thrust)", "پمپ شناور ۴ اینچ (تراست محوری)"),
        BearingDimensionSpec("51105", 25.0, 42.0, 11.0, "کف\u200cگرد (Thrust)", "پمپ شناور ۵-۶ اینچ (تراست محوری)"),
        BearingDimensionSpec("51205", 25.0, 47.0, 15.0, "کف\u200cگرد (Thrust)", "پمپ شناور ۶ اینچ سنگین (تراست محوری)"),
        BearingDimensionSpec("51206", 30.0, 52.0, 16.0, "کف\u200cگرد (Thrust)", "پمپ شناور ۸ اینچ (تراست محوری)"),

        // رولبرینگ‌های مخروطی (Tapered Roller Bearings)
        BearingDimensionSpec("30205", 25.0, 52.0, 16.25, "رولبرینگ مخروطی", "گیربکس و بارهای محوری-شعاعی"),
        BearingDimensionSpec("30206", 30.0, 62.0, 17.25, "رولبرینگ مخروطی", "گیربکس صنعتی و محور تحت بار بالا")
    )
}
