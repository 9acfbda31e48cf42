package com.example.domain

/**
 * Read-only catalog of mechanical seal specifications and material guides, built once as a Kotlin
 * object. Every spec field is a display string, Persian or mixed with English. Temperatures,
 * pressures, speeds and shaft sizes are stored as text such as "-30°C ~ +200°C", "< 1.0 MPa (10
 * Bar)" or "-0.1 ~ < 1.6 MPa". Nothing here parses them, so a caller that filters or sorts by
 * value has to parse these strings itself, and must cope with forms like "<", "~" and a bar figure
 * in parentheses. A productCode can hold spaces, slashes and Persian text, as in "M32 / M32N" and
 * "301 (لوارایی)". Codes that share a number, such as "155" and "155 Viton", or "301 (لوارایی)"
 * and "301 Viton", are separate entries that differ only by suffix.
 */
object MechanicalSealCatalog {

    private val primarySeals: List<MechanicalSealSpec> = listOf(
        // =========================================================
        // 1. مکانیکال سیل دبل (کد 208)
        // =========================================================
        MechanicalSealSpec(
            productCode = "208",
            materialCombination = "مکانیکال سیل دبل (Double Seal) • SIC/SIC/VITON و CA/CE/VITON",
            titleFa = "مکانیکال سیل دبل (کد 208)",
            category = SealCategory.CARTRIDGE_DOUBLE,
            descriptionFa = "مکانیکال سیل دبل دوتایی با دو نشیمن ثابت و فنر مرکزی",
            shaftSizesMm = "12, 14, 15, 16, 17, 18, 20, 25, 30, 35, 40 mm",
            springConfig = "تک‌فنر مرکزی استیل بین دو رینگ روتاری پشت‌به‌پشت",
            rotationDirection = "Double Seal • آب‌بندی هم‌زمان دو طرف محفظه",
            isDirectionalSpring = false,
            primaryRingMaterial = "سیلیکون / کربن",
            seatMaterial = "سیلیکون / سرامیک",
            secondaryRingMaterial = "وایتون (VITON)",
            tempRangeCelsius = "-30°C ~ +200°C",
            maxPressureMpa = "1.2 MPa (12 Bar)",
            speedLimit = "< 10 m/s",
            applications = "پمپ‌های کف‌کش، لجن‌کش و محفظه‌های روغنی دوطرفه",
            keyFeatures = "جلوگیری هم‌زمان از ورود آب به الکتروموتور و نشت روغن کارتر به بیرون",
            installationNotes = "هر دو نشیمن ثابت را با صابون رقیق بدون ضربه در نشیمن جا بزنید و محفظه روغن را تا ۸۰٪ پر کنید.",
            failureSigns = "شیری شدن روغن محفظه نشانه آسیب رویه سمت پروانه است.",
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
            productCode = "TG 120 A-B",
            materialCombination = "مکانیکال سیل استیل سیلیکون (مدل A و B)",
            titleFa = "مکانیکال سیل استیل سیلیکون (TG 120 A-B)",
            category = SealCategory.CHEMICAL_SPECIAL,
            descriptionFa = "تک‌فنر استیل با رینگ سیلیکون-سیلیکون در دو تیپ نشیمن A و B",
            shaftSizesMm = "12 تا 80 mm (سری کامل تیپ A و تیپ B)",
            springConfig = "تک‌فنر باز استیل ضدزنگ با بوش استیل ماشین‌کاری‌شده",
            rotationDirection = "Unbalanced • دو مدل سایز کف A و B",
            isDirectionalSpring = false,
            primaryRingMaterial = "سیلیکون (SIC)",
            seatMaterial = "سیلیکون (SIC)",
            secondaryRingMaterial = "وایتون (VITON)",
            tempRangeCelsius = "-40°C ~ +200°C",
            maxPressureMpa = "< 1.0 MPa (10 Bar)",
            speedLimit = "< 15 m/s",
            importantNote = "قبل از انتخاب، حتماً سایز کف (جدول A یا جدول B) را با محفظه پمپ تطبیق دهید.",
            applications = "پمپ‌های استیل شیمیایی، غذایی، دارویی و سانتریفیوژ صنعتی",
            keyFeatures = "سیالات خورنده، آب گرم صنعتی، شوینده‌ها و روغن‌های سبک",
            installationNotes = "پیچ‌های آلن روی بوش استیل را روی محور تمیز محکم ببندید و سایز کف جدول A یا B را دقیق چک کنید.",
            failureSigns = "نشت از دور نشیمن ثابت نشانه اشتباه گرفتن سایز کف تیپ A با تیپ B است.",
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
            productCode = "M32 / M32N",
            materialCombination = "مکانیکال سیل مخصوص روغن داغ • CA/SIC/VITON",
            titleFa = "مکانیکال سیل مخصوص روغن داغ (M32)",
            category = SealCategory.OIL_AND_HEAVY,
            descriptionFa = "تک‌فنر مخروطی سنگین مخصوص پمپ‌های روغن داغ و حرارت مرکزی",
            shaftSizesMm = "28, 30, 38, 48 mm",
            springConfig = "فنر مخروطی ضخیم راست‌گرد (R) یا چپ‌گرد (L)",
            rotationDirection = "Unbalanced • حساس به جهت چرخش شفت",
            isDirectionalSpring = true,
            primaryRingMaterial = "کربن (CA)",
            seatMaterial = "سیلیکون (SIC)",
            secondaryRingMaterial = "وایتون (VITON)",
            tempRangeCelsius = "-20°C ~ +180°C",
            maxPressureMpa = "1.6 MPa (16 Bar)",
            speedLimit = "< 15 m/s",
            applications = "پمپ‌های روغن داغ، دیگ‌های حرارتی، پمپیران اتا و سیستم‌های گرمایشی",
            keyFeatures = "سیرکولاسیون روغن داغ، آب داغ صنعتی و سیالات حرارتی",
            installationNotes = "⚠️ حتماً جهت فنر (راست‌گرد یا چپ‌گرد) را مطابق جهت چرخش شفت ببندید تا فنر حین کار روی محور جمع شود.",
            failureSigns = "باز شدن فنر بلافاصله پس از استارت نشانه برعکس بستن جهت فنر مخروطی است.",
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
            productCode = "103",
            materialCombination = "مکانیکال سیل پمپ چینی • CA/CE/NBR",
            titleFa = "مکانیکال سیل پمپ چینی (کد 103)",
            category = SealCategory.PUMP_SERIES,
            descriptionFa = "تک‌فنر فشرده پمپ‌های خانگی چینی با رینگ کربن و سرامیک",
            shaftSizesMm = "12, 14 mm",
            springConfig = "تک‌فنر استیل کوتاه",
            rotationDirection = "Unbalanced • استاندارد پمپ‌های خانگی",
            isDirectionalSpring = false,
            primaryRingMaterial = "کربن (CA)",
            seatMaterial = "سرامیک (CE)",
            secondaryRingMaterial = "NBR",
            tempRangeCelsius = "-30°C ~ +200°C",
            maxPressureMpa = "0.8 MPa (8 Bar)",
            speedLimit = "< 5 m/s",
            applications = "الکتروپمپ‌های خانگی چینی نیم‌اسب و یک‌اسب (بشقابی و جتی)",
            keyFeatures = "آبرسانی خانگی، پمپ‌های آب سرد و بوسترهای کوچک",
            installationNotes = "نشیمن سرامیک را با آب صابون رقیق بدون ضربه جا بزنید و از خشک‌کارکردن پمپ جلوگیری کنید.",
            failureSigns = "سوختن کربن و چسبیدن لاستیک نشانه هواگیری نکردن پمپ هنگام راه‌اندازی است.",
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
            productCode = "E",
            materialCombination = "مکانیکال سیل استخری (Pool Pump Seal)",
            titleFa = "مکانیکال سیل استخری (کد E)",
            category = SealCategory.PUMP_SERIES,
            descriptionFa = "بیلوز لاستیکی کوتاه مقاوم به کلر و آب استخر با سایز اینچی",
            shaftSizesMm = "16 (5/8\"), 19 (3/4\"), 25 (1\") mm",
            springConfig = "تک‌فنر استیل مرکزی",
            rotationDirection = "Unbalanced • مخصوص هوزینگ پمپ استخری",
            isDirectionalSpring = false,
            primaryRingMaterial = "کربن (CA)",
            seatMaterial = "سرامیک (CE)",
            secondaryRingMaterial = "NBR",
            tempRangeCelsius = "-30°C ~ +200°C",
            maxPressureMpa = "1.0 MPa (10 Bar)",
            speedLimit = "< 12 m/s",
            applications = "پمپ‌های تصفیه استخر و جکوزی ایمکس (Emaux)، هایوارد، استاریت",
            keyFeatures = "گردش آب استخر، جکوزی و سیستم‌های فیلتراسیون کلردار",
            installationNotes = "به دلیل اینچی بودن شفت پمپ‌های استخری، سایز 5/8، 3/4 و 1 اینچ را دقیق با کولیس کنترل کنید.",
            failureSigns = "زنگ‌زدگی فنر نشانه غلظت بیش از حد کلر یا اسید شست‌وشوی استخر است.",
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
            productCode = "F",
            materialCombination = "مکانیکال سیل تشتکی (کد F)",
            titleFa = "مکانیکال سیل تشتکی (کد F)",
            category = SealCategory.PUMP_SERIES,
            descriptionFa = "پوسته تشتکی فلزی پرس‌شده با فنر داخلی و رینگ سرامیک",
            shaftSizesMm = "25, 31, 35, 41.3, 48 mm",
            springConfig = "تک‌فنر محصور درون تشتک استیل",
            rotationDirection = "Unbalanced • پوسته تشتکی آماده",
            isDirectionalSpring = false,
            primaryRingMaterial = "کربن (CA)",
            seatMaterial = "سرامیک (CE)",
            secondaryRingMaterial = "NBR",
            tempRangeCelsius = "-20°C ~ +140°C",
            maxPressureMpa = "< 1.6 MPa (16 Bar)",
            speedLimit = "< 10 m/s",
            applications = "پمپ‌های آب کشاورزی، موتورپمپ‌ها و پمپ‌های تشتکی قدیمی",
            keyFeatures = "آبرسانی، پمپ‌های آبیاری و سیالات آب تمیز",
            installationNotes = "تفاوت دو نوع سایز 25 در قطر کف 28.5 (1/2\") و 30 (1/2\" B) است؛ حتماً کف پمپ را اندازه بگیرید.",
            failureSigns = "له شدن لبه تشتک فلزی نشانه جا زدن غیرهم‌محور با چکش است.",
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
            productCode = "155 Viton",
            materialCombination = "مکانیکال سیل کالپدا وایتون • CA/CE/VITON",
            titleFa = "مکانیکال سیل کالپدا وایتون (155 Viton)",
            category = SealCategory.PUMP_SERIES,
            descriptionFa = "سیل فنردار کوتاه با اورینگ وایتون قرمزرنگ مخصوص آب داغ و کالپدا",
            shaftSizesMm = "14, 15, 16, 18, 20, 24, 25, 28, 30, 32, 33, 35, 38, 40 mm",
            springConfig = "تک‌فنر مخروطی استیل",
            rotationDirection = "Unbalanced • تحمل حرارتی تا 180 درجه",
            isDirectionalSpring = false,
            primaryRingMaterial = "کربن (CA)",
            seatMaterial = "سرامیک (CE)",
            secondaryRingMaterial = "وایتون (VITON)",
            tempRangeCelsius = "-20°C ~ +180°C",
            maxPressureMpa = "1.0 MPa (10 Bar)",
            speedLimit = "< 15 m/s",
            applications = "پمپ‌های کالپدا (Calpeda)، پمپ‌های آب داغ موتورخانه و پکیج صنعتی",
            keyFeatures = "آب گرم و داغ، روغن سبک و سیالات شیمیایی ملایم",
            installationNotes = "رینگ ثابت دارای اورینگ وایتون است؛ بدون روغن‌کاری معدنی و با آب‌صابون رقیق در هوزینگ جا زده شود.",
            failureSigns = "سفت شدن اورینگ و نشت قطره نشانه کارکرد در دمای بالای ۲۰۰ درجه است.",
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
            productCode = "155",
            materialCombination = "مکانیکال سیل 155 (کالپدا استاندارد) • CB/CA/NBR",
            titleFa = "مکانیکال سیل 155 (کالپدا)",
            category = SealCategory.PUMP_SERIES,
            descriptionFa = "تک‌فنر مخروطی فشرده با نشیمن سرامیک-لاستیک NBR",
            shaftSizesMm = "10, 12, 14, 15, 16, 17, 18, 19, 20, 22, 24, 25, 28, 30, 32, 33, 35, 38, 40 mm",
            springConfig = "تک‌فنر مخروطی استیل",
            rotationDirection = "Unbalanced • طول کوتاه پمپ‌های ایتالیایی",
            isDirectionalSpring = false,
            primaryRingMaterial = "کربن (CB)",
            seatMaterial = "سرامیک (CA)",
            secondaryRingMaterial = "NBR",
            tempRangeCelsius = "-30°C ~ +200°C",
            maxPressureMpa = "< 1.0 MPa (10 Bar)",
            speedLimit = "< 15 m/s",
            applications = "انواع پمپ کالپدا (NM, NMD, MXH, NGX) و پمپ‌های سانتریفیوژ ایتالیایی",
            keyFeatures = "بوسترپمپ‌های آبرسانی، پمپ‌های آب تمیز و تهویه مطبوع",
            installationNotes = "پله شفت کالپدا دقیق ماشین‌کاری شده است؛ پشت فنر باید روی شانه یا خار فنری به‌درستی بنشیند.",
            failureSigns = "در صورت استفاده در دیگ آب داغ، مدل 155 Viton جایگزین گردد.",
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
            productCode = "156",
            materialCombination = "مکانیکال سیل سانسو • CA/CE/NBR",
            titleFa = "مکانیکال سیل سانسو (کد 156)",
            category = SealCategory.PUMP_SERIES,
            descriptionFa = "تک‌فنر کوچک مخصوص پمپ‌های مگنتی/سانسو و آکواریومی صنعتی",
            shaftSizesMm = "8, 9, 10, 12 mm",
            springConfig = "تک‌فنر ظریف استیل",
            rotationDirection = "Unbalanced • سایزهای مینی شفت 8 تا 12",
            isDirectionalSpring = false,
            primaryRingMaterial = "کربن (CA)",
            seatMaterial = "سرامیک (CE)",
            secondaryRingMaterial = "NBR",
            tempRangeCelsius = "-20°C ~ +140°C",
            maxPressureMpa = "-0.1 ~ < 1.6 MPa",
            speedLimit = "< 10 m/s",
            applications = "پمپ‌های سانسو (SANSO)، پکیج‌های گرمایشی کوچک و پمپ‌های دوزینگ",
            keyFeatures = "سیرکولاسیون آب گرم و سرد، آب‌سردکن و تجهیزات آزمایشگاهی",
            installationNotes = "به دلیل کوچک بودن سایز شفت (۸ تا ۱۲ میلی‌متر)، نشیمن سرامیک بسیار ظریف است و فقط با دست و صابون جا زده شود.",
            failureSigns = "لب‌پریدگی سرامیک نشانه فشار بیش از حد یا کج نشستن در نشیمن کوچک پمپ است.",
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
            productCode = "301 (لوارایی)",
            materialCombination = "مکانیکال سیل 301 لوارایی • CA/CE/NBR",
            titleFa = "مکانیکال سیل 301 (لوارایی / خانگی و نیمه‌صنعتی)",
            category = SealCategory.PUMP_SERIES,
            descriptionFa = "بیلوز لاستیکی کوتاه با فنر استیل و رینگ سرامیک استاندارد 301",
            shaftSizesMm = "8L, 10, 11, 12, 13, 13P, 14P, 14, 15, 16P, 16, 16L, 17, 18, 19, 20P, 20 .. 70 mm",
            springConfig = "تک‌فنر مرکزی استیل (نسخه P برای سایز کف کوتاه و L برای بلند)",
            rotationDirection = "Unbalanced • پرتیراژترین سیل پمپ‌های لووارا و پنتاکس",
            isDirectionalSpring = false,
            primaryRingMaterial = "کربن (CA)",
            seatMaterial = "سرامیک (CE)",
            secondaryRingMaterial = "NBR",
            tempRangeCelsius = "-30°C ~ +200°C",
            maxPressureMpa = "< 0.6 MPa (6 Bar)",
            speedLimit = "< 10 m/s",
            importantNote = "توجه به پسوندهای 13P، 14P، 16P، 16L، 20P و 25P که سایز کف متفاوتی دارند ضروری است.",
            applications = "لووارا (Lowara)، پنتاکس، لئو، شیمجه و انواع پمپ‌های خانگی/باغی",
            keyFeatures = "آبرسانی، پمپ‌های بشقابی، جت‌پمپ و کف‌کش‌های سبک",
            installationNotes = "حتماً قطر بیرونی نشیمن سرامیک (مثلاً در شفت ۱۶ بین 29.5 و 42mm) را قبل از سفارش اندازه بگیرید.",
            failureSigns = "چکه کردن پس از نصب نشانه انتخاب اشتباه بین نسخه عادی، P یا L در سایز کف است.",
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
            productCode = "301 Viton",
            materialCombination = "مکانیکال سیل سایری سیلیکون وایتون • SIC/SIC/VITON",
            titleFa = "مکانیکال سیل سایری سیلیکون وایتون (301 Viton)",
            category = SealCategory.PUMP_SERIES,
            descriptionFa = "کاسه قرمز وایتون با رویه‌های سیلیکون-سیلیکون مقاوم به سایش و حرارت",
            shaftSizesMm = "16, 18, 20, 22, 24, 25, 28, 30, 35, 40 mm",
            springConfig = "تک‌فنر استیل داخل پوسته فشرده",
            rotationDirection = "Unbalanced • نسخه ارتقایافته 301 ضدسایش و حرارت",
            isDirectionalSpring = false,
            primaryRingMaterial = "سیلیکون (SIC)",
            seatMaterial = "سیلیکون (SIC)",
            secondaryRingMaterial = "وایتون قرمز (VITON)",
            tempRangeCelsius = "-30°C ~ +200°C",
            maxPressureMpa = "1.0 MPa (10 Bar)",
            speedLimit = "< 12 m/s",
            applications = "پمپ‌های سایری، پمپ‌های آب داغ و سیالات دارای ذرات ریز",
            keyFeatures = "آب داغ، سیالات شیمیایی ملایم و آب دارای املاح و شن ریز",
            installationNotes = "رویه‌های سیلیکون-سیلیکون نسبت به کربن-سرامیک تردتر هستند؛ در هنگام جا زدن پروانه هیچ ضربه‌ای وارد نشود.",
            failureSigns = "ترک مویی روی رینگ سیلیکون نشانه شوک ضربه‌ای یا خشک کار کردن است.",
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
            productCode = "70",
            materialCombination = "مکانیکال سیل جت (Jet Pump Seal) • CA/CE/NBR",
            titleFa = "مکانیکال سیل جت (کد 70)",
            category = SealCategory.PUMP_SERIES,
            descriptionFa = "تک‌فنر مخروطی بلند مخصوص پمپ‌های جتی و خودمکش",
            shaftSizesMm = "14, 15, 16 mm",
            springConfig = "تک‌فنر مخروطی استیل",
            rotationDirection = "Unbalanced • مخصوص کف 29.5 mm",
            isDirectionalSpring = false,
            primaryRingMaterial = "کربن (CA)",
            seatMaterial = "سرامیک (CE)",
            secondaryRingMaterial = "NBR",
            tempRangeCelsius = "-30°C ~ +200°C",
            maxPressureMpa = "< 1.0 MPa (10 Bar)",
            speedLimit = "< 10 m/s",
            applications = "انواع جت‌پمپ‌های خانگی (CAM / JSW / JCR) و بوسترها",
            keyFeatures = "مکش آب از چاه کم‌عمق و تقویت فشار خانگی",
            installationNotes = "کف ۲۹.۵ میلی‌متری در هر سه سایز ۱۴، ۱۵ و ۱۶ مشترک است؛ قطر شفت محور را دقیق چک کنید.",
            failureSigns = "خشکی محفظه جت‌پمپ در اثر نشت سوپاپ یک‌طرفه مکش باعث سوختن سریع کربن می‌شود.",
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
            productCode = "560 (روبین)",
            materialCombination = "مکانیکال سیل 560 روبین • CA/CE/NBR",
            titleFa = "مکانیکال سیل 560 (روبین / موتورپمپ)",
            category = SealCategory.PUMP_SERIES,
            descriptionFa = "تک‌فنر صنعتی جمع‌وجور مخصوص موتورپمپ‌های آب‌کش روبین و بنزینی/دیزلی",
            shaftSizesMm = "8 تا 75 mm (سایزهای کامل 8..75)",
            springConfig = "تک‌فنر مقاوم به لرزش موتورهای بنزینی و دیزلی",
            rotationDirection = "Unbalanced • دوام بالا در پمپاژ آب گل‌آلود سبک",
            isDirectionalSpring = false,
            primaryRingMaterial = "کربن (CA)",
            seatMaterial = "سرامیک (CE)",
            secondaryRingMaterial = "NBR",
            tempRangeCelsius = "-30°C ~ +200°C",
            maxPressureMpa = "< 1.0 MPa (10 Bar)",
            speedLimit = "< 12 m/s",
            applications = "موتورپمپ‌های روبین (Robin / Subaru)، هوندا و پمپ‌های سانتریفیوژ",
            keyFeatures = "آبیاری کشاورزی، تخلیه آب استخر و موتورپمپ‌های پرتابل",
            installationNotes = "پشت فنر باید دقیقاً به پله روتور یا پروانه تکیه دهد و با آب‌صابون روی محور لغزنده شود.",
            failureSigns = "خط افتادن روی سرامیک نشانه مکش آب ماسه‌دار بدون توری صافی است.",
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
            materialNameFa = "لاستیک نیتریل (NBR)",
            codeEn = "NBR",
            tempRangeCelsius = "-20°C تا +90°C",
            applicationDescription = "آب سرد، روغن‌های معدنی و گریس معمولی؛ نامناسب برای آب داغ بالای ۹۰ درجه و اسیدها.",
            isTempCritical = true
        ),
        SealMaterialGuide(
            materialNameFa = "الاستومر EPDM",
            codeEn = "EPDM",
            tempRangeCelsius = "-30°C تا +140°C",
            applicationDescription = "بهترین انتخاب برای آب داغ، بخار، پمپ‌های موتورخانه و قلیاها؛ با روغن و بنزین باد می‌کند.",
            isTempCritical = true
        ),
        SealMaterialGuide(
            materialNameFa = "وایتون / فلوئوروکربن (VITON)",
            codeEn = "VITON",
            tempRangeCelsius = "-30°C تا +200°C",
            applicationDescription = "مقاوم عالی در برابر روغن داغ، سوخت‌ها، اسیدهای متوسط و مواد شیمیایی صنعتی.",
            isTempCritical = true
        ),
        SealMaterialGuide(
            materialNameFa = "تفلون خالص (PTFE)",
            codeEn = "PTFE",
            tempRangeCelsius = "-45°C تا +240°C",
            applicationDescription = "ضداسید کامل و مقاوم در برابر حلال‌های تهاجمی و دمای بالا در پمپ‌های شیمیایی.",
            isTempCritical = true
        ),
        SealMaterialGuide(
            materialNameFa = "کاربید سیلیکون (SIC)",
            codeEn = "SIC",
            tempRangeCelsius = "سختی بسیار بالا + هدایت حرارتی عالی",
            applicationDescription = "رویه پیشنهادی برای آب گل‌آلود، ذرات ساینده، پمپ‌های شیمیایی، استخری و صنعتی.",
            isTempCritical = false
        ),
        SealMaterialGuide(
            materialNameFa = "کربن گرافیت (CA / CAR)",
            codeEn = "Carbon",
            tempRangeCelsius = "خودروان‌کار و کم‌اصطکاک",
            applicationDescription = "همراه با سرامیک یا سیلیکون برای آب تمیز، روغن داغ و کارکرد روان با کمترین سایش.",
            isTempCritical = false
        ),
        SealMaterialGuide(
            materialNameFa = "سرامیک آلومینا (CE)",
            codeEn = "Ceramic",
            tempRangeCelsius = "اقتصادی و مقاوم به خوردگی عمومی",
            applicationDescription = "مناسب پمپ‌های خانگی، جتی و آبرسانی تمیز؛ در کارکرد خشک بدون آب شکننده است.",
            isTempCritical = false
        ),
        SealMaterialGuide(
            materialNameFa = "تنگستن کارباید / الماسه (TU)",
            codeEn = "TU",
            tempRangeCelsius = "استحکام ضربه‌ای و سایش فوق‌سنگین",
            applicationDescription = "مناسب سیالات پرفشار، ذرات سخت، دوغاب و پمپ‌های سنگین صنعتی.",
            isTempCritical = false
        )
    )
}
