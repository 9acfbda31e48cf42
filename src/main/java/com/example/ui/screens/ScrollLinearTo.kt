package com.example.ui.screens

import androidx.compose.foundation.ScrollState
import kotlin.math.roundToInt

/** اسکرول فوری (بدون انیمیشن) به موقعیت هدفِ گردشده. */
internal suspend fun scrollLinearTo(state: ScrollState, target: Float) {
    // The target is rounded to whole pixels because scrollTo takes an Int.
    state.scrollTo(target.roundToInt())
}
