package com.example.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/** If this field has focus, wait briefly (e.g. for the IME to open), then scroll it into view with padding above and below. */
@OptIn(ExperimentalFoundationApi::class)
internal suspend fun requestBringIntoViewOnImeFocus(
    density: Density,
    requester: BringIntoViewRequester,
    isFocused: MutableState<Boolean>,
    boxSize: MutableState<IntSize>,
) {
    // Checked before the delay only, so focus lost while waiting still scrolls.
    if (!isFocused.value) return
    delay(140L)
    val padPx = with(density) { 40.dp.toPx() }
    // The rect extends 40dp past both edges; at density 2.0 that is 80px above and below the box.
    val rect = if (boxSize.value.width > 0 && boxSize.value.height > 0) {
        Rect(
            left = 0f,
            top = -padPx,
            right = boxSize.value.width.toFloat(),
            bottom = boxSize.value.height.toFloat() + padPx,
        )
    } else {
        // With no measured size yet, null asks for the whole element's bounds, so nothing is
        // scrolled to a zero-sized rect.
        null
    }
    requester.bringIntoView(rect)
}
