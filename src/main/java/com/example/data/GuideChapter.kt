/*
 * Holds one guide chapter's display content: Persian titles and summary, an icon and accent color,
 * its list of steps, a closing tip, and the GuideDestination paired with its action label.
 */
package com.example.data

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class GuideChapter(
    val key: String,
    val chapterNumberFa: String,
    val titleFa: String,
    val summaryFa: String,
    val icon: ImageVector,
    val accent: Color,
    val destination: GuideDestination,
    val actionLabelFa: String,
    val steps: List<GuideStepItem>,
    val proTipFa: String,
)
