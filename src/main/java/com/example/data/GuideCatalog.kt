/*
 * Holds the guide's content as two fixed, read-only lists on a singleton object. Nothing in this
 * file computes or changes anything. The first list, chapters, has six GuideChapter entries. Each
 * entry pairs Farsi heading text with a Material icon, an accent Color, a GuideDestination value
 * and a list of GuideStepItem steps. The second list, faqs, has four GuideFaqItem question and
 * answer pairs. Both lists are built once, when the object is first accessed.
 */
package com.example.data

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountTree
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.CloudDone
import androidx.compose.material.icons.filled.ElectricBolt
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.ui.graphics.Color
import com.example.ui.theme.AmberWarning
import com.example.ui.theme.CopperPrimary
import com.example.ui.theme.EmeraldSuccess
import com.example.ui.theme.PumpTealTertiary

/**
 * Offline operator user guide (Farsi).
 */
object GuideCatalog {
    /**
     * Each chapter's key is distinct, but destination is not: "motors" and "dossier" both use
     * GuideDestination.REGISTRY. Any code that must tell chapters apart therefore has to use key
     * rather than destination. Chapter labels such as "فصل ۱" and the "۱." to "۴." step prefixes
     * are typed into the strings as Persian digits; they do not come from list position.
     * Reordering or inserting a chapter or step means renumbering those strings by hand. The first
     * chapter has four steps and the rest have three. Each GuideStepItem receives its heading and
     * body positionally, so the argument order must match that constructor. Two accents are inline
     * ARGB literals whose 0xFF prefix makes them fully opaque.
     */
    val chapters = listOf(
        GuideChapter(
            key = "motors",
            chapterNumberFa = "فصل ۱",
            titleFa = "ثبت پرونده الکتروموتور، پمپ و انبار سیم",
            summaryFa = "پرونده تخصصی تک‌فاز، سه‌فاز، موتورهای خاص، شناور، کف‌کش و کسر خودکار سیم از انبار",
            icon = Icons.Default.ElectricBolt,
            accent = CopperPrimary,
            destination = GuideDestination.REGISTRY,
            actionLabelFa = "رفتن به لیست الکتروموتورها",
            steps = listOf(
                GuideStepItem(
                    "۱. اطلاعات پلاک و انتخاب سریع مشتری",
                    "در مرحله اول نوع دستگاه را انتخاب کرده و مشتری را از لیست مشتریان ثابت جستجو و انتخاب کنید تا نام، تلفن و واحد به‌صورت خودکار پر شوند."
                ),
                GuideStepItem(
                    "۲. مشخصات سیم‌پیچ، کلاس حرارتی و عایق پیشنهادی",
                    "با وارد کردن ابعاد استاتور و مشخصات سیم، نرم‌افزار درصد پُرشدگی شیار (Slot Fill Factor) را محاسبه کرده و عایق مناسب کلاس حرارتی را پیشنهاد می‌دهد."
                ),
                GuideStepItem(
                    "۳. الکتروموتورهای خاص و رینگ‌دار (اسلیپ‌رینگ)",
                    "تنظیمات دوولتاژ، موتورهای ترمزدار، روتور سیم‌پیچی (اسلیپ‌رینگ) و دالاندر در مرحله سوم با فیلدهای تخصصی در دسترس است."
                ),
                GuideStepItem(
                    "۴. کسر خودکار سیم مصرفی از انبار",
                    "هنگام ثبت سیم‌پیچی با زدن گزینه ثبت مصرف در انبار، وزن سیم مس یا آلومینیوم از قرقره‌های موجود کسر و هشدار کسری روی داشبورد نمایش داده می‌شود."
                )
            ),
            proTipFa = "با زدن دکمه «۳ نمونه استاندارد» در داشبورد می‌توانید نمونه آماده تک‌فاز، سه‌فاز و شناور را بلافاصله ببینید.",
        ),
        GuideChapter(
            key = "diagrams",
            chapterNumberFa = "فصل ۲",
            titleFa = "استودیوی دیاگرام ۱۲ تا ۱۲۰ شیار و دالاندر",
            summaryFa = "رسم نقشه سیم‌پیچی ۱ و ۲ طبقه، گام کسری، ۷ حالت دالاندر و سربندی کامل تخته کلم",
            icon = Icons.Default.AccountTree,
            accent = PumpTealTertiary,
            destination = GuideDestination.DIAGRAMS,
            actionLabelFa = "باز کردن استودیوی دیاگرام",
            steps = listOf(
                GuideStepItem(
                    "۱. تنظیم شیار، قطب، گام و تعداد طبقه",
                    "تعداد شیار (۱۲ تا ۱۲۰)، قطب (۲ تا ۲۴)، گام کلاف، ۱ یا ۲ طبقه و سربندی سری یا موازی را انتخاب کنید یا مستقیم از پرونده موتور به دیاگرام بیایید."
                ),
                GuideStepItem(
                    "۲. دالاندر و موتورهای دوسرعته",
                    "انواع اتصال دالاندر (مثلث/ستاره دوبل، تک‌سیم‌پیچ گشتاور ثابت، توان ثابت، فن و پمپ) به‌همراه نقشه دقیق جامپر تخته کلم تولید می‌شود."
                ),
                GuideStepItem(
                    "۳. پیش‌نمایش گسترده، دایره‌ای و خط‌به‌خط",
                    "بین نمای خطی گسترده شیارها و نمای دایره‌ای استاتور جابه‌جا شوید و رنگ‌بندی فازهای U، V، W را بررسی کنید."
                )
            ),
            proTipFa = "در صفحه جزئیات هر موتور، دکمه «مشاهده دیاگرام سربندی و کلاف‌ها» همه اعداد موتور را خودکار به استودیوی دیاگرام منتقل می‌کند.",
        ),
        GuideChapter(
            key = "calculators",
            chapterNumberFa = "فصل ۳",
            titleFa = "ماشین‌حساب سه‌بعدی، تبدیل مس/آلومینیوم و مراجع",
            summaryFa = "تخمین سه‌بعدی طول و وزن سیم، معادل‌یابی چندرشته‌ای، پلاک و جداول سیل و بلبرینگ",
            icon = Icons.Default.Build,
            accent = Color(0xFF1D4ED8),
            destination = GuideDestination.ENGINEERING,
            actionLabelFa = "باز کردن ابزار و مراجع مهندسی",
            steps = listOf(
                GuideStepItem(
                    "۱. محاسبه‌گر سه‌بعدی طول و وزن کلاف",
                    "قطر داخلی استاتور، طول هسته، ارتفاع سَرکلاف، گام و دور هر شیار را وارد کنید تا میانگین طول هر حلقه و وزن دقیق مس یا آلومینیوم محاسبه شود."
                ),
                GuideStepItem(
                    "۲. تبدیل مس به آلومینیوم و جایگزین سیم",
                    "نسبت سطح مقطع، قطر سیم معادل و تبدیل تک‌رشته به دو یا سه رشته موازی بدون افت جریان مجاز را حساب کنید."
                ),
                GuideStepItem(
                    "۳. مرجع نافی، بلبرینگ، خازن و کلاس عایقی",
                    "کاتالوگ کدهای استاندارد بلبرینگ، سیل مکانیکی پمپ‌ها، ظرفیت خازن برحسب توان و جدول دما و رطوبت عایق‌ها را مرور کنید."
                )
            ),
            proTipFa = "چگالی جریان پیش‌فرض کارگاه (آمپر بر میلی‌متر مربع) در محاسبه‌گر قابل تنظیم است.",
        ),
        GuideChapter(
            key = "finance",
            chapterNumberFa = "فصل ۴",
            titleFa = "فاکتور چاپی ۵ قالبه، چک، اقساط و مشتریان",
            summaryFa = "صدور فاکتور حرفه‌ای با لوگو و امضا، مدیریت چک صیادی، قسط‌بندی و دفتر حساب مشتری",
            icon = Icons.Default.ReceiptLong,
            accent = EmeraldSuccess,
            destination = GuideDestination.FINANCE,
            actionLabelFa = "ورود به بخش فاکتور و مالی",
            steps = listOf(
                GuideStepItem(
                    "۱. تنظیم سربرگ، لوگو و کارت بانکی کارگاه",
                    "در تب «گزارش/چاپ > تنظیمات فاکتور» نام کارگاه، تلفن، آدرس، شماره کارت، لوگو، امضا و فونت مورد نظر را یک‌بار تنظیم کنید."
                ),
                GuideStepItem(
                    "۲. صدور فاکتور از روی پرونده موتور یا کاتالوگ",
                    "از صفحه موتور با یک لمس فاکتور بسازید یا اقلام را از کاتالوگ اجرت/قطعات انتخاب و با ۵ قالب از جمله «قالب رسمی لیانا» چاپ یا PDF کنید."
                ),
                GuideStepItem(
                    "۳. مدیریت چک، خرج چک و اقساط",
                    "چک‌های دریافتی و پرداختی را با سررسید شمسی و قابلیت «خرج چک» ثبت کنید و هشدار سررسیدهای نزدیک را روی داشبورد ببینید."
                )
            ),
            proTipFa = "با انتخاب قالب «فیش سریع ۸۰mm» می‌توانید فاکتور جمع‌وجور مناسب چاپگر حرارتی یا ارسال سریع موبایلی بسازید.",
        ),
        GuideChapter(
            key = "dossier",
            chapterNumberFa = "فصل ۵",
            titleFa = "پرونده PDF مهندسی، برچسب QR و پیام آماده تحویل",
            summaryFa = "چاپ شناسنامه کامل موتور با نقشه گسترده سیم‌پیچی، برچسب QR بدنه و پیامک/واتساپ",
            icon = Icons.Default.QrCode2,
            accent = AmberWarning,
            destination = GuideDestination.REGISTRY,
            actionLabelFa = "مشاهده پرونده‌ها و چاپ PDF",
            steps = listOf(
                GuideStepItem(
                    "۱. شناسنامه PDF با دیاگرام گسترده",
                    "در جزئیات هر موتور، دکمه «ذخیره / اشتراک PDF» شناسنامه فنی کامل شامل مشخصات پلاک، تست کیفیت، قطعات و نقشه خطی شیارها را می‌سازد."
                ),
                GuideStepItem(
                    "۲. چاپ برچسب QR بدنه و اسکن فوری",
                    "برچسب QR را چاپ و روی تابلو یا کارگاه بایگانی کنید؛ در مراجعه بعدی با اسکنر داشبورد در ۱ ثانیه پرونده موتور باز می‌شود."
                ),
                GuideStepItem(
                    "۳. اطلاع‌رسانی آماده تحویل به مشتری",
                    "وقتی وضعیت موتور «تست نهایی» یا «آماده تحویل» شد، با دکمه واتساپ یا پیامک متن آماده شامل مبلغ فاکتور برای مشتری ارسال می‌شود."
                )
            ),
            proTipFa = "پس از تحویل موتور با دکمه «تحویل و آرشیو»، پرونده از لیست کارهای روزانه به آرشیو کامل منتقل می‌شود.",
        ),
        GuideChapter(
            key = "license",
            chapterNumberFa = "فصل ۶",
            titleFa = "پشتیبان‌گیری ابری، اشتراک و فعال‌سازی لایسنس",
            summaryFa = "کارکرد آفلاین + همگام‌سازی ابری گوگل، تمدید کارت‌به‌کارت، کد فعال‌سازی و انتقال بین دستگاه‌ها",
            icon = Icons.Default.CloudDone,
            accent = Color(0xFF7C3AED),
            destination = GuideDestination.SUBSCRIPTION,
            actionLabelFa = "مدیریت اشتراک و تمدید",
            steps = listOf(
                GuideStepItem(
                    "۱. تست رایگان ۷ روزه و همگام‌سازی ابری",
                    "هر حساب گوگل به مدت ۷ روز تست رایگان کامل دارد. همه اطلاعات هم روی گوشی و هم در فضای ابری امن شما ذخیره می‌شوند."
                ),
                GuideStepItem(
                    "۲. تمدید کارت‌به‌کارت یا وارد کردن کد فعال‌سازی",
                    "پس از واریز مبلغ پلن انتخابی به شماره کارت کارگاه، مشخصات فیش را ثبت کنید یا کد یک‌بارمصرف دریافتی را وارد نمایید."
                ),
                GuideStepItem(
                    "۳. انتقال امن روی گوشی جدید",
                    "در صورت تعویض گوشی کافی است با همان ایمیل گوگل وارد شوید؛ هم سوابق کارگاهی و هم اشتراک فعال شما بازیابی می‌شوند."
                )
            ),
            proTipFa = "در صورت اتمام مدت اشتراک، هیچ اطلاعاتی پاک نمی‌شود و تمام پرونده‌های قبلی شما همیشه قابل مشاهده باقی می‌مانند.",
        )
    )

    /**
     * Each entry pairs one question (questionFa) with one answer (answerFa), and the list order is the order the
     * questions are given in. The answers make promises about subscription expiry, offline use,
     * activation after card-to-card payment, and what each plan unlocks. They are plain strings,
     * and nothing here ties them to the real behaviour. They must be kept in step by hand with the
     * chapter texts above, especially the "license" chapter's proTipFa about data being kept after
     * expiry. The plan names in the fourth answer («فنی و کارگاهی», «جامع PRO») must also match
     * the names shown on the subscription screen.
     */
    val faqs = listOf(
        GuideFaqItem(
            questionFa = "اگر اشتراک من تمام شود، اطلاعات موتورها و فاکتورهای قبلی پاک می‌شوند؟",
            answerFa = "خیر. تمام پرونده‌ها، نقشه‌ها، مشتریان و فاکتورهای قبلی شما به‌صورت کامل قابل مشاهده، جستجو و پشتیبان‌گیری باقی می‌مانند؛ فقط ثبت یا ویرایش رکورد جدید تا زمان تمدید متوقف می‌شود."
        ),
        GuideFaqItem(
            questionFa = "آیا کلافین بدون اینترنت هم در کارگاه کار می‌کند؟",
            answerFa = "بله. ثبت اطلاعات، محاسبه‌گرها، دیاگرام‌ها و صدور PDF به‌صورت آفلاین هم کار می‌کنند و پس از اتصال به اینترنت، تغییرات به‌طور خودکار در فضای ابری گوگل همگام می‌شوند."
        ),
        GuideFaqItem(
            questionFa = "چند وقت بعد از کارت‌به‌کارت اشتراک من فعال می‌شود؟",
            answerFa = "بلافاصله پس از ثبت شماره پیگیری یا ۴ رقم آخر کارت در بخش «خرید و اشتراک» (یا ارسال فیش در تلگرام/واتساپ پشتیبانی)، درخواست شما بررسی و بدون نیاز به خروج از برنامه روی حساب گوگل شما فعال می‌شود."
        ),
        GuideFaqItem(
            questionFa = "تفاوت پلن «فنی و کارگاهی» با «جامع PRO» چیست؟",
            answerFa = "پلن فنی شامل کل ابزارهای سیم‌پیچی (ثبت نامحدود موتور و پمپ، دیاگرام، انبار سیم، محاسبه‌گر ۳بعدی، QR و شناسنامه PDF) است. پلن جامع علاوه بر موارد فنی، کل سیستم مالی و فاکتور ۵ قالبه، چک، اقساط و حساب مشتریان را هم باز می‌کند."
        )
    )
}
