package com.example.ui.screens

import com.example.ui.viewmodel.TerminalDiagramPreset

// Builds the checklist of wiring and terminal notes shown for a chosen motor diagram preset.
fun terminalPresetChecklist(
    preset: TerminalDiagramPreset,
    highSpeed: Boolean,
    highVoltage: Boolean,
    reverse: Boolean
): List<Pair<String, String>> {
    // Counter-clockwise bridge note shared by the capacitor-start single-phase presets
    val ccwBridgeNote = "چپ‌گرد (CCW): دو پل افقی Z1-W2 و U1-Z2"
    // No else branch is written, so if TerminalDiagramPreset is an enum, adding a constant without
    // a matching branch stops compilation instead of quietly returning an empty checklist. Every
    // branch returns at least two rows, so callers never get an empty list.
    return when (preset) {
        // Fixed presets like this one ignore all three flags and always return the same rows.
        TerminalDiagramPreset.STAR -> listOf(
            "پل تخته کلم" to "W2، U2 و V2 افقی به هم پل شوند (نقطه خنثی ستاره)",
            "ورودی برق" to "فازهای L1، L2، L3 به ترمینال‌های U1، V1، W1 + ارت بدنه به پیچ PE",
            "کاربرد" to "ولتاژ هر کلاف ۲۲۰V؛ مناسب راه‌اندازی سبک یا الکتروموتورهای پلاک ۲۲۰/۳۸۰V روی شبکه ۳۸۰V"
        )

        TerminalDiagramPreset.DELTA -> listOf(
            "پل تخته کلم" to "۳ پل مسی عمودی: (W2-U1)، (U2-V1) و (V2-W1)",
            "ورودی برق" to "L1 به U1، L2 به V1 و L3 به W1",
            "هشدار پلاک" to "الکتروموتور ۲۲۰/۳۸۰V را در برق ۳۸۰V مثلث نبندید (فقط پلاک ۳۸۰/۶۶۰V مجاز است)"
        )

        // Ignores all flags; the direction row is static text, not driven by reverse.
        TerminalDiagramPreset.STAR_DELTA -> listOf(
            "تخته کلم" to "بدون پل ثابت! هر ۶ سر U1,V1,W1 و W2,U2,V2 جداگانه به تابلو برق می‌رود",
            "کنتاکتورها" to "K1 اصلی به U1-V1-W1؛ در استارت K3 ستاره می‌بندد و پس از تایمر K2 مثلث می‌شود",
            "تست جهت" to "برای تعویض جهت چرخش فقط دو فاز اصلی ورودی تابلو (پیش از K1) جابجا شوند"
        )

        // highVoltage picks the series (true) or parallel (false) list; highSpeed and reverse are
        // ignored for this preset.
        TerminalDiagramPreset.NINE_LEAD_STAR -> if (highVoltage) listOf(
            "حالت ۴۶۰V سری" to "ترمینال‌های (T4-T7)، (T5-T8) و (T6-T9) جفت‌شده و عایق می‌شوند (ستاره داخلی)",
            "ورودی برق" to "L1 به T1، L2 به T2 و L3 به T3"
        ) else listOf(
            "حالت ۲۳۰V موازی" to "T4-T5-T6 به هم پل می‌شوند (ستاره دوم) و زوج‌های هم‌فاز موازی می‌گردند",
            "ورودی برق" to "L1 به (T1+T7)، L2 به (T2+T8) و L3 به (T3+T9)"
        )

        // As with NINE_LEAD_STAR, only highVoltage is read; the parallel list swaps the input row
        // for a warning row.
        TerminalDiagramPreset.NINE_LEAD_DELTA -> if (highVoltage) listOf(
            "حالت ۴۶۰V سری" to "(T4-T7)، (T5-T8) و (T6-T9) به هم وصل و عایق می‌شوند",
            "ورودی برق" to "L1 به T1، L2 به T2 و L3 به T3"
        ) else listOf(
            "حالت ۲۳۰V موازی" to "L1 به (T1+T6+T7)، L2 به (T2+T4+T8) و L3 به (T3+T5+T9)",
            "نکته مهم" to "T4, T5, T6 در مثلث موازی به فازهای هم‌رأس متصل می‌شوند (پل ستاره نگذارید!)"
        )

        // The series list has three rows and the parallel list has two, so row count depends on
        // highVoltage.
        TerminalDiagramPreset.TWELVE_LEAD_STAR -> if (highVoltage) listOf(
            "حالت ۴۶۰V سری Y" to "T10-T11-T12 به هم پل شده و (T4-T7)، (T5-T8)، (T6-T9) جفت می‌شوند",
            "ورودی برق" to "L1 به T1، L2 به T2 و L3 به T3",
            "مزیت ۱۲ سر" to "امکان راه‌اندازی ستاره-مثلث در هر دو ولتاژ با باز کردن پل‌ها"
        ) else listOf(
            "حالت ۲۳۰V موازی YY" to "هم T4-T5-T6 و هم T10-T11-T12 پل ستاره می‌شوند",
            "ورودی برق" to "L1 به (T1+T7)، L2 به (T2+T8) و L3 به (T3+T9)"
        )

        // Only highVoltage is read; the two lists share no row titles.
        TerminalDiagramPreset.TWELVE_LEAD_DELTA -> if (highVoltage) listOf(
            "حالت ۴۶۰V سری Δ" to "(T4-T7)، (T5-T8)، (T6-T9) عایق و حلقه‌های مثلث (T1-T12)، (T2-T10)، (T3-T11) بسته شوند",
            "ورودی برق" to "L1 به (T1+T12)، L2 به (T2+T10) و L3 به (T3+T11)"
        ) else listOf(
            "حالت ۲۳۰V موازی ΔΔ" to "L1=(T1+T6+T7+T12)، L2=(T2+T4+T8+T10)، L3=(T3+T5+T9+T11)",
            "کاربرد" to "چیلرهای صنعتی، پمپ‌ها و الکتروموتورهای ۱۲ سر وارداتی با قدرت کامل در ۲۳۰V"
        )

        // Fixed two-row list; the flags do not change the staged-contactor text.
        TerminalDiagramPreset.PART_WINDING -> listOf(
            "مرحله اول (t=0)" to "کنتاکتور K1 برق را فقط به T1-T2-T3 می‌دهد (حدود ۶۰٪ جریان راه‌اندازی)",
            "مرحله دوم (t+0.5s)" to "کنتاکتور K2 شاخه دوم T7-T8-T9 را موازی می‌کند"
        )

        // reverse changes only the third row's capacitor placement; the delta-bridge and supply
        // rows are the same in both directions.
        TerminalDiagramPreset.STEINMETZ_3P_ON_1P -> listOf(
            "سربندی تخته کلم" to "ابتدا الکتروموتور سه‌فاز را با ۳ پل عمودی به مثلث (Δ) ببندید",
            "تغذیه ۲۲۰V" to "فاز به U1 و نول به V1",
            "خازن و جهت" to if (reverse) "چپ‌گرد: خازن دائم بین W1 و V1 (حدود ۷۰ μF به ازای هر kW)" else "راست‌گرد: خازن دائم بین W1 و U1 (حدود ۷۰ μF به ازای هر kW)"
        )

        TerminalDiagramPreset.THERMAL_PTC_BRAKE -> listOf(
            "پایه‌های TB1-TB2" to "در الکتروموتورهای دارای ترمیستور PTC به رله ترمیستوری و در نوع کلید حرارتی (Klixon) سری با بوبین کنتاکتور بسته شود",
            "تغذیه ترمز B1-B2" to "ولتاژ AC از ترمینال‌های U1-V1 یا کنتاکت کمکی به پل دیود یکسوساز رفته و خروجی DC سیم‌پیچ ترمز را آزاد می‌کند",
            "توصیه" to "برای توقف آنی در جرثقیل، قطع سمت DC یکسوساز از طریق کنتاکت NO کنتاکتور اصلی انجام شود"
        )

        // highVoltage chooses between two different three-row lists here: the six-lead DC-side
        // switching list when true, the four-lead AC-side list otherwise. Row titles differ
        // between the two, so code keyed on a title must handle both sets.
        TerminalDiagramPreset.BRAKE_MOTOR_DC_RECTIFIER -> if (highVoltage) listOf(
            "سوییچ سریع ۶ سر (طرف DC)" to "جامپر بین پایه‌های ۵ و ۶ پل دیود باز شده و یک کنتاکت باز (NO) کنتاکتور اصلی سری بین ۵ و ۶ بسته می‌شود (توقف زیر ۰.۱ ثانیه)",
            "تغذیه پل دیود (۱ و ۲)" to "برای بویین ۱۰۳V یا ۱۹۸V DC ورودی ۲۲۰V AC (فاز و نول یا فاز و نقطه ستاره) و برای بویین ۱۷۰V DC ورودی ۳۸۰V AC داده شود",
            "تنظیم فاصله هوایی (Air-Gap)" to "فاصله لنت تا روتور با فیلر بین ۰.۲۵ تا ۰.۴۵ میلی‌متر تنظیم و مقاومت اهمی بویین چک شود"
        ) else listOf(
            "سوییچ استاندارد ۴ سر (طرف AC)" to "پایه‌های ۵ و ۶ پل دیود با هم جامپر می‌شوند؛ هم‌زمان با قطع کنتاکتور اصلی، برق ورودی AC یکسوساز قطع می‌شود (توقف نرم حدود ۰.۴ ثانیه)",
            "خطای رایج کارگاه" to "اتصال مستقیم برق AC به بویین ترمز DC یا برعکس، فوراً بویین ترمز را می‌سوزاند — ولتاژ پل دیود و پلاک بویین تطبیق داده شود",
            "تست عایقی و آزادسازی" to "با دادن برق به بویین صدای تیک آزاد شدن صفحه ترمز شنیده شده و شفت با دست روان بچرخد"
        )

        // Both speed rows are always emitted; highSpeed only moves the active/inactive tag between
        // them. For example, highSpeed = false tags the delta row active and the YY row inactive,
        // and the list stays four rows long.
        TerminalDiagramPreset.DAHLANDER_CONST_TORQUE -> listOf(
            "تعداد قطب دالاندر" to "نسبت ۱:۲ هر دو قطب روی پلاک قید می‌شود (مثلاً 4/2 قطب ۱۵۰۰/۳۰۰۰ یا 8/4 قطب ۷۵۰/۱۵۰۰ RPM)",
            "دور کند (مثلث Δ)" to "برق به 1U,1V,1W و پایه‌های 2U,2V,2W آزاد — " + (if(!highSpeed) "(حالت فعال)" else "(غیرفعال)"),
            "دور تند (ستاره دوبل YY)" to "1U-1V-1W پل شده و برق به 2U,2V,2W — " + (if(!highSpeed) "(غیرفعال)" else "(حالت فعال)"),
            "گشتاور" to "نسبت سرعت ۱:۲ با گشتاور ثابت؛ مناسب جرثقیل، بالابر و نوار نقاله"
        )

        // This is the only preset that reads both highSpeed and highVoltage. highSpeed picks the
        // power-wiring text and highVoltage picks the DC or AC brake-switch text, and the four
        // rows keep the same order.
        TerminalDiagramPreset.DAHLANDER_WITH_BRAKE_HOIST -> listOf(
            "تعداد قطب بالابر" to "دالاندر 4/2، 8/4 یا 12/6 قطب (هر دو سرعت و قطب باید با پل دیود اینترلاک باشند)",
            "سربندی قدرت دالاندر" to if (highSpeed) "دور تند (YY): 1U-1V-1W به هم پل شده و K3 به 2U,2V,2W برق می‌دهد" else "دور کند (Δ): K1 به 1U,1V,1W برق داده و 2U,2V,2W آزاد می‌مانند",
            "تغذیه پل دیود در الکتروموتور دوسرعته" to "ورودی یکسوساز نباید فقط به فاز 1U بسته شود! از برق بالادست کنتاکتورها (با رله فرمان بالا/پایین/سریع) تغذیه شود تا در هر دو دور ترمز باز شود",
            "ایمنی جرثقیل و سوییچ DC" to if (highVoltage) "حالت ۶ سر DC فعال: کنتاکت کمکی NO در مدار ۵-۶ توقف آنی بدون سر خوردن بار را تضمین می‌کند" else "حالت ۴ سر AC فعال: در بارهای سنگین جرثقیل سوییچ ۶ سر DC برای توقف آنی توصیه می‌شود"
        )

        // Fixed list; highSpeed does not mark an active row, unlike DAHLANDER_CONST_TORQUE.
        TerminalDiagramPreset.DAHLANDER_CONST_POWER -> listOf(
            "تعداد قطب دالاندر" to "هر دو قطب (مثلاً 4/2، 8/4 یا 12/6 قطب) روی یک سیم‌پیچ تپ‌وسط",
            "دور کند (YY)" to "1U-1V-1W به هم پل شده و برق به 2U, 2V, 2W داده می‌شود",
            "دور تند (Δ)" to "2U, 2V, 2W آزاد رها شده و برق به 1U, 1V, 1W وارد می‌شود",
            "کاربرد" to "ماشین‌ابزار و دستگاه تراش (توان خروجی در هر دو سرعت برابر است)"
        )

        // Fixed list; highSpeed is not read.
        TerminalDiagramPreset.DAHLANDER_VAR_TORQUE -> listOf(
            "تعداد قطب دالاندر" to "هر دو قطب (مثلاً 4/2، 8/4 یا 12/6 قطب) با اتصال Y/YY",
            "دور کند (Y)" to "برق به 1U, 1V, 1W و پایه‌های 2U, 2V, 2W کاملاً باز",
            "دور تند (YY)" to "1U-1V-1W پل شده و برق به 2U, 2V, 2W داده می‌شود",
            "کاربرد" to "هواکش‌های صنعتی و پمپ‌های سانتریفیوژ"
        )

        TerminalDiagramPreset.DAHLANDER_DELTA_DELTA -> listOf(
            "دور کند (مثلث اول Δ1)" to "برق به 1U, 1V, 1W و سرهای 2U, 2V, 2W آزاد",
            "دور تند (مثلث دوم Δ2)" to "1U-1V-1W متعادل بسته و برق سه‌فاز به 2U, 2V, 2W داده می‌شود",
            "کاربرد" to "ماشین‌ابزار و خطوط صنعتی با نیاز به حلقه مثلث در هر دو سرعت"
        )

        TerminalDiagramPreset.DAHLANDER_Y_DELTA -> listOf(
            "دور کند (ستاره Y)" to "برق به 1U, 1V, 1W و پل ستاره روی 2U-2V-2W (جریان استارت ملایم)",
            "دور تند (مثلث Δ)" to "باز شدن پل 2U-2V-2W و انتقال برق به رئوس مثلث با گشتاور کامل"
        )

        TerminalDiagramPreset.DAHLANDER_DELTA_SERIES_PARALLEL -> listOf(
            "مثلث سری (Δ سری)" to "دو نیم‌شاخه هر فاز به صورت سری درون حلقه مثلث قرار گرفته و تغذیه روی 1U-1V-1W است (تپ 2U-2V-2W آزاد)",
            "مثلث موازی (ΔΔ موازی)" to "تغذیه روی سرکلاف‌های میانی 2U-2V-2W و بستن پل 1U-1V-1W برای کاهش امپدانس شاخه‌ها"
        )

        TerminalDiagramPreset.DAHLANDER_Y_SERIES_PARALLEL -> listOf(
            "ستاره سری (Y سری)" to "ورودی برق روی 1U-1V-1W و نقطه ستاره داخلی مشترک؛ تپ‌های 2U-2V-2W عایق و آزاد می‌مانند",
            "ستاره موازی (YY موازی)" to "پل مس روی 1U-1V-1W و تغذیه روی 2U-2V-2W (هر فاز دو شاخه موازی با افت جریان نصف)"
        )

        // Fixed three-row list; no flag selects which speed is active.
        TerminalDiagramPreset.DAHLANDER_THREE_SPEED -> listOf(
            "قطب‌ها در سه‌سرعته" to "مثلاً 8/6/4 قطب (۷۵۰ / ۱۰۰۰ / ۱۵۰۰ RPM) — دالاندر (8/4) + سیم‌پیچ مجزا (6)",
            "سرعت ۱ و ۳ (دالاندر)" to "روی ترمینال‌های 1U-1V-1W و 2U-2V-2W مطابق دالاندر",
            "سرعت ۲ (سیم‌پیچ مجزا)" to "روی 3U-3V-3W (هنگام کار، هر دو ست دیگر باید کاملاً قطع باشند)"
        )

        // Fixed list; the four speeds are described together, not chosen by a flag.
        TerminalDiagramPreset.FOUR_SPEED_DOUBLE_DAHLANDER_12LEAD -> listOf(
            "چهار سرعت با ۱۲ سر" to "دو سیم‌پیچ دالاندر مستقل روی هم (معمولاً 12/6 و 8/4 قطب = ۵۰۰/۷۵۰/۱۰۰۰/۱۵۰۰ RPM)",
            "ست A (سرعت ۱ و ۳)" to "1U-1V-1W برای دور پایین ست A و پل 1U-1V-1W + تغذیه 2U-2V-2W برای دور بالای ست A",
            "ست B (سرعت ۲ و ۴)" to "3U-3V-3W برای دور پایین ست B و پل 3U-3V-3W + تغذیه 4U-4V-4W برای دور بالای ست B با اینترلاک کامل"
        )

        TerminalDiagramPreset.TWO_WINDING_2SPEED -> listOf(
            "تعداد قطب‌های مجزا" to "هر دو قطب ثبت و لیبل‌گذاری شوند (مانند 6/4 قطب ۱۰۰۰/۱۵۰۰ یا 8/6 قطب ۷۵۰/۱۰۰۰ یا 12/8 قطب)",
            "تفاوت با دالاندر" to "نسبت دور الزاماً ۱:۲ نیست؛ دو سیم‌پیچ کاملاً مستقل در لایه زیر و رو قرار می‌گیرند",
            "سربندی" to "ست 1U-1V-1W برای دور کند و ست 2U-2V-2W برای دور تند بدون هیچ پل اشتراکی با اینترلاک مکانیکی/الکتریکی"
        )

        TerminalDiagramPreset.TWO_WINDING_DELTA_DELTA -> listOf(
            "دو سیم‌پیچ مثلث مجزا" to "هر دو سیم‌پیچ به صورت داخلی مثلث (Δ) بسته شده و ۶ سر خروجی مستقل به تخته کلم دارند",
            "اینترلاک تابلو" to "هنگام تغذیه 1U-1V-1W، ست 2U-2V-2W باید کاملاً باز و ایزوله باشد (یا برعکس)"
        )

        // Both voltage rows are always shown; highVoltage is not consulted here.
        TerminalDiagramPreset.THREE_PHASE_6LEAD_SERIES_PARALLEL_Y -> listOf(
            "حالت ولتاژ بالا (۴۰۰/۴۶۰V سری)" to "پل افقی روی 2U-2V-2W و تغذیه L1, L2, L3 به 1U-1V-1W",
            "حالت ولتاژ پایین (۲۰۰/۲۳۰V موازی YY)" to "پل روی 1U-1V-1W و تغذیه روی 2U-2V-2W (یا جفت کردن سرهای موازی در تخته کلم)"
        )

        // reverse swaps only the direction row; the contactor-interlock row is always present.
        TerminalDiagramPreset.THREE_PHASE_AUTO_REVERSING_STAR_DELTA -> listOf(
            "تغییر جهت سه‌فاز" to if (reverse) "چپ‌گرد (CCW): جابجایی دو فاز L1 و L3 روی پایه‌های U1 و W1 (فاز L2 ثابت روی V1)" else "راست‌گرد (CW): L1->U1، L2->V1 و L3->W1 همراه با پل ستاره یا مثلث",
            "ایمنی کنتاکتور" to "برای مدار چپ‌گرد/راست‌گرد حتماً از اینترلاک مکانیکی و کنتاکت بسته NC کمکی بین K_FWD و K_REV استفاده شود"
        )

        // highSpeed is reused here to mean running versus starting. true gives the shorted-rings
        // running text and false gives the starting-rheostat text.
        TerminalDiagramPreset.THREE_PHASE_SLIP_RING_ROTOR -> listOf(
            "استاتور سه‌فاز" to "تغذیه مستقیم U1-V1-W1 از خط سه‌فاز (بدون تغییر نسبت به موتور قفسی)",
            "روتور اسلیپ‌رینگ (K-L-M)" to if (highSpeed) "حالت کار نرمال: پس از راه‌اندازی، سه رینگ K-L-M توسط رئوستا یا شفت بالابر جاروبک اتصال کوتاه می‌شوند" else "حالت راه‌اندازی: K-L-M به مقاومت راه‌انداز (رئوستا) متصل هستند تا گشتاور استارت بالا و جریان استارت محدود شود"
        )

        // Here the test is not negated: reverse = true gives the CCW horizontal-bridge text.
        TerminalDiagramPreset.SINGLE_PHASE_PSC -> listOf(
            "خازن دائم (C_run)" to "همیشه بین ترمینال W2 و نول/فاز U2(N) در مدار می‌ماند",
            "تغییر جهت" to if (reverse) "چپ‌گرد (CCW): دو پل افقی Z1-W2 و U1-Z2 (بدون تغییر سیم خازن و برق)" else "راست‌گرد (CW): دو پل عمودی U1-Z1 و Z2-W2؛ برق روی U1(L) و U2(N)"
        )

        // The test is negated, so reverse = false yields the clockwise text and reverse = true
        // falls to the shared CCW note. This matches the other branches, even though the operand
        // order is flipped.
        TerminalDiagramPreset.SINGLE_PHASE_CSCR -> listOf(
            "مدار دو خازنه" to "خازن استارت از مسیر پلاتین گریز از مرکز (SW) با خازن دائم موازی می‌شود",
            "تغییر جهت" to if (!reverse) "راست‌گرد (CW): دو پل عمودی U1-Z1 و Z2-W2" else ccwBridgeNote,
            "هشدار" to "چسبیدن پلاتین باعث ماندن خازن استارت در مدار و سوختن سیم‌پیچ کمکی می‌شود"
        )

        // Same negated test as SINGLE_PHASE_CSCR: reverse = true selects the shared CCW note.
        TerminalDiagramPreset.SINGLE_PHASE_RSIR -> listOf(
            "عملکرد خازن استارت" to "خازن استارت فقط برای گشتاور راه‌اندازی بین W2 و U2(N) وارد مدار است و در ~۷۵٪ دور با پلاتین قطع می‌شود",
            "تغییر جهت" to if (!reverse) "راست‌گرد (CW): دو پل عمودی U1-Z1 و Z2-W2" else ccwBridgeNote
        )

        // reverse = true gives the text that swaps the auxiliary winding ends.
        TerminalDiagramPreset.SINGLE_PHASE_SPLIT_PHASE_NO_CAP -> listOf(
            "اسپلیت‌فاز بی‌خازن" to "سیم‌پیچ کمکی با سیم نازک‌تر (مقاومت اهمی بالاتر) اختلاف فاز ایجاد کرده و پس از رسیدن به ۷۵٪ دور با کلید گریز از مرکز قطع می‌شود",
            "تغییر جهت" to if (reverse) "چپ‌گرد: جابجایی دو سر سیم‌پیچ کمکی Z1 و Z2 (پل افقی)" else "راست‌گرد: پل عمودی U1-Z1 و Z2-SW2"
        )

        // Only highSpeed is read, so the medium and low taps share one row and cannot be told
        // apart by the flags.
        TerminalDiagramPreset.SINGLE_PHASE_MULTI_SPEED_FAN -> listOf(
            "سیم مشترک و خازن" to "سیم سفید مشترک (C) به نول و خازن دائم متصل می‌شود",
            "تپ‌های سرعت" to if (highSpeed) "حالت تند: فاز ۲۲۰V مستقیم به سیم مشکی (HI) متصل و سرهای MED/LOW ایزوله بمانند" else "حالت متوسط/کند: فاز ۲۲۰V به سیم آبی (MED) یا قرمز (LOW) — هرگز دو تپ سرعت همزمان برق‌دار نشوند!"
        )

        // Ignores reverse even though it describes reversing, because the drum switch does the
        // swap itself.
        TerminalDiagramPreset.SINGLE_PHASE_DRUM_REVERSE -> listOf(
            "کلید گردان ۱-۰-۲" to "پایه ۱ به فاز (L)، پایه ۵ به نول (N) و پایه‌های ۳ و ۴ دو سر سیم‌پیچ کمکی (Z1/Z2) را برعکس می‌کنند",
            "ایمنی تغییر جهت" to "در موتورهای تک‌فاز دارای کلید گریز از مرکز، تغییر جهت فقط پس از توقف کامل شفت در وضعیت (۰) انجام شود"
        )

        TerminalDiagramPreset.SINGLE_PHASE_OVERLOAD_POTENTIAL_RELAY -> listOf(
            "رله پتانسیل (۱-۲-۵)" to "بوبین رله بین پایه ۵ (Common) و پایه ۲ (Start) است؛ در لحظه استارت کنتاکت بسته ۱-۲ خازن استارت را وارد مدار می‌کند",
            "قطع مدار استارت" to "با افزایش ولتاژ القایی سیم‌پیچ کمکی هنگام بالا رفتن دور، کنتاکت ۱-۲ باز شده و فقط خازن دائم در مدار می‌ماند",
            "مقاومت دشارژ" to "مقاومت ۱٫۵ تا ۱۵ کیلواهم حتماً موازی پایه‌های خازن استارت بسته شود تا کنتاکت رله خال نزند"
        )

        // Ignores highVoltage; both the series and the parallel rows are always shown.
        TerminalDiagramPreset.SINGLE_PHASE_SIX_LEAD -> listOf(
            "۲۲۰ ولت سری" to "U2 و U3 به هم پل شده؛ برق به U1 و U4 متصل می‌شود",
            "۱۱۰ ولت موازی" to "(U1-U3) و (U2-U4) جفت می‌شوند",
            "تغییر جهت" to "برای معکوس کردن چرخش فقط جای Z1 و Z2 را عوض کنید"
        )

        // Fixed three-row list, one row per cable colour.
        TerminalDiagramPreset.SUBMERSIBLE_1P_BOX -> listOf(
            "سیم آبی (C)" to "مشترک — مستقیم به نول (N)",
            "سیم قهوه‌ای (R)" to "اصلی — پس از رله حرارتی/فلوتر به فاز (L) و یک سر خازن",
            "سیم مشکی (S)" to "کمکی — به سر دیگر خازن دائم"
        )

        // Fixed two-row list; the flags do not apply.
        TerminalDiagramPreset.SUBMERSIBLE_3P_6LEAD -> listOf(
            "کابل‌کشی" to "کابل ۱ (U1-V1-W1) و کابل ۲ (W2-U2-V2) هم‌شماره به تابلو ستاره-مثلث چاه",
            "تست عایقی" to "قبل از راه‌اندازی، تست مگر هر ۶ سیم نسبت به بدنه پمپ انجام شود"
        )
    }
}
