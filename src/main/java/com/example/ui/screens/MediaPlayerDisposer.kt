package com.example.ui.screens

import android.media.MediaPlayer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState

/**
 * Runs when the disposable effect leaves composition and shuts down whatever player the state
 * holds at that moment.
 */
internal class MediaPlayerDisposer(
    private val scope: DisposableEffectScope,
    private val mediaPlayerState: MutableState<MediaPlayer?>
) : DisposableEffectResult {
    override fun dispose() {
        // Each step is guarded separately so a failing stop() still lets release() run
        runCatching { mediaPlayerState.value?.stop() }
        // The state is not cleared, so it still refers to the released player afterwards.
        runCatching { mediaPlayerState.value?.release() }
    }
}
