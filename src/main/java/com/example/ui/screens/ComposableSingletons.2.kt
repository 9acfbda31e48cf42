package com.example.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.ui.theme.copperPrimary
import com.example.ui.theme.emeraldSuccess
import com.example.ui.theme.pumpTealTertiary

/**
 * Each value is built once when the object is first used, so every composition receives the same
 * lambda instance and Compose can treat these parameters as unchanged between recompositions.
 */
object ComposableSingletons {
    // --- STATIC UI COMPOSABLES (Singletons for caching and Stability) ---
    internal val lambda_1: @Composable () -> Unit = { Text("جدول سیم لاکی") }
    internal val lambda_2: @Composable () -> Unit = { Text("ابعاد بلبرینگ") }
    internal val lambda_3: @Composable () -> Unit = { Text("نافی و مکانیکال سیل") }
    internal val lambda_4: @Composable () -> Unit = { Text("فرمول و راهنما") }
    internal val lambda_5: @Composable () -> Unit = { Text("فیلتر قطر (مثلاً 0.85) یا شماره AWG/SWG...") }
    /**
     * A null contentDescription makes accessibility services skip the icon as decorative.
     * lambda_10 below draws the same icon.
     */
    internal val lambda_6: @Composable () -> Unit = { Icon(Icons.Default.Search, contentDescription = null) }
    internal val lambda_7: @Composable () -> Unit = { Text("ابعاد بلبرینگ (قطر داخلی / بیرونی / ارتفاع)") }
    internal val lambda_8: @Composable () -> Unit = { Text("فریم‌های IEC") }
    internal val lambda_9: @Composable () -> Unit = { Text("جستجو: 6205، 6308، 7306 یا قطر (25 / 72)...") }
    internal val lambda_10: @Composable () -> Unit = { Icon(Icons.Default.Search, contentDescription = null) }
    
    // --- LAZY LIST ITEM CALLBACKS (Singletons) ---
    internal val lambda_11: @Composable LazyItemScope.() -> Unit = {
        RefGuideCard(
            title = "تبدیل سریع آلومینیوم به مس و بالعکس",
            content = "• آلومینیوم ← مس: سطح مقطع مس حدود ۰.۶۱ برابر آلومینیوم است (قطر سیم مسی ≈ ۰.۷۸ × قطر آلومینیوم). تعداد دور و گام ثابت می‌ماند و وزن مس حدود ۲ برابر آلومینیوم می‌شود.\n• مس ← آلومینیوم: سطح مقطع آلومینیوم ≈ ۱.۶۴ برابر مس است (قطر ≈ ۱.۲۸ × قطر مس). پیش از سیم‌پیچی حتماً فضای شیار بررسی شود.",
            titleColor = copperPrimary
        )
    }
    
    internal val lambda_12: @Composable LazyItemScope.() -> Unit = {
        RefGuideCard(
            title = "کلاس‌های حرارتی سیم لاکی و عایق",
            content = "• کلاس B: تحمل حرارتی تا ۱۳۰°C (اقتصادی و عمومی)\n• کلاس F: تحمل حرارتی تا ۱۵۵°C (استاندارد الکتروموتورهای صنعتی و موتوژن)\n• کلاس H: تحمل حرارتی تا ۱۸۰°C (الکتروموتورهای سنگین، ترمزدار، لجن‌کش و محیط گرم)",
            titleColor = pumpTealTertiary
        )
    }
    
    internal val lambda_13: @Composable LazyItemScope.() -> Unit = {
        RefGuideCard(
            title = "چک‌لیست تست پمپ شناور، کف‌کش و لجن‌کش",
            content = "۱. تست عایقی استاتور با مگر ۵۰۰ یا ۱۰۰۰ ولت (حداقل بالای ۲۰ مگااهم در حالت خشک).\n۲. تعویض کامل مکانیکال سیل (فیبر و فنر) و کاسه‌نمد و بررسی خط‌افتادگی روی بوش شفت.\n۳. تست فشار محفظه روغن یا تست آب‌بندی با هوا (حدود ۱.۵ تا ۲ بار) پیش از تحویل به مشتری.\n۴. در شناورهای آب‌خنک، هواگیری کامل محفظه الکتروموتور پیش از راه‌اندازی الزامی است.",
            titleColor = emeraldSuccess
        )
    }

    /**
     * Synchronous speed is 120 × 50 Hz ÷ poles, so 4 poles gives 6000 ÷ 4 = 1500 RPM. Pole pitch
     * divides the slot count by the poles, so 36 slots on 4 poles gives 9.
     */
    internal val lambda_14: @Composable LazyItemScope.() -> Unit = {
        RefGuideCard(
            title = "دور سنکرون و گام قطبی استاندارد (۵۰ هرتز)",
            content = "• ۲ قطب: ۳۰۰۰ RPM (دور نامی ~۲۸۵۰) — گام قطبی = شیار ÷ ۲\n• ۴ قطب: ۱۵۰۰ RPM (دور نامی ~۱۴۵۰) — گام قطبی = شیار ÷ ۴\n• ۶ قطب: ۱۰۰۰ RPM (دور نامی ~۹۶۰) — گام قطبی = شیار ÷ ۶\n• ۸ قطب: ۷۵۰ RPM (دور نامی ~۷۲۰) — گام قطبی = شیار ÷ ۸",
            titleColor = MaterialTheme.colorScheme.primary
        )
    }
    
    /**
     * This is an item of its own, so the 64dp gap appears only where it is placed among the list
     * items.
     */
    internal val lambda_15: @Composable LazyItemScope.() -> Unit = { Spacer(modifier = Modifier.height(64.dp)) }
}
