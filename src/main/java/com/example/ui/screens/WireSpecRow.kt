/*
 * Renders one wire size as a full-width row: the left column shows the diameter, cross-section
 * area and nearest AWG and SWG gauges, and the right column shows current capacity, resistance and
 * weight. Every figure except the diameter text comes from the StandardWireSpec and is formatted
 * through WindingCalculator, while diamStr is shown exactly as passed.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.domain.StandardWireSpec
import com.example.domain.WindingCalculator
import com.example.ui.components.LtrMonoText

@Composable
fun WireSpecRow(
    diamStr: String,
    spec: StandardWireSpec
) {
    // SpaceBetween pushes the two columns to opposite edges, so the electrical figures line up at
    // the end.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            LtrMonoText(
                "Ø $diamStr mm",
                MaterialTheme.typography.titleMedium,
                MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold
            )
            LtrMonoText(
                "${WindingCalculator.formatArea(spec.areaMm2)} mm²  •  AWG ${spec.nearestAwg}  •  SWG ${spec.nearestSwg}",
                MaterialTheme.typography.labelSmall,
                MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        
        Column(
            horizontalAlignment = Alignment.End,
            verticalArrangement = Arrangement.Top
        ) {
            // The density passed to maxAmps and the "5A/mm²" label are separate literals, so
            // changing one means changing the other.
            LtrMonoText(
                "${WindingCalculator.formatOneDec(spec.maxAmps(5.0))} A (5A/mm²)",
                MaterialTheme.typography.bodySmall,
                fontWeight = FontWeight.SemiBold
            )
            // Dividing by 1000 turns grams per km into kilograms per km, so 2000 g/km reaches
            // formatMm as 2.0.
            LtrMonoText(
                "${WindingCalculator.formatOneDec(spec.copperResistanceOhmPerKm)} Ω/km • ${WindingCalculator.formatMm(spec.copperWeightGramsPerKm / 1000.0)} kg/km",
                MaterialTheme.typography.labelSmall,
                MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}
