package com.example.ui.screens

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.unit.dp

private val PhaseUColor = Color(0xFFEA580C)
private val PhaseVColor = Color(0xFF0284C7)
private val CopperJumperColor = Color(0xFFF59E0B) // Connecting straps
private val AuxPhaseColor = Color(0xFF06B6D4)    // Startup winding

// ─── 1. SINGLE PHASE SIX LEAD (CAPACITOR MODE) ──────────────────────────────
private fun DrawScope.drawSinglePhaseSixLead(
    textMeasurer: TextMeasurer,
    highVoltage: Boolean, // true = 220V Series (Bridge U2-U3), false = 110V Parallel (Bridge U1-U3, U2-U4)
    reverse: Boolean // true = reverse jumper swap Z1/Z2
) {
    val w = size.width
    val h = size.height
    
    drawLabel(
        textMeasurer,
        if (highVoltage) "220V SERIES: BRIDGE U2-U3 • FEED U1(L),U4(N) • ${if (!reverse) "CW" else "CCW"}"
        else "110V PARALLEL: (U1-U3),(U2-U4) • ${if (!reverse) "CW" else "CCW"}",
        Offset(w * 0.5f, h * 0.02f),
        if (highVoltage) Color(0xFF4ADE80) else Color(0xFFFBBF24),
        8.2f
    )
    
    // Core bakelite insulator
    val contactorX = w * 0.03f
    val contactorW = w * 0.54f
    val contactorY = h * 0.16f
    val contactorH = h * 0.55f
    
    drawBakeliteTerminalBox(textMeasurer, contactorX, contactorY, contactorW, contactorH, 3)
    
    // Posts inside box
    val topY = contactorY + contactorH * 0.34f // top row U2, U3, Z1
    val botY = contactorY + contactorH * 0.70f // bottom row U1, U4, Z2
    
    val postLeftX = contactorX + contactorW * 0.20f
    val postMidX = contactorX + contactorW * 0.48f
    val postRightX = contactorX + contactorW * 0.80f
    
    // Bridge connections
    if (highVoltage) {
        // Series bridging: U2 (top left) to U3 (top mid)
        drawCopperBridgeBar(Offset(postLeftX, topY), Offset(postMidX, topY), 7f)
        
        // Main Leads
        drawLine(PhaseUColor, Offset(postLeftX, botY + 10.dp.toPx()), Offset(postLeftX, h * 0.81f), strokeWidth = 2.5.dp.toPx())
        drawLine(PhaseVColor, Offset(postMidX, botY + 10.dp.toPx()), Offset(postMidX, h * 0.81f), strokeWidth = 2.5.dp.toPx())
        
        // Supply labels
        drawLabel(textMeasurer, "L (220V)", Offset(postLeftX, h * 0.82f), PhaseUColor, 8.2f)
        drawLabel(textMeasurer, "N (220V)", Offset(postMidX, h * 0.82f), PhaseVColor, 8.2f)
    } else {
        // Parallel bridging: U1 to U3 and U2 to U4
        val bridgeBotY = botY + 13.dp.toPx()
        val bridgeTopY = topY - 13.dp.toPx()
        
        // Jumper from U1 (bottom left) under the box and up to U3 (top mid)
        drawLine(CopperJumperColor, Offset(postLeftX, botY), Offset(postLeftX, bridgeBotY), strokeWidth = 4.dp.toPx())
        drawLine(CopperJumperColor, Offset(postLeftX, bridgeBotY), Offset((postLeftX+postMidX)/2f, bridgeBotY), strokeWidth = 4.dp.toPx())
        drawLine(CopperJumperColor, Offset((postLeftX+postMidX)/2f, bridgeBotY), Offset((postLeftX+postMidX)/2f, topY), strokeWidth = 4.dp.toPx())
        drawLine(CopperJumperColor, Offset((postLeftX+postMidX)/2f, topY), Offset(postMidX, topY), strokeWidth = 4.dp.toPx())
        
        // Rail from U2 (top left) over the box and round the right side to U4 (bottom mid)
        val loopRightX = postMidX + 15.dp.toPx()
        drawLine(Color(0xFF38BDF8), Offset(postLeftX, topY), Offset(postLeftX, bridgeTopY), strokeWidth = 4.dp.toPx())
        drawLine(Color(0xFF38BDF8), Offset(postLeftX, bridgeTopY), Offset(loopRightX, bridgeTopY), strokeWidth = 4.dp.toPx())
        drawLine(Color(0xFF38BDF8), Offset(loopRightX, bridgeTopY), Offset(loopRightX, botY), strokeWidth = 4.dp.toPx())
        drawLine(Color(0xFF38BDF8), Offset(loopRightX, botY), Offset(postMidX, botY), strokeWidth = 4.dp.toPx())
        
        // Main Leads
        drawLine(PhaseUColor, Offset(postLeftX, botY + 10.dp.toPx()), Offset(postLeftX, h * 0.81f), strokeWidth = 2.5.dp.toPx())
        drawLine(PhaseVColor, Offset(postMidX, botY + 10.dp.toPx()), Offset(postMidX, h * 0.81f), strokeWidth = 2.5.dp.toPx())
        
        // Supply labels
        drawLabel(textMeasurer, "L (110V)", Offset(postLeftX, h * 0.82f), PhaseUColor, 8.2f)
        drawLabel(textMeasurer, "N (110V)", Offset(postMidX, h * 0.82f), PhaseVColor, 8.2f)
    }
    
    // Aux Loop (Z1/Z2)
    drawLine(AuxPhaseColor, Offset(postRightX, topY), Offset(postRightX + 15.dp.toPx(), topY), strokeWidth = 2.dp.toPx())
    drawLine(AuxPhaseColor, Offset(postRightX + 15.dp.toPx(), topY), Offset(postRightX + 15.dp.toPx(), botY), strokeWidth = 2.dp.toPx())
    drawLine(AuxPhaseColor, Offset(postRightX + 15.dp.toPx(), botY), Offset(postRightX, botY), strokeWidth = 2.dp.toPx())
    
    drawLabel(textMeasurer, if (reverse) "SWAP Z1/Z2" else "AUX+CAP", Offset(postRightX, h * 0.82f), AuxPhaseColor, 7.6f)
    
    // Terminal studs
    drawStud(Offset(postLeftX, topY), "U2", PhaseUColor, 10f)
    drawStud(Offset(postMidX, topY), "U3", PhaseUColor, 10f)
    // With reverse set only the Z labels trade places; the aux loop geometry stays the same, which
    // shows reversal as a relabelled lead swap.
    drawStud(Offset(postRightX, topY), if (reverse) "Z2" else "Z1", AuxPhaseColor, 10f)
    
    drawStud(Offset(postLeftX, botY), "U1", PhaseUColor, 10f)
    drawStud(Offset(postMidX, botY), "U4", PhaseUColor, 10f)
    drawStud(Offset(postRightX, botY), if (reverse) "Z1" else "Z2", AuxPhaseColor, 10f)

    // The panel shares the box's top and height, keeping both halves aligned; its left edge at
    // 0.60w leaves a 0.03w gap after the box ends at 0.57w.
    drawSchematicPanel(textMeasurer, w * 0.60f, contactorY, w * 0.37f, contactorH, "DUAL VOLTAGE 1Φ")
    // This centres the schematic text on the panel, whose left edge is at 0.60w and width is
    // 0.37w, so the centre lands at 0.785w.
    val labelX = w * 0.60f + w * 0.37f * 0.50f
    drawLabel(textMeasurer, "MAIN COIL 1: U1-U2", Offset(labelX, contactorY + 34.dp.toPx()), PhaseUColor, 7.6f)
    drawLabel(textMeasurer, "MAIN COIL 2: U3-U4", Offset(labelX, contactorY + 52.dp.toPx()), PhaseUColor, 7.6f)
    drawLabel(textMeasurer, if (highVoltage) "SERIES: U2--U3" else "PARALLEL: U1=U3,U2=U4", Offset(labelX, contactorY + 76.dp.toPx()), Color(0xFFFBBF24), 7.5f)
    drawLabel(textMeasurer, "AUX (Z1-Z2) ALWAYS 110V", Offset(labelX, contactorY + 100.dp.toPx()), AuxPhaseColor, 7.3f)
    drawLabel(textMeasurer, "REVERSE: SWAP Z1 <-> Z2", Offset(labelX, contactorY + 122.dp.toPx()), Color(0xFF4ADE80), 7.3f)
}
