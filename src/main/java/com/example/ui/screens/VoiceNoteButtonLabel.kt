/*
 * Builds the label of an invoice row's voice-note button: a speaker icon, a small gap, then text
 * that depends on the shared playing-voice id.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.data.InvoiceRecord

@Composable
internal fun RowScope.VoiceNoteButtonLabel(
    inv: InvoiceRecord,
    playingVoiceIdDelegate: MutableState<String?>
) {
    Icon(Icons.Default.VolumeUp, contentDescription = null, modifier = Modifier.size(16.dp))
    Spacer(Modifier.width(4.dp))
    // When this invoice's id equals the playing id, the text offers to stop playback. Otherwise it
    // offers playback with the duration, so 12 seconds shows as "(12s)".
    Text(if (getPlayingVoiceId(playingVoiceIdDelegate) == inv.id) "توقف صوت" else "پخش شرح صوتی (${inv.voiceDurationSec}s)")
}
