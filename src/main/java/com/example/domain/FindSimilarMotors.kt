package com.example.domain

import com.example.data.MotorRecord
import kotlin.math.abs
import kotlin.math.max

// WindingCalculator's similar-motor search, kept beside the calculator because it reads the
// MotorRecord of the data layer.
/* ───────────────────────── موتورهای مشابه ───────────────────────── */

fun WindingCalculator.findSimilarMotors(
    draft: MotorRecord,
    catalog: List<MotorRecord>,
    maxResults: Int = 3
): List<SimilarMotorMatch> {
    if (catalog.isEmpty()) return emptyList()
    val brandLower = draft.brandModel.lowercase()
    val brandHints = brandLower
        .split(" ", "-", "/", "،")
        .map { it.trim() }
        .filter { it.length >= 2 }

    return catalog
        .asSequence()
        .filter { it.id != draft.id && (it.mainWireSpec.isNotBlank() || it.mainTurns.isNotBlank()) }
        .mapNotNull { m ->
            var score = 0
            val reasons = mutableListOf<String>()

            if (m.categoryEnum == draft.categoryEnum) {
                score += 25
                reasons.add(m.categoryEnum.shortFa)
            } else if (m.categoryEnum.isPump && draft.categoryEnum.isPump) {
                score += 12
                reasons.add("پمپ")
            }

            if (draft.slotCount > 0 && m.slotCount == draft.slotCount) {
                score += 25
                reasons.add("${m.slotCount} شیار")
            }

            if (draft.poles > 0 && m.poles == draft.poles) {
                score += 20
                reasons.add(m.polesDisplayFa())
            } else if (draft.rpm > 0 && m.rpm > 0 && abs(m.rpm - draft.rpm) <= 150) {
                score += 12
                reasons.add("${m.rpm} دور")
            }

            if (draft.powerKw > 0 && m.powerKw > 0) {
                // Relative power difference uses the larger power, so it is symmetric and at
                // most 1. Example: 5.5 vs 4 kW → 0.27, which earns no points.
                val relDiff = abs(m.powerKw - draft.powerKw) / max(draft.powerKw, m.powerKw)
                if (relDiff <= 0.08) {
                    score += 22
                    reasons.add("${formatOneDec(m.powerKw)} kW")
                } else if (relDiff <= 0.22) {
                    score += 12
                    reasons.add("توان نزدیک (${formatOneDec(m.powerKw)} kW)")
                }
            }

            if (brandHints.isNotEmpty() && m.brandModel.isNotBlank()) {
                val b = m.brandModel.lowercase()
                // Brand hints are draft tokens of 2 or more characters, matched as
                // case-insensitive substrings of the candidate's brand.
                if (brandHints.any { b.contains(it) }) {
                    score += 14
                    reasons.add("برند مشابه")
                }
            }

            // حداقل امتیاز برای معرفی
            if (score < 45 || reasons.size < 2) {
                null
            } else {
                SimilarMotorMatch(
                    motor = m,
                    score = score.coerceAtMost(100),
                    matchReason = reasons.distinct().joinToString(" • ")
                )
            }
        }
        .sortedByDescending { it.score }
        .take(maxResults)
        .toList()
}
