/*
 * Shows the help guide as one scrolling list: a header, a search field, a row of chapter chips,
 * the chapters that pass both filters, and then the FAQ. The search text and the chosen chip key
 * live in saveable state. Each recomposition refilters GuideCatalog.chapters with matches on the
 * trimmed text. A chapter's card draws its steps and tip, sends its destination to onNavigate, and
 * opens its video link from guideVideos through the system when one is set. Fixed pieces such as
 * the title, icons and button labels come from GuideScreenKt.
 */
package com.example.ui.screens

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.GuideCatalog
import com.example.data.GuideChapter
import com.example.data.GuideDestination
import com.example.ui.screens.ComposableSingletons.GuideScreenKt

/**
 * The operator's guide: the chapters of [GuideCatalog] filtered by the search text and a chapter
 * chip, each with its steps, pro tip, the button to its feature and its video link, then the FAQ.
 * [guideVideos] maps a chapter key to its video link (set by the admin in the sales config).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GuideScreen(
    onBack: () -> Unit,
    onOpenSupport: () -> Unit,
    onNavigate: (GuideDestination) -> Unit,
    guideVideos: Map<String, String> = emptyMap(),
) {
    // rememberSaveable keeps the search text and the chosen chapter across configuration changes
    // and process recreation. A null chapterKey means that every chapter is allowed.
    var query by rememberSaveable { mutableStateOf("") }
    var chapterKey by rememberSaveable { mutableStateOf<String?>(null) }
    // A chapter shows only when it passes both filters. For example, with chip key "c2" chosen and
    // the query "  pump ", only chapter c2 can remain, and only if "pump" occurs in its title, its
    // summary or one of its steps.
    val chapters = GuideCatalog.chapters.filter { chapter ->
        (chapterKey == null || chapter.key == chapterKey) && chapter.matches(query.trim())
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = GuideScreenKt.guideTitle,
                navigationIcon = { IconButton(onClick = onBack, content = GuideScreenKt.backIcon) },
                actions = { IconButton(onClick = onOpenSupport, content = GuideScreenKt.supportIcon) },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item(content = GuideScreenKt.headerCard)
            // SearchField gets the raw text, spaces included. Trimming happens only while
            // filtering, so the field keeps exactly what was typed.
            item { SearchField(query, { query = it }, GuideScreenKt.searchPlaceholder, GuideScreenKt.searchIcon) }
            item {
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The "all" chip is selected exactly when no chapter key is chosen, and
                    // tapping it clears the chapter filter.
                    FilterChip(
                        selected = chapterKey == null,
                        onClick = { chapterKey = null },
                        label = GuideScreenKt.allChaptersChipLabel,
                    )
                    // The chips come from the full catalog, not from the filtered list. A
                    // chapter's chip therefore stays visible even when the search hides that
                    // chapter.
                    GuideCatalog.chapters.forEach { chapter ->
                        FilterChip(
                            selected = chapterKey == chapter.key,
                            onClick = { chapterKey = chapter.key },
                            label = { Text(chapter.chapterNumberFa) },
                        )
                    }
                }
            }
            // Shown only when no chapter passes the filters. The header, the chips and the FAQ
            // still render around it, and the support button offers a way on from an empty result.
            if (chapters.isEmpty()) {
                item {
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        Text(
                            text = "موردی با این جستجو در آموزش پیدا نشد",
                            style = MaterialTheme.typography.bodyLarge,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        OutlinedButton(onClick = onOpenSupport, content = GuideScreenKt.supportButtonLabel)
                    }
                }
            }
            // Chapter keys serve as LazyColumn item keys, so they must be unique across the
            // catalog. A blank link in guideVideos counts the same as no link.
            items(chapters, key = { it.key }) { chapter ->
                GuideChapterCard(
                    chapter = chapter,
                    videoUrl = guideVideos[chapter.key]?.takeIf { it.isNotBlank() },
                    onNavigate = onNavigate,
                )
            }
            item(content = GuideScreenKt.faqHeader)
            // The FAQ ignores both the search text and the chip, and always lists every entry.
            items(GuideCatalog.faqs) { faq ->
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text(faq.questionFa, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                        Text(faq.answerFa, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
            item(content = GuideScreenKt.bottomSpacer)
        }
    }
}

/** True when [query] is blank or occurs in the chapter's title, summary or one of its steps. */
private fun GuideChapter.matches(query: String): Boolean =
    query.isEmpty() ||
        titleFa.contains(query, ignoreCase = true) ||
        summaryFa.contains(query, ignoreCase = true) ||
        steps.any { it.titleFa.contains(query, ignoreCase = true) || it.detailFa.contains(query, ignoreCase = true) }

/** One chapter: header, steps, pro tip, the button to its feature and its video (or "coming soon"). */
@Composable
private fun GuideChapterCard(
    chapter: GuideChapter,
    videoUrl: String?,
    onNavigate: (GuideDestination) -> Unit,
) {
    // The context is captured here so the video button can start an activity outside this app.
    val context = LocalContext.current
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // The icon and the chapter number take the accent colour. The weighted column takes
            // the rest of the width, so a long title wraps instead of pushing the row wider.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Icon(chapter.icon, contentDescription = null, tint = chapter.accent)
                Column(modifier = Modifier.weight(1f)) {
                    Text(chapter.chapterNumberFa, style = MaterialTheme.typography.labelMedium, color = chapter.accent)
                    Text(chapter.titleFa, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                }
            }
            Text(chapter.summaryFa, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // Every step is drawn in full and the card never collapses, so a chapter with many
            // steps makes a long card.
            chapter.steps.forEach { step ->
                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(step.titleFa, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                    Text(step.detailFa, style = MaterialTheme.typography.bodyMedium)
                }
            }
            // The tip sits on the chapter's accent colour at 10% opacity, which tints the box
            // without hiding the text.
            Surface(color = chapter.accent.copy(alpha = 0.10f), shape = MaterialTheme.shapes.medium) {
                Text(chapter.proTipFa, modifier = Modifier.padding(12.dp), style = MaterialTheme.typography.bodySmall)
            }
            // The button uses the accent as its container colour and only hands
            // chapter.destination to onNavigate; the screen that follows is chosen by the caller.
            Button(
                onClick = { onNavigate(chapter.destination) },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = chapter.accent),
            ) {
                Text(chapter.actionLabelFa)
            }
            if (videoUrl != null) {
                // The link is opened with ACTION_VIEW. When no installed app can handle it, the
                // ActivityNotFoundException is caught and the tap does nothing.
                OutlinedButton(
                    onClick = { try { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl))) } catch (_: ActivityNotFoundException) { } },
                    modifier = Modifier.fillMaxWidth(),
                    content = GuideScreenKt.watchVideoButtonLabel,
                )
            } else {
                // Shown in place of the video button whenever the chapter has no usable link.
                GuideScreenKt.videoComingSoonNotice()
            }
        }
    }
}
