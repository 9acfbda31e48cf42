/*
 * Builds a Compose card that explains how to wire terminals for either a delta or a star
 * connection, chosen from the connection-system string. A single isDelta flag, computed once,
 * drives every branch: the diagram drawn by TerminalAsciiBox, the heading and linked-stud text,
 * the cable-to-terminal mapping, and the primary and secondary tap rows. Because all sections read
 * the same flag, the drawing and the text always describe the same system. Most labels go through
 * the caller's t function before display, but the cable section's heading and rows are passed as
 * literal strings.
 */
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


/**
 * Stacks the title, diagram, system description, cable mapping and tap lists in one padded column.
 * The caller supplies the connection-system string and the t function for labels.
 */
@Composable
fun TerminalDiagramsCard(
    connectionSystem: String,
    t: (String) -> String,
    lang: String,
) {
    // Case-insensitive substring test, so "Delta", "delta" and "Star/Delta" all give true. Any
    // string without that substring falls through to the star branches.
    val isDelta = connectionSystem.contains("Delta", ignoreCase = true)
    // Gold is shared by the border, the title, the stud colour in the diagram, the section
    // headings and the dividers, so changing it restyles all of them.
    val gold = Color(0xFFFFD700)
    val softRed = Color(0xFFEF9A9A)
    val accentBlue = Color(0xFF90CAF9)

    // Background and border use the same 16.dp rounded shape so the outline follows the fill.
    // Padding comes after both, so content is inset 20.dp inside the border.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFF23272A), RoundedCornerShape(16.dp))
            .border(1.dp, gold.copy(alpha = 0.30f), RoundedCornerShape(16.dp))
            .padding(20.dp)
    ) {
        // Spacing of 10.dp separates the major sections. The nested columns below use tighter
        // spacing of 2–4.dp for their own rows.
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

            // Receives the same isDelta value as the text below, which keeps the picture and the
            // description in agreement.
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
                // The heading colour also marks the system: amber for delta, blue for star. The
                // second line lists which studs are linked in that mode.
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
            // This heading, and the cable rows below, are shown exactly as written because they
            // are not passed through t.
            Text("Cables to be connected to the chain", color = gold, fontSize = 13.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.5.sp, fontFamily = JetBrainsMonoFontFamily)
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
                verticalArrangement = Arrangement.spacedBy(3.dp)
            ) {
                // Delta maps RED, Yellow and Blue to P1, P3 and P5. Star shifts these to P2, P3
                // and P4.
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
            // Introduces the plug rows, drawn smaller at 11.sp in the same muted grey as the tap
            // sub-headings.
            Text(t("Selection of plug to be connected to the cables"), color = Color(0xFFB0BEC5), fontSize = 11.sp, fontFamily = JetBrainsMonoFontFamily, lineHeight = 15.sp)
            Column(
                modifier                = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
                verticalArrangement     = Arrangement.spacedBy(2.dp)
            ) {
                // ── Primary Tap ─────────────────────────────────────────────
                Text(t("Primary Tap"), color = Color(0xFFB0BEC5), fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = JetBrainsMonoFontFamily)
                // Each row names a cable colour, a plug label and a terminal. For delta, the
                // primary plugs 1L, 1M and 1N land on P1, P5 and P3. For star, 1D, 1E and 1F land
                // on P2, P5 and P8.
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
                // The secondary plugs mirror the primary ones. For delta, 2L, 2M and 2N go to P2,
                // P6 and P4. For star, 2D, 2E and 2F go to P3, P6 and P9, which is one terminal
                // above each star primary.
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
