package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

import com.example.ui.theme.JetBrainsMonoFontFamily

// Drawing helpers for terminal diagrams: a round stud with an optional text
// label, a text label, and a coil inductor drawn between two points. Each
// helper draws onto a DrawScope.

@Composable
fun TerminalDiagramsCard(
    connectionSystem: String,
    t: (String) -> String,
    lang: String,
) {
    // Any connection name containing "Delta", in any case, selects the delta layout; every other
    // value, including an empty one, falls back to star.
    val isDelta = connectionSystem.contains("Delta", ignoreCase = true)
    val gold = Color(0xFFFFD700)
    val softRed = Color(0xFFEF9A9A)
    val accentBlue = Color(0xFF90CAF9)

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFF23272A), RoundedCornerShape(16.dp))
            .border(1.dp, gold.copy(alpha = 0.30f), RoundedCornerShape(16.dp))
            .padding(20.dp)
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // ── Title ────────────────────────────────────────────────────────
            Text(
                text = t("TERMINAL DIAGRAMS"),
                color = gold,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.5.sp,
                fontFamily = JetBrainsMonoFontFamily,
            )

            // ── ASCII box: studs + coils + studs ─────────────────────────────
            val lineColor = Color(0xFFBEBEBE)

            // This switches on the same flag as the texts below, so the drawing and the written
            // wiring always describe the same system.
            TerminalAsciiBox(
                isDelta = isDelta,
                coilColor = lineColor,
                studColor = gold
            )

            // ── Text description ─────────────────────────────────────────────
            Column(
                modifier            = Modifier.padding(horizontal = 4.dp, vertical = 2.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                if (isDelta) {
                    Text(t("DELTA SYSTEM IS SELECTED"), color = Color(0xFFE2B35A), fontSize = 13.sp, fontFamily = JetBrainsMonoFontFamily, fontWeight = FontWeight.Bold, letterSpacing = 0.5.sp)
                    Text(t("P1-P2 and P3-P4 are connected, P5-P6 and P7-P8 are connected."), color = Color(0xFF8BC34A), fontSize = 13.sp, fontFamily = JetBrainsMonoFontFamily, lineHeight = 18.sp)
                } else {
                    Text(t("STAR (Y) SYSTEM IS SELECTED"), color = Color(0xFF42A5F5), fontSize = 13.sp, fontFamily = JetBrainsMonoFontFamily, fontWeight = FontWeight.Bold, letterSpacing = 0.5.sp)
                    Text(t("P2-P5-P8 and P3-P6-P9 are interconnected."), color = Color(0xFF8BC34A), fontSize = 13.sp, fontFamily = JetBrainsMonoFontFamily, lineHeight = 18.sp)
                }
            }

            // ── Cables to be connected to the chain ──────────────────────────
            HorizontalDivider(color = gold.copy(alpha = 0.10f))
            // Unlike the other headings, this one and the cable lines below are not passed through
            // t, so they stay the same in every language.
            Text("Cables to be connected to the chain", color = gold, fontSize = 13.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.5.sp, fontFamily = JetBrainsMonoFontFamily)
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
                verticalArrangement = Arrangement.spacedBy(3.dp)
            ) {
                // In delta the phase cables go to P1, P3 and P5; in star they go to P2, P3 and P4,
                // as the texts state.
                if (isDelta) {
                    Text("RED → P1,  Yellow → P3,  Blue → P5", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = JetBrainsMonoFontFamily)
                    Text("(RYB for Delta)", color = Color.White, fontSize = 13.sp, fontFamily = JetBrainsMonoFontFamily)
                } else {
                    Text("RED → P2,  Yellow → P3,  Blue → P4", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = JetBrainsMonoFontFamily)
                    Text("(RYB for Star)", color = Color.White, fontSize = 13.sp, fontFamily = JetBrainsMonoFontFamily)
                }
            }

            // ── Plug selection note ──────────────────────────────────────────
            HorizontalDivider(color = gold.copy(alpha = 0.10f))
            Text(t("Selection of plug to be connected to the cables"), color = Color(0xFFB0BEC5), fontSize = 11.sp, fontFamily = JetBrainsMonoFontFamily, lineHeight = 15.sp)
            Column(
                modifier                = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
                verticalArrangement     = Arrangement.spacedBy(2.dp)
            ) {
                // ── Primary Tap ─────────────────────────────────────────────
                Text(t("Primary Tap"), color = Color(0xFFB0BEC5), fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = JetBrainsMonoFontFamily)
                // Each tap gets three lines, one per phase colour, and each names a plug code and
                // a terminal; the codes differ between the delta and star layouts.
                if (isDelta) {
                    Text(t("RED → 1L → terminal 1 (P1)"), color = Color.White, fontSize = 11.sp, fontFamily = JetBrainsMonoFontFamily)
                    Text(t("Yellow → 1M → terminal 5 (P5)"), color = Color.White, fontSize = 11.sp, fontFamily = JetBrainsMonoFontFamily)
                    Text(t("Blue → 1N → terminal 3 (P3)"), color = Color.White, fontSize = 11.sp, fontFamily = JetBrainsMonoFontFamily)
                } else {
                    Text(t("RED → 1D → terminal 2 (P2)"), color = Color.White, fontSize = 11.sp, fontFamily = JetBrainsMonoFontFamily)
                    Text(t("Yellow → 1E → terminal 5 (P5)"), color = Color.White, fontSize = 11.sp, fontFamily = JetBrainsMonoFontFamily)
                    Text(t("Blue → 1F → terminal 8 (P8)"), color = Color.White, fontSize = 11.sp, fontFamily = JetBrainsMonoFontFamily)
                }

                // ── Secondary Tap ───────────────────────────────────────────
                Text(t("Secondary Tap"), color = Color(0xFFB0BEC5), fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = JetBrainsMonoFontFamily)
                if (isDelta) {
                    Text(t("RED → 2L → terminal 2 (P2)"), color = Color.White, fontSize = 11.sp, fontFamily = JetBrainsMonoFontFamily)
                    Text(t("Yellow → 2M → terminal 6 (P6)"), color = Color.White, fontSize = 11.sp, fontFamily = JetBrainsMonoFontFamily)
                    Text(t("Blue → 2N → terminal 4 (P4)"), color = Color.White, fontSize = 11.sp, fontFamily = JetBrainsMonoFontFamily)
                } else {
                    Text(t("RED → 2D → terminal 3 (P3)"), color = Color.White, fontSize = 11.sp, fontFamily = JetBrainsMonoFontFamily)
                    Text(t("Yellow → 2E → terminal 6 (P6)"), color = Color.White, fontSize = 11.sp, fontFamily = JetBrainsMonoFontFamily)
                    Text(t("Blue → 2F → terminal 9 (P9)"), color = Color.White, fontSize = 11.sp, fontFamily = JetBrainsMonoFontFamily)
                }
            }
        }

    }
}

// ════════════════════════════════════════════════════════════════════════════
// Chain diagram drawing helpers
// ════════════════════════════════════════════════════════════════════════════

private fun DrawScope.drawStud(
    textMeasurer: androidx.compose.ui.text.TextMeasurer,
    center: Offset,
    label: String,
    ringColor: Color,
    radiusDp: Float,
    labelAbove: Boolean,
    fontSizeSp: Float,
) {
    val r = radiusDp.dp.toPx()
    // dark fill, then the coloured outer ring
    drawCircle(Color(0xFF0F172A), r, center)
    // The ring is drawn after the dark fill, so the fill does not cover it. The stroke is centred
    // on r, so half its width spills outside the radius.
    drawCircle(
        color  = ringColor,
        radius = r,
        center = center,
        style  = Stroke(width = 2.dp.toPx()),
    )
    // hexagon inside
    val hexR = r * 0.54f
    val hexPath = Path()
    for (k in 0 until 6) {
        // The 30° offset puts a flat edge at the top and bottom of the hexagon and vertices at the
        // left and right.
        val angle = Math.toRadians((k * 60.0 + 30.0))
        val vx = center.x + (hexR * cos(angle)).toFloat()
        val vy = center.y + (hexR * sin(angle)).toFloat()
        // The first vertex starts the path and the rest extend it; close() adds the sixth edge
        // back to the start.
        if (k == 0) hexPath.moveTo(vx, vy) else hexPath.lineTo(vx, vy)
    }
    hexPath.close()
    // The fill is drawn before its outline so the outline stays visible on top.
    drawPath(hexPath, Color(0xFFD97706))
    drawPath(hexPath, Color(0xFFFDE68A), style = Stroke(width = 0.9.dp.toPx(), join = StrokeJoin.Round))
    // small center dot
    drawCircle(Color(0xFFCBD5E1), r * 0.22f, center)

    // label
    if (label.isNotEmpty()) {
        val tm = textMeasurer.measure(
            text = label,
            style = TextStyle(
                color       = Color.White,
                fontSize    = fontSizeSp.sp,
                fontWeight  = FontWeight.Bold,
                fontFamily  = JetBrainsMonoFontFamily,
            ),
        )
        // drawText takes a top-left point, so half the measured width is subtracted to centre the
        // label on the stud horizontally.
        val lx = center.x - tm.size.width / 2f
        // The label clears the ring by 1.5 dp, either above it (bottom edge at center.y - r - gap)
        // or below it (top edge at center.y + r + gap).
        val ly = if (labelAbove) center.y - r - tm.size.height.toFloat() - 1.5.dp.toPx()
                 else center.y + r + 1.5.dp.toPx()
        drawText(tm, topLeft = Offset(lx, ly))
    }
}

private fun DrawScope.drawLabel(
    textMeasurer: androidx.compose.ui.text.TextMeasurer,
    text: String,
    centerTopLeft: Offset,
    color: Color = Color(0xFFE2E8F0),
    sizeSp: Float = 9.5f,
) {
    val m = textMeasurer.measure(
        text  = text,
        style = TextStyle(
            color       = color,
            fontSize    = sizeSp.sp,
            fontWeight  = FontWeight.Bold,
            fontFamily  = JetBrainsMonoFontFamily,
        ),
    )
    // Only x is centred. centerTopLeft.y is used as the top edge, so the text hangs down from that
    // point.
    drawText(m, topLeft = Offset(centerTopLeft.x - m.size.width / 2f, centerTopLeft.y))
}

private fun DrawScope.drawCoilInductor(
    start: Offset,
    end: Offset,
    color: Color,
    loops: Int = 3,
    strokeDp: Float = 2.2f,
) {
    val dx = end.x - start.x
    val dy = end.y - start.y
    val dist = hypot(dx.toDouble(), dy.toDouble()).toFloat()
    // Below 12 px there is too little length for leads plus loops, so a straight line stands in
    // for the coil; this also keeps the zero-length case (start == end) away from the direction
    // math.
    if (dist < 12f) {
        drawLine(color, start, end, strokeWidth = strokeDp.dp.toPx(), cap = StrokeCap.Round)
        return
    }
    // ux/uy form a unit vector along start→end; all coil points are built from it so the coil
    // follows any angle.
    val angle = atan2(dy.toDouble(), dx.toDouble()).toFloat()
    val ux = cos(angle.toDouble()).toFloat()
    val uy = sin(angle.toDouble()).toFloat()
    // The normal (-uy, ux) is the direction vector turned 90°; bumps always bulge to the same side
    // of the start→end direction, so swapping the endpoints flips them.
    val nx = -uy
    val ny = ux

    // Each lead takes 22% of the length, which leaves 56% for the loops.
    val leadLen = dist * 0.22f
    val coilSpan = dist - 2f * leadLen
    // Bump height is capped at 6 dp and otherwise scales with the coil span. Example: dist 100 px
    // gives leadLen 22, coilSpan 56, and with 3 loops 56 / 4.5 ≈ 12.4 px, so at 3 px/dp the 18 px
    // cap does not apply and amp ≈ 12.4.
    val amp = minOf(6.dp.toPx(), coilSpan / (loops * 1.5f))

    val p1 = Offset(start.x + ux * leadLen, start.y + uy * leadLen)
    val p2 = Offset(end.x - ux * leadLen, end.y - uy * leadLen)

    // Lead lines
    drawLine(color, start, p1, strokeWidth = strokeDp.dp.toPx(), cap = StrokeCap.Round)
    drawLine(color, p2, end, strokeWidth = strokeDp.dp.toPx(), cap = StrokeCap.Round)

    // Coil bumps
    val step = coilSpan / loops
    val coilPath = Path()
    coilPath.moveTo(p1.x, p1.y)
    for (k in 0 until loops) {
        // Positions are measured from start along the unit vector, so segEnd of the last loop is
        // leadLen + coilSpan = dist - leadLen, landing exactly on p2 where the second lead begins.
        val segStart = leadLen + k * step
        val segMid = segStart + step * 0.5f
        val segEnd = segStart + step
        // The control point sits mid-segment, pushed sideways by 1.5 × amp along the normal. A
        // quadratic curve reaches only half its control offset at its peak, so each bump rises
        // about 0.75 × amp.
        val control = Offset(
            start.x + ux * segMid + nx * amp * 1.5f,
            start.y + uy * segMid + ny * amp * 1.5f,
        )
        val next = Offset(start.x + ux * segEnd, start.y + uy * segEnd)
        coilPath.quadraticTo(control.x, control.y, next.x, next.y)
    }
    drawPath(coilPath, color, style = Stroke(width = strokeDp.dp.toPx(), cap = StrokeCap.Round))
}
