package com.example.ui.screens

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.unit.dp

object TerminalDiagramsCanvasKt {
  private val PhaseUColor: Color = Color(0xffea580cL);

  private val PhaseVColor: Color = Color(0xff0284c7L);

  private val PhaseWColor: Color = Color(0xff16a34aL);

  private val CopperJumperColor: Color = Color(0xfff59e0bL);

  private val AuxPhaseColor: Color = Color(0xff06b6d4L);

  // Draws the motor terminal box with the thermal PTC / Klixon studs, next to the DC brake rectifier panel.
  private fun drawThermalPtcBrakeDiagram(drawScope: DrawScope, textMeasurer: TextMeasurer) {
    val w = drawScope.size.width
    val h = drawScope.size.height
    drawLabel(drawScope, textMeasurer, "MOTOR THERMAL PTC / KLIXON (TB1-TB2) & DC BRAKE RECTIFIER", Offset(w * 0.5F,
        0.02F * h), Color(0xff38bdf8L), 8.5F)
    val bx = w * 0.03F
    val bw = w * 0.52F
    val by = h * 0.16F
    val bh = h * 0.58F
    drawBakeliteTerminalBox(drawScope, textMeasurer, bx, by, bw, bh, 4)
    val networkIds = listOf("W2", "U2", "V2")
    val baseIds = listOf("U1", "V1", "W1")
    // The top and bottom stud rows sit at 32% and 72% of the box height; wires run 10 dp clear of
    // each stud so lines do not cross the stud face.
    val topY = by + bh * 0.32F
    val botY = by + bh * 0.72F
    // Four evenly spaced columns inside the box: three phase columns and a fourth for the thermal
    // studs, e.g. with bw = 400 they sit at 64, 156, 248 and 340 px from bx.
    val colPx = listOf(bx + bw * 0.16F, bx + bw * 0.39F, bx + bw * 0.62F, bx + bw * 0.85F)
    // The bridge bar spans columns 0 to 2 on the top row only, shorting W2, U2 and V2 into the
    // star point; the bottom studs stay separate for the three supply lines.
    drawCopperBridgeBar(drawScope, Offset(colPx.get(0), topY), Offset(colPx.get(2), topY),
        7.0F)
    val drawPhase = { i: Int ->
      val colors = listOf(PhaseUColor, PhaseVColor, PhaseWColor)
      val phaseColor = colors.get(i)
      drawScope.drawLine(phaseColor, Offset(colPx.get(i), botY + with(drawScope) { 10.dp.toPx() }),
          Offset(colPx.get(i), h * 0.82F), with(drawScope) { 2.5.dp.toPx() })
      drawLabel(drawScope, textMeasurer, "L" + (i + 1), Offset(colPx.get(i), h * 0.83F), phaseColor,
          8.5F)
      // The top row is shifted by one phase (W2-U2-V2), so each top stud takes the previous phase colour
      drawStud(drawScope, textMeasurer, Offset(colPx.get(i), topY), networkIds.get(i), colors.get((i
          + 2) % 3), 9.5F)
      drawStud(drawScope, textMeasurer, Offset(colPx.get(i), botY), baseIds.get(i), phaseColor,
          9.5F)
      Unit
    }
    // Exactly three passes, one per phase; the index picks the column, the stud ids and the
    // colour, so all three lists must keep the same U, V, W order.
    var i = 0
    while (i < 3) {
      drawPhase(i)
      i++
    }
    drawStud(drawScope, textMeasurer, Offset(colPx.get(3), topY), "TB1", AuxPhaseColor, 9.0F,
        offsetDp = 8.0F)
    drawStud(drawScope, textMeasurer, Offset(colPx.get(3), botY), "TB2", AuxPhaseColor, 9.0F,
        offsetDp = 8.0F)
    // The thermal pair is wired out both ways, upward from TB1 and downward from TB2, so the two
    // ends of the sensor loop read as separate leads.
    drawScope.drawLine(AuxPhaseColor, Offset(colPx.get(3), topY - with(drawScope) { 10.dp.toPx() }),
        Offset(colPx.get(3), 0.1F * h), with(drawScope) { 2.dp.toPx() })
    drawScope.drawLine(AuxPhaseColor, Offset(colPx.get(3), botY + with(drawScope) { 10.dp.toPx() }),
        Offset(colPx.get(3), h * 0.82F), with(drawScope) { 2.dp.toPx() })
    drawLabel(drawScope, textMeasurer, "TO RELAY", Offset(colPx.get(3), h * 0.83F), AuxPhaseColor,
        7.0F)
    val px = w * 0.58F
    val pw = w * 0.39F
    // The side panel reuses the box top and height so both halves line up; it starts at 58% of the
    // width, just right of the box, which ends at 55%.
    drawSchematicPanel(drawScope, textMeasurer, px, by, pw, bh, "PTC + DC BRAKE COIL")
    val scx = px + pw * 0.5F
    // Each info card is drawn twice at the same rectangle: a 20% alpha fill first, then the
    // full-colour outline on top, so the border is not covered.
    drawScope.drawRoundRect(AuxPhaseColor.copy(0.2F), Offset(px + with(drawScope) { 14.dp.toPx() },
        by + with(drawScope) { 26.dp.toPx() }), Size(pw - with(drawScope) { 28.dp.toPx() },
        with(drawScope) { 34.dp.toPx() }), CornerRadius(with(drawScope) { 6.dp.toPx() }))
    drawScope.drawRoundRect(AuxPhaseColor, Offset(px + with(drawScope) { 14.dp.toPx() },
        by + with(drawScope) { 26.dp.toPx() }), Size(pw - with(drawScope) { 28.dp.toPx() },
        with(drawScope) { 34.dp.toPx() }), CornerRadius(with(drawScope) { 6.dp.toPx() }),
        Stroke(with(drawScope) { 1.2.dp.toPx() }))
    drawLabel(drawScope, textMeasurer, "TB1-TB2: PTC / KLIXON", Offset(scx, by + with(drawScope) { 31.dp.toPx() }),
        Color.White, 7.6F)
    drawLabel(drawScope, textMeasurer, "SERIES WITH CONTACTOR A1", Offset(scx, by + with(drawScope) { 44.dp.toPx() }),
        Color(0xffcbd5e1L), 7.0F)
    drawScope.drawRoundRect(CopperJumperColor.copy(0.2F), Offset(px + with(drawScope) { 14.dp.toPx() },
        by + with(drawScope) { 72.dp.toPx() }), Size(pw - with(drawScope) { 28.dp.toPx() }, with(drawScope) { 48.dp.toPx() }),
        CornerRadius(with(drawScope) { 6.dp.toPx() }))
    drawScope.drawRoundRect(CopperJumperColor, Offset(px + with(drawScope) { 14.dp.toPx() },
        by + with(drawScope) { 72.dp.toPx() }), Size(pw - with(drawScope) { 28.dp.toPx() }, with(drawScope) { 48.dp.toPx() }),
        CornerRadius(with(drawScope) { 6.dp.toPx() }), Stroke(with(drawScope) { 1.2.dp.toPx() }))
    drawLabel(drawScope, textMeasurer, "AC IN (U1/V1 OR U1/N)", Offset(scx, by + with(drawScope) { 77.dp.toPx() }),
        Color(0xfffbbf24L), 7.5F)
    drawLabel(drawScope, textMeasurer, "BRIDGE RECTIFIER (+/-)", Offset(scx, by + with(drawScope) { 90.dp.toPx() }),
        Color.White, 7.5F)
    drawLabel(drawScope, textMeasurer, "DC OUT -> BRAKE COIL B1-B2", Offset(scx, by + with(drawScope) { 103.dp.toPx() }),
        Color(0xff4ade80L), 7.2F)
  }
}
