package com.example.ui.screens

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.unit.dp

private val PhaseUColor = Color(0xFFEA580C)
private val PhaseVColor = Color(0xFF0284C7)
private val PhaseWColor = Color(0xFF16A34A)
private val AuxPhaseColor = Color(0xFF06B6D4)

private fun DrawScope.drawThreeSpeedNineStud(
    textMeasurer: TextMeasurer,
    highSpeed: Boolean
) {
    val width = size.width
    val height = size.height

    drawLabel(textMeasurer,
        text = if (highSpeed) "SPEED 3 (YY HIGH): BRIDGE 1U-1V-1W • FEED 2U-2V-2W" else "SPEED 1 (1U-1V-1W) / SPEED 2 (3U-3V-3W INDEPENDENT)",
        centerTopLeft = Offset(width * 0.5f, height * 0.02f),
        color = if (highSpeed) Color(0xFF4ADE80) else Color(0xFFFBBF24),
        sizeSp = 8.6f
    )

    val boxLeft = width * 0.03f
    val boxWidth = width * 0.54f
    val boxTop = height * 0.14f
    val boxHeight = height * 0.63f

    drawBakeliteTerminalBox(textMeasurer, boxLeft, boxTop, boxWidth, boxHeight,
        conventionalDataRows = 3)

    // 3 columns for 9 studs (3 rows x 3 columns)
    val col1 = boxLeft + boxWidth * 0.2f
    val col2 = boxLeft + boxWidth * 0.5f
    val col3 = boxLeft + boxWidth * 0.8f

    // Rows are listed top to bottom as 3, 2, 1, so the index lists phases, phases2 and phases1
    // must keep this order to match row1Y, row2Y and row3Y.
    val row1Y = boxTop + boxHeight * 0.21f // 3U / 3V / 3W
    val row2Y = boxTop + boxHeight * 0.52f // 2U / 2V / 2W
    val row3Y = boxTop + boxHeight * 0.82f // 1U / 1V / 1W

    // colors, cols and the phase lists are indexed together by i in 0..2; all must keep exactly
    // three entries in U, V, W order.
    val colors = listOf(PhaseUColor, PhaseVColor, PhaseWColor)
    val cols = listOf(col1, col2, col3)
    val phases = listOf("3U", "3V", "3W")
    val phases2 = listOf("2U", "2V", "2W")
    val phases1 = listOf("1U", "1V", "1W")

    // Draw bridge or feeds
    if (highSpeed) {
        // Bridge 1U-1V-1W on the bottom row
        drawCopperBridgeBar(
            start = Offset(col1, row3Y),
            end = Offset(col3, row3Y),
            thicknessDp = 7f
        )
        // High speed draws the bridge on row 3 and feeds row 2; the low branch feeds row 3
        // directly, so the two branches never share a wiring layout.
        for (i in 0 until 3) {
            // Feed lines to row 2 studs
            drawLine(
                color = colors[i],
                start = Offset(cols[i], row2Y),
                end = Offset(cols[i] + 14.dp.toPx(), height * 0.83f),
                strokeWidth = 2.4f.dp.toPx()
            )
            // The label sits 14dp right of its stud, matching the slanted feed end, so L1-L3 line
            // up under the 2U/2V/2W row and clear the bridge bar on row 3.
            drawLabel(textMeasurer, "L${i + 1}", Offset(cols[i] + 14.dp.toPx(), height * 0.84f), colors[i], 8.5f)
        }
    } else {
        for (i in 0 until 3) {
            // Distinct lines to row 3 studs
            drawLine(
                color = colors[i],
                start = Offset(cols[i], row3Y + 10.dp.toPx()),
                end = Offset(cols[i], height * 0.83f),
                strokeWidth = 2.5f.dp.toPx()
            )
            drawLabel(textMeasurer, "L${i + 1}", Offset(cols[i], height * 0.84f), colors[i], 8.8f)
        }
    }

    // Nine studs
    for (i in 0 until 3) {
        // Row 1 uses AuxPhaseColor rather than the per-phase colours, so the 3U/3V/3W studs of the
        // second winding read apart from the Dahlander 1/2 rows.
        drawStud(textMeasurer, Offset(cols[i], row1Y), phases[i], AuxPhaseColor, 9.5f, sizeDp = 8.4f)
        drawStud(textMeasurer, Offset(cols[i], row2Y), phases2[i], colors[i], 9.5f, sizeDp = 8.4f)
        drawStud(textMeasurer, Offset(cols[i], row3Y), phases1[i], colors[i], 9.5f, sizeDp = 8.4f)
    }

    // Side diagram panel
    val panelLeft = width * 0.60f
    val panelWidth = width * 0.37f
    drawSchematicPanel(
        textMeasurer, panelLeft, boxTop, panelWidth, boxHeight,
        title = "2 WINDINGS (3 SPEEDS)"
    )

    val cx = panelLeft + panelWidth * 0.5f
    // Panel text is offset in fixed dp from boxTop, so a short canvas can push the lower lines
    // past the panel bottom.
    drawLabel(textMeasurer, "WINDING A: DAHLANDER", Offset(cx, boxTop + 34.dp.toPx()), PhaseUColor, sizeSp = 7.8f)
    drawLabel(textMeasurer, "1U-V-W (LOW) / 2U-V-W (HIGH)", Offset(cx, boxTop + 49.dp.toPx()), Color(0xFFCBD5E1), sizeSp = 7.2f)

    drawLabel(textMeasurer, "WINDING B: SEPARATE Y", Offset(cx, boxTop + 82.dp.toPx()), AuxPhaseColor, sizeSp = 7.8f)
    drawLabel(textMeasurer, "3U-3V-3W (MID SPEED)", Offset(cx, boxTop + 97.dp.toPx()), Color(0xFFCBD5E1), sizeSp = 7.2f)

    drawLabel(textMeasurer, "INTERLOCK ALL CONTACTORS!", Offset(cx, boxTop + 128.dp.toPx()), Color(0xFFF87171), sizeSp = 7.2f)
}

private fun DrawScope.drawTwoWindingSixStud(
    textMeasurer: TextMeasurer,
    highSpeed: Boolean,
    internalDelta: Boolean = false
) {
    val width = size.width
    val height = size.height

    // Both titles share the Δ/Δ or Y/Y tag from internalDelta, which also sets the box badge and
    // the panel title.
    drawLabel(textMeasurer,
        text = if (highSpeed) "TWO-WINDING 2-SPEED (${if(internalDelta) "Δ/Δ" else "Y/Y"}) • HIGH: FEED 2U,2V,2W" else "TWO-WINDING 2-SPEED (${if(internalDelta) "Δ/Δ" else "Y/Y"}) • LOW: FEED 1U,1V,1W",
        centerTopLeft = Offset(width * 0.5f, height * 0.02f),
        color = Color(0xFF4ADE80),
        sizeSp = 8.2f
    )

    val boxLeft = width * 0.03f
    val boxWidth = width * 0.52f
    val boxTop = height * 0.16f
    val boxHeight = height * 0.56f

    drawBakeliteTerminalBox(
        textMeasurer, boxLeft, boxTop, boxWidth, boxHeight,
        conventionalDataRows = 3,
        dataBadge = if(internalDelta) "Δ/Δ" else "Y/Y"
    )

    val col1 = boxLeft + boxWidth * 0.22f
    val col2 = boxLeft + boxWidth * 0.5f
    val col3 = boxLeft + boxWidth * 0.78f

    val topY = boxTop + boxHeight * 0.32f // Row 2: 2U / 2V / 2W
    val bottomY = boxTop + boxHeight * 0.72f // Row 1: 1U / 1V / 1W

    val colors = listOf(PhaseUColor, PhaseVColor, PhaseWColor)
    val cols = listOf(col1, col2, col3)

    for (i in 0 until 3) {
        // Line from top region for High Speed, or bottom area for Low Speed
        if (highSpeed) {
            // High speed feeds enter from above, ending at 9% of height with labels at 6%, between
            // the title at 2% and the box top at 16%.
            drawLine(
                color = colors[i],
                start = Offset(cols[i], topY - 10.dp.toPx()),
                end = Offset(cols[i], height * 0.09f),
                strokeWidth = 2.6f.dp.toPx()
            )
            drawLabel(textMeasurer, "L${i+1}", Offset(cols[i], height * 0.06f), colors[i], 8.5f)
        } else {
            // Low speed feeds leave the box downward; the box ends at 72% of height, so the line
            // runs from just under row 1 to 81%.
            drawLine(
                color = colors[i],
                start = Offset(cols[i], bottomY + 10.dp.toPx()),
                end = Offset(cols[i], height * 0.81f),
                strokeWidth = 2.6f.dp.toPx()
            )
            drawLabel(textMeasurer, "L${i+1}", Offset(cols[i], height * 0.82f), colors[i], 8.5f)
        }

        // The stud name is the row digit plus the phase letter picked by i, e.g. i = 1 on the top
        // row gives "2V".
        drawStud(textMeasurer, Offset(cols[i], topY), "2${listOf("U", "V", "W")[i]}", colors[i], 10.5f)
        drawStud(textMeasurer, Offset(cols[i], bottomY), "1${listOf("U", "V", "W")[i]}", colors[i], 10.5f)
    }

    // Side explanation
    val panelLeft = width * 0.58f
    val panelWidth = width * 0.39f
    drawSchematicPanel(
        textMeasurer, panelLeft, boxTop, panelWidth, boxHeight,
        title = if(internalDelta) "ISOLATED Δ/Δ WINDINGS" else "ISOLATED PAM WINDINGS"
    )

    val cx = panelLeft + panelWidth * 0.5f
    // The active set is drawn green and the idle set grey, so exactly one of the two lines is
    // highlighted for a given highSpeed.
    drawLabel(textMeasurer, if(internalDelta) "SET 1 (Δ 1U-1V-1W): LOW RPM" else "SET 1 (Y 1U-1V-1W): LOW RPM", Offset(cx, boxTop + 36.dp.toPx()), if(!highSpeed) Color(0xFF4ADE80) else Color(0xFF94A3B8), sizeSp = 7.4f)

    drawLabel(textMeasurer, if(internalDelta) "SET 2 (Δ 2U-2V-2W): HIGH RPM" else "SET 2 (Y 2U-2V-2W): HIGH RPM", Offset(cx, boxTop + 62.dp.toPx()), if(highSpeed) Color(0xFF4ADE80) else Color(0xFF94A3B8), sizeSp = 7.4f)

    drawLabel(textMeasurer, "NO COPPER JUMPER NEEDED!", Offset(cx, boxTop + 92.dp.toPx()), Color(0xFFFBBF24), sizeSp = 7.6f)
    drawLabel(textMeasurer, "USE MECHANICAL INTERLOCK", Offset(cx, boxTop + 114.dp.toPx()), Color(0xFFF87171), sizeSp = 7.3f)
}
