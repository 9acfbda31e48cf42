package com.example.ui.screens

import android.media.MediaPlayer

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.MutableState

import com.example.data.InvoiceRecord

/**
 * Click handler that toggles voice-note playback for one invoice; only one player is held at a
 * time in the shared state.
 */
internal class VoicePlaybackAction(
    private val inv: InvoiceRecord,
    private val thisRow: RowScope,
    private val playingVoiceIdDelegate: MutableState<String?>,
    private val mediaPlayerDelegate: MutableState<MediaPlayer?>
) : () -> Unit {
    override fun invoke() {
        // Clicking the row that is already playing stops it and clears both the player and the
        // playing id.
        if (getPlayingVoiceId(playingVoiceIdDelegate) == inv.id) {
            runCatching { getMediaPlayer(mediaPlayerDelegate)?.stop() }
            runCatching { getMediaPlayer(mediaPlayerDelegate)?.release() }
            setMediaPlayer(mediaPlayerDelegate, null)
            setPlayingVoiceId(playingVoiceIdDelegate, null)
        } else {
            // Stop any existing playing track first
            runCatching { getMediaPlayer(mediaPlayerDelegate)?.stop() }
            runCatching { getMediaPlayer(mediaPlayerDelegate)?.release() }
            setMediaPlayer(mediaPlayerDelegate, null)
            setPlayingVoiceId(playingVoiceIdDelegate, null)
            
            // Any failure in setting the source, preparing or starting is swallowed, and then the
            // state stays cleared with no player stored.
            runCatching {
                val mPlayer = MediaPlayer()
                mPlayer.setDataSource(inv.voiceNotePath)
                mPlayer.prepare()
                mPlayer.setOnCompletionListener(PlayingVoiceCompletionListener(playingVoiceIdDelegate))
                mPlayer.start()
                
                // State is set only after start succeeds, so the label never shows stop for a
                // track that failed to play.
                setMediaPlayer(mediaPlayerDelegate, mPlayer)
                setPlayingVoiceId(playingVoiceIdDelegate, inv.id)
            }
        }
    }
}

// Accessors of the two states the invoice list hands to its rows: the id of the invoice whose
// voice note is playing, and the one player shared by the list.

internal fun getPlayingVoiceId(playingVoiceIdDelegate: MutableState<String?>): String? = playingVoiceIdDelegate.value

internal fun setPlayingVoiceId(playingVoiceIdDelegate: MutableState<String?>, id: String?) {
    playingVoiceIdDelegate.value = id
}

internal fun getMediaPlayer(mediaPlayerDelegate: MutableState<MediaPlayer?>): MediaPlayer? = mediaPlayerDelegate.value

internal fun setMediaPlayer(mediaPlayerDelegate: MutableState<MediaPlayer?>, player: MediaPlayer?) {
    mediaPlayerDelegate.value = player
}
