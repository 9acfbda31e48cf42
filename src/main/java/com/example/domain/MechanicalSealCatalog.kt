/*
 * Holds a fixed catalog of mechanical pump seals and a guide to seal materials, and answers
 * lookups over the catalog. The primary specs are joined with secondarySeals into allSeals on
 * first use. Each spec is then wrapped one-to-one as a SealMaterial entry. search filters those
 * entries by query words and exact shaft sizes. distanceMm compares two entries by seat diameter
 * on the shaft sizes they share, and each entry's materials list uses it to find and order
 * alternatives. coverOf and previewOf each read fields of a single entry for display, and nothing
 * here is changed after it is built.
 */
package com.example.domain

/**
 * A singleton, so the seal lists and the lazily built entries exist once per process and every
 * caller gets the same instances. SealMaterial is a data class over its spec, so an entry returned
 * by search compares equal to the matching one in entries. The order of allSeals, with the primary
 * seals before the secondary list, carries through to entries, to the order of search results and
 * to how ties fall in materials.
 */
object MechanicalSealCatalog {

    /**
     * Each spec keeps its sizes as display strings, and the lookups below use them as strings. A
     * dimension row's shaft is matched to another row only by exact string equality. Its seat
     * counts in distanceMm only when it parses as a plain number. So seats such as "—", "38.2 /
     * 53.5" or "28.5 (1/2")" drop out of distance checks. Shafts such as "8L", "13P" or "16
     * (5/8")" pair only with a row spelled the same way. A spec may list one shaft twice, as TG
     * 120 A-B does for its A and B seats, and both rows take part.
     */
    private val primarySeals: List<MechanicalSealSpec> = listOf(
        // =========================================================
        // 1. مکانیکال سیل دبل (کد 208)
        // =========================================================
        MechanicalSealSpec(
            code = "208",
            equivalents = "مکانیکال سیل دبل (Double Seal) • SIC/SIC/VITON و CA/CE/VITON",
            titleFa = "مکانیکال سیل دبل (کد 208)",
            category = SealCategory.CARTRIDGE_DOUBLE,
            sealTypeFa = "مکانیکال سیل دبل دوتایی با دو نشیمن ثابت و فنر مرکزی",
            shaftSizesMm = "12, 14, 15, 16, 17, 18, 20, 25, 30, 35, 40 mm",
            springTypeFa = "تک‌فنر مرکزی استیل بین دو رینگ روتاری پشت‌به‌پشت",
            balancedTypeFa = "Double Seal • آب‌بندی هم‌زمان دو طرف محفظه",
            rotationSensitive = false,
            rotaryFacesFa = "سیلیکون / کربن",
            stationaryFacesFa = "سیلیکون / سرامیک",
            elastomersFa = "وایتون (VITON)",
            tempRangeC = "-30°C ~ +200°C",
            maxPressureBar = "1.2 MPa (12 Bar)",
            maxSpeedMs = "< 10 m/s",
            pumpBrandsFa = "پمپ‌های کف‌کش، لجن‌کش و محفظه‌های روغنی دوطرفه",
            appsFa = "جلوگیری هم‌زمان از ورود آب به الکتروموتور و نشت روغن کارتر به بیرون",
            installationTipsFa = "هر دو نشیمن ثابت را با صابون رقیق بدون ضربه در نشیمن جا بزنید و محفظه روغن را تا ۸۰٪ پر کنید.",
            failureDiagnosisFa = "شیری شدن روغن محفظه نشانه آسیب رویه سمت پروانه است.",
            dimensions = listOf(
                SealDimRow("12", "26"),
                SealDimRow("14", "28"),
                SealDimRow("15", "28"),
                SealDimRow("16", "28"),
                SealDimRow("17", "33"),
                SealDimRow("18", "33"),
                SealDimRow("20", "35"),
                SealDimRow("25", "40"),
                SealDimRow("30", "45"),
                SealDimRow("35", "50"),
                SealDimRow("40", "—")
            ),
            visualKey = SealVisualKey.SEAL_208
        ),

        // =========================================================
        // 2. مکانیکال سیل استیل سیلیکون و شیمیایی TG 120 A-B
        // =========================================================
        MechanicalSealSpec(
            code = "TG 120 A-B",
            equivalents = "مکانیکال سیل استیل سیلیکون (مدل A و B)",
            titleFa = "مکانیکال سیل استیل سیلیکون (TG 120 A-B)",
            category = SealCategory.CHEMICAL_SPECIAL,
            sealTypeFa = "تک‌فنر استیل با رینگ سیلیکون-سیلیکون در دو تیپ نشیمن A و B",
            shaftSizesMm = "12 تا 80 mm (سری کامل تیپ A و تیپ B)",
            springTypeFa = "تک‌فنر باز استیل ضدزنگ با بوش استیل ماشین‌کاری‌شده",
            balancedTypeFa = "Unbalanced • دو مدل سایز کف A و B",
            rotationSensitive = false,
            rotaryFacesFa = "سیلیکون (SIC)",
            stationaryFacesFa = "سیلیکون (SIC)",
            elastomersFa = "وایتون (VITON)",
            tempRangeC = "-40°C ~ +200°C",
            maxPressureBar = "< 1.0 MPa (10 Bar)",
            maxSpeedMs = "< 15 m/s",
            specialNoteFa = "قبل از انتخاب، حتماً سایز کف (جدول A یا جدول B) را با محفظه پمپ تطبیق دهید.",
            pumpBrandsFa = "پمپ‌های استیل شیمیایی، غذایی، دارویی و سانتریفیوژ صنعتی",
            appsFa = "سیالات خورنده، آب گرم صنعتی، شوینده‌ها و روغن‌های سبک",
            installationTipsFa = "پیچ‌های آلن روی بوش استیل را روی محور تمیز محکم ببندید و سایز کف جدول A یا B را دقیق چک کنید.",
            failureDiagnosisFa = "نشت از دور نشیمن ثابت نشانه اشتباه گرفتن سایز کف تیپ A با تیپ B است.",
            dimensions = listOf(
                SealDimRow("12", "20.6", "تیپ A"),
                SealDimRow("14", "23.1", "تیپ A"),
                SealDimRow("15", "26.9", "تیپ A"),
                SealDimRow("16", "26.9", "تیپ A"),
                SealDimRow("18", "30.9", "تیپ A"),
                SealDimRow("20", "30.9", "تیپ A"),
                SealDimRow("22", "35.4", "تیپ A"),
                SealDimRow("24", "35.4", "تیپ A"),
                SealDimRow("25", "38.2", "تیپ A"),
                SealDimRow("28", "43.3", "تیپ A"),
                SealDimRow("30", "43.3", "تیپ A"),
                SealDimRow("32", "43.3", "تیپ A"),
                SealDimRow("33", "53.5", "تیپ A"),
                SealDimRow("35", "53.5", "تیپ A"),
                SealDimRow("38", "60.5", "تیپ A"),
                SealDimRow("40", "60.5", "تیپ A"),
                SealDimRow("43", "60.5", "تیپ A"),
                SealDimRow("45", "65.5", "تیپ A"),
                SealDimRow("50", "72.5", "تیپ A"),
                SealDimRow("55", "72.5", "تیپ A"),
                SealDimRow("60", "79.3", "تیپ A"),
                SealDimRow("65", "84.5", "تیپ A"),
                SealDimRow("70", "89.5", "تیپ A"),
                SealDimRow("75", "94.5", "تیپ A"),
                SealDimRow("80", "99.5", "تیپ A"),
                // Table B
                SealDimRow("12", "21.6", "تیپ B"),
                SealDimRow("14", "24.6", "تیپ B"),
                SealDimRow("15", "24.6", "تیپ B"),
                SealDimRow("16", "28", "تیپ B"),
                SealDimRow("18", "30", "تیپ B"),
                SealDimRow("20", "35", "تیپ B"),
                SealDimRow("22", "35", "تیپ B"),
                SealDimRow("24", "38", "تیپ B"),
                SealDimRow("25", "38", "تیپ B"),
                SealDimRow("28", "42", "تیپ B"),
                SealDimRow("30", "45", "تیپ B"),
                SealDimRow("32", "48", "تیپ B"),
                SealDimRow("33", "48", "تیپ B"),
                SealDimRow("35", "52", "تیپ B"),
                SealDimRow("38", "55", "تیپ B"),
                SealDimRow("40", "58", "تیپ B"),
                SealDimRow("42", "62", "تیپ B"),
                SealDimRow("43", "62", "تیپ B"),
                SealDimRow("45", "64", "تیپ B"),
                SealDimRow("50", "69.3", "تیپ B"),
                SealDimRow("55", "75.4", "تیپ B"),
                SealDimRow("60", "80.4", "تیپ B"),
                SealDimRow("65", "85.4", "تیپ B"),
                SealDimRow("70", "92", "تیپ B"),
                SealDimRow("75", "99", "تیپ B"),
                SealDimRow("80", "104", "تیپ B")
            ),
            visualKey = SealVisualKey.SEAL_TG120
        ),

        // =========================================================
        // 3. مکانیکال سیل مخصوص روغن داغ M32 / M32N
        // =========================================================
        MechanicalSealSpec(
            code = "M32 / M32N",
            equivalents = "مکانیکال سیل مخصوص روغن داغ • CA/SIC/VITON",
            titleFa = "مکانیکال سیل مخصوص روغن داغ (M32)",
            category = SealCategory.OIL_AND_HEAVY,
            sealTypeFa = "تک‌فنر مخروطی سنگین مخصوص پمپ‌های روغن داغ و حرارت مرکزی",
            shaftSizesMm = "28, 30, 38, 48 mm",
            springTypeFa = "فنر مخروطی ضخیم راست‌گرد (R) یا چپ‌گرد (L)",
            balancedTypeFa = "Unbalanced • حساس به جهت چرخش شفت",
            rotationSensitive = true,
            rotaryFacesFa = "کربن (CA)",
            stationaryFacesFa = "سیلیکون (SIC)",
            elastomersFa = "وایتون (VITON)",
            tempRangeC = "-20°C ~ +180°C",
            maxPressureBar = "1.6 MPa (16 Bar)",
            maxSpeedMs = "< 15 m/s",
            pumpBrandsFa = "پمپ‌های روغن داغ، دیگ‌های حرارتی، پمپیران اتا و سیستم‌های گرمایشی",
            appsFa = "سیرکولاسیون روغن داغ، آب داغ صنعتی و سیالات حرارتی",
            installationTipsFa = "⚠️ حتماً جهت فنر (راست‌گرد یا چپ‌گرد) را مطابق جهت چرخش شفت ببندید تا فنر حین کار روی محور جمع شود.",
            failureDiagnosisFa = "باز شدن فنر بلافاصله پس از استارت نشانه برعکس بستن جهت فنر مخروطی است.",
            dimensions = listOf(
                SealDimRow("28", "43"),
                SealDimRow("30", "45"),
                SealDimRow("38", "56"),
                SealDimRow("48", "66")
            ),
            visualKey = SealVisualKey.SEAL_M32
        ),

        // =========================================================
        // 4. مکانیکال سیل پمپ چینی کوتاه 103
        // =========================================================
        MechanicalSealSpec(
            code = "103",
            equivalents = "مکانیکال سیل پمپ چینی • CA/CE/NBR",
            titleFa = "مکانیکال سیل پمپ چینی (کد 103)",
            category = SealCategory.PUMP_SERIES,
            sealTypeFa = "تک‌فنر فشرده پمپ‌های خانگی چینی با رینگ کربن و سرامیک",
            shaftSizesMm = "12, 14 mm",
            springTypeFa = "تک‌فنر استیل کوتاه",
            balancedTypeFa = "Unbalanced • استاندارد پمپ‌های خانگی",
            rotationSensitive = false,
            rotaryFacesFa = "کربن (CA)",
            stationaryFacesFa = "سرامیک (CE)",
            elastomersFa = "NBR",
            tempRangeC = "-30°C ~ +200°C",
            maxPressureBar = "0.8 MPa (8 Bar)",
            maxSpeedMs = "< 5 m/s",
            pumpBrandsFa = "الکتروپمپ‌های خانگی چینی نیم‌اسب و یک‌اسب (بشقابی و جتی)",
            appsFa = "آبرسانی خانگی، پمپ‌های آب سرد و بوسترهای کوچک",
            installationTipsFa = "نشیمن سرامیک را با آب صابون رقیق بدون ضربه جا بزنید و از خشک‌کارکردن پمپ جلوگیری کنید.",
            failureDiagnosisFa = "سوختن کربن و چسبیدن لاستیک نشانه هواگیری نکردن پمپ هنگام راه‌اندازی است.",
            dimensions = listOf(
                SealDimRow("12", "26"),
                SealDimRow("14", "30")
            ),
            visualKey = SealVisualKey.SEAL_103
        ),

        // =========================================================
        // 5. مکانیکال سیل استخری (Pool Pump Seal) کد E
        // =========================================================
        MechanicalSealSpec(
            code = "E",
            equivalents = "مکانیکال سیل استخری (Pool Pump Seal)",
            titleFa = "مکانیکال سیل استخری (کد E)",
            category = SealCategory.PUMP_SERIES,
            sealTypeFa = "بیلوز لاستیکی کوتاه مقاوم به کلر و آب استخر با سایز اینچی",
            shaftSizesMm = "16 (5/8\"), 19 (3/4\"), 25 (1\") mm",
            springTypeFa = "تک‌فنر استیل مرکزی",
            balancedTypeFa = "Unbalanced • مخصوص هوزینگ پمپ استخری",
            rotationSensitive = false,
            rotaryFacesFa = "کربن (CA)",
            stationaryFacesFa = "سرامیک (CE)",
            elastomersFa = "NBR",
            tempRangeC = "-30°C ~ +200°C",
            maxPressureBar = "1.0 MPa (10 Bar)",
            maxSpeedMs = "< 12 m/s",
            pumpBrandsFa = "پمپ‌های تصفیه استخر و جکوزی ایمکس (Emaux)، هایوارد، استاریت",
            appsFa = "گردش آب استخر، جکوزی و سیستم‌های فیلتراسیون کلردار",
            installationTipsFa = "به دلیل اینچی بودن شفت پمپ‌های استخری، سایز 5/8، 3/4 و 1 اینچ را دقیق با کولیس کنترل کنید.",
            failureDiagnosisFa = "زنگ‌زدگی فنر نشانه غلظت بیش از حد کلر یا اسید شست‌وشوی استخر است.",
            dimensions = listOf(
                SealDimRow("16 (5/8\")", "31.75"),
                SealDimRow("19 (3/4\")", "34.95"),
                SealDimRow("25 (1\")", "41.30")
            ),
            visualKey = SealVisualKey.SEAL_E
        ),

        // =========================================================
        // 6. مکانیکال سیل تشتکی (کد F)
        // =========================================================
        MechanicalSealSpec(
            code = "F",
            equivalents = "مکانیکال سیل تشتکی (کد F)",
            titleFa = "مکانیکال سیل تشتکی (کد F)",
            category = SealCategory.PUMP_SERIES,
            sealTypeFa = "پوسته تشتکی فلزی پرس‌شده با فنر داخلی و رینگ سرامیک",
            shaftSizesMm = "25, 31, 35, 41.3, 48 mm",
            springTypeFa = "تک‌فنر محصور درون تشتک استیل",
            balancedTypeFa = "Unbalanced • پوسته تشتکی آماده",
            rotationSensitive = false,
            rotaryFacesFa = "کربن (CA)",
            stationaryFacesFa = "سرامیک (CE)",
            elastomersFa = "NBR",
            tempRangeC = "-20°C ~ +140°C",
            maxPressureBar = "< 1.6 MPa (16 Bar)",
            maxSpeedMs = "< 10 m/s",
            pumpBrandsFa = "پمپ‌های آب کشاورزی، موتورپمپ‌ها و پمپ‌های تشتکی قدیمی",
            appsFa = "آبرسانی، پمپ‌های آبیاری و سیالات آب تمیز",
            installationTipsFa = "تفاوت دو نوع سایز 25 در قطر کف 28.5 (1/2\") و 30 (1/2\" B) است؛ حتماً کف پمپ را اندازه بگیرید.",
            failureDiagnosisFa = "له شدن لبه تشتک فلزی نشانه جا زدن غیرهم‌محور با چکش است.",
            dimensions = listOf(
                SealDimRow("25", "28.5 (1/2\")"),
                SealDimRow("25", "30 (1/2\" B)"),
                SealDimRow("31", "36.5 (5/8\")"),
                SealDimRow("35", "40 (3/4\")"),
                SealDimRow("41.3", "47 (1\")"),
                SealDimRow("48", "52 (1 1/8\")")
            ),
            visualKey = SealVisualKey.SEAL_F
        ),

        // =========================================================
        // 7. مکانیکال سیل کالپدا وایتون 155 Viton
        // =========================================================
        MechanicalSealSpec(
            code = "155 Viton",
            equivalents = "مکانیکال سیل کالپدا وایتون • CA/CE/VITON",
            titleFa = "مکانیکال سیل کالپدا وایتون (155 Viton)",
            category = SealCategory.PUMP_SERIES,
            sealTypeFa = "سیل فنردار کوتاه با اورینگ وایتون قرمزرنگ مخصوص آب داغ و کالپدا",
            shaftSizesMm = "14, 15, 16, 18, 20, 24, 25, 28, 30, 32, 33, 35, 38, 40 mm",
            springTypeFa = "تک‌فنر مخروطی استیل",
            balancedTypeFa = "Unbalanced • تحمل حرارتی تا 180 درجه",
            rotationSensitive = false,
            rotaryFacesFa = "کربن (CA)",
            stationaryFacesFa = "سرامیک (CE)",
            elastomersFa = "وایتون (VITON)",
            tempRangeC = "-20°C ~ +180°C",
            maxPressureBar = "1.0 MPa (10 Bar)",
            maxSpeedMs = "< 15 m/s",
            pumpBrandsFa = "پمپ‌های کالپدا (Calpeda)، پمپ‌های آب داغ موتورخانه و پکیج صنعتی",
            appsFa = "آب گرم و داغ، روغن سبک و سیالات شیمیایی ملایم",
            installationTipsFa = "رینگ ثابت دارای اورینگ وایتون است؛ بدون روغن‌کاری معدنی و با آب‌صابون رقیق در هوزینگ جا زده شود.",
            failureDiagnosisFa = "سفت شدن اورینگ و نشت قطره نشانه کارکرد در دمای بالای ۲۰۰ درجه است.",
            dimensions = listOf(
                SealDimRow("14", "18.1"),
                SealDimRow("15", "20.6"),
                SealDimRow("16", "23.1"),
                SealDimRow("18", "26.9"),
                SealDimRow("20", "26.9"),
                SealDimRow("24", "26.9"),
                SealDimRow("25", "30.9"),
                SealDimRow("28", "30.9"),
                SealDimRow("30", "35.4"),
                SealDimRow("32", "35.4"),
                SealDimRow("33", "38.2 / 53.5"),
                SealDimRow("35", "53.5"),
                SealDimRow("38", "60.5"),
                SealDimRow("40", "60.5")
            ),
            visualKey = SealVisualKey.SEAL_155_VITON
        ),

        // =========================================================
        // 8. مکانیکال سیل 155 (کالپدا استاندارد)
        // =========================================================
        MechanicalSealSpec(
            code = "155",
            equivalents = "مکانیکال سیل 155 (کالپدا استاندارد) • CB/CA/NBR",
            titleFa = "مکانیکال سیل 155 (کالپدا)",
            category = SealCategory.PUMP_SERIES,
            sealTypeFa = "تک‌فنر مخروطی فشرده با نشیمن سرامیک-لاستیک NBR",
            shaftSizesMm = "10, 12, 14, 15, 16, 17, 18, 19, 20, 22, 24, 25, 28, 30, 32, 33, 35, 38, 40 mm",
            springTypeFa = "تک‌فنر مخروطی استیل",
            balancedTypeFa = "Unbalanced • طول کوتاه پمپ‌های ایتالیایی",
            rotationSensitive = false,
            rotaryFacesFa = "کربن (CB)",
            stationaryFacesFa = "سرامیک (CA)",
            elastomersFa = "NBR",
            tempRangeC = "-30°C ~ +200°C",
            maxPressureBar = "< 1.0 MPa (10 Bar)",
            maxSpeedMs = "< 15 m/s",
            pumpBrandsFa = "انواع پمپ کالپدا (NM, NMD, MXH, NGX) و پمپ‌های سانتریفیوژ ایتالیایی",
            appsFa = "بوسترپمپ‌های آبرسانی، پمپ‌های آب تمیز و تهویه مطبوع",
            installationTipsFa = "پله شفت کالپدا دقیق ماشین‌کاری شده است؛ پشت فنر باید روی شانه یا خار فنری به‌درستی بنشیند.",
            failureDiagnosisFa = "در صورت استفاده در دیگ آب داغ، مدل 155 Viton جایگزین گردد.",
            dimensions = listOf(
                SealDimRow("10", "18.1"),
                SealDimRow("12", "20.6"),
                SealDimRow("14", "23.1"),
                SealDimRow("15", "26.9"),
                SealDimRow("16", "26.9"),
                SealDimRow("17", "26.9"),
                SealDimRow("18", "30.9"),
                SealDimRow("19", "30.9"),
                SealDimRow("20", "30.9"),
                SealDimRow("22", "35.4"),
                SealDimRow("24", "35.4"),
                SealDimRow("25", "38.2"),
                SealDimRow("28", "43.3"),
                SealDimRow("30", "43.3"),
                SealDimRow("32", "43.3"),
                SealDimRow("33", "53.5"),
                SealDimRow("35", "53.5"),
                SealDimRow("38", "60.5"),
                SealDimRow("40", "60.5")
            ),
            visualKey = SealVisualKey.SEAL_155
        ),

        // =========================================================
        // 9. مکانیکال سیل 156 سانسو
        // =========================================================
        MechanicalSealSpec(
            code = "156",
            equivalents = "مکانیکال سیل سانسو • CA/CE/NBR",
            titleFa = "مکانیکال سیل سانسو (کد 156)",
            category = SealCategory.PUMP_SERIES,
            sealTypeFa = "تک‌فنر کوچک مخصوص پمپ‌های مگنتی/سانسو و آکواریومی صنعتی",
            shaftSizesMm = "8, 9, 10, 12 mm",
            springTypeFa = "تک‌فنر ظریف استیل",
            balancedTypeFa = "Unbalanced • سایزهای مینی شفت 8 تا 12",
            rotationSensitive = false,
            rotaryFacesFa = "کربن (CA)",
            stationaryFacesFa = "سرامیک (CE)",
            elastomersFa = "NBR",
            tempRangeC = "-20°C ~ +140°C",
            maxPressureBar = "-0.1 ~ < 1.6 MPa",
            maxSpeedMs = "< 10 m/s",
            pumpBrandsFa = "پمپ‌های سانسو (SANSO)، پکیج‌های گرمایشی کوچک و پمپ‌های دوزینگ",
            appsFa = "سیرکولاسیون آب گرم و سرد، آب‌سردکن و تجهیزات آزمایشگاهی",
            installationTipsFa = "به دلیل کوچک بودن سایز شفت (۸ تا ۱۲ میلی‌متر)، نشیمن سرامیک بسیار ظریف است و فقط با دست و صابون جا زده شود.",
            failureDiagnosisFa = "لب‌پریدگی سرامیک نشانه فشار بیش از حد یا کج نشستن در نشیمن کوچک پمپ است.",
            dimensions = listOf(
                SealDimRow("8", "18"),
                SealDimRow("9", "21"),
                SealDimRow("10", "22"),
                SealDimRow("12", "26")
            ),
            visualKey = SealVisualKey.SEAL_156
        ),

        // =========================================================
        // 10. مکانیکال سیل 301 لوارایی
        // =========================================================
        MechanicalSealSpec(
            code = "301 (لوارایی)",
            equivalents = "مکانیکال سیل 301 لوارایی • CA/CE/NBR",
            titleFa = "مکانیکال سیل 301 (لوارایی / خانگی و نیمه‌صنعتی)",
            category = SealCategory.PUMP_SERIES,
            sealTypeFa = "بیلوز لاستیکی کوتاه با فنر استیل و رینگ سرامیک استاندارد 301",
            shaftSizesMm = "8L, 10, 11, 12, 13, 13P, 14P, 14, 15, 16P, 16, 16L, 17, 18, 19, 20P, 20 .. 70 mm",
            springTypeFa = "تک‌فنر مرکزی استیل (نسخه P برای سایز کف کوتاه و L برای بلند)",
            balancedTypeFa = "Unbalanced • پرتیراژترین سیل پمپ‌های لووارا و پنتاکس",
            rotationSensitive = false,
            rotaryFacesFa = "کربن (CA)",
            stationaryFacesFa = "سرامیک (CE)",
            elastomersFa = "NBR",
            tempRangeC = "-30°C ~ +200°C",
            maxPressureBar = "< 0.6 MPa (6 Bar)",
            maxSpeedMs = "< 10 m/s",
            specialNoteFa = "توجه به پسوندهای 13P، 14P، 16P، 16L، 20P و 25P که سایز کف متفاوتی دارند ضروری است.",
            pumpBrandsFa = "لووارا (Lowara)، پنتاکس، لئو، شیمجه و انواع پمپ‌های خانگی/باغی",
            appsFa = "آبرسانی، پمپ‌های بشقابی، جت‌پمپ و کف‌کش‌های سبک",
            installationTipsFa = "حتماً قطر بیرونی نشیمن سرامیک (مثلاً در شفت ۱۶ بین 29.5 و 42mm) را قبل از سفارش اندازه بگیرید.",
            failureDiagnosisFa = "چکه کردن پس از نصب نشانه انتخاب اشتباه بین نسخه عادی، P یا L در سایز کف است.",
            dimensions = listOf(
                SealDimRow("8L", "26"),
                SealDimRow("10", "26"),
                SealDimRow("11", "26"),
                SealDimRow("12", "26"),
                SealDimRow("13", "26"),
                SealDimRow("13P", "28.5"),
                SealDimRow("14P", "29.5"),
                SealDimRow("14", "29.5"),
                SealDimRow("15", "30"),
                SealDimRow("16P", "29.5"),
                SealDimRow("16", "42"),
                SealDimRow("16L", "42"),
                SealDimRow("17", "42"),
                SealDimRow("18", "42"),
                SealDimRow("19", "38"),
                SealDimRow("20P", "42"),
                SealDimRow("20", "—"),
                SealDimRow("22", "45"),
                SealDimRow("24", "50"),
                SealDimRow("25", "50"),
                SealDimRow("25P", "45"),
                SealDimRow("28", "57"),
                SealDimRow("30", "57"),
                SealDimRow("32", "57"),
                SealDimRow("35", "63"),
                SealDimRow("38", "68"),
                SealDimRow("40", "68"),
                SealDimRow("45", "73"),
                SealDimRow("50", "88"),
                SealDimRow("55", "88"),
                SealDimRow("60", "110"),
                SealDimRow("65", "110"),
                SealDimRow("70", "110")
            ),
            visualKey = SealVisualKey.SEAL_301
        ),

        // =========================================================
        // 11. مکانیکال سیل 301 سایری سیلیکون-وایتون
        // =========================================================
        MechanicalSealSpec(
            code = "301 Viton",
            equivalents = "مکانیکال سیل سایری سیلیکون وایتون • SIC/SIC/VITON",
            titleFa = "مکانیکال سیل سایری سیلیکون وایتون (301 Viton)",
            category = SealCategory.PUMP_SERIES,
            sealTypeFa = "کاسه قرمز وایتون با رویه‌های سیلیکون-سیلیکون مقاوم به سایش و حرارت",
            shaftSizesMm = "16, 18, 20, 22, 24, 25, 28, 30, 35, 40 mm",
            springTypeFa = "تک‌فنر استیل داخل پوسته فشرده",
            balancedTypeFa = "Unbalanced • نسخه ارتقایافته 301 ضدسایش و حرارت",
            rotationSensitive = false,
            rotaryFacesFa = "سیلیکون (SIC)",
            stationaryFacesFa = "سیلیکون (SIC)",
            elastomersFa = "وایتون قرمز (VITON)",
            tempRangeC = "-30°C ~ +200°C",
            maxPressureBar = "1.0 MPa (10 Bar)",
            maxSpeedMs = "< 12 m/s",
            pumpBrandsFa = "پمپ‌های سایری، پمپ‌های آب داغ و سیالات دارای ذرات ریز",
            appsFa = "آب داغ، سیالات شیمیایی ملایم و آب دارای املاح و شن ریز",
            installationTipsFa = "رویه‌های سیلیکون-سیلیکون نسبت به کربن-سرامیک تردتر هستند؛ در هنگام جا زدن پروانه هیچ ضربه‌ای وارد نشود.",
            failureDiagnosisFa = "ترک مویی روی رینگ سیلیکون نشانه شوک ضربه‌ای یا خشک کار کردن است.",
            dimensions = listOf(
                SealDimRow("16", "29.5"),
                SealDimRow("18", "42"),
                SealDimRow("20", "42"),
                SealDimRow("22", "45"),
                SealDimRow("24", "50"),
                SealDimRow("25", "50"),
                SealDimRow("28", "57"),
                SealDimRow("30", "57"),
                SealDimRow("35", "63"),
                SealDimRow("40", "68")
            ),
            visualKey = SealVisualKey.SEAL_301_VITON
        ),

        // =========================================================
        // 12. مکانیکال سیل جت کد 70
        // =========================================================
        MechanicalSealSpec(
            code = "70",
            equivalents = "مکانیکال سیل جت (Jet Pump Seal) • CA/CE/NBR",
            titleFa = "مکانیکال سیل جت (کد 70)",
            category = SealCategory.PUMP_SERIES,
            sealTypeFa = "تک‌فنر مخروطی بلند مخصوص پمپ‌های جتی و خودمکش",
            shaftSizesMm = "14, 15, 16 mm",
            springTypeFa = "تک‌فنر مخروطی استیل",
            balancedTypeFa = "Unbalanced • مخصوص کف 29.5 mm",
            rotationSensitive = false,
            rotaryFacesFa = "کربن (CA)",
            stationaryFacesFa = "سرامیک (CE)",
            elastomersFa = "NBR",
            tempRangeC = "-30°C ~ +200°C",
            maxPressureBar = "< 1.0 MPa (10 Bar)",
            maxSpeedMs = "< 10 m/s",
            pumpBrandsFa = "انواع جت‌پمپ‌های خانگی (CAM / JSW / JCR) و بوسترها",
            appsFa = "مکش آب از چاه کم‌عمق و تقویت فشار خانگی",
            installationTipsFa = "کف ۲۹.۵ میلی‌متری در هر سه سایز ۱۴، ۱۵ و ۱۶ مشترک است؛ قطر شفت محور را دقیق چک کنید.",
            failureDiagnosisFa = "خشکی محفظه جت‌پمپ در اثر نشت سوپاپ یک‌طرفه مکش باعث سوختن سریع کربن می‌شود.",
            dimensions = listOf(
                SealDimRow("14", "29.5"),
                SealDimRow("15", "29.5"),
                SealDimRow("16", "29.5")
            ),
            visualKey = SealVisualKey.SEAL_70
        ),

        // =========================================================
        // 13. مکانیکال سیل 560 روبین
        // =========================================================
        MechanicalSealSpec(
            code = "560 (روبین)",
            equivalents = "مکانیکال سیل 560 روبین • CA/CE/NBR",
            titleFa = "مکانیکال سیل 560 (روبین / موتورپمپ)",
            category = SealCategory.PUMP_SERIES,
            sealTypeFa = "تک‌فنر صنعتی جمع‌وجور مخصوص موتورپمپ‌های آب‌کش روبین و بنزینی/دیزلی",
            shaftSizesMm = "8 تا 75 mm (سایزهای کامل 8..75)",
            springTypeFa = "تک‌فنر مقاوم به لرزش موتورهای بنزینی و دیزلی",
            balancedTypeFa = "Unbalanced • دوام بالا در پمپاژ آب گل‌آلود سبک",
            rotationSensitive = false,
            rotaryFacesFa = "کربن (CA)",
            stationaryFacesFa = "سرامیک (CE)",
            elastomersFa = "NBR",
            tempRangeC = "-30°C ~ +200°C",
            maxPressureBar = "< 1.0 MPa (10 Bar)",
            maxSpeedMs = "< 12 m/s",
            pumpBrandsFa = "موتورپمپ‌های روبین (Robin / Subaru)، هوندا و پمپ‌های سانتریفیوژ",
            appsFa = "آبیاری کشاورزی، تخلیه آب استخر و موتورپمپ‌های پرتابل",
            installationTipsFa = "پشت فنر باید دقیقاً به پله روتور یا پروانه تکیه دهد و با آب‌صابون روی محور لغزنده شود.",
            failureDiagnosisFa = "خط افتادن روی سرامیک نشانه مکش آب ماسه‌دار بدون توری صافی است.",
            dimensions = listOf(
                SealDimRow("8", "21"),
                SealDimRow("10", "24"),
                SealDimRow("11", "24"),
                SealDimRow("12", "26"),
                SealDimRow("14", "28"),
                SealDimRow("15", "28"),
                SealDimRow("16", "32"),
                SealDimRow("17", "35"),
                SealDimRow("18", "35"),
                SealDimRow("19", "35"),
                SealDimRow("20", "38"),
                SealDimRow("22", "40"),
                SealDimRow("24", "39"),
                SealDimRow("25", "44"),
                SealDimRow("28", "46"),
                SealDimRow("30", "50"),
                SealDimRow("32", "54"),
                SealDimRow("33", "48"),
                SealDimRow("35", "58"),
                SealDimRow("38", "60"),
                SealDimRow("40", "64"),
                SealDimRow("45", "66"),
                SealDimRow("50", "72"),
                SealDimRow("55", "75"),
                SealDimRow("60", "80"),
                SealDimRow("63", "83"),
                SealDimRow("65", "85"),
                SealDimRow("70", "92"),
                SealDimRow("75", "97")
            ),
            visualKey = SealVisualKey.SEAL_560
        )
    )

    // secondarySeals is declared at top level in MechanicalSealCatalogData.kt
    val allSeals: List<MechanicalSealSpec> by lazy { primarySeals + secondarySeals }

    // =========================================================
    // راهنمای انتخاب انواع رینگ و کاسه آب‌بندی‌ها
    // =========================================================
    val materialSelectionGuides: List<com.example.domain.SealMaterialGuide> = listOf(
        SealMaterialGuide(
            titleFa = "لاستیک نیتریل (NBR)",
            code = "NBR",
            limitFa = "-20°C تا +90°C",
            usageFa = "آب سرد، روغن‌های معدنی و گریس معمولی؛ نامناسب برای آب داغ بالای ۹۰ درجه و اسیدها.",
            isElastomer = true
        ),
        SealMaterialGuide(
            titleFa = "الاستومر EPDM",
            code = "EPDM",
            limitFa = "-30°C تا +140°C",
            usageFa = "بهترین انتخاب برای آب داغ، بخار، پمپ‌های موتورخانه و قلیاها؛ با روغن و بنزین باد می‌کند.",
            isElastomer = true
        ),
        SealMaterialGuide(
            titleFa = "وایتون / فلوئوروکربن (VITON)",
            code = "VITON",
            limitFa = "-30°C تا +200°C",
            usageFa = "مقاوم عالی در برابر روغن داغ، سوخت‌ها، اسیدهای متوسط و مواد شیمیایی صنعتی.",
            isElastomer = true
        ),
        SealMaterialGuide(
            titleFa = "تفلون خالص (PTFE)",
            code = "PTFE",
            limitFa = "-45°C تا +240°C",
            usageFa = "ضداسید کامل و مقاوم در برابر حلال‌های تهاجمی و دمای بالا در پمپ‌های شیمیایی.",
            isElastomer = true
        ),
        SealMaterialGuide(
            titleFa = "کاربید سیلیکون (SIC)",
            code = "SIC",
            limitFa = "سختی بسیار بالا + هدایت حرارتی عالی",
            usageFa = "رویه پیشنهادی برای آب گل‌آلود، ذرات ساینده، پمپ‌های شیمیایی، استخری و صنعتی.",
            isElastomer = false
        ),
        SealMaterialGuide(
            titleFa = "کربن گرافیت (CA / CAR)",
            code = "Carbon",
            limitFa = "خودروان‌کار و کم‌اصطکاک",
            usageFa = "همراه با سرامیک یا سیلیکون برای آب تمیز، روغن داغ و کارکرد روان با کمترین سایش.",
            isElastomer = false
        ),
        SealMaterialGuide(
            titleFa = "سرامیک آلومینا (CE)",
            code = "Ceramic",
            limitFa = "اقتصادی و مقاوم به خوردگی عمومی",
            usageFa = "مناسب پمپ‌های خانگی، جتی و آبرسانی تمیز؛ در کارکرد خشک بدون آب شکننده است.",
            isElastomer = false
        ),
        SealMaterialGuide(
            titleFa = "تنگستن کارباید / الماسه (TU)",
            code = "TU",
            limitFa = "استحکام ضربه‌ای و سایش فوق‌سنگین",
            usageFa = "مناسب سیالات پرفشار، ذرات سخت، دوغاب و پمپ‌های سنگین صنعتی.",
            isElastomer = false
        )
    )

    /**
     * One seal model as the seal picker lists it. [materials] are the other catalog seals that
     * share a shaft size with it, nearest seat first, so the user can switch to another material
     * set that fits the same housing.
     */
    data class SealMaterial(val spec: MechanicalSealSpec) {
        // Keeps each other entry that shares at least one shaft size where both seats are numeric,
        // then sorts by that smallest seat gap, smallest first. sortedBy is stable, so entries
        // with equal gaps keep catalog order. The exclusion uses data-class equality on spec, so
        // any entry whose spec equals this one's is dropped as well. Example: M32 against 560
        // shares shafts 28, 30 and 38, with gaps 3, 5 and 4, so 560 sits at distance 3.0. The F
        // seal has no numeric seat, so its list is empty and it never shows up in another list.
        // The list is recomputed on each read.
        val materials: List<SealMaterial>
            get() = entries.filter { it != this && distanceMm(this, it) != null }
                .sortedBy { distanceMm(this, it) }
    }

    /**
     * Built on first access from allSeals, with one wrapper per spec in the same order. After that
     * it is reused by search and by every materials read, so each entry object is shared rather
     * than rebuilt per call.
     */
    private val entries: List<SealMaterial> by lazy { allSeals.map { SealMaterial(it) } }

    /**
     * Models whose code, names, pumps, uses or shaft sizes contain every word of [query] (Persian
     * digits allowed; the word «سایز» is ignored, so «سایز 25» finds the 25 mm shafts). A blank
     * query gives no models.
     */
    fun search(query: String): List<SealMaterial> {
        // The query goes through the same normalizeDigits and lowercase steps as the searched text
        // below, so both sides are compared in one digit form and case. It is split on runs of
        // whitespace, the Arabic comma or the Latin comma. Empty pieces and the standalone word
        // «سایز» are then dropped, so «سایز، 25» leaves just "25".
        val words = WindingCalculator.normalizeDigits(query).lowercase().split(Regex("[\\s،,]+"))
            .filter { it.isNotBlank() && it != "سایز" }
        // A blank query, or one made only of separators and «سایز», leaves no words and yields an
        // empty list rather than the whole catalog.
        if (words.isEmpty()) return emptyList()
        // Results keep catalog order and are not ranked. Each entry is kept or dropped on its own.
        return entries.filter { m ->
            val s = m.spec
            // Only these seven fields are joined into the searchable text, separated by spaces.
            // Seat diameters, materials, temperatures, pressures, installation tips and failure
            // notes are not searched, so a seat value such as 29.5 matches only where it appears
            // in one of these fields.
            val text = WindingCalculator.normalizeDigits(
                listOf(s.code, s.equivalents, s.titleFa, s.sealTypeFa, s.pumpBrandsFa, s.appsFa, s.shaftSizesMm)
                    .joinToString(" ")
            ).lowercase()
            // Every word must match, either as a substring anywhere in the joined text or as a
            // dimension row's exact shaft string. Substring matching is loose: "5" is found inside
            // "15" or "25". The exact shaft check adds sizes that the shaft-size text only gives
            // as a range. For example, 560 lists "8 تا 75 mm", so "33" is not in its text, yet its
            // row with shaft "33" still makes it match.
            words.all { w -> text.contains(w) || s.dimensions.any { it.shaft == w } }
        }
    }

    /** The illustration drawn for the seal (cut-away and spring or bellows). */
    fun coverOf(seal: SealMaterial): SealVisualKey = seal.spec.visualKey

    /**
     * Smallest difference (mm) between the seat diameters of [a] and [b] over the shaft sizes
     * both list; null when they share no shaft size with a numeric seat.
     */
    fun distanceMm(a: SealMaterial, b: SealMaterial): Double? =
        a.spec.dimensions.mapNotNull { ra ->
            val seatA = ra.seat.toDoubleOrNull() ?: return@mapNotNull null
            // Takes every row of b whose shaft string equals this row's, including repeated
            // shafts, and measures the absolute gap between numeric seats, keeping the smallest.
            // An empty match gives null, which mapNotNull drops. The outer minOrNull then takes
            // the least gap over all of a's shafts, or null if none survive. Example: 103 and 208
            // both list shaft "12" with seat 26, so the distance is 0.0. E shafts such as "16
            // (5/8")" equal no other seal's shaft, so E gets null against all of them. The gaps
            // are plain absolute differences, so swapping a and b gives the same value.
            b.spec.dimensions.filter { it.shaft == ra.shaft }
                .mapNotNull { rb -> rb.seat.toDoubleOrNull()?.let { kotlin.math.abs(it - seatA) } }
                .minOrNull()
        }.minOrNull()

    /** The text a motor card's seal field takes for [seal] (code and materials); null if blank. */
    fun previewOf(seal: SealMaterial): String? =
        "${seal.spec.code} • ${seal.spec.materialsFa}".takeIf { seal.spec.code.isNotBlank() }
}
