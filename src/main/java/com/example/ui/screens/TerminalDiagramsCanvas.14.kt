package com.example.ui.screens

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.unit.dp

private val PhaseUColor = Color(0xFFEA580C)
private val PhaseVColor = Color(0xFF0284C7)
private val AuxPhaseColor = Color(0xFF06B6D4)

/**
 * Every position is a fraction of the canvas size, so the diagram scales with the canvas; only
 * stroke widths, box sizes and offsets are fixed in dp.
 */
private fun DrawScope.drawSubmersibleControlBoxDiagram(textMeasurer: TextMeasurer) {
    val w = size.width
    val h = size.height

    drawLabel(textMeasurer, "SUBMERSIBLE CONTROL BOX: OL BREAKER + CAP + 3-CORE PUMP CABLE",
        Offset(w * 0.5f, h * 0.02f), Color(0xFF38BDF8), 8.2f)

    // Bakelite terminal block
    val boxLeft = w * 0.04f
    val boxW = w * 0.92f
    val boxTop = h * 0.14f
    val boxH = h * 0.60f
    // studCount must stay equal to the five entries in labels and the five stud colours below,
    // since all three are indexed by the same i.
    drawBakeliteTerminalBox(textMeasurer, left = boxLeft, top = boxTop, width = boxW, height = boxH, studCount = 5)

    // 5 stud columns inside terminal block
    val labels = listOf("N", "L", "C(Blue)", "R(Brn)", "S(Blk)")
    // Column centres sit at 11%, 30.5%, 50%, 69.5% and 89% of boxW, so the first and last studs
    // keep equal 11% margins from the block edges.
    val xs = labels.indices.map { i -> boxLeft + boxW * (0.11f + i * 0.195f) }
    val studY = boxTop + boxH * 0.66f

    // Capacitor rail inside block (connecting R and S terminals)
    val capY = boxTop + boxH * 0.26f

    // Wires from the R and S studs up to the capacitor busbar
    // Aux winding (R) up to busbar
    drawLine(AuxPhaseColor, Offset(xs[3], studY), Offset(xs[3], capY), strokeWidth = 2.4.dp.toPx())
    // Aux winding (S) up to busbar
    drawLine(AuxPhaseColor, Offset(xs[4], studY), Offset(xs[4], capY), strokeWidth = 2.4.dp.toPx())
    // Capacitor busbar
    drawLine(AuxPhaseColor, Offset(xs[3], capY), Offset(xs[4], capY), strokeWidth = 2.4.dp.toPx())
    // Run capacitor block in the middle
    val midCapX = (xs[3] + xs[4]) / 2f
    // The capacitor is drawn after the busbar so its filled box hides the line segment running
    // through it.
    drawRoundRect(
        color = Color(0xFF0284C7),
        topLeft = Offset(midCapX - 18.dp.toPx(), capY - 9.dp.toPx()),
        size = Size(36.dp.toPx(), 18.dp.toPx()),
        cornerRadius = CornerRadius(4.dp.toPx())
    )
    // Lifted 6dp so the text sits inside the 18dp-high capacitor box.
    drawLabel(textMeasurer, "C_run", Offset(midCapX, capY - 6.dp.toPx()), Color.White, sizeSp = 8.5f)

    // Overload / float switch breaker (series with L)
    val midOlX = (xs[1] + xs[3]) / 2f
    // Line (L) wire up to OL switch
    drawLine(PhaseUColor, Offset(xs[1], studY), Offset(xs[1], capY), strokeWidth = 2.2.dp.toPx())
    // OL busbar
    drawLine(PhaseUColor, Offset(xs[1], capY), Offset(xs[3] - 12.dp.toPx(), capY), strokeWidth = 2.2.dp.toPx())
    // OL Switch Block
    drawRoundRect(
        color = Color(0xFFDC2626),
        topLeft = Offset(midOlX - 24.dp.toPx(), capY - 9.dp.toPx()),
        size = Size(48.dp.toPx(), 18.dp.toPx()),
        cornerRadius = CornerRadius(4.dp.toPx())
    )
    // The OL box straddles the L-to-R gap, and its busbar stops 12dp short of xs[3] so the L wire
    // never meets the R riser.
    drawLabel(textMeasurer, "OL / SW", Offset(midOlX, capY - 6.dp.toPx()), Color.White, sizeSp = 8.0f)

    // Dashed link from the N stud to the C stud
    drawLine(PhaseVColor, Offset(xs[0], studY), Offset(xs[2], studY), strokeWidth = 2.8.dp.toPx(), pathEffect = PathEffect.dashPathEffect(floatArrayOf(9f, 5f)))

    // Render Studs and their labels
    listOf(PhaseVColor, PhaseUColor, PhaseVColor, PhaseUColor, AuxPhaseColor).forEachIndexed { i, color ->
        drawStud(textMeasurer, Offset(xs[i], studY), labels[i].substringBefore("("), color, sizeSp = 10.5f)
        // Full labels go 7dp below the block, while studs show only the part before "(".
        drawLabel(textMeasurer, labels[i], Offset(xs[i], boxTop + boxH + 7.dp.toPx()), Color(0xFFCBD5E1), sizeSp = 7.8f)
    }

    // Footer note
    drawLabel(textMeasurer, "FLOAT SWITCH CUTS PHASE (L) IN SERIES BEFORE OVERLOAD RELAY",
        Offset(w * 0.5f, h * 0.90f), Color(0xFF94A3B8), sizeSp = 8.0f)
}
