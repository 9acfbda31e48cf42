package com.example.ui.screens

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.sin

// Draws the Dahlander pole-changing variant: its title, the coil studs, the internal panel and the
// topology note. Members used here but declared elsewhere in the file:
//   private fun DrawScope.drawCopperBridgeBar(start: Offset, end: Offset, thicknessDp: Float)
//   private fun DrawScope.drawLabel(textMeasurer: TextMeasurer, text: String, centerTopLeft: Offset, color: Color, sizeSp: Float)
// Also used: drawStud, drawBakeliteTerminalBox, drawSchematicPanel.
private fun DrawScope.drawDahlanderVariant(textMeasurer: TextMeasurer, variant: String, isHighSpeed: Boolean) {
    val w = size.width
    val h = size.height
    // Only CONST_POWER inverts the speed flag; every other listed YY variant is YY-like at high
    // speed, and any unlisted variant string falls to Δ-like.
    val isYYLike = when (variant) {
        "CONST_POWER" -> !isHighSpeed // YY/Δ: YY-like at low, Δ at high
        "CONST_TORQUE", "Y_SP", "VAR_TORQUE" -> isHighSpeed
        else -> false // DELTA_DELTA, Y_DELTA, DELTA_SP are Δ-like
    }

    val label = when (variant) {
        "DELTA_DELTA" -> if (isHighSpeed) "DAHLANDER Δ/Δ • HIGH (Δ2): LINK 1U-V-W • FEED 2U,2V,2W" else "DAHLANDER Δ/Δ • LOW (Δ1): FEED 1U,1V,1W"
        "CONST_TORQUE" -> if (isHighSpeed) "DAHLANDER Δ/YY • HIGH (YY): BRIDGE 1U-V-W • FEED 2U-V-W" else "DAHLANDER Δ/YY • LOW (Δ): FEED 1U,1V,1W"
        "CONST_POWER" -> if (isHighSpeed) "DAHLANDER YY/Δ • HIGH (Δ): FEED 1U,1V,1W" else "DAHLANDER YY/Δ • LOW (YY): BRIDGE 1U-V-W • FEED 2U-V-W"
        "Y_SP" -> if (isHighSpeed) "Y SERIES / YY PARALLEL • PARALLEL (YY): BRIDGE 1U-V-W • FEED 2U-V-W" else "Y SERIES / YY PARALLEL • SERIES (Y): FEED 1U,1V,1W"
        "DELTA_SP" -> if (isHighSpeed) "Δ SERIES / ΔΔ PARALLEL • PARALLEL (ΔΔ): BRIDGE 1U-V-W • FEED 2U-V-W" else "Δ SERIES / ΔΔ PARALLEL • SERIES (Δ): FEED 1U,1V,1W"
        "Y_DELTA" -> if (isHighSpeed) "DAHLANDER Y/Δ • HIGH (Δ): 1U-V-W OPEN • FEED 2U,2V,2W" else "DAHLANDER Y/Δ • LOW (Y): BRIDGE 2U-V-W • FEED 1U,1V,1W"
        else -> if (isHighSpeed) "DAHLANDER Y/YY • HIGH (YY): BRIDGE 1U-V-W • FEED 2U-V-W" else "DAHLANDER Y/YY • LOW (Y): FEED 1U,1V,1W"
    }
    // Title is centred horizontally at 2 % height; drawLabel takes a top-centre anchor.
    drawLabel(textMeasurer, label, Offset(w * 0.5f, h * 0.02f), Color(0xFF4ADE80), 7.8f)

    // Left bakelite terminal box
    val boxW = w * 0.5f
    val boxH = h * 0.58f
    val boxX = w * 0.03f
    val boxY = h * 0.16f
    drawBakeliteTerminalBox(textMeasurer, boxX, boxY, boxW, boxH, rows = 3)

    val xStart = boxX + (boxW * 0.22f)
    val xEnd = boxX + (boxW * 0.78f)
    val xMid = boxX + (boxW * 0.50f)

    // Top row: 2U, 2V, 2W
    val topYStud = boxY + (boxH * 0.32f)
    // Bottom row: 1U, 1V, 1W
    val bottomYStud = boxY + (boxH * 0.72f)

    // The index in these three lists ties the colour, top label and bottom label of one phase
    // together; every loop below relies on that shared order.
    val phaseColors = listOf(PhaseUColor, PhaseVColor, PhaseWColor) // 1U, 1V, 1W
    val coilTopLabels = listOf("2U", "2V", "2W")
    val coilBottomLabels = listOf("1U", "1V", "1W")

    // Draw L1, L2, L3 external supply cables
    // Depending on variant and speed, the supply comes to the top row or to the bottom row
    val feedToTop = when (variant) {
        "CONST_POWER" -> !isHighSpeed
        else -> isHighSpeed
    }
    // Exactly one row receives the supply at any time, so L1-L3 labels appear either above the box
    // or below it, never both.
    val feedToBottom = !feedToTop

    // Copper jumper bars logic
    // Only Y/Δ at low speed bridges 2U, 2V, 2W
    val bridge2Layout = variant == "Y_DELTA" && !isHighSpeed

    // Unlisted variant strings fall back to isYYLike, which is false for them, so an unknown
    // variant draws no bottom bridge at either speed.
    val bridge1Layout = when (variant) {
        "DELTA_DELTA", "CONST_TORQUE", "Y_SP", "VAR_TORQUE", "DELTA_SP" -> isHighSpeed // High speed bridges 1U, 1V, 1W
        "CONST_POWER" -> !isHighSpeed // Low speed bridges 1U, 1V, 1W
        "Y_DELTA" -> false // Y/Delta does not bridge 1U, 1V, 1W
        else -> isYYLike
    }

    // Draw copper jumper bars if active
    // Bottom bridge (1U-1V-1W)
    if (bridge1Layout) {
        drawCopperBridgeBar(
            start = Offset(xStart, bottomYStud),
            end = Offset(xEnd, bottomYStud),
            thicknessDp = 7.5f
        )
    }

    // Top bridge (2U-2V-2W)
    if (bridge2Layout) {
        drawCopperBridgeBar(
            start = Offset(xStart, topYStud),
            end = Offset(xEnd, topYStud),
            thicknessDp = 7.5f
        )
    }

    // Draw L1, L2, L3 wires and terminals
    for (i in 0..2) {
        // Columns sit at 22 %, 50 % and 78 % of the box width, so the bridge bar from xStart to
        // xEnd spans all three studs of a row.
        val x = when (i) {
            0 -> xStart
            1 -> xMid
            else -> xEnd
        }
        val coilColor = phaseColors[i]

        // Vertical wire from L connections to the top terminals
        if (feedToTop) {
            // The wire stops 10 dp short of the stud so it meets the stud's edge rather than its
            // label.
            drawLine(
                coilColor,
                Offset(x, topYStud - 10.dp.toPx()),
                Offset(x, h * 0.10f),
                strokeWidth = 2.5.dp.toPx()
            )
            drawLabel(textMeasurer, "L${i+1}", Offset(x, h * 0.06f), coilColor, 9.0f)
        }

        // Vertical wire from L connections to the bottom terminals
        if (feedToBottom) {
            // Mirrors the top feed: the wire starts 10 dp below the stud and runs down to the L
            // label row at 81 % height.
            drawLine(
                coilColor,
                Offset(x, bottomYStud + 10.dp.toPx()),
                Offset(x, h * 0.81f),
                strokeWidth = 2.5.dp.toPx()
            )
            drawLabel(textMeasurer, "L${i+1}", Offset(x, h * 0.82f), coilColor, 9.0f)
        }

        // Draw terminal studs
        drawStud(textMeasurer, Offset(x, topYStud), coilTopLabels[i], coilColor, 10.5f)
        drawStud(textMeasurer, Offset(x, bottomYStud), coilBottomLabels[i], coilColor, 10.5f)
    }

    // Right Internal Schematic (Triangle / Wye symbols with phase colors alignment)
    val pbX = w * 0.56f
    val pbW = w * 0.41f
    // The panel shares the box's top and height so both halves line up vertically.
    val pbY = boxY
    val pbH = boxH

    val symbolTitle = when (variant) {
        "DELTA_DELTA" -> if (isHighSpeed) "INTERNAL: Δ2 HIGH" else "INTERNAL: Δ1 LOW"
        "CONST_TORQUE" -> if (isHighSpeed) "INTERNAL: YY" else "INTERNAL: Δ"
        "CONST_POWER" -> if (isHighSpeed) "INTERNAL: Δ" else "INTERNAL: YY"
        "Y_SP" -> if (isHighSpeed) "INTERNAL: YY PARALLEL" else "INTERNAL: Y SERIES"
        "DELTA_SP" -> if (isHighSpeed) "INTERNAL: ΔΔ PARALLEL" else "INTERNAL: Δ SERIES"
        "Y_DELTA" -> if (isHighSpeed) "INTERNAL: Δ HIGH" else "INTERNAL: Y SOFT LOW"
        "VAR_TORQUE" -> if (isHighSpeed) "INTERNAL: YY PARALLEL" else "INTERNAL: Y SERIES"
        else -> if (isYYLike) "INTERNAL: YY" else "INTERNAL: Δ"
    }

    drawSchematicPanel(textMeasurer, pbX, pbY, pbW, pbH, symbolTitle)

    // Draw Symbols inside the panel
    drawer@ run {
        val cx = pbX + (pbW * 0.5f)
        val cy = pbY + (pbH * 0.56f)
        // Using the smaller side keeps the symbol inside a tall or wide panel; with a 400 × 300
        // panel r is 102.
        val r = minOf(pbW, pbH) * 0.34f

        // This does not follow isYYLike: CONST_TORQUE, CONST_POWER and DELTA_SP draw a triangle
        // even when their title reads YY or ΔΔ, with the center taps standing in for the parallel
        // halves.
        val isInternalYY = when (variant) {
            "VAR_TORQUE", "Y_SP" -> true // Star symbol at both speeds
            "Y_DELTA" -> !isHighSpeed // Y->Delta: internal is Wye at low speed, Delta at high speed
            else -> false
        }

        if (!isInternalYY) {
            // DELTA CONNECTION STRUCTURE
            val vTop = Offset(cx, cy - r * 0.85f)
            // The ±0.88 and 0.65 factors give a roughly equilateral triangle: the side half-width
            // 0.88 r against a height of 1.5 r.
            val vRight = Offset(cx + r * 0.88f, cy + r * 0.65f)
            val vLeft = Offset(cx - r * 0.88f, cy + r * 0.65f)

            val deltaVerts = listOf(vTop, vRight, vLeft)
            val deltaLines = listOf(
                Pair(vTop, vRight),
                Pair(vRight, vLeft),
                Pair(vLeft, vTop)
            )

            // Side idx is coloured with phase idx, so the three sides read U, V, W in the same
            // order as deltaLines.
            deltaLines.forEachIndexed { idx, (start, end) ->
                val wireColor = phaseColors[idx]
                val mid = Offset((start.x + end.x) / 2f, (start.y + end.y) / 2f)
                
                // Draw line in colored phase wire representing U, V, W coil segments
                drawLine(
                    wireColor,
                    start,
                    end,
                    strokeWidth = 2.8.dp.toPx(),
                    cap = StrokeCap.Round
                )

                // Center tap junction with its 2U/2V/2W label
                val junctionColor = if (feedToTop) Color(0xFF4ADE80) else Color(0xFF94A3B8)
                drawCircle(junctionColor, radius = 4.5.dp.toPx(), center = mid)

                // The (idx + 1) % 3 shift places 2V on the first side (1U-1V), 2W on the second
                // and 2U on the third, so each center tap sits opposite its own 1-terminal vertex.
                val winLabel = coilTopLabels[(idx + 1) % 3]
                drawLabel(textMeasurer, winLabel, Offset(mid.x, mid.y - 12.dp.toPx()), Color.White, 8.2f)
            }

            // Display terminal junctions
            deltaVerts.forEachIndexed { idx, vert ->
                val vertCol = if (feedToTop) CopperJumperColor else Color(0xFF4ADE80)
                drawCircle(vertCol, radius = 5.dp.toPx(), center = vert)
                
                val midLabel = coilBottomLabels[idx]
                // The top vertex takes its label above it; the two lower vertices take theirs
                // below, so text never overlaps the sides.
                val labelOffsetY = if (idx == 0) vert.y - 14.dp.toPx() else vert.y + 7.dp.toPx()
                drawLabel(textMeasurer, midLabel, Offset(vert.x, labelOffsetY), phaseColors[idx], 8.2f)
            }
        } else {
            // WYE CONNECTION STRUCTURE
            val angles = listOf(-90.0, 30.0, 150.0)
            // The star point sits 6 dp below the panel center so the upward arm and its label stay
            // inside the panel.
            val start = Offset(cx, cy + 6.dp.toPx())
            drawCircle(CopperJumperColor, radius = 4f.dp.toPx(), center = start)
            angles.forEachIndexed { idx, degree ->
                val radians = Math.PI * degree / 180.0
                val target = Offset(
                    start.x + (r * cos(radians)).toFloat(),
                    start.y + (r * sin(radians)).toFloat()
                )
                val mid = Offset((start.x + target.x)/2, (start.y + target.y)/2)
                val wireColor = phaseColors[idx]

                drawLine(
                    wireColor,
                    start,
                    target,
                    strokeWidth = 2.8.dp.toPx(),
                    cap = StrokeCap.Round
                )

                val junctionColor = if (feedToTop) Color(0xFF4ADE80) else Color(0xFF94A3B8)
                drawCircle(junctionColor, radius = 4.dp.toPx(), center = mid)
                val winLabel = coilTopLabels[idx]
                drawLabel(textMeasurer, winLabel, Offset(mid.x + 12.dp.toPx(), mid.y - 6.dp.toPx()), Color.White, 8.2f)
                
                // Outer ends are green when fed from the bottom row and copper when the bottom row
                // is bridged.
                val outCol = if (!feedToTop) Color(0xFF4ADE80) else CopperJumperColor
                drawCircle(outCol, radius = 4.5.dp.toPx(), center = target)
                val outLabel = coilBottomLabels[idx]
                drawLabel(textMeasurer, outLabel, Offset(target.x, target.y + 6.dp.toPx()), phaseColors[idx], 8.2f)
            }
        }
    }

    // Additional Wiring text descriptions representing winding state
    val description = when (variant) {
        "DELTA_DELTA" -> "Δ1 / Δ2: BALANCED DELTA AT BOTH SPEEDS (RE-PHASE TAPS)"
        "Y_SP" -> "Y SERIES / YY PARALLEL: 1U-V-W SERIES OR BRIDGE 1U-V-W FOR 2U-V-W YY"
        "DELTA_SP" -> "Δ SERIES / ΔΔ PARALLEL: RING VERTICES 1U-V-W & CENTER TAPS 2U-V-W"
        "Y_DELTA" -> "Y / Δ: SOFT STAR LOW SPEED TO FULL-TORQUE DELTA HIGH SPEED"
        "VAR_TORQUE" -> "Y->YY: TWO COIL HALVES SERIES (LOW) TO DOUBLE STAR (HIGH)"
        else -> "Δ/YY: 6-COIL RING — 1U,1V,1W VERTICES & 2U,2V,2W CENTER TAPS"
    }
    drawLabel(textMeasurer, description, Offset(w * 0.5f, h * 0.91f), Color(0xFF94A3B8), 8.0f)
}

// Phase and jumper colors
private val PhaseUColor = Color(0xFFEA580C)
private val PhaseVColor = Color(0xFF0284C7)
private val PhaseWColor = Color(0xFF16A34A)
private val CopperJumperColor = Color(0xFFF59E0B)
