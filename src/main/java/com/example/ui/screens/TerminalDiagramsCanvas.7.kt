package com.example.ui.screens

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.unit.dp

/**
 * Phase colours are shared by studs, supply lines and rectifier feeds so one phase reads the same
 * everywhere.
 */
private val PhaseUColor = Color(0xFFEA580C)
private val PhaseVColor = Color(0xFF0284C7)
private val PhaseWColor = Color(0xFF16A34A)
private val CopperJumperColor = Color(0xFFF59E0B)

// Draws the brake motor terminal box next to its rectifier module, either as the
// 4-terminal AC switched variant or the 6-terminal fast DC switched variant.
private fun DrawScope.drawBrakeMotorRectifierDiagram(textMeasurer: TextMeasurer, fastDcSwitch: Boolean) {
    val w = size.width
    val h = size.height

    drawLabel(
        textMeasurer,
        if (fastDcSwitch) "6-TERMINAL FAST DC BRAKE STOP (<0.1s): SW CUTS DC (5-6)" else "4-TERMINAL AC SWITCHED BRAKE (~0.4s): SW CUTS AC (1-2)",
        Offset(w * 0.5f, h * 0.02f),
        color = if (fastDcSwitch) Color(0xFF4ADE80) else Color(0xFFFBBF24),
        sizeSp = 8.2f
    )

    // 1. Draw the motor terminal box on the left
    val boxLeft = w * 0.03f
    val boxWidth = w * 0.45f
    val boxTop = h * 0.15f
    val boxHeight = h * 0.58f

    drawBakeliteTerminalBox(textMeasurer, boxLeft, boxTop, boxWidth, boxHeight, 3, title = "MOTOR")

    // Standard studs for U1-V1-W1 on the bottom AND U2-V2-W2 on the top
    val col1X = boxLeft + boxWidth * 0.21f
    val col2X = boxLeft + boxWidth * 0.5f
    val col3X = boxLeft + boxWidth * 0.79f

    val cols = listOf(col1X, col2X, col3X)
    // Top and bottom stud rows are fractions of the box height, so the copper bar and studs scale
    // with the canvas.
    val rowTopY = boxTop + boxHeight * 0.31f
    val rowBottomY = boxTop + boxHeight * 0.72f

    val colorsMot = listOf(PhaseUColor, PhaseVColor, PhaseWColor)

    // Star Configuration (Copper Bridge Bar joining the top studs horizontally)
    drawCopperBridgeBar(Offset(col1X, rowTopY), Offset(col3X, rowTopY), thicknessDp = 7f)

    // Draw terminal studs
    // U1, V1, W1 on bottom (power input)
    // W2, U2, V2 on top (bridged)
    val topLabels = listOf("W2", "U2", "V2")
    val botLabels = listOf("U1", "V1", "W1")

    for (i in 0..2) {
        // Supply line down to its L label
        drawLine(
            color = colorsMot[i],
            start = Offset(cols[i], rowBottomY + 10.dp.toPx()),
            end = Offset(cols[i], h * 0.81f),
            strokeWidth = 2.5.dp.toPx()
        )

        drawLabel(textMeasurer, "L${i + 1}", Offset(cols[i], h * 0.82f), colorsMot[i], 8.5f)

        // Terminal studs
        drawStud(textMeasurer, Offset(cols[i], rowTopY), topLabels[i], colorsMot[(i + 2) % 3], 9.5f)
        drawStud(textMeasurer, Offset(cols[i], rowBottomY), botLabels[i], colorsMot[i], 9.5f)
    }

    // 2. Draw the Rectifier Control Module Box on right
    val rectLeft = w * 0.52f
    val rectWidth = w * 0.45f
    drawSchematicPanel(textMeasurer, rectLeft, boxTop, rectWidth, boxHeight, if (fastDcSwitch) "6-PIN RECTIFIER (FAST DC)" else "4-PIN RECTIFIER (AC)")

    val rMap = rectLeft + rectWidth * 0.5f

    // Connector terminals on right rectifier module
    val rectPinsY = boxTop + boxHeight * 0.35f
    // Dividing by 7 leaves one gap at each end for six pins: pin n sits at rectLeft + n * width /
    // 7, so pin 1 is at 1/7 and pin 6 at 6/7 of the panel.
    val pxLen = rectWidth / 7f

    // Six pin positions are built even for the 4-pin AC variant; only the panel title and the 5-6
    // labels change with fastDcSwitch.
    val pins = (1..6).map { pinNumber ->
        Offset(rectLeft + pinNumber * pxLen, rectPinsY)
    }

    // Draw dashed lines from U1 and V1 to pins 1 and 2 (~ and ~ labels of rectifier)
    drawLine(PhaseUColor, Offset(cols[0], rowBottomY), Offset(pins[0].x, rectPinsY + 14.dp.toPx()), 1.8.dp.toPx(), pathEffect = PathEffect.dashPathEffect(floatArrayOf(6f, 4f)))
    // Both dashed feeds end 14dp below the pin row so they meet the bottom of the studs rather
    // than crossing the pin labels.
    drawLine(PhaseVColor, Offset(cols[1], rowBottomY), Offset(pins[1].x, rectPinsY + 14.dp.toPx()), 1.8.dp.toPx(), pathEffect = PathEffect.dashPathEffect(floatArrayOf(6f, 4f)))

    // Render actual pin terminals. We map 1~, 2~, 3+, 4- in standard rectifier
    val pinNames = listOf("1~", "2~", "3+", "4-", "5", "6")
    // pinColors must stay index-aligned with pinNames and the six pins; a shorter list would throw
    // inside forEachIndexed.
    val pinColors = listOf(PhaseUColor, PhaseVColor, Color(0xFFEF4444), Color(0xFF38BDF8), CopperJumperColor, CopperJumperColor)

    pins.forEachIndexed { index, pos ->
        drawStud(textMeasurer, pos, pinNames[index], pinColors[index], 7.5f, labelOffsetDp = 7.2f)
    }

    // Draw the Brake Coil on Rectifier DC side
    val coilY = boxTop + boxHeight * 0.72f
    drawRoundRect(
        color = CopperJumperColor.copy(alpha = 0.22f),
        topLeft = Offset(rectLeft + 14.dp.toPx(), coilY - 12.dp.toPx()),
        size = Size(rectWidth - 28.dp.toPx(), 28.dp.toPx()),
        cornerRadius = CornerRadius(6.dp.toPx())
    )
    // Same rectangle as the tinted fill above, stroked on top; both calls must keep identical
    // geometry or the outline drifts off the fill.
    drawRoundRect(
        color = CopperJumperColor,
        topLeft = Offset(rectLeft + 14.dp.toPx(), coilY - 12.dp.toPx()),
        size = Size(rectWidth - 28.dp.toPx(), 28.dp.toPx()),
        cornerRadius = CornerRadius(6.dp.toPx()),
        style = Stroke(width = 1.2.dp.toPx())
    )

    drawLabel(textMeasurer, "BRAKE COIL (B1 - B2) DC", Offset(rMap, coilY - 8.dp.toPx()), Color.White, 7.6f)

    // Label the 5-6 jumper state
    drawLabel(
        textMeasurer,
        if (fastDcSwitch) "NO BRIDGE 5-6: AUX CONTACTOR SWITCH" else "JUMPER 5-6 CLOSED -> B1/B2 TO 3+,4-",
        Offset(rMap, coilY + 4.dp.toPx()),
        if (fastDcSwitch) Color(0xFF4ADE80) else Color(0xFFFBBF24),
        6.9f
    )

    // Footer sits at 91% height, below the L labels drawn at 82%.
    drawLabel(textMeasurer, "AIR-GAP CHECK: 0.25–0.45mm • VERIFY BRAKE RELEASE CLICK BEFORE RUN", Offset(w * 0.5f, h * 0.91f), Color(0xFF94A3B8), 7.8f)
}
