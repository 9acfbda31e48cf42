/*
 * Catalogues the motor terminal-board wiring diagrams the app can present, with one enum constant
 * per diagram. Each constant fixes a TerminalCategoryFilter group, three Persian display strings
 * (full title, short label, and a subtitle naming the bridges, leads or parts involved), and three
 * Boolean flags saying whether the diagram offers a direction, speed or voltage variant. Nothing
 * here holds state or computes anything; callers just read the properties off a chosen constant.
 */
package com.example.ui.viewmodel

/**
 * The three supports flags default to false, so a constant gets a toggle only by naming that flag
 * explicitly; entries that omit them, such as STAR or DELTA, have no variant to switch. Constants
 * keep source order in entries and ordinal, so reordering or renaming one changes ordinal or name
 * for anything that stores them.
 */
enum class TerminalDiagramPreset(
    val category: TerminalCategoryFilter,
    val titleFa: String,
    val shortFa: String,
    val subtitleFa: String,
    val supportsDirectionToggle: Boolean = false,
    val supportsSpeedToggle: Boolean = false,
    val supportsVoltageToggle: Boolean = false
) {
    // ==========================================
    // Category 1: Three-Phase Single Wound
    // ==========================================
    STAR(
        category = TerminalCategoryFilter.THREE_PHASE_SINGLE,
        titleFa = "اتصال ستاره (Y - ۶ سر)",
        shortFa = "ستاره (Y)",
        subtitleFa = "پل افقی روی W2-U2-V2 — ولتاژ خط ۳۸۰V (هر سیم‌پیچ ۲۲۰V)"
    ),
    /**
     * Declared with no flags, so it is one fixed layout; its subtitle gives the three vertical
     * bridges as U1-W2, V1-U2 and W1-V2.
     */
    DELTA(
        category = TerminalCategoryFilter.THREE_PHASE_SINGLE,
        titleFa = "اتصال مثلث (Δ - ۶ سر)",
        shortFa = "مثلث (Δ)",
        subtitleFa = "۳ پل عمودی (U1-W2 / V1-U2 / W1-V2) — تمام قدرت الکتروموتور"
    ),
    /**
     * Star-delta starting is its own preset with no toggle; its subtitle says the board has no
     * fixed bridges and all six leads run straight to the panel contactors.
     */
    STAR_DELTA(
        category = TerminalCategoryFilter.THREE_PHASE_SINGLE,
        titleFa = "راه‌اندازی ستاره-مثلث ۶ سر (Y/Δ)",
        shortFa = "ستاره-مثلث ۶ سر",
        subtitleFa = "تخته کلم بدون پل ثابت — ۶ رشته سیم مستقیم به کنتاکتورهای تابلو"
    ),
    /**
     * The nine- and twelve-lead presets that follow all set supportsVoltageToggle, matching
     * subtitles that offer a series high-voltage choice against a parallel low-voltage one, e.g.
     * 460V series or 230V parallel.
     */
    NINE_LEAD_STAR(
        category = TerminalCategoryFilter.THREE_PHASE_SINGLE,
        titleFa = "۹ سر ستاره دوولتاژ (Dual-Voltage Y)",
        shortFa = "۹ سر ستاره (Y)",
        subtitleFa = "الکتروموتورهای آمریکایی/صنعتی دوولتاژ — انتخاب بین ۴۶۰V سری یا ۲۳۰V موازی",
        supportsVoltageToggle = true
    ),
    /**
     * Shares category and flags with NINE_LEAD_STAR; only the display strings separate the star
     * and delta nine-lead diagrams.
     */
    NINE_LEAD_DELTA(
        category = TerminalCategoryFilter.THREE_PHASE_SINGLE,
        titleFa = "۹ سر مثلث دوولتاژ (Dual-Voltage Δ)",
        shortFa = "۹ سر مثلث (Δ)",
        subtitleFa = "۹ سر مثلث — سری برای ولتاژ بالا (۴۶۰V) یا دودسته موازی برای ولتاژ پایین (۲۳۰V)",
        supportsVoltageToggle = true
    ),
    /**
     * Subtitle pairs Y series at 460V with YY parallel at 230V across six separate coils, which is
     * why the voltage toggle is set.
     */
    TWELVE_LEAD_STAR(
        category = TerminalCategoryFilter.THREE_PHASE_SINGLE,
        titleFa = "۱۲ سر ستاره دوولتاژ (Y / YY - ۶ کلاف)",
        shortFa = "۱۲ سر ستاره (Y/YY)",
        subtitleFa = "الکتروموتور ۱۲ سر صنعتی: ۶ کلاف مجزا برای سری ۴۶۰V (Y) یا موازی ۲۳۰V (YY) با قابلیت راه‌اندازی Y/Δ",
        supportsVoltageToggle = true
    ),
    /**
     * Delta counterpart of TWELVE_LEAD_STAR: series Δ at 460V or doubled parallel ΔΔ at 230V.
     */
    TWELVE_LEAD_DELTA(
        category = TerminalCategoryFilter.THREE_PHASE_SINGLE,
        titleFa = "۱۲ سر مثلث دوولتاژ (Δ / ΔΔ - ۶ کلاف)",
        shortFa = "۱۲ سر مثلث (Δ/ΔΔ)",
        subtitleFa = "قدرت کامل ۶ کلاف در مثلث سری (۴۶۰V) یا مثلث دوبل موازی (۲۳۰V) در کمپرسور و چیلر",
        supportsVoltageToggle = true
    ),
    /**
     * Sets no flags, even though its subtitle covers both six- and nine-lead machines; both stay
     * under this single preset.
     */
    PART_WINDING(
        category = TerminalCategoryFilter.THREE_PHASE_SINGLE,
        titleFa = "پارت‌وایندینگ / دوشاخه موازی (PWS)",
        shortFa = "پارت‌وایندینگ",
        subtitleFa = "استارت نرم نیم‌سیم‌پیچ برای کمپرسور و چیلرهای سنگین (۶ یا ۹ سر)"
    ),
    /**
     * In the THREE_PHASE_SINGLE group, this and THREE_PHASE_AUTO_REVERSING_STAR_DELTA are the
     * entries that set supportsDirectionToggle. Here the subtitle ties direction change to the
     * phase-shift capacitor on a 220V single-phase supply.
     */
    STEINMETZ_3P_ON_1P(
        category = TerminalCategoryFilter.THREE_PHASE_SINGLE,
        titleFa = "تک‌فاز کردن الکتروموتور سه‌فاز با خازن (Δ+C / Y+C)",
        shortFa = "سه‌فاز روی ۲۲۰V",
        subtitleFa = "سربندی مثلث (یا ستاره) روی برق تک‌فاز ۲۲۰V همراه با خازن جابه‌جایی فاز و تغییر جهت",
        supportsDirectionToggle = true
    ),
    /**
     * Covers the auxiliary TB1-TB2 terminals (thermal switch or PTC) and the brake rectifier
     * rather than the main winding connection, so it carries no flags.
     */
    THERMAL_PTC_BRAKE(
        category = TerminalCategoryFilter.THREE_PHASE_SINGLE,
        titleFa = "ترمیستور PTC / کلید حرارتی و ترمز مگنتی",
        shortFa = "حفاظت PTC و ترمز",
        subtitleFa = "سربندی ترمینال‌های کمکی TB1-TB2 (پلاتین حرارتی / PTC) و یکسوساز ترمز الکترومغناطیسی"
    ),
    /**
     * Sets supportsVoltageToggle; its subtitle names 220/380V supplies and contrasts AC-side
     * cutting on four leads with fast DC cutting on six leads.
     */
    BRAKE_MOTOR_DC_RECTIFIER(
        category = TerminalCategoryFilter.THREE_PHASE_SINGLE,
        titleFa = "الکتروموتور ترمزدار و پل دیود یکسوساز (۴ سر / ۶ سر DC)",
        shortFa = "ترمزدار + پل دیود",
        subtitleFa = "سربندی دقیق پل دیود ترمز الکترومغناطیسی (تغذیه ۲۲۰/۳۸۰V، مقایسه قطع AC در ۴ سر و قطع سریع DC در ۶ سر)",
        supportsVoltageToggle = true
    ),

    // ==========================================
    // Category 2: Dahlander Multi-Speed
    // ==========================================
    DAHLANDER_CONST_TORQUE(
        category = TerminalCategoryFilter.DAHLANDER_MULTISPEED,
        titleFa = "دالاندر گشتاور ثابت (Δ / YY)",
        shortFa = "دالاندر Δ/YY",
        subtitleFa = "پرکاربردترین دالاندر صنعتی (بالابر، نوار نقاله): دور کند مثلث Δ / دور تند ستاره دوبل YY",
        supportsSpeedToggle = true
    ),
    /**
     * One of two DAHLANDER_MULTISPEED entries with both speed and voltage toggles;
     * FOUR_SPEED_DOUBLE_DAHLANDER_12LEAD is the other.
     */
    DAHLANDER_WITH_BRAKE_HOIST(
        category = TerminalCategoryFilter.DAHLANDER_MULTISPEED,
        titleFa = "جرثقیل و بالابر دالاندر ترمزدار (Δ/YY + پل دیود DC)",
        shortFa = "بالابر دالاندر+ترمز",
        subtitleFa = "سربندی کامل دالاندر ۶ سر بالابر همراه با رله تایم/اینترلاک، پل دیود ترمز و انتخاب قطع سریع ۶ سر DC",
        supportsSpeedToggle = true,
        supportsVoltageToggle = true
    ),
    /**
     * Reverses the constant-torque mapping: YY on low speed and Δ on high, where
     * DAHLANDER_CONST_TORQUE uses Δ low and YY high.
     */
    DAHLANDER_CONST_POWER(
        category = TerminalCategoryFilter.DAHLANDER_MULTISPEED,
        titleFa = "دالاندر توان ثابت (YY / Δ)",
        shortFa = "دالاندر YY/Δ",
        subtitleFa = "مخصوص ماشین‌ابزار و تراشکاری: دور کند ستاره دوبل YY / دور تند مثلث Δ",
        supportsSpeedToggle = true
    ),
    /**
     * Variable-torque mapping is Y on low speed and YY on high.
     */
    DAHLANDER_VAR_TORQUE(
        category = TerminalCategoryFilter.DAHLANDER_MULTISPEED,
        titleFa = "دالاندر گشتاور متغیر فن و پمپ (Y / YY)",
        shortFa = "دالاندر Y/YY",
        subtitleFa = "مخصوص هواکش‌ها و پمپ‌های سانتریفیوژ: دور کند ستاره Y / دور تند ستاره دوبل YY",
        supportsSpeedToggle = true
    ),
    /**
     * Low speed feeds Δ1 on 1U,1V,1W and high speed feeds Δ2 on 2U,2V,2W.
     */
    DAHLANDER_DELTA_DELTA(
        category = TerminalCategoryFilter.DAHLANDER_MULTISPEED,
        titleFa = "دالاندر مثلث – مثلث (Δ / Δ)",
        shortFa = "دالاندر Δ/Δ",
        subtitleFa = "دوسرعته متعادل روی مثلث: دور کند مثلث Δ1 روی 1U,1V,1W / دور تند مثلث Δ2 روی 2U,2V,2W",
        supportsSpeedToggle = true
    ),
    /**
     * Speed toggle chooses between Y on low speed and Δ on high speed.
     */
    DAHLANDER_Y_DELTA(
        category = TerminalCategoryFilter.DAHLANDER_MULTISPEED,
        titleFa = "دالاندر ستاره – مثلث (Y / Δ)",
        shortFa = "دالاندر Y/Δ",
        subtitleFa = "شروع نرم ستاره Y در دور کند و انتقال قدرتمند به مثلث Δ در دور تند",
        supportsSpeedToggle = true
    ),
    /**
     * Its subtitle calls this dual-voltage and dual-speed, but the flag it sets is
     * supportsSpeedToggle.
     */
    DAHLANDER_DELTA_SERIES_PARALLEL(
        category = TerminalCategoryFilter.DAHLANDER_MULTISPEED,
        titleFa = "مثلث سری – مثلث موازی (Δ سری / ΔΔ موازی)",
        shortFa = "Δ سری / ΔΔ موازی",
        subtitleFa = "پیکربندی دوولتاژ/دوسرعته مثلث: حالت سری روی 1U,1V,1W یا مثلث دوبل موازی ΔΔ با پل و تغذیه 2U,2V,2W",
        supportsSpeedToggle = true
    ),
    /**
     * Series state feeds 1U,1V,1W and leaves 2U-V-W free; the parallel YY state bridges 1U-1V-1W
     * and feeds 2U-V-W.
     */
    DAHLANDER_Y_SERIES_PARALLEL(
        category = TerminalCategoryFilter.DAHLANDER_MULTISPEED,
        titleFa = "ستاره سری – ستاره موازی (Y سری / YY موازی)",
        shortFa = "Y سری / YY موازی",
        subtitleFa = "دو شاخه ستاره سری (تغذیه 1U,1V,1W و 2U-V-W آزاد) یا ستاره دوبل موازی YY (پل 1U-1V-1W و تغذیه 2U-V-W)",
        supportsSpeedToggle = true
    ),
    /**
     * Three speeds still map onto the one Boolean supportsSpeedToggle; the example is a Dahlander
     * pair such as 750/1500 plus an independent winding such as 1000 RPM on nine terminals.
     */
    DAHLANDER_THREE_SPEED(
        category = TerminalCategoryFilter.DAHLANDER_MULTISPEED,
        titleFa = "سه‌سرعته ترکیبی (دالاندر + سیم‌پیچ مجزا ۹ سر)",
        shortFa = "۳ سرعته (۹ سر)",
        subtitleFa = "دالاندر (مثلاً ۷۵۰/۱۵۰۰) بعلاوه یک سیم‌پیچ مستقل (مثلاً ۱۰۰۰ RPM) روی ۹ ترمینال",
        supportsSpeedToggle = true
    ),
    /**
     * The example speeds follow n = 120·f/p at 50 Hz: 12 poles give 120·50/12 = 500, and 8, 6 and
     * 4 poles give 750, 1000 and 1500 RPM, split over two 6-lead Dahlander windings.
     */
    FOUR_SPEED_DOUBLE_DAHLANDER_12LEAD(
        category = TerminalCategoryFilter.DAHLANDER_MULTISPEED,
        titleFa = "چهارسرعته دوبل دالاندر (۱۲ سر صنعتی)",
        shortFa = "۴ سرعته (۱۲ سر)",
        subtitleFa = "دو سیم‌پیچ دالاندر مجزا (مثل 12/8/6/4 قطب: ۵۰۰/۷۵۰/۱۰۰۰/۱۵۰۰ RPM) با کلم ۶+۶ سر و اینترلاک کامل",
        supportsSpeedToggle = true,
        supportsVoltageToggle = true
    ),
    /**
     * Two independent windings without the Dahlander 1:2 ratio; at 50 Hz, 4 and 6 poles give 1500
     * and 1000 RPM.
     */
    TWO_WINDING_2SPEED(
        category = TerminalCategoryFilter.DAHLANDER_MULTISPEED,
        titleFa = "دوسرعته دو سیم‌پیچ مجزا (PAM / Y-Y)",
        shortFa = "۲ سیم‌پیچ Y/Y",
        subtitleFa = "دو سیم‌پیچ مستقل بدون نسبت ۱:۲ (مثلاً ۴ و ۶ قطب یا ۶ و ۸ قطب) روی ۶ ترمینال",
        supportsSpeedToggle = true
    ),
    /**
     * Same two-winding idea as TWO_WINDING_2SPEED, but each winding is internally delta-connected,
     * still on six separate terminals.
     */
    TWO_WINDING_DELTA_DELTA(
        category = TerminalCategoryFilter.DAHLANDER_MULTISPEED,
        titleFa = "دوسرعته دو سیم‌پیچ مجزا مثلث-مثلث (Δ/Δ)",
        shortFa = "۲ سیم‌پیچ Δ/Δ",
        subtitleFa = "دو سیم‌پیچ مستقل گشتاور بالا (مانند 6/4 یا 8/6 قطب با سربندی داخلی مثلث) روی ۶ ترمینال مجزا",
        supportsSpeedToggle = true
    ),

    // ==========================================
    // Further Three-Phase Presets
    // ==========================================
    THREE_PHASE_6LEAD_SERIES_PARALLEL_Y(
        category = TerminalCategoryFilter.THREE_PHASE_SINGLE,
        titleFa = "سه‌فاز ۶ سر سری/موازی داخلی (Y/YY تک‌سرعته)",
        shortFa = "۶ سر Y / YY",
        subtitleFa = "الکتروموتور صنعتی ۶ سر دوولتاژ ستاره: سری (۴۰۰/۴۶۰V) در برابر دو شاخه موازی (۲۰۰/۲۳۰V)",
        supportsVoltageToggle = true
    ),
    /**
     * Although declared after the Dahlander block, this and its neighbours belong to
     * THREE_PHASE_SINGLE, so ordering by declaration does not keep categories together; filter on
     * category. Reversal here swaps L1 and L3 on U1-V1-W1.
     */
    THREE_PHASE_AUTO_REVERSING_STAR_DELTA(
        category = TerminalCategoryFilter.THREE_PHASE_SINGLE,
        titleFa = "سه‌فاز چپ‌گرد و راست‌گرد (DOL + تغییر جهت)",
        shortFa = "چپ‌گرد / راست‌گرد ۳Φ",
        subtitleFa = "سربندی کنتاکتورهای چپ‌گرد/راست‌گرد روی ترمینال U1-V1-W1 (جابجایی L1 و L3)",
        supportsDirectionToggle = true
    ),
    /**
     * Sets supportsSpeedToggle for a wound rotor whose rings K, L, M go to a starting rheostat.
     */
    THREE_PHASE_SLIP_RING_ROTOR(
        category = TerminalCategoryFilter.THREE_PHASE_SINGLE,
        titleFa = "سه‌فاز روتور سیم‌پیچی (اسلیپ‌رینگ K-L-M)",
        shortFa = "اسلیپ‌رینگ (K-L-M)",
        subtitleFa = "سربندی استاتور سه‌فاز بعلاوه رینگ‌ها و جاروبک‌های روتور (K, L, M) متصل به رئوستای راه‌اندازی",
        supportsSpeedToggle = true
    ),

    // ==========================================
    // Category 3: Single Phase
    // ==========================================
    SINGLE_PHASE_PSC(
        category = TerminalCategoryFilter.SINGLE_PHASE_PUMP,
        titleFa = "تک‌فاز تک‌خازنه دائم (PSC)",
        shortFa = "تک‌فاز تک‌خازنه",
        subtitleFa = "اصلی (U1-U2) + کمکی (Z1-Z2) + خازن دائم و تغییر جهت راست‌گرد/چپ‌گرد",
        supportsDirectionToggle = true
    ),
    /**
     * Run capacitor plus a start capacitor in series with the centrifugal switch on V1-V2.
     */
    SINGLE_PHASE_CSCR(
        category = TerminalCategoryFilter.SINGLE_PHASE_PUMP,
        titleFa = "تک‌فاز دوخازنه با پلاتین (CSCR)",
        shortFa = "تک‌فاز دوخازنه+پلاتین",
        subtitleFa = "خازن دائم + خازن استارت سری با کلید گریز از مرکز (پلاتین V1-V2) + تغییر جهت",
        supportsDirectionToggle = true
    ),
    /**
     * Title describes a capacitor-start motor with no run capacitor; the start capacitor drops out
     * through V1-V2 once running.
     */
    SINGLE_PHASE_RSIR(
        category = TerminalCategoryFilter.SINGLE_PHASE_PUMP,
        titleFa = "تک‌فاز خازن استارت + پلاتین (CSIR - بدون خازن دائم)",
        shortFa = "تک‌فاز خازن استارت",
        subtitleFa = "الکتروموتورهای کارگاهی/سنگ‌زن: خازن استارت فقط در لحظه راه‌اندازی با پلاتین V1-V2 قطع می‌شود",
        supportsDirectionToggle = true
    ),
    /**
     * No capacitor at all: a high-resistance auxiliary winding in series with a centrifugal switch
     * or current relay.
     */
    SINGLE_PHASE_SPLIT_PHASE_NO_CAP(
        category = TerminalCategoryFilter.SINGLE_PHASE_PUMP,
        titleFa = "تک‌فاز اسپلیت‌فاز بدون خازن (RSIR پلاتینی)",
        shortFa = "اسپلیت‌فاز بی‌خازن",
        subtitleFa = "پمپ و مشعل سبک: سیم‌پیچ کمکی اهم‌بالا سری با کلید گریز از مرکز/رله جریانی (بدون خازن)",
        supportsDirectionToggle = true
    ),
    /**
     * The one SINGLE_PHASE_PUMP entry with a speed toggle and no direction toggle; the tapped
     * leads give high, medium and low speeds.
     */
    SINGLE_PHASE_MULTI_SPEED_FAN(
        category = TerminalCategoryFilter.SINGLE_PHASE_PUMP,
        titleFa = "تک‌فاز فن سه‌دور با سیم‌پیچ تپ‌دار (H/M/L)",
        shortFa = "فن تک‌فاز چنددور",
        subtitleFa = "فن و هواساز خانگی/صنعتی: سیم مشترک + خازن دائم و سرهای تپ سرعت (تند، متوسط، کند)",
        supportsSpeedToggle = true
    ),
    /**
     * Direction comes from a 1-0-2 drum switch wired to four- or six-lead single-phase motors.
     */
    SINGLE_PHASE_DRUM_REVERSE(
        category = TerminalCategoryFilter.SINGLE_PHASE_PUMP,
        titleFa = "تک‌فاز کلید چپ‌گرد/راست‌گرد سه‌حالته (Drum Switch)",
        shortFa = "کلید چپ‌گرد ۱Φ",
        subtitleFa = "اتصال مستقیم الکتروموتور ۴ یا ۶ سر تک‌فاز به کلید گردان ۱-۰-۲ کارگاهی",
        supportsDirectionToggle = true
    ),
    /**
     * Compressor pins C-R-S go to potential-relay terminals 1-2-5, with start and run capacitors
     * and an overload switch.
     */
    SINGLE_PHASE_OVERLOAD_POTENTIAL_RELAY(
        category = TerminalCategoryFilter.SINGLE_PHASE_PUMP,
        titleFa = "تک‌فاز کمپرسور با رله ولتاژی/حرارتی (CSR)",
        shortFa = "رله کمپرسور ۱Φ",
        subtitleFa = "پایه‌های C-R-S کمپرسور به رله استارت پتانسیل (۱-۲-۵)، خازن استارت/دائم و کلید اورلود",
        supportsDirectionToggle = true
    ),
    /**
     * The one preset that sets both direction and voltage toggles: main half-coils U1-U2 and U3-U4
     * in series for 220V or in parallel for 110V.
     */
    SINGLE_PHASE_SIX_LEAD(
        category = TerminalCategoryFilter.SINGLE_PHASE_PUMP,
        titleFa = "تک‌فاز ۶ سر / دوولتاژ ۱۱۰-۲۲۰V",
        shortFa = "تک‌فاز ۶ سر",
        subtitleFa = "دو نیم‌کلاف اصلی (U1-U2 و U3-U4) + کمکی (Z1-Z2) برای سری ۲۲۰V یا موازی ۱۱۰V",
        supportsDirectionToggle = true,
        supportsVoltageToggle = true
    ),
    /**
     * No flags; the subtitle maps wire colours blue to common C, brown to main R and black to
     * auxiliary S.
     */
    SUBMERSIBLE_1P_BOX(
        category = TerminalCategoryFilter.SINGLE_PHASE_PUMP,
        titleFa = "تابلو کنترل شناور و کف‌کش تک‌فاز (۳ سیم)",
        shortFa = "شناور ۳ سیم",
        subtitleFa = "آبی مشترک (C)، قهوه‌ای اصلی (R)، مشکی کمکی (S) + خازن، رله حرارتی و فلوتر"
    ),
    /**
     * A three-phase six-wire submersible filed under SINGLE_PHASE_PUMP alongside the other pump
     * presets, with no flags. New constants go before the semicolon that ends the entry list.
     */
    SUBMERSIBLE_3P_6LEAD(
        category = TerminalCategoryFilter.SINGLE_PHASE_PUMP,
        titleFa = "شناور سه‌فاز ۶ سیم (راه‌اندازی ستاره-مثلث)",
        shortFa = "شناور سه‌فاز ۶ سیم",
        subtitleFa = "دو کابل ۳رشته یا ۶رشته برای تابلو ستاره-مثلث پمپ چاه عمیق"
    );
}
