/*
 * Pairs one Persian question text with its Persian answer text.
 */
package com.example.data

data class GuideFaqItem(
    val questionFa: String,
    val answerFa: String,
)
