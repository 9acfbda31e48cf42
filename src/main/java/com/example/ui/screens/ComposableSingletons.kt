/*
 * Keeps fixed Compose UI pieces as lambda-valued properties, so callers reuse one instance of each
 * instead of building a new lambda. The nested GuideScreenKt object holds the guide screen's
 * pieces: chip and search labels, the video notice, toolbar icons, the FAQ header and a gradient
 * header, which headerCard wraps in a bordered Surface. The outer object holds reference-screen
 * tab labels, filter hints and LazyItemScope cards that pass fixed Persian text to RefGuideCard.
 * None of the lambdas captures local state, and theme values such as MaterialTheme typography are
 * read only when a lambda runs inside a composition. The receiver type of each lambda (none,
 * RowScope or LazyItemScope) limits which content slots can accept it.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.HelpOutline
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.ui.theme.amberWarning
import com.example.ui.theme.copperPrimary
import com.example.ui.theme.emeraldSuccess
import com.example.ui.theme.pumpTealTertiary

/**
 * Holds the non-capturing composable lambdas of the guide screen as
 * single shared instances.
 */
object ComposableSingletons {

    // ─── GuideScreenKt: all composable lambdas ────────────────────────────
    internal object GuideScreenKt {

        val allChaptersChipLabel: @Composable () -> Unit =
            { Text(text = "همه فصل\u200cها") }

        /**
         * Draws the same icon as the outer wireFilterIcon and bearingSearchIcon, because
         * Icons.Default is an alias of Icons.Filled.
         */
        val searchIcon: @Composable () -> Unit =
            { Icon(Icons.Filled.Search, contentDescription = null) }

        val searchPlaceholder: @Composable () -> Unit =
            { Text(text = "جستجو در آموزش (مثلاً دالاندر، لیانا، چک، QR...)") }

        /**
         * Lays out a single icon and text line; the padding belongs to the Row, so whatever
         * container hosts the notice gives it 12dp of side space and 9dp above and below.
         */
        val videoComingSoonNotice: @Composable () -> Unit =
            {
                Row(
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 9.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The 18dp size sets the icon apart from the 20dp icon in
                    // watchVideoButtonLabel, and the amber tint marks the content as not yet
                    // available.
                    Icon(
                        imageVector = Icons.Filled.PlayCircle,
                        contentDescription = null,
                        tint = amberWarning,
                        modifier = Modifier.size(18.dp),
                    )
                    // The text takes its color from onSurfaceVariant at composition time, so it
                    // follows the active color scheme.
                    Text(
                        text = "ویدیوی آموزشی این بخش به زودی اضافه می\u200cشود",
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }

        /**
         * The RowScope receiver matches the content slot of Material3 buttons, so the icon, the
         * 8dp spacer and the text are placed side by side by the enclosing row.
         */
        val watchVideoButtonLabel: @Composable RowScope.() -> Unit =
            {
                Icon(
                    imageVector = Icons.Filled.PlayCircle,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                )
                Spacer(Modifier.width(8.dp))
                Text("مشاهده ویدیوی آموزشی این فصل")
            }

        /**
         * The LazyItemScope receiver lets it be passed directly as lazy-list item content; the
         * 24dp height leaves space after the last guide item.
         */
        val bottomSpacer: @Composable LazyItemScope.() -> Unit =
            { Spacer(Modifier.height(24.dp)) }

        /**
         * Plain text label with a RowScope receiver, for a button content slot.
         */
        val supportButtonLabel: @Composable RowScope.() -> Unit =
            { Text("پشتیبانی") }

        /**
         * Unlike the decorative icons here, it carries a contentDescription, so accessibility
         * services announce it.
         */
        val supportIcon: @Composable () -> Unit =
            {
                Icon(
                    Icons.Filled.SupportAgent,
                    contentDescription = "پشتیبانی"
                )
            }

        /**
         * The AutoMirrored variant flips the arrow in right-to-left layouts, which suits the
         * Persian UI text.
         */
        val backIcon: @Composable () -> Unit =
            {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "بازگشت"
                )
            }

        /**
         * Bold title text that uses the default style of whatever slot hosts it.
         */
        val guideTitle: @Composable () -> Unit =
            { Text(text = "آموزش کامل کلافین", fontWeight = FontWeight.Bold) }

        /**
         * The 4dp spacer comes before the row and adds a small gap above the FAQ heading.
         */
        val faqHeader: @Composable LazyItemScope.() -> Unit =
            {
                Spacer(Modifier.height(4.dp))
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // The icon has a null contentDescription, so only the heading text beside it
                    // is read aloud.
                    Icon(
                        imageVector = Icons.Filled.HelpOutline,
                        contentDescription = null,
                        tint = pumpTealTertiary,
                    )
                    Text(
                        text = "پرسش\u200cهای پرتکرار",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }

        /**
         * The background modifier comes before padding, so the gradient fills the padded area as
         * well. Worked example: with 18dp padding, the 48dp badge and 12dp spacing, the text
         * column starts 18 + 48 + 12 = 78dp from the start edge.
         */
        val headerBanner: @Composable () -> Unit =
            {
                Row(
                    modifier = Modifier
                        .background(
                            brush = Brush.linearGradient(
                                listOf(
                                    Color(0xFF0F172A),
                                    Color(0xFF7C2D12),
                                )
                            )
                        )
                        .padding(18.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // clip comes before background here, so the translucent white fill is drawn
                    // inside the 14dp rounded corners; in the opposite order the square fill would
                    // show at the corners.
                    Box(
                        modifier = Modifier
                            .size(48.dp)
                            .clip(RoundedCornerShape(14.dp))
                            .background(Color.White.copy(alpha = 0.14f)),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The white tint keeps the icon visible on the translucent badge over the
                        // dark gradient.
                        Icon(
                            Icons.AutoMirrored.Filled.MenuBook,
                            contentDescription = null,
                            tint = Color.White,
                            modifier = Modifier.size(26.dp),
                        )
                    }
                    // weight(1f) gives the column all the width left in the row. Worked example:
                    // on a 360dp-wide card, 360 − 2×18 − 48 − 12 = 264dp, so long subtitles wrap
                    // inside that width.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        // The explicit white color overrides the theme's content color, which
                        // could otherwise be too dark against the gradient.
                        Text(
                            text = "صفحه آموزش کلافین",
                            style = MaterialTheme.typography.titleMedium,
                            color = Color.White,
                            fontWeight = FontWeight.Bold,
                        )
                        // The subtitle uses a fixed pale color and bodySmall, so it reads as
                        // secondary to the white title above it.
                        Text(
                            text = "آموزش کامل بخش\u200cهای برنامه با راهنمای کامل و لینک ویدیوهای آموزشی",
                            style = MaterialTheme.typography.bodySmall,
                            color = Color(0xFFFDE68A),
                        )
                    }
                }
            }

        // Header card wrapping the gradient banner above.
        val headerCard: @Composable LazyItemScope.() -> Unit =
            {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = MaterialTheme.shapes.extraLarge,
                    shadowElevation = 2.dp,
                    border = BorderStroke(1.dp, copperPrimary.copy(alpha = 0.55f)),
                ) {
                    // The headerBanner property is read when this lambda runs, after the object
                    // has finished initializing, so the banner is always available here.
                    headerBanner()
                }
            }
    }

    // ─── ReferenceScreen: tab titles, search hints and the guide cards ─────
    /**
     * Each value is built once when the object is first used, so every composition receives the same
     * lambda instance and Compose can treat these parameters as unchanged between recompositions.
     */
    // --- STATIC UI COMPOSABLES (Singletons for caching and Stability) ---
    internal val wireTableTabLabel: @Composable () -> Unit = { Text("جدول سیم لاکی") }
    /**
     * The reference tab labels, like wireTableTabLabel above, take no receiver and only set their
     * text.
     */
    internal val bearingsTabLabel: @Composable () -> Unit = { Text("ابعاد بلبرینگ") }
    internal val sealsTabLabel: @Composable () -> Unit = { Text("نافی و مکانیکال سیل") }
    internal val formulasTabLabel: @Composable () -> Unit = { Text("فرمول و راهنما") }
    /**
     * The placeholder suggests that the filter takes either a diameter value or an AWG/SWG gauge
     * number.
     */
    internal val wireFilterPlaceholder: @Composable () -> Unit = { Text("فیلتر قطر (مثلاً 0.85) یا شماره AWG/SWG...") }
    /**
     * A null contentDescription makes accessibility services skip the icon as decorative.
     * bearingSearchIcon below draws the same icon.
     */
    internal val wireFilterIcon: @Composable () -> Unit = { Icon(Icons.Default.Search, contentDescription = null) }
    /**
     * Chip label naming the three bearing dimensions: inner diameter, outer diameter and height.
     */
    internal val bearingDimensionsChipLabel: @Composable () -> Unit = { Text("ابعاد بلبرینگ (قطر داخلی / بیرونی / ارتفاع)") }
    internal val iecFramesChipLabel: @Composable () -> Unit = { Text("فریم‌های IEC") }
    /**
     * The hint shows that searches may use a bearing series number or a diameter such as 25 / 72.
     */
    internal val bearingSearchPlaceholder: @Composable () -> Unit = { Text("جستجو: 6205، 6308، 7306 یا قطر (25 / 72)...") }
    internal val bearingSearchIcon: @Composable () -> Unit = { Icon(Icons.Default.Search, contentDescription = null) }
    
    // --- LAZY LIST ITEM CALLBACKS (Singletons) ---
    internal val aluminumCopperGuideCard: @Composable LazyItemScope.() -> Unit = {
        RefGuideCard(
            title = "تبدیل سریع آلومینیوم به مس و بالعکس",
            content = "• آلومینیوم ← مس: سطح مقطع مس حدود ۰.۶۱ برابر آلومینیوم است (قطر سیم مسی ≈ ۰.۷۸ × قطر آلومینیوم). تعداد دور و گام ثابت می‌ماند و وزن مس حدود ۲ برابر آلومینیوم می‌شود.\n• مس ← آلومینیوم: سطح مقطع آلومینیوم ≈ ۱.۶۴ برابر مس است (قطر ≈ ۱.۲۸ × قطر مس). پیش از سیم‌پیچی حتماً فضای شیار بررسی شود.",
            titleColor = copperPrimary
        )
    }
    
    /**
     * Each card passes fixed title and body text to RefGuideCard, with bullet lines separated by
     * \n, plus a title color taken from the theme constants.
     */
    internal val thermalClassGuideCard: @Composable LazyItemScope.() -> Unit = {
        RefGuideCard(
            title = "کلاس‌های حرارتی سیم لاکی و عایق",
            content = "• کلاس B: تحمل حرارتی تا ۱۳۰°C (اقتصادی و عمومی)\n• کلاس F: تحمل حرارتی تا ۱۵۵°C (استاندارد الکتروموتورهای صنعتی و موتوژن)\n• کلاس H: تحمل حرارتی تا ۱۸۰°C (الکتروموتورهای سنگین، ترمزدار، لجن‌کش و محیط گرم)",
            titleColor = pumpTealTertiary
        )
    }
    
    /**
     * The numbered steps are plain text inside the string, so changing their order means editing
     * the string.
     */
    internal val pumpTestChecklistCard: @Composable LazyItemScope.() -> Unit = {
        RefGuideCard(
            title = "چک‌لیست تست پمپ شناور، کف‌کش و لجن‌کش",
            content = "۱. تست عایقی استاتور با مگر ۵۰۰ یا ۱۰۰۰ ولت (حداقل بالای ۲۰ مگااهم در حالت خشک).\n۲. تعویض کامل مکانیکال سیل (فیبر و فنر) و کاسه‌نمد و بررسی خط‌افتادگی روی بوش شفت.\n۳. تست فشار محفظه روغن یا تست آب‌بندی با هوا (حدود ۱.۵ تا ۲ بار) پیش از تحویل به مشتری.\n۴. در شناورهای آب‌خنک، هواگیری کامل محفظه الکتروموتور پیش از راه‌اندازی الزامی است.",
            titleColor = emeraldSuccess
        )
    }

    /**
     * Unlike the other cards, the title color comes from MaterialTheme.colorScheme.primary, which
     * is read during composition and so follows the active theme.
     */
    internal val synchronousSpeedGuideCard: @Composable LazyItemScope.() -> Unit = {
        RefGuideCard(
            title = "دور سنکرون و گام قطبی استاندارد (۵۰ هرتز)",
            content = "• ۲ قطب: ۳۰۰۰ RPM (دور نامی ~۲۸۵۰) — گام قطبی = شیار ÷ ۲\n• ۴ قطب: ۱۵۰۰ RPM (دور نامی ~۱۴۵۰) — گام قطبی = شیار ÷ ۴\n• ۶ قطب: ۱۰۰۰ RPM (دور نامی ~۹۶۰) — گام قطبی = شیار ÷ ۶\n• ۸ قطب: ۷۵۰ RPM (دور نامی ~۷۲۰) — گام قطبی = شیار ÷ ۸",
            titleColor = MaterialTheme.colorScheme.primary
        )
    }
    
    /**
     * At 64dp, this spacer is taller than the guide screen's 24dp bottom spacer and leaves more
     * room after the last reference card.
     */
    internal val referenceBottomSpacer: @Composable LazyItemScope.() -> Unit = { Spacer(modifier = Modifier.height(64.dp)) }
}
