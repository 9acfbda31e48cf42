package com.example.ui.screens

import android.media.MediaPlayer
import android.media.MediaRecorder
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState

/**
 * Returned from a DisposableEffect so an active recorder and player are stopped and released when
 * the effect leaves composition or restarts.
 */
class InvoiceEditorDialogDisposeResult(
    private val scope: DisposableEffectScope,
    private val recorderState: MutableState<MediaRecorder?>,
    private val playerState: MutableState<MediaPlayer?>
) : DisposableEffectResult {
    override fun dispose() {
        // Each step is guarded on its own so a failing call does not skip the remaining cleanup.
        runCatching { recorderState.value?.stop() }
        // Release runs even when stop throws, for example on a recorder that never started.
        runCatching { recorderState.value?.release() }
        runCatching { playerState.value?.stop() }
        runCatching { playerState.value?.release() }
    }
}
