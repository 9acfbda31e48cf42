package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.ui.theme.EmeraldSuccess

/**
 * Holds fixed composable lambdas as single shared instances, so callers pass the same object on
 * every recomposition instead of allocating a new lambda each time.
 */
object ComposableSingletonsSupportScreenKt {

    // 2086149186
    internal val `lambda$2086149186`: @Composable (() -> Unit) = @Composable {
        Text(
            text = "پشتیبانی نمونه",
            fontWeight = FontWeight.Bold,
        )
    }


    // 822923971
    internal val `lambda$822923971`: @Composable (() -> Unit) = @Composable {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "بازگشت")
    }


    // -968036585
    internal val `lambda$_968036585`: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = "فعال\u200cسازی")
    }


    // -987250889
    internal val `lambda$_987250889`: @Composable (() -> Unit) = @Composable {
        Text(text = "موضوع درخواست")
    }


    // 427402874
    internal val `lambda$427402874`: @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.Default.KeyboardArrowDown,
            contentDescription = "انتخاب موضوع درخواست",
        )
    }


    // -1579170691
    internal val `lambda$_1579170691`: @Composable (() -> Unit) = @Composable {
        Text(text = "شرح پیام")
    }


    // -1850329602
    internal val `lambda$_1850329602`: @Composable (() -> Unit) = @Composable {
        Text(text = "پیام خود را اینجا بنویسید...")
    }


    // -1250416984
    internal val `lambda$_1250416984`: @Composable (() -> Unit) = @Composable {
        Text(
            text = "هنوز درخواست پشتیبانی ثبت نکرده\u200cاید. پیام شما بلافاصله توسط تیم نمونه بررسی می\u200cشود.",
            modifier = Modifier.padding(16.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }


    // 1979248675
    internal val `lambda$1979248675`: @Composable (LazyItemScope.() -> Unit) = @Composable {
        // Reuses the shared empty-state text lambda as the Surface content, so this card and that
        // text stay in step; changing the text there changes this card too.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.large,
            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f),
            content = `lambda$_1250416984`,
        )
    }


    // 443744321
    internal val `lambda$443744321`: @Composable (RowScope.() -> Unit) = @Composable {
        // The icon is decorative (null description) because the label beside it carries the
        // meaning; giving it a description would make screen readers announce the action twice.
        Icon(imageVector = Icons.Default.Chat, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(modifier = Modifier.width(4.dp))
        // maxLines 1 with ellipsis keeps the two longer Telegram labels from wrapping and growing
        // the row's height when it is narrow.
        Text(text = "پشتیبانی تلگرام", maxLines = 1, overflow = TextOverflow.Ellipsis)
    }


    // 1794612479
    internal val `lambda$1794612479`: @Composable (RowScope.() -> Unit) = @Composable {
        Icon(imageVector = Icons.Default.Campaign, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(modifier = Modifier.width(4.dp))
        Text(text = "کانال تلگرام", maxLines = 1, overflow = TextOverflow.Ellipsis)
    }


    // 514945640
    internal val `lambda$514945640`: @Composable (RowScope.() -> Unit) = @Composable {
        // Only the WhatsApp icon gets the EmeraldSuccess tint; the other contact icons keep the
        // default content color.
        Icon(
            imageVector = Icons.Default.Chat, contentDescription = null, modifier = Modifier.size(16.dp),
            tint = EmeraldSuccess,
        )
        Spacer(modifier = Modifier.width(4.dp))
        // This label and the other short contact labels set maxLines 1 with no ellipsis, so text
        // that doesn't fit is cut off with no "…" marker.
        Text(text = "واتساپ", maxLines = 1)
    }


    // -1074911023
    internal val `lambda$_1074911023`: @Composable (RowScope.() -> Unit) = @Composable {
        Icon(imageVector = Icons.Default.Call, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(modifier = Modifier.width(4.dp))
        Text(text = "تماس", maxLines = 1)
    }


    // 151763568
    internal val `lambda$151763568`: @Composable (RowScope.() -> Unit) = @Composable {
        Icon(imageVector = Icons.Default.Sms, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(modifier = Modifier.width(4.dp))
        Text(text = "پیامک", maxLines = 1)
    }


    // 284843527
    internal val `lambda$284843527`: @Composable (RowScope.() -> Unit) = @Composable {
        Icon(imageVector = Icons.Default.Email, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(modifier = Modifier.width(4.dp))
        Text(text = "ایمیل", maxLines = 1)
    }


    // -1305013136
    internal val `lambda$_1305013136`: @Composable (RowScope.() -> Unit) = @Composable {
        Icon(imageVector = Icons.Default.Public, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(modifier = Modifier.width(4.dp))
        Text(text = "وب\u200cسایت", maxLines = 1)
    }


    // -550910052
    internal val `lambda$_550910052`: @Composable (LazyItemScope.() -> Unit) = @Composable {
        // A 24 dp spacer item at the end of the lazy list leaves room below the last entry so it
        // isn't crowded against the screen edge.
        Spacer(modifier = Modifier.height(24.dp))
    }


    // 1646774196
    internal val `lambda$1646774196`: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = "بستن تیکت")
    }


    // -37147615
    internal val `lambda$_37147615`: @Composable (RowScope.() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.Default.CheckCircle,
            contentDescription = null,
            modifier = Modifier.size(15.dp),
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            text = "تایید مشاهده",
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
