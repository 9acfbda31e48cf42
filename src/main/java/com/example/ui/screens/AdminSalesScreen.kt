package com.example.ui.screens

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize

// Scrolls the element into view when it gains focus or the keyboard height changes.
fun Modifier.bringIntoViewOnImeFocus(): Modifier = composed {
    val requester = remember { BringIntoViewRequester() }
    val density = LocalDensity.current
    val isFocused = remember { mutableStateOf(false) }
    val boxSize = remember { mutableStateOf(IntSize.Zero) }
    // Read during composition, so any inset change recomposes this modifier and feeds the new key
    // below.
    val imeBottom = WindowInsets.ime.getBottom(density)

    // Keying on both values restarts the effect when focus changes and on every keyboard height
    // step while it animates, so the element is re-requested into view as the inset grows.
    LaunchedEffect(isFocused.value, imeBottom) {
        bringIntoViewOnImeFocusEffect(density, requester, isFocused, boxSize)
    }

    // Size is captured on each layout so the effect sees the current bounds, not IntSize.Zero.
    onGloballyPositioned { boxSize.value = it.size }
        .bringIntoViewRequester(requester)
        .onFocusChanged { focused -> isFocused.value = focused.isFocused }
}
