/*
 * Describes one seal material: text fields, a code and an elastomer flag.
 */
package com.example.domain

data class SealMaterialGuide(
    val titleFa: String,
    val code: String,
    val limitFa: String,
    val usageFa: String,
    val isElastomer: Boolean
)
