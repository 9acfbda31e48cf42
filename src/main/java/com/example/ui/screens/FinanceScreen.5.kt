package com.example.ui.screens

import android.content.Context
import android.media.MediaPlayer
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.data.InvoiceCurrencyUnit
import com.example.data.InvoiceRecord
import com.example.data.InvoiceType

/**
 * Invoice tab list; owns voice-note playback state for all rows.
 */
@Composable
private fun InvoicesTabContent(
    invoices: List<InvoiceRecord>,
    currency: InvoiceCurrencyUnit,
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    typeFilter: InvoiceType?,
    onSelectTypeFilter: (InvoiceType?) -> Unit,
    onCreateNew: () -> Unit,
    onPreview: (InvoiceRecord) -> Unit,
    onEdit: (InvoiceRecord) -> Unit,
    onDeleteRequest: (InvoiceRecord) -> Unit,
    onQuickSettle: (InvoiceRecord) -> Unit,
    onShareText: (Context, InvoiceRecord) -> Unit,
    onSharePdf: (Context, InvoiceRecord) -> Unit,
    onPrintPdf: (Context, InvoiceRecord) -> Unit,
    onOpenAcrobat: (Context, InvoiceRecord) -> Unit
) {
    val context = LocalContext.current
    // Holds the id of the voice note now playing, or null when none is; shared with every row so
    // starting one note can be reflected across the list.
    val playingVoiceId = remember { mutableStateOf<String?>(null) }
    // The player is held in composition state so only one instance exists for the whole list and
    // the dispose hook below can release it; without this, a playing note would keep its native
    // player alive after the tab closes.
    val mediaPlayer = remember { mutableStateOf<MediaPlayer?>(null) }
    // Release any voice-note player when the tab leaves the composition
    DisposableEffect(Unit) { onDispose { mediaPlayer.value?.release(); mediaPlayer.value = null } }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Passes the shared player state and the LazyColumn scope down so rows are emitted into
        // this list.
        invoicesTabItems(
            invoices, searchQuery, onSearchQueryChange, onCreateNew, typeFilter, onSelectTypeFilter,
            currency, playingVoiceId, mediaPlayer, onPreview, onQuickSettle, onSharePdf, context,
            onShareText, onPrintPdf, onOpenAcrobat, onEdit, onDeleteRequest, this
        )
    }
}
