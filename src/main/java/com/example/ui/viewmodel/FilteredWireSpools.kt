/*
 * Filters wire spools by optional conductor, shortage flag and free text, then sorts them so
 * spools needing attention come first.
 */
package com.example.ui.viewmodel

import com.example.data.ConductorType
import com.example.data.WireSpoolRecord
import com.example.domain.WindingCalculator

internal suspend fun filteredWireSpools(
    list: List<WireSpoolRecord>,
    query: String,
    conductor: ConductorType?,
    onlyShortage: Boolean,
): List<WireSpoolRecord> {
    // Query digits are normalized, then trimmed and lowercased once, so each spool's text is
    // compared case-insensitively.
    val q = WindingCalculator.normalizeDigits(query).trim().lowercase()
    return list
        .filter { s ->
            val conductorOk = conductor == null || s.conductorEnum == conductor
            // With onlyShortage false the shortage flag is ignored.
            val shortageOk = !onlyShortage || s.isShortage
            val dia = WindingCalculator.formatMm(s.wireDiameterMm)
            // A blank query accepts every spool; otherwise a match on formatted or raw diameter,
            // conductor label, thermal grade or supplier note is enough.
            val textOk = if (q.isEmpty()) true
            else {
                dia.contains(q) ||
                    s.wireDiameterMm.toString().contains(q) ||
                    s.conductorEnum.labelFa.lowercase().contains(q) ||
                    s.thermalGrade.lowercase().contains(q) ||
                    s.supplierNote.lowercase().contains(q)
            }
            conductorOk && shortageOk && textOk
        }
        // Spools with a deficit first, then shortages, then by conductor and diameter
        .sortedWith(
            compareByDescending<WireSpoolRecord> { it.deficitGrams > 0 }
                .thenByDescending { it.isShortage }
                .thenBy { it.conductorEnum.name }
                .thenBy { it.wireDiameterMm },
        )
}
