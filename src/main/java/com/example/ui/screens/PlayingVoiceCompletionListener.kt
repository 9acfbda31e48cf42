/*
 * Clears the shared playing-voice id when a media player finishes, so the rows' button labels go
 * back to offering playback.
 */
package com.example.ui.screens

import android.media.MediaPlayer

import androidx.compose.runtime.MutableState

internal class PlayingVoiceCompletionListener(private val playingVoiceIdDelegate: MutableState<String?>) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer?) { setPlayingVoiceId(playingVoiceIdDelegate, null) }
}
