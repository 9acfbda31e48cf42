package com.example.ui.screens

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.unit.dp
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

private val PhaseUColor = Color(0xFFEA580C) // Phase U
private val PhaseVColor = Color(0xFF0284C7) // Phase V
private val PhaseWColor = Color(0xFF16A34A) // Phase W
private val CopperJumperColor = Color(0xFFF59E0B) // Copper/Gold standard conductor

/**
 * Every position comes from size, so the diagram fills whatever area it is given; isDelta and
 * highVoltage together pick one of four layouts.
 */
private fun DrawScope.drawNineLeadDiagram(
    textMeasurer: TextMeasurer,
    isDelta: Boolean,
    highVoltage: Boolean // 460V for Series, 230V for Parallel Bridge
) {
    val w = size.width
    val h = size.height

    // 1. Title Label
    val modeTitle = if (!isDelta) {
        if (highVoltage) "9-LEAD STAR 460V (SERIES Y): JOIN (T4-T7),(T5-T8),(T6-T9)"
        else "9-LEAD STAR 230V (PARALLEL YY): BRIDGE T4-T5-T6 + TIE T1+T7.."
    } else {
        if (highVoltage) "9-LEAD DELTA 460V (SERIES Δ): JOIN (T4-T7),(T5-T8),(T6-T9)"
        else "9-LEAD DELTA 230V (PARALLEL ΔΔ): L1(T1,T6,T7) L2(T2,T4,T8) L3(T3,T5,T9)"
    }

    // The title color follows the voltage: amber for the series modes, green for the parallel
    // ones.
    drawLabel(textMeasurer, modeTitle, Offset(w * 0.5f, h * 0.02f), if (highVoltage) Color(0xFFFBBF24) else Color(0xFF4ADE80), 8.5f)

    val boxLeft = w * 0.03f
    val boxW = w * 0.53f
    val boxTop = h * 0.14f
    val boxH = h * 0.64f

    // Terminal board backdrop
    drawBakeliteTerminalBox(textMeasurer, boxLeft, boxTop, boxW, boxH, 3)

    // Rows are set as fractions of the box height, so the stud grid scales with the canvas.
    val row1Y = boxTop + boxH * 0.21f // T7, T8, T9
    val row2Y = boxTop + boxH * 0.52f // T4, T5, T6
    val row3Y = boxTop + boxH * 0.82f // T1, T2, T3

    // Stud X Centers
    val cols = listOf(boxLeft + boxW * 0.20f, boxLeft + boxW * 0.50f, boxLeft + boxW * 0.80f)
    // pColors, cols, the label lists and feedLbl are all indexed by the same column index 0..2, so
    // every one of them must keep exactly three entries or the loops run past the end.
    val pColors = listOf(PhaseUColor, PhaseVColor, PhaseWColor)

    // 2. Draw strap bridges (Copper bars) and jumper wiring
    if (highVoltage) {
        // Columnar Series joins: T4 to T7, T5 to T8, T6 to T9
        cols.forEach { x ->
            drawCopperBridgeBar(Offset(x, row1Y), Offset(x, row2Y), 7.5f)
        }
    } else {
        if (!isDelta) {
            // Star 230V: T4, T5, T6 bridged across row 2
            drawCopperBridgeBar(Offset(cols[0], row2Y), Offset(cols[2], row2Y), 7.5f)

            // For Star 230V, connect corresponding T1-T7, T2-T8, T3-T9 individually using flanking cables/jumpers
            cols.forEachIndexed { i, x ->
                // A flex jumper connecting the top and bottom studs of the same column
                // Offset to show wire looping to pin
                val jumperOffset = 13.dp.toPx()
                drawLine(pColors[i], Offset(x, row1Y), Offset(x + jumperOffset, row1Y), 2.5f.dp.toPx())
                drawLine(pColors[i], Offset(x + jumperOffset, row1Y), Offset(x + jumperOffset, row3Y), 2.5f.dp.toPx())
                drawLine(pColors[i], Offset(x, row3Y), Offset(x + jumperOffset, row3Y), 2.5f.dp.toPx())
            }
        } else {
            // Delta 230V Parallel: side buses tie each top stud to the bottom stud of its column,
            // the first bus to the left, the other two to the right

            // Bus L1: T7 to T1
            val t6X = cols[0] - 12.dp.toPx()
            drawLine(pColors[0], Offset(cols[0], row1Y), Offset(t6X, row1Y), 2.4f.dp.toPx())
            drawLine(pColors[0], Offset(t6X, row1Y), Offset(t6X, row3Y), 2.4f.dp.toPx())
            drawLine(pColors[0], Offset(cols[0], row3Y), Offset(t6X, row3Y), 2.4f.dp.toPx())

            // Bus L2: T8 to T2
            val t4X = cols[1] + 12.dp.toPx()
            drawLine(pColors[1], Offset(cols[1], row1Y), Offset(t4X, row1Y), 2.4f.dp.toPx())
            drawLine(pColors[1], Offset(t4X, row1Y), Offset(t4X, row3Y), 2.4f.dp.toPx())
            drawLine(pColors[1], Offset(cols[1], row3Y), Offset(t4X, row3Y), 2.4f.dp.toPx())

            // Bus L3: T9 to T3
            val t5X = cols[2] + 12.dp.toPx()
            drawLine(pColors[2], Offset(cols[2], row1Y), Offset(t5X, row1Y), 2.4f.dp.toPx())
            drawLine(pColors[2], Offset(t5X, row1Y), Offset(t5X, row3Y), 2.4f.dp.toPx())
            drawLine(pColors[2], Offset(cols[2], row3Y), Offset(t5X, row3Y), 2.4f.dp.toPx())

            // External parallel Delta interconnects (Cross link)
            val interRowY = (row2Y + row3Y) * 0.52f // interconnects line
            // The three dashed cross links sit at -4, +2 and +8 dp around interRowY, so their
            // horizontal runs stay apart instead of drawing over each other.
            drawLine(PhaseUColor, Offset(cols[2], row2Y), Offset(cols[2], interRowY - 4.dp.toPx()), 2.dp.toPx(), pathEffect = PathEffect.dashPathEffect(floatArrayOf(7f, 4f)))
            drawLine(PhaseUColor, Offset(cols[2], interRowY - 4.dp.toPx()), Offset(cols[0], interRowY - 4.dp.toPx()), 2.dp.toPx(), pathEffect = PathEffect.dashPathEffect(floatArrayOf(7f, 4f)))
            
            drawLine(PhaseVColor, Offset(cols[0], row2Y), Offset(cols[0], interRowY + 2.dp.toPx()), 2.dp.toPx(), pathEffect = PathEffect.dashPathEffect(floatArrayOf(7f, 4f)))
            drawLine(PhaseVColor, Offset(cols[0], interRowY + 2.dp.toPx()), Offset(cols[1], interRowY + 2.dp.toPx()), 2.dp.toPx(), pathEffect = PathEffect.dashPathEffect(floatArrayOf(7f, 4f)))

            drawLine(PhaseWColor, Offset(cols[1], row2Y), Offset(cols[1], interRowY + 8.dp.toPx()), 2.dp.toPx(), pathEffect = PathEffect.dashPathEffect(floatArrayOf(7f, 4f)))
            drawLine(PhaseWColor, Offset(cols[1], interRowY + 8.dp.toPx()), Offset(cols[2], interRowY + 8.dp.toPx()), 2.dp.toPx(), pathEffect = PathEffect.dashPathEffect(floatArrayOf(7f, 4f)))
        }
    }

    // Draw individual numeric stud nodes
    val upperLabels = listOf("T7", "T8", "T9")
    val middleLabels = listOf("T4", "T5", "T6")
    val lowerLabels = listOf("T1", "T2", "T3")

    // Feed labels depend on the mode: in series only T1 to T3 are fed, in the parallel modes each
    // line also names the extra studs tied to it.
    val feedLbl = if (highVoltage) listOf("L1(T1)", "L2(T2)", "L3(T3)") else if (!isDelta) listOf("L1(1,7)", "L2(2,8)", "L3(3,9)") else listOf("L1(1,6,7)", "L2(2,4,8)", "L3(3,5,9)")

    cols.forEachIndexed { i, x ->
        // Supply feed line below the lowest stud
        drawLine(pColors[i], Offset(x, row3Y + 10.dp.toPx()), Offset(x, h * 0.83f), 2.6f.dp.toPx())
        drawLabel(textMeasurer, feedLbl[i], Offset(x, h * 0.84f), pColors[i], 7.4f)

        // Draw Stud nodes
        drawStud(textMeasurer, Offset(x, row1Y), upperLabels[i], pColors[i], 9.5f, fontSize = 8.4f)
        drawStud(textMeasurer, Offset(x, row2Y), middleLabels[i], pColors[i], 9.5f, fontSize = 8.4f)
        drawStud(textMeasurer, Offset(x, row3Y), lowerLabels[i], pColors[i], 9.5f, fontSize = 8.4f)
    }

    // 3. Internal Schematic Windings drawing (Star / Delta config)
    val panLeft = w * 0.59f
    val panW = w * 0.38f
    val panTitle = if (!isDelta) {
        if (highVoltage) "SERIES Y (460V)" else "PARALLEL YY (230V)"
    } else {
        if (highVoltage) "SERIES Δ (460V)" else "PARALLEL ΔΔ (230V)"
    }

    drawSchematicPanel(textMeasurer, panLeft, boxTop, panW, boxH, panTitle)

    val cX = panLeft + panW * 0.5f
    val cY = boxTop + boxH * 0.56f
    // The radius comes from the smaller of panel width and box height, so the star or triangle
    // stays inside the panel whatever the aspect ratio.
    val rad = minOf(panW, boxH) * 0.32f

    if (!isDelta) {
        // Star Y Schematic
        val angles = listOf(-90.0, 30.0, 150.0)
        val centerPt = Offset(cX, cY + 6.dp.toPx())

        angles.forEachIndexed { i, angle ->
            val rad2 = (angle * PI) / 180.0
            val endPt = Offset(
                centerPt.x + (rad * 0.52f * cos(rad2)).toFloat(),
                centerPt.y + (rad * 0.52f * sin(rad2)).toFloat()
            )
            val surfacePt = Offset(
                centerPt.x + (rad * cos(rad2)).toFloat(),
                centerPt.y + (rad * sin(rad2)).toFloat()
            )

            // Wire drawing from Star center directly to coil surfaces
            drawLine(pColors[i], centerPt, surfacePt, 2.5f.dp.toPx(), strokeCap = StrokeCap.Round)
            // Joint dot along the arm and terminal dot at its end
            drawCircle(CopperJumperColor, 3.5f.dp.toPx(), center = endPt)
            drawCircle(pColors[i], 4.dp.toPx(), center = surfacePt)

            // In series each arm ends at one lead, for example T1; in parallel the label pairs it
            // with the lead six higher, for example T1+T7.
            val termLabel = if (highVoltage) "T${i + 1}" else "T${i + 1}+T${i + 7}"
            // Only the top arm gets its label above its end point; the two lower arms get theirs
            // below, so no label lands on the arms.
            val labelOffset = if (i == 0) surfacePt.y - 14.dp.toPx() else surfacePt.y + 6.dp.toPx()
            drawLabel(textMeasurer, termLabel, Offset(surfacePt.x, labelOffset), pColors[i], 7.4f)
        }

        // Draw Star center neutral node jumper dot
        drawCircle(CopperJumperColor, 4.5f.dp.toPx(), center = centerPt)
        val starPointText = if (highVoltage) "INT-Y" else "T4-5-6+Y"
        drawLabel(textMeasurer, starPointText, Offset(centerPt.x, centerPt.y + 7.dp.toPx()), Color(0xFFFBBF24), 7.2f)
    } else {
        // Delta triangular nodes
        val p1 = Offset(cX, cY - rad * 0.85f) // Top vertex (L1)
        val p2 = Offset(cX + rad * 0.9f, cY + rad * 0.65f) // Bottom Right (L2)
        val p3 = Offset(cX - rad * 0.9f, cY + rad * 0.65f) // Bottom Left (L3)

        // The last pair runs from p3 back to p1, which closes the triangle; coil i takes
        // pColors[i].
        val coils = listOf(Pair(p1, p2), Pair(p2, p3), Pair(p3, p1))
        coils.forEachIndexed { i, pair ->
            // Draw coil representation lines on edges between nodes
            drawLine(pColors[i], pair.first, pair.second, 2.5f.dp.toPx(), strokeCap = StrokeCap.Round)
            // Midpoint dot on each coil, copper when the windings are in series
            val mid = Offset((pair.first.x + pair.second.x) / 2f, (pair.first.y + pair.second.y) / 2f)
            // A copper midpoint dot marks the series joins; in parallel the dot takes the coil's
            // phase color.
            val dotClr = if (highVoltage) CopperJumperColor else pColors[i]
            drawCircle(dotClr, 3.5f.dp.toPx(), center = mid)
        }

        // Topology points of origin (L1, L2, L3 anchors)
        val vLabels = listOf(Pair(p1, "L1"), Pair(p2, "L2"), Pair(p3, "L3"))
        vLabels.forEachIndexed { i, pair ->
            drawCircle(pColors[i], 4.5f.dp.toPx(), center = pair.first)
            // Same placement as the star labels: the top vertex is labelled above, the lower two
            // below.
            val yLine = if (i == 0) pair.first.y - 14.dp.toPx() else pair.first.y + 6.dp.toPx()
            drawLabel(textMeasurer, pair.second, Offset(pair.first.x, yLine), pColors[i], 8.0f)
        }

        val datNote = if (highVoltage) "T4-7 / T5-8 / T6-9" else "2 COILS // PER SIDE"
        drawLabel(textMeasurer, datNote, Offset(cX, boxTop + boxH - 15.dp.toPx()), Color(0xFF94A3B8), 7.2f)
    }
}
