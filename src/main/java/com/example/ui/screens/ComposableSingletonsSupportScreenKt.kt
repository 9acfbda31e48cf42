/*
 * Holds composable lambdas as fields of one object, so callers can pass the same lambda instance
 * into slots instead of building a new one on each recomposition. The slot kinds are plain `() ->
 * Unit` slots for titles, icons and field labels, `RowScope` bodies for buttons, and
 * `LazyItemScope` bodies for lazy list items. Each lambda reads only fixed strings, icons, theme
 * values and the imported EmeraldSuccess colour, so its output depends on nothing but the current
 * MaterialTheme. `noTicketsCard` passes `noTicketsText` as its Surface content, so changing one
 * changes the empty-state card. There is no shared mutable state and no required call order.
 */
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
 * Kotlin creates the object, and so every lambda field, once on first access; later reads return
 * those same instances.
 */
object ComposableSingletonsSupportScreenKt {

    internal val supportTitle: @Composable (() -> Unit) = @Composable {
        Text(
            text = "پشتیبانی نمونه",
            fontWeight = FontWeight.Bold,
        )
    }


    internal val backIcon: @Composable (() -> Unit) = @Composable {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "بازگشت")
    }


    /**
     * The `RowScope` receiver matches a Material3 Button content slot, so this lambda can be
     * passed straight as a button's content.
     */
    internal val activationButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = "فعال\u200cسازی")
    }


    internal val categoryFieldLabel: @Composable (() -> Unit) = @Composable {
        Text(text = "موضوع درخواست")
    }


    /**
     * The content description gives screen readers text for the icon; the button-label icons below
     * pass null because their Text beside them already says the same thing.
     */
    internal val categoryMenuIcon: @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.Default.KeyboardArrowDown,
            contentDescription = "انتخاب موضوع درخواست",
        )
    }


    internal val messageFieldLabel: @Composable (() -> Unit) = @Composable {
        Text(text = "شرح پیام")
    }


    internal val messageFieldPlaceholder: @Composable (() -> Unit) = @Composable {
        Text(text = "پیام خود را اینجا بنویسید...")
    }


    /**
     * The padding sits on the Text itself, so the Surface that hosts this text gets its inner
     * spacing without a padding modifier of its own.
     */
    internal val noTicketsText: @Composable (() -> Unit) = @Composable {
        Text(
            text = "هنوز درخواست پشتیبانی ثبت نکرده\u200cاید. پیام شما بلافاصله توسط تیم نمونه بررسی می\u200cشود.",
            modifier = Modifier.padding(16.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }


    /**
     * The `LazyItemScope` receiver lets this be passed directly as an item body in a lazy list.
     * The 0.45f alpha blends `surfaceVariant` with what lies behind the card.
     */
    internal val noTicketsCard: @Composable (LazyItemScope.() -> Unit) = @Composable {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.large,
            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f),
            content = noTicketsText,
        )
    }


    /**
     * Each labelled button below follows one layout: a 16.dp icon, a 4.dp gap, then text kept to
     * one line.
     */
    internal val telegramButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Icon(imageVector = Icons.Default.Chat, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(modifier = Modifier.width(4.dp))
        // Ellipsis is set only on the two longer labels, this one and the next. The shorter labels
        // use maxLines = 1 alone and are clipped if space runs out.
        Text(text = "پشتیبانی تلگرام", maxLines = 1, overflow = TextOverflow.Ellipsis)
    }


    internal val telegramChannelButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Icon(imageVector = Icons.Default.Campaign, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(modifier = Modifier.width(4.dp))
        Text(text = "کانال تلگرام", maxLines = 1, overflow = TextOverflow.Ellipsis)
    }


    /**
     * This is the only button icon here with an explicit tint. The EmeraldSuccess colour replaces
     * the icon's default content colour.
     */
    internal val whatsappButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.Default.Chat, contentDescription = null, modifier = Modifier.size(16.dp),
            tint = EmeraldSuccess,
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(text = "واتساپ", maxLines = 1)
    }


    internal val callButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Icon(imageVector = Icons.Default.Call, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(modifier = Modifier.width(4.dp))
        Text(text = "تماس", maxLines = 1)
    }


    internal val smsButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Icon(imageVector = Icons.Default.Sms, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(modifier = Modifier.width(4.dp))
        Text(text = "پیامک", maxLines = 1)
    }


    internal val emailButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Icon(imageVector = Icons.Default.Email, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(modifier = Modifier.width(4.dp))
        Text(text = "ایمیل", maxLines = 1)
    }


    internal val websiteButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Icon(imageVector = Icons.Default.Public, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(modifier = Modifier.width(4.dp))
        Text(text = "وب\u200cسایت", maxLines = 1)
    }


    /**
     * Used as a trailing list item, it leaves 24.dp of empty space after the last entry.
     */
    internal val bottomSpacer: @Composable (LazyItemScope.() -> Unit) = @Composable {
        Spacer(modifier = Modifier.height(24.dp))
    }


    /**
     * This label is text only, unlike the icon-and-text labels above.
     */
    internal val closeTicketButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Text(text = "بستن تیکت")
    }


    /**
     * The icon is 15.dp instead of the 16.dp used above, and the text uses `labelSmall`, so this
     * label is smaller than the other buttons.
     */
    internal val markReadButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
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
