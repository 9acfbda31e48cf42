/*
 * One entry of a GuideChapter's steps: a Persian title and its detail text.
 */
package com.example.data

data class GuideStepItem(
    val titleFa: String,
    val detailFa: String,
)
