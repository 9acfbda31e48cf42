/*
 * Wraps Material Text so its content is laid out and ordered left to right in the monospace
 * family, whatever the direction of the enclosing screen. Callers supply the style and may
 * override the color and the weight.
 */
package com.example.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.LayoutDirection
import com.example.ui.theme.JetBrainsMonoFontFamily

/**
 * Text laid out left to right in the monospace font, so figures, units and codes such as
 * "Ø 0.85 mm" keep their order inside the right-to-left Persian screens.
 */
@Composable
fun LtrMonoText(
    text: String,
    style: TextStyle,
    color: Color = Color.Unspecified,
    fontWeight: FontWeight? = null,
    modifier: Modifier = Modifier
) {
    // The layout direction is overridden only for this subtree, so alignment inside the Text flips
    // while the parent screen stays right to left.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        // The explicit fontFamily overrides any family in style, a null fontWeight keeps the
        // style's weight, and textDirection Ltr fixes the order of mixed runs.
        Text(
            text = text,
            modifier = modifier,
            color = color,
            fontWeight = fontWeight,
            fontFamily = JetBrainsMonoFontFamily,
            style = style.copy(textDirection = TextDirection.Ltr)
        )
    }
}
