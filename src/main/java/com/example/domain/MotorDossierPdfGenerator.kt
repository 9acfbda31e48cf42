/*
 * Turns one stored motor repair record into a multi-page A4 PDF and hands that file to printing or
 * sharing. generateArchiveDossierPdf first draws a banner and label/value cards built from the
 * record's nameplate, winding, auxiliary, mechanical, QA, customer and notes fields. It then
 * always starts a new page with a circular stator diagram, a flat developed slot diagram and one
 * lead card per phase, all drawn from the StatorWindingDesign that buildDesignForMotor derives
 * from the same record. The current page, its canvas and a shared vertical cursor are local
 * variables used by nested helpers, so ensureSpace has to run before each block is drawn to move
 * it onto a fresh page. Text is wrapped through matching measure and draw helpers that force
 * right-to-left layout.
 */
package com.example.domain

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.text.Layout
import android.text.StaticLayout
import android.text.TextDirectionHeuristics
import android.text.TextPaint

import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat

import com.example.R
import com.example.data.ConnectionType
import com.example.data.JobStatus
import com.example.data.MotorCategory
import com.example.data.MotorRecord
import com.example.data.WindingStyle

import java.io.File
import java.io.IOException

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/**
 * Motor dossier & winding diagram PDF generator.
 */
object MotorDossierPdfGenerator {

    // ==========================================
    // 1. WINDING DESIGN RECONSTRUCTION FROM RECORD
    // ==========================================

    fun buildDesignForMotor(record: MotorRecord): StatorWindingDesign {
        // A pump flagged as single-phase is treated like a single-phase motor, and this flag is
        // tested before the connection type below, so it overrides it.
        val isSingle = record.categoryEnum == MotorCategory.SINGLE_PHASE ||
                (record.categoryEnum.isPump && record.pumpSinglePhase)
        // Slot count is clamped to 12..120, and an odd result is bumped up by one so the designer
        // always gets an even count: 37 becomes 38, 130 becomes 120, 5 becomes 12.
        val safeSlots = record.slotCount.toInt().coerceIn(12, 120).let { if (it % 2 != 0) it + 1 else it }
        // Poles are clamped to 2..24, and an odd result is replaced by 4 rather than rounded: 6
        // stays 6, 7 becomes 4, 1 clamps to 2, 25 clamps to 24.
        val safePoles = record.poles.toInt().coerceIn(2, 24).let { if (it % 2 != 0) 4 else it }
        // Secondary poles are passed only when the record holds 2 or more, otherwise null. Values
        // are capped at 24, and odd values are kept as they are, unlike the primary pole count.
        val safeSecPoles = record.secondaryPoles.toInt().takeIf { it >= 2 }?.coerceIn(2, 24)

        // The branches are checked in order, so a single-phase record gives SINGLE_PHASE even if
        // its connection is Dahlander or two-speed. Any other connection falls through to
        // THREE_PHASE.
        val pMode = when {
            isSingle -> WindingPhaseMode.SINGLE_PHASE
            record.connectionEnum == ConnectionType.DAHLANDER -> WindingPhaseMode.DAHLANDER
            record.connectionEnum == ConnectionType.TWO_SPEED_SEPARATE -> WindingPhaseMode.TWO_SPEED_SEPARATE
            else -> WindingPhaseMode.THREE_PHASE
        }

        // A record counts as two-layer when it stores 2 layers or when its style is TWO_LAYER. The
        // display code further down repeats the same test.
        val isTwoLayer = record.windingLayers == 2L || record.windingStyleEnum == WindingStyle.TWO_LAYER
        // Style LAP is never TWO_LAYER, so the lap two-layer branch is reached only through
        // windingLayers == 2. Every other two-layer case, including style TWO_LAYER, becomes
        // two-layer concentric.
        val wType = when {
            isTwoLayer && record.windingStyleEnum == WindingStyle.LAP -> DesignerWindingType.TWO_LAYER_LAP
            isTwoLayer -> DesignerWindingType.TWO_LAYER_CONCENTRIC
            record.windingStyleEnum == WindingStyle.LAP -> DesignerWindingType.LAP_SINGLE_LAYER
            else -> DesignerWindingType.CONCENTRIC_SINGLE_LAYER
        }

        // A custom pitch is parsed only for two-layer windings. For single-layer types it stays
        // null, and the designer chooses the pitch itself.
        val parsedPitchSlots = if (isTwoLayer) {
            // After the digits are normalized, the first "1-N" or "1–N" in the pitch text is
            // matched, with optional spaces around the dash. For example, "1 - 11" captures 11.
            val match = Regex("1\\s*[-–]\\s*(\\d+)").find(WindingCalculator.normalizeDigits(record.mainPitch))
            // The captured end slot becomes a span of N-1 and is kept only when it lies in 2 until
            // slots. "1-11" gives 10. "1-2" gives 1, which is rejected, so the result is null. On
            // 36 slots, "1-40" gives 39, which is also rejected.
            match?.groupValues?.getOrNull(1)?.toIntOrNull()?.let { (it - 1).takeIf { s -> s in 2 until safeSlots } }
        } else null

        // Dahlander always maps to consequent-pole, whatever the parallel count. The other cases
        // use thresholds, so 7 maps to PARALLEL_4, 10 to PARALLEL_8, and 5 to PARALLEL_4. A count
        // of 0 or 1 falls through to SERIES_ALTERNATING.
        val gConn = when {
            pMode == WindingPhaseMode.DAHLANDER -> GroupInterconnection.CONSEQUENT_POLE
            record.parallelPaths >= 24L -> GroupInterconnection.PARALLEL_24
            record.parallelPaths >= 12L -> GroupInterconnection.PARALLEL_12
            record.parallelPaths >= 8L -> GroupInterconnection.PARALLEL_8
            record.parallelPaths == 6L -> GroupInterconnection.PARALLEL_6
            record.parallelPaths >= 4L -> GroupInterconnection.PARALLEL_4
            record.parallelPaths == 3L -> GroupInterconnection.PARALLEL_3
            record.parallelPaths == 2L -> GroupInterconnection.PARALLEL_2
            else -> GroupInterconnection.SERIES_ALTERNATING
        }

        // Any frequency other than exactly 60, including 0, is passed to the designer as 50.
        val safeFreq = if (record.frequencyHz == 60L) 60 else 50

        // Every argument has been clamped or parsed above, so the designer always receives slots
        // in 12..120 (even), poles in 2..24 and a pitch inside the slot range or null.
        return StatorWindingDesigner.design(
            slots = safeSlots,
            poles = safePoles,
            phaseMode = pMode,
            windingType = wType,
            groupConn = gConn,
            customPitchSlots = parsedPitchSlots,
            secondaryPoles = safeSecPoles,
            frequencyHz = safeFreq
        )
    }

    // ==========================================
    // 2. PDF RENDERING MAIN FUNCTION
    // ==========================================

    @Throws(IOException::class)
    fun generateArchiveDossierPdf(
        context: Context,
        record: MotorRecord,
        shopName: String = ""
    ): File {
        // The page is 595 × 842 in PDF points, which is A4. With 28 of padding on each side,
        // contentWidth is 539, and every card and diagram below is sized from that width.
        val pageWidth = 595 // A4 print width
        val pageHeight = 842
        val padding = 28f
        val contentWidth = pageWidth - (2 * padding)

        // Each font load is wrapped in runCatching and null-checked, so a missing or failing font
        // resource falls back to a system typeface instead of stopping the export.
        val vazirmatn = runCatching { ResourcesCompat.getFont(context, R.font.vazirmatn) }.getOrNull()
            ?: Typeface.DEFAULT
        // The bold face is derived from the loaded regular font. If creating it throws, the
        // platform default bold is used.
        val vazirBold = runCatching { Typeface.create(vazirmatn, Typeface.BOLD) }.getOrDefault(Typeface.DEFAULT_BOLD)
        val jetbrainsMono = runCatching { ResourcesCompat.getFont(context, R.font.jetbrains_mono) }.getOrNull()
            ?: Typeface.MONOSPACE

        // These palette colours are reused by the cards, banners and lead titles below. The
        // diagram helpers use their own per-phase colours from printPhaseColor.
        val colorCharcoal = Color.parseColor("#0F172A")
        val colorDark = Color.parseColor("#1E293B")
        val colorMuted = Color.parseColor("#64748B")
        val colorCopper = Color.parseColor("#B85214")
        val colorTeal = Color.parseColor("#0F766E")
        val colorBorderLight = Color.parseColor("#CBD5E1")
        val colorCardCream = Color.parseColor("#F8FAFC")
        val colorEmerald = Color.parseColor("#059669")

        // pageInfo, page and canvas are reassigned by startNewPage. Any drawing after an
        // ensureSpace call must therefore read canvas again rather than use an older reference.
        val pdfDoc = PdfDocument()
        var currentPage = 1
        var pageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, currentPage).create()
        var page = pdfDoc.startPage(pageInfo)
        var canvas = page.canvas

        // drawPaint and fillPaint are shared by every block and are changed as they go. Each block
        // sets colour and stroke width before drawing, because the previous block leaves them
        // altered.
        val drawPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 1f
            color = colorBorderLight
        }
        val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

        // Each call builds a new TextPaint. The mono flag takes precedence over bold, so mono text
        // is never bolded.
        fun textPaint(sizeSp: Float, colorInt: Int, bold: Boolean, mono: Boolean): TextPaint {
            return TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
                textSize = sizeSp
                color = colorInt
                typeface = if (mono) jetbrainsMono else if (bold) vazirBold else vazirmatn
            }
        }

        // The footer is drawn centred at 24 above the page bottom and holds the shop label, the
        // record id and the page number in Persian digits. A blank shop name falls back to a fixed
        // label, and a blank id is shown as "—".
        fun drawPageFooter(can: Canvas, num: Int) {
            val pFooter = textPaint(8.2f, colorMuted, false, false)
            val archiveLabel = shopName.trim().ifBlank { "کارگاه سیم‌پیچی کلافین" }
            val safeId = record.id.ifBlank { "—" }
            drawRtlText(
                canvas = can,
                text = "$archiveLabel  |  شناسه پرونده: $safeId  |  صفحه ${PersianDateUtil.toPersianDigits(num.toString())}",
                left = padding,
                top = pageHeight - 24f,
                width = contentWidth,
                paint = pFooter,
                align = Layout.Alignment.ALIGN_CENTER
            )
        }

        // The footer is drawn on the outgoing page before finishPage, because that page's canvas
        // can't be drawn on once it is finished. Page numbers rise by one, and the new canvas is
        // stored and also returned.
        fun startNewPage(): Canvas {
            drawPageFooter(canvas, currentPage)
            pdfDoc.finishPage(page)
            currentPage++
            pageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, currentPage).create()
            page = pdfDoc.startPage(pageInfo)
            canvas = page.canvas
            return canvas
        }

        fun ensureSpace(curY: FloatRef, neededHeight: Float) {
            // The break point is pageHeight - 36 = 806, which keeps the band below it free for the
            // footer text at 818. The check runs once per block, so a block taller than a whole
            // page still starts at the top and runs past the bottom.
            if (curY.value + neededHeight > pageHeight - 36f) {
                startNewPage()
                curY.value = padding
            }
        }

        // FloatRef holds the y cursor in one mutable box, so the nested helpers and the main body
        // all advance the same position.
        var curY = FloatRef(padding)

        // Two-column card of label/value rows; blank values and "—" are skipped
        fun drawSpecSection(
            title: String,
            rows: List<Pair<String, String>>,
            accentColor: Int
        ) {
            // Rows whose value is blank or only "—" are dropped. If none are left, nothing is
            // drawn and the cursor does not move.
            val filteredRows = rows.filter { it.second.isNotBlank() && it.second.trim() != "—" }
            if (filteredRows.isEmpty()) return

            val rowHeightPadding = 5f
            val labelWidthPercent = 0.55f
            val actualPadding = 10f
            val columnGap = 12f
            // Two columns share the card: 539 minus 2×10 inner padding minus a 12 gap gives 507,
            // so each column is 253.5 wide.
            val columnWidthFull = contentWidth - (actualPadding * 2) - columnGap
            val singleColW = columnWidthFull / 2f

            val labelPaint = textPaint(8.8f, colorMuted, true, false)
            val valueFont = textPaint(9.2f, colorDark, true, false)

            // Rows are paired two per visual line. In the loop below, the first row of each pair
            // goes in the right-hand column and the second in the left, matching right-to-left
            // reading order.
            val rowPairs = filteredRows.chunked(2)
            val effectiveRowSizes = rowPairs.map { chunk ->
                val h1 = if (chunk.getOrNull(0) != null) {
                    val (lbl, valV) = chunk[0]
                    measureRtlTextHeight("$lbl: $valV", singleColW, valueFont, Layout.Alignment.ALIGN_NORMAL)
                } else 0f

                val h2 = if (chunk.getOrNull(1) != null) {
                    val (lbl, valV) = chunk[1]
                    measureRtlTextHeight("$lbl: $valV", singleColW, valueFont, Layout.Alignment.ALIGN_NORMAL)
                } else 0f

                // Each line's height is the taller of its two "label: value" texts, measured at
                // full column width, plus 5, and never less than 17. Two one-line entries at size
                // 9.2 usually hit the 17 floor.
                maxOf(17f, maxOf(h1, h2) + rowHeightPadding)
            }

            val titleHeight = 28f
            // The card height is the 28 title band plus all line heights plus 10 bottom padding.
            // For example, three lines of 17 give 28 + 51 + 10 = 89.
            val totalHeight = titleHeight + effectiveRowSizes.sum() + actualPadding

            // Space is checked before the box rectangle reads curY, so a card that does not fit
            // starts whole on the next page at the top padding.
            ensureSpace(curY, totalHeight)
            val boxRect = RectF(padding, curY.value, pageWidth - padding, curY.value + totalHeight)
            fillPaint.color = colorCardCream
            canvas.drawRoundRect(boxRect, 6f, 6f, fillPaint)
            drawPaint.color = colorBorderLight
            drawPaint.strokeWidth = 0.8f
            canvas.drawRoundRect(boxRect, 6f, 6f, drawPaint)

            // The title band ends 5 above the 28 mark, and its corners are rounded like the
            // card's.
            val titleRect = RectF(padding, curY.value, pageWidth - padding, curY.value + titleHeight - 5f)
            fillPaint.color = accentColor
            canvas.drawRoundRect(titleRect, 6f, 6f, fillPaint)
            // The same accent colour is filled over the lower part of the band, from 14 to 23
            // below the card top, which squares off the band's bottom corners.
            canvas.drawRect(padding, curY.value + titleHeight - 14f, pageWidth - padding, curY.value + titleHeight - 5f, fillPaint)

            drawRtlText(
                canvas = canvas,
                text = title,
                left = padding + actualPadding,
                top = curY.value + 5f,
                width = contentWidth - (actualPadding * 2),
                paint = textPaint(9.6f, Color.WHITE, true, false)
            )

            // Rows start 29 below the card top, one point under the 23-high title band.
            var lineY = curY.value + 29f
            rowPairs.forEachIndexed { idx, chunkedItems ->
                val effH = effectiveRowSizes[idx]
                // Odd-indexed lines get a pale stripe, 4 inset from each card edge and 2 above the
                // text top, to alternate the row shading.
                if (idx % 2 == 1) {
                    fillPaint.color = Color.parseColor("#EEF2F6")
                    canvas.drawRect(padding + 4f, lineY - 2f, pageWidth - padding - 4f, lineY + effH - 2f, fillPaint)
                }

                chunkedItems.getOrNull(0)?.let { (lbl, valV) ->
                    val rightColX = padding + actualPadding + singleColW + columnGap
                    // The label box is as wide as "label: " measures, capped at 55% of the column
                    // (about 139), and is pinned to the column's right edge. The value takes the
                    // remaining width minus a 4 gap, never less than 30.
                    val labelCharWidth = labelPaint.measureText("$lbl: ").coerceAtMost(singleColW * labelWidthPercent)
                    drawRtlText(
                        canvas = canvas,
                        text = "$lbl:",
                        left = rightColX + singleColW - labelCharWidth,
                        top = lineY,
                        width = labelCharWidth,
                        paint = labelPaint
                    )
                    // In right-to-left layout, ALIGN_NORMAL puts the value against the right side
                    // of its box, right next to the label. A long value wraps within the box.
                    drawRtlText(
                        canvas = canvas,
                        text = valV,
                        left = rightColX,
                        top = lineY,
                        width = (singleColW - labelCharWidth - 4f).coerceAtLeast(30f),
                        paint = valueFont,
                        align = Layout.Alignment.ALIGN_NORMAL
                    )
                }

                chunkedItems.getOrNull(1)?.let { (lbl, valV) ->
                    val leftColX = padding + actualPadding
                    val labelCharWidth = labelPaint.measureText("$lbl: ").coerceAtMost(singleColW * labelWidthPercent)
                    drawRtlText(
                        canvas = canvas,
                        text = "$lbl:",
                        left = leftColX + singleColW - labelCharWidth,
                        top = lineY,
                        width = labelCharWidth,
                        paint = labelPaint
                    )
                    drawRtlText(
                        canvas = canvas,
                        text = valV,
                        left = leftColX,
                        top = lineY,
                        width = (singleColW - labelCharWidth - 4f).coerceAtLeast(30f),
                        paint = valueFont,
                        align = Layout.Alignment.ALIGN_NORMAL
                    )
                }
                // The loop advances by the same precomputed line heights that made up totalHeight,
                // so the stripes, text and card border stay aligned.
                lineY += effH
            }

            // After the card, the cursor moves past it plus a 10 gap before the next section.
            curY.value += totalHeight + 10f
        }

        // ==========================================
        // PAGE 1 HEADER BANNER
        // ==========================================
        val bannerHeight = 74f
        // The page-one banner is 74 high. It needs no space check because the cursor is still at
        // the top padding of page one.
        val bannerRect = RectF(padding, curY.value, pageWidth - padding, curY.value + bannerHeight)
        fillPaint.color = colorCharcoal
        canvas.drawRoundRect(bannerRect, 8f, 8f, fillPaint)

        // BitmapFactory.decodeResource returns null when the resource can't be decoded as a
        // bitmap. In that case the logo is skipped, and the banner text keeps its fixed offset
        // anyway.
        val logoRes = BitmapFactory.decodeResource(context.resources, R.drawable.ic_kalafin_emblem)
        if (logoRes != null) {
            // The logo is fitted into a 48 × 48 box 12 in from the banner edge and clipped to a
            // rounded rectangle. The save/restore pair keeps that clip from affecting anything
            // drawn later.
            val dst = RectF(padding + 12f, curY.value + 13f, padding + 60f, curY.value + 61f)
            val circle = Path().apply { addRoundRect(dst, 10f, 10f, Path.Direction.CW) }
            canvas.save()
            canvas.clipPath(circle)
            canvas.drawBitmap(logoRes, null, dst, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
            canvas.restore()
        }

        // Header text starts 72 in, to the right of the logo box, and is 86 narrower than the
        // content so it stays clear of the banner edges.
        val headerTextX = padding + 72f
        val headerTextW = contentWidth - 86f
        val branchName = shopName.trim().ifBlank { "کارگاه سیم‌پیچی کلافین" }
        drawRtlText(
            canvas = canvas,
            text = "$branchName — بایگانی پرونده فنی الکتروموتور",
            left = headerTextX,
            top = curY.value + 12f,
            width = headerTextW,
            paint = textPaint(10.5f, Color.parseColor("#FDBA74"), true, false)
        )

        val motorTitle = record.title.ifBlank { record.categoryEnum.labelFa }
        drawRtlText(
            canvas = canvas,
            text = motorTitle,
            left = headerTextX,
            top = curY.value + 31f,
            width = headerTextW,
            paint = textPaint(13.5f, Color.WHITE, true, false)
        )

        // A delivered job gets its own archive wording. Every other status shows its enum label.
        val archiveStatusLabel = if (record.statusEnum == JobStatus.DELIVERED) {
            "وضعیت: تحویل شده (آرشیو)"
        } else {
            "وضعیت: ${record.statusEnum.labelFa}"
        }
        // The update date is appended only when updatedAt is non-null. The creation date is always
        // shown.
        val metaDates = "$archiveStatusLabel  |  ثبت: ${PersianDateUtil.formatShamsi(record.createdAt)}" +
                (record.updatedAt?.let { "  |  بروزرسانی: ${PersianDateUtil.formatShamsi(it)}" } ?: "")
        drawRtlText(
            canvas = canvas,
            text = metaDates,
            left = headerTextX,
            top = curY.value + 52f,
            width = headerTextW,
            paint = textPaint(8.4f, Color.parseColor("#CBD5E1"), false, false)
        )
        curY.value += bannerHeight + 12f

        // ==========================================
        // SECTION 1: GENERAL & NAMEPLATE SPECS
        // ==========================================
        val voltFull = if (record.secondaryVoltage.isNotBlank()) {
            "${record.voltage} / ${record.secondaryVoltage} • ${record.frequencyHz} Hz"
        } else {
            "${record.voltage} • ${record.frequencyHz} Hz"
        }
        // When both currents are positive they are shown as "primary / secondary A". A zero
        // primary with no secondary yields an empty string, and drawSpecSection then drops that
        // row.
        val ampFull = if (record.secondaryAmperage > 0.0) {
            "${record.amperage} / ${record.secondaryAmperage} A"
        } else {
            if (record.amperage > 0.0) "${record.amperage} A" else ""
        }
        // Normalize layout label: treat TWO_LAYER style as 2 layers
        val isDisplayTwoLayer = record.windingLayers == 2L || record.windingStyleEnum == WindingStyle.TWO_LAYER
        // The layer label repeats the two-layer test used in buildDesignForMotor, so the printed
        // card agrees with the diagram on page two.
        val layerLabel = if (isDisplayTwoLayer) "۲ طبقه" else "۱ طبقه"
        // Style TWO_LAYER is shown with the concentric style label, because the layer count is
        // already stated by layerLabel.
        val styleLabel = if (record.windingStyleEnum == WindingStyle.TWO_LAYER) {
            WindingStyle.CONCENTRIC.labelFa
        } else {
            record.windingStyleEnum.labelFa
        }

        // The order rows are added here is the order they appear. Rows are added unconditionally
        // because empty values are filtered later, and the always-filled power row means section
        // one is always drawn.
        val specRows1 = mutableListOf<Pair<String, String>>().apply {
            add("دسته‌بندی" to record.categoryEnum.labelFa)
            add("برند و مدل" to record.brandModel)
            add("نوع خاص" to record.specialSubType)
            add("توان نامی" to "${record.powerKw} kW (${record.powerHp} HP)")
            add("ولتاژ و فرکانس" to voltFull)
            add("جریان نامی" to ampFull)
            // Wound rotor (slip-ring) data, only when present
            val hasRotorData = record.rotorVoltageU2.isNotBlank() || record.rotorAmpsI2 > 0.0
            val rotorVal = if (hasRotorData) {
                val u2 = record.rotorVoltageU2.ifBlank { "—" }
                val i2 = if (record.rotorAmpsI2 > 0.0) "${record.rotorAmpsI2} A" else "—"
                "$u2 / $i2"
            } else {
                ""
            }
            add("روتور اسلیپ‌رینگ (U2 / I2)" to rotorVal)
            add("دور و قطب" to "${record.rpm} RPM (${record.polesDisplayFa()})")
            add("تعداد شیار" to "${record.slotCount} شیار")
            // Core length and bore diameter are shown together as "length × diameter mm" when
            // either is positive. Otherwise the value is blank and the row is dropped.
            add("طول هسته / قطر داخلی" to if (record.coreLengthMm > 0 || record.boreDiameterMm > 0) "${record.coreLengthMm} × ${record.boreDiameterMm} mm" else "")
            add("سربندی تخته کلم" to record.connectionEnum.labelFa)
            add("طبقه و سبک سیم‌پیچی" to "$layerLabel • $styleLabel")
            add("مدار موازی (a)" to record.parallelPaths.toString())
            add("جنس سیم" to record.conductorEnum.labelFa)
            add("کلاس عایقی" to record.insulationClass)
            // The thermal protector row is printed only when the flag is set. An absent protector
            // gives a blank value, which is filtered out.
            add("محافظ حرارتی / PTC" to if (record.thermalProtector) "دارد" else "")
        }
        val sectionHeader1 = "۱. مشخصات پلاک و ابعاد هسته استاتور"
        drawSpecSection(sectionHeader1, specRows1, colorCopper)

        // ==========================================
        // SECTION 2: MAIN WINDING SPECS
        // ==========================================
        val mainAreaVal = WindingCalculator.parseWireSpecAreaMm2(record.mainWireSpec)
        val specRows2 = mutableListOf<Pair<String, String>>().apply {
            // The computed cross-section is appended in brackets only when the parser returns a
            // positive area. Otherwise the raw wire text is shown alone.
            val sizeDesc = if (mainAreaVal > 0.0) "${record.mainWireSpec} (${WindingCalculator.formatArea(mainAreaVal)} mm²)" else record.mainWireSpec
            add("سایز و رشته سیم" to sizeDesc)
            add("تعداد دور کلاف" to record.mainTurns)
            add("گام سیم‌پیچی" to record.mainPitch)
            add("اتصال گروه‌ها" to record.mainGroupConn)
            add("اندازه شابلون کلاف" to if (record.mainCoilSizeCm.isNotBlank()) "${record.mainCoilSizeCm} cm" else "")
            add("وزن سیم مصرفی" to if (record.mainWeightGrams > 0) WindingCalculator.formatKgLabel(record.mainWeightGrams) else "")
        }
        drawSpecSection("۲. مشخصات سیم‌پیچ اصلی", specRows2, colorTeal)

        // ==========================================
        // SECTION 3: AUXILIARY & CAPACITOR SPECS (conditional)
        // ==========================================
        if (record.showsAuxiliaryAndCapSection && (record.auxWireSpec.isNotBlank() || record.auxTurns.isNotBlank() || record.runCapUf > 0.0 || record.startCapUf > 0.0)) {
            // This section is drawn only when the record allows it and at least one of the
            // auxiliary wire, auxiliary turns or capacitor fields is filled.
            val auxSizeVal = WindingCalculator.parseWireSpecAreaMm2(record.auxWireSpec)
            val specRows3 = mutableListOf<Pair<String, String>>().apply {
                val auxSizeDesc = if (auxSizeVal > 0.0) "${record.auxWireSpec} (${WindingCalculator.formatArea(auxSizeVal)} mm²)" else record.auxWireSpec
                add("سایز سیم کمکی" to auxSizeDesc)
                add("دور کلاف کمکی" to record.auxTurns)
                add("گام کمکی" to record.auxPitch)
                add("اتصال کمکی" to record.auxGroupConn)
                add("اندازه کلاف کمکی" to if (record.auxCoilSizeCm.isNotBlank()) "${record.auxCoilSizeCm} cm" else "")
                add("وزن سیم کمکی" to if (record.auxWeightGrams > 0) WindingCalculator.formatKgLabel(record.auxWeightGrams) else "")
                add("خازن دائم (Run)" to if (record.runCapUf > 0.0) "${record.runCapUf} µF" else "")
                add("خازن راه‌انداز (Start)" to if (record.startCapUf > 0.0) "${record.startCapUf} µF" else "")
                // The centrifugal-switch row always has a value, yes or no, so it is printed
                // whenever this section is.
                add("کلید گریز از مرکز" to if (record.centrifugalSwitch) "دارد" else "ندارد")
            }
            drawSpecSection("۳. سیم‌پیچ کمکی / استارت و خازن‌ها", specRows3, Color.parseColor("#7C3AED"))
        }

        // ==========================================
        // SECTION 4: MECHANICAL/PUMP/BEARINGS/BRAKE (conditional)
        // ==========================================
        if (record.categoryEnum.isPump || record.mechanicalSeal.isNotBlank() || record.upperBearing.isNotBlank() || record.lowerBearing.isNotBlank() || record.hasBrake) {
            // Rows specific to pumps (supply, cooling, sheath, float switch) appear only for pump
            // categories, and brake rows only when hasBrake is set. Shared bearing and seal rows
            // appear whenever the section is drawn.
            val specRows4 = mutableListOf<Pair<String, String>>().apply {
                if (record.categoryEnum.isPump) {
                    add("برق پمپ" to if (record.pumpSinglePhase) "تک‌فاز (۲۲۰V)" else "سه‌فاز (۳۸۰V)")
                    add("خنک‌کاری" to record.coolingEnum.labelFa)
                    add("روکش سیم" to record.wireSheathType)
                }
                add("مکانیکال سیل" to record.mechanicalSeal)
                add("کاسه‌نمد" to record.oilSeal)
                add("بلبرینگ بالا / جلو" to record.upperBearing)
                add("بلبرینگ پایین / عقب" to record.lowerBearing)
                add("نوع پروانه" to record.impellerType)
                if (record.headMeters > 0) {
                    add("حداکثر هد" to "${record.headMeters} متر")
                }
                add("آبدهی (دبی)" to record.flowRate)
                add("مشخصات کابل" to record.cableSpec)
                if (record.categoryEnum.isPump) {
                    add("فلوتر" to if (record.floatSwitchEquipped) "دارد" else "")
                }
                if (record.hasBrake) {
                    add("بویین ترمز مگنتی" to record.brakeVoltage.ifBlank { "دارد" })
                    add("یکسوساز ترمز" to record.brakeRectifierEnum.labelFa)
                }
            }
            drawSpecSection("۴. قطعات مکانیکی، بلبرینگ، پمپ و ترمز", specRows4, Color.parseColor("#0284C7"))
        }

        // ==========================================
        // SECTION 5: QA FINAL INSPECTION & DIAGNOSIS (conditional)
        // ==========================================
        val causes = record.burnoutCauseEnums
        // The QA card is drawn only when at least one of the listed fields is set. qaVibrationOk
        // is not part of this test, so on its own it does not cause the card to appear.
        if (record.meggerMohm.isNotBlank() || record.noLoadAmps > 0.0 || record.qaPhaseU > 0.0 || record.qaPhaseV > 0.0 || record.qaPhaseW > 0.0 || record.qaTempC > 0.0 || record.qaPassed || causes.isNotEmpty()) {
            val specRows5 = mutableListOf<Pair<String, String>>().apply {
                if (record.meggerMohm.isNotBlank()) {
                    add("تست مگر (عایقی)" to "${record.meggerMohm} MΩ")
                }
                if (record.noLoadAmps > 0.0) {
                    add("جریان بی‌باری" to "${record.noLoadAmps} A")
                }
                if (record.qaPhaseU > 0.0 || record.qaPhaseV > 0.0 || record.qaPhaseW > 0.0) {
                    // Once any phase reading is positive, all three are printed, including any
                    // that are zero.
                    add("فازهای U/V/W" to "${record.qaPhaseU} / ${record.qaPhaseV} / ${record.qaPhaseW}")
                }
                if (record.qaTempC > 0.0) {
                    add("دمای تست" to "${record.qaTempC} °C")
                }
                if (record.qaVibrationOk) {
                    add("لرزش و صدا" to "نرمال")
                }
                if (record.qaPassed) {
                    add("تایید نهایی QA" to "تایید شده")
                }
                if (causes.isNotEmpty()) {
                    // Burnout causes are joined with the Arabic comma into one value, in the order
                    // the record returns them.
                    add("علت سوختگی قبلی" to causes.joinToString("، ") { it.labelFa })
                }
            }
            drawSpecSection("۵. کنترل کیفیت (QA) و علت خرابی قبلی", specRows5, colorEmerald)
        }

        // ==========================================
        // SECTION 6: CUSTOMER & WARRANTY SPECS
        // ==========================================
        val specRows6 = mutableListOf<Pair<String, String>>().apply {
            add("نام مشتری" to record.customerName)
            add("واحد / بخش" to record.customerUnit)
            add("شماره تماس" to record.customerPhone)
            // Warranty and estimated cost are blanked when zero, so those rows disappear for
            // records without them.
            add("مدت گارانتی" to if (record.warrantyMonths > 0) "${record.warrantyMonths} ماه" else "")
            add("هزینه برآوردی" to if (record.estimatedCost > 0) FinanceCalculator.formatToman(record.estimatedCost) else "")
        }
        drawSpecSection("۶. مشخصات مشتری و گارانتی", specRows6, Color.parseColor("#475569"))

        // ==========================================
        // SECTION 7: TECHNICAL NOTES & DIAGNOSIS
        // ==========================================
        if (record.notes.isNotBlank()) {
            // The notes card is sized by measuring the notes with the same paint and wrap width
            // used to draw them. It is one block, so notes taller than a page overflow the bottom.
            val noteFont = textPaint(9f, colorDark, false, false)
            val notePadding = 10f
            val noteTitleHeight = 24f
            val textWrapWidth = contentWidth - (notePadding * 2)
            val bodyHeight = measureRtlTextHeight(record.notes, textWrapWidth, noteFont)
            // Card height = 24 title + measured body + 10 bottom padding.
            val totalCardHeight = noteTitleHeight + bodyHeight + notePadding

            ensureSpace(curY, totalCardHeight)
            fillPaint.color = colorCardCream
            val cardRect = RectF(padding, curY.value, pageWidth - padding, curY.value + totalCardHeight)
            canvas.drawRoundRect(cardRect, 6f, 6f, fillPaint)
            drawPaint.color = colorBorderLight
            canvas.drawRoundRect(cardRect, 6f, 6f, drawPaint)

            // The heading sits 7 below the card top (0.7 × padding). The body starts at 24, clear
            // of the heading line.
            drawRtlText(
                canvas = canvas,
                text = "یادداشت‌های فنی کارگاه:",
                left = padding + notePadding,
                top = curY.value + (notePadding * 0.7f),
                width = contentWidth - (notePadding * 2),
                paint = textPaint(9.2f, colorCopper, true, false)
            )

            drawRtlText(
                canvas = canvas,
                text = record.notes,
                left = padding + notePadding,
                top = curY.value + noteTitleHeight,
                width = contentWidth - (notePadding * 2),
                paint = noteFont
            )
            curY.value += totalCardHeight + 10f
        }

        // ==========================================
        // PAGE 2+: DIGITAL WINDING MAPSHEET
        // ==========================================
        canvas = startNewPage()
        // The diagram pages always begin on a fresh page, whatever space is left on the last card
        // page.
        curY.value = padding

        // The design is rebuilt from the record by the same public function other callers use, so
        // these diagrams match any other view built from it.
        val design = buildDesignForMotor(record)

        // Mapsheet Header Banner
        fillPaint.color = colorCharcoal
        val mapBanner = RectF(padding, curY.value, pageWidth - padding, curY.value + 46f)
        canvas.drawRoundRect(mapBanner, 8f, 8f, fillPaint)

        val mapTitle = "نقشه دیاگرام دایره‌ای استاتور — ${record.title.ifBlank { record.categoryEnum.labelFa }}"
        drawRtlText(
            canvas = canvas,
            text = mapTitle,
            left = padding + 12f,
            top = curY.value + 8f,
            width = contentWidth - 24f,
            paint = textPaint(11.5f, Color.WHITE, true, false)
        )

        // The pitch is printed as "1-(span+1)", the reverse of the parsing in buildDesignForMotor.
        // A span of 10 shows as "1-11".
        val designSpecsLine = "${design.slots} شیار  |  ${design.polesDisplayFa} (${design.rpmDisplayFa})  |  ${design.windingType.shortFa}  |  گام 1-${design.coilPitchSlots + 1} (${design.pitchRatioLabel})  |  ${design.groupConnection.shortFa}"
        drawRtlText(
            canvas = canvas,
            text = designSpecsLine,
            left = padding + 12f,
            top = curY.value + 26f,
            width = contentWidth - 24f,
            paint = textPaint(8.5f, Color.parseColor("#CBD5E1"), false, false)
        )
        curY.value += 46f + 10f

        // DIAGRAM 1: CIRCULAR (POLAR) STATOR DIAGRAM
        val circleDiagramHeight = 370f
        // No space check is needed here: the banner and 370-high circle card start at 28 + 56 = 84
        // on a fresh page.
        val circleDiagramRect = RectF(padding, curY.value, pageWidth - padding, curY.value + circleDiagramHeight)
        fillPaint.color = Color.WHITE
        canvas.drawRoundRect(circleDiagramRect, 8f, 8f, fillPaint)
        drawPaint.color = colorBorderLight
        drawPaint.strokeWidth = 1f
        canvas.drawRoundRect(circleDiagramRect, 8f, 8f, drawPaint)

        // The centre is at x 297.5 and 47% down the card. maxR = 0.37 × 370 ≈ 136.9, which leaves
        // room for the lead badges out to 1.18 × maxR and the legend strip at the bottom.
        val polarCx = pageWidth / 2f
        val polarCy = curY.value + (circleDiagramHeight * 0.47f)
        val maxRadiusSize = circleDiagramHeight * 0.37f

        drawPrintPolarStatorDiagram(
            canvas = canvas,
            design = design,
            cx = polarCx,
            cy = polarCy,
            maxR = maxRadiusSize,
            monoTypeface = jetbrainsMono,
            boldTypeface = vazirBold
        )

        // Add legend footer inside diagram
        val diagramLegendTop = curY.value + circleDiagramHeight - 22f
        // The legend sits 22 above the circle card's bottom edge, inside the card.
        drawDiagramLegendStrip(
            canvas = canvas,
            design = design,
            left = padding + 12f,
            top = diagramLegendTop,
            width = contentWidth - 24f,
            paint = textPaint(8.4f, colorDark, true, false)
        )
        curY.value += circleDiagramHeight + 12f

        // DIAGRAM 2: LINEAR DEVELOPED DIAGRAM
        val linearDiagramHeight = 228f
        // On a fresh diagram page the cursor is at 466 here, so the 242 needed ends at 708, below
        // the 806 break line. The check only matters if the earlier sizes change.
        ensureSpace(curY, linearDiagramHeight + 14f)
        val developedRect = RectF(padding, curY.value, pageWidth - padding, curY.value + linearDiagramHeight)
        fillPaint.color = Color.WHITE
        canvas.drawRoundRect(developedRect, 8f, 8f, fillPaint)
        drawPaint.color = colorBorderLight
        drawPaint.strokeWidth = 1f
        canvas.drawRoundRect(developedRect, 8f, 8f, drawPaint)

        // Header title of linear plot
        val developedTitle = "نقشه گسترده شیارها، قوس کلاف‌ها و جمپرهای سربندی (${design.slots} شیار • گام 1-${design.coilPitchSlots + 1})"
        drawRtlText(
            canvas = canvas,
            text = developedTitle,
            left = padding + 12f,
            top = curY.value + 7f,
            width = contentWidth - 24f,
            paint = textPaint(9f, colorCharcoal, true, false)
        )

        // The plot is inset 8 on the left, right and bottom, and 24 at the top so the card title
        // fits above it.
        val plotBounds = RectF(developedRect.left + 8f, developedRect.top + 24f, developedRect.right - 8f, developedRect.bottom - 8f)
        drawPrintLinearDevelopedDiagram(
            canvas = canvas,
            design = design,
            bounds = plotBounds,
            monoTypeface = jetbrainsMono,
            boldTypeface = vazirBold
        )
        curY.value += linearDiagramHeight + 12f

        // Lead assignment table under the diagrams
        drawRtlText(
            canvas = canvas,
            text = "جدول سربندی، سرهای خروجی و اتصال گروه‌ها (q = ${WindingCalculator.formatOneDec(design.coilsPerGroup)} | Kw = ${WindingCalculator.formatArea(design.windingFactorKw)})",
            left = padding,
            top = curY.value,
            width = contentWidth,
            paint = textPaint(9.8f, colorCopper, true, false)
        )
        curY.value += 18f

        // One card is drawn per lead summary, in the order the design lists them, each checked for
        // space on its own.
        for (leadSum in design.leadSummaries) {
            // The tap segment is printed only when both the tap name and the tap slot are present.
            val pTap = if (leadSum.tapLeadName != null && leadSum.tapSlot != null) {
                "  |  سر وسط: ${leadSum.tapLeadName} (شیار ${leadSum.tapSlot})"
            } else ""
            val pMain = "${leadSum.phase.labelFa}: شروع ${leadSum.startLeadName} (شیار ${leadSum.startSlot}) ← پایان ${leadSum.endLeadName} (شیار ${leadSum.endSlot})" + pTap
            // The parallel bus line appears only when extra start slots exist. It lists the
            // primary slot first, then the extras, for both the start and end buses.
            val bridgeLine = buildString {
                if (leadSum.extraStartSlots.isNotEmpty()) {
                    append("باس موازی سر (${leadSum.startLeadName}): ${(listOf(leadSum.startSlot) + leadSum.extraStartSlots).joinToString("، ")} | باس ته (${leadSum.endLeadName}): ${(listOf(leadSum.endSlot) + leadSum.extraEndSlots).joinToString("، ")}")
                }
            }
            // The body is the bus line, group descriptions and jumper steps, one per line. trim
            // removes the trailing newline, and an empty body measures 0 and draws nothing.
            val cardBodyText = buildString {
                if (bridgeLine.isNotBlank()) append(bridgeLine).append('\n')
                for (desc in leadSum.groupDescriptions) append("• $desc").append('\n')
                for (step in leadSum.jumperSteps) append("⇄ $step").append('\n')
            }.trim()

            val cardTitleFont = textPaint(9f, printPhaseColor(leadSum.phase), true, false)
            val bodyFont = textPaint(8.2f, colorDark, false, false)
            val cardPaddingReq = 18f
            val cardWrapWidth = contentWidth - 16f

            val titleH = measureRtlTextHeight(pMain, cardWrapWidth, cardTitleFont)
            val bodyH = measureRtlTextHeight(cardBodyText, cardWrapWidth, bodyFont)
            // Card height = title + body + 18. The title is drawn 6 below the card top and the
            // body at 10 + title height, which leaves 8 below the body.
            val cardBoxH = titleH + bodyH + cardPaddingReq

            ensureSpace(curY, cardBoxH)

            // Draw section card box
            fillPaint.color = colorCardCream
            val cardRect = RectF(padding, curY.value, pageWidth - padding, curY.value + cardBoxH)
            canvas.drawRoundRect(cardRect, 6f, 6f, fillPaint)
            // The border takes the phase colour, so each card matches its phase's colour in the
            // diagrams above.
            drawPaint.strokeWidth = 0.9f
            drawPaint.color = printPhaseColor(leadSum.phase)
            canvas.drawRoundRect(cardRect, 6f, 6f, drawPaint)

            // Lead title
            drawRtlText(
                canvas = canvas,
                text = pMain,
                left = padding + 8f,
                top = curY.value + 6f,
                width = contentWidth - 16f,
                paint = cardTitleFont
            )

            // Lead body / Connections list
            drawRtlText(
                canvas = canvas,
                text = cardBodyText,
                left = padding + 8f,
                top = curY.value + 10f + titleH,
                width = contentWidth - 16f,
                paint = bodyFont
            )

            curY.value += cardBoxH + 7f
        }

        // Footer of the last page
        drawPageFooter(canvas, currentPage)

        // The final page gets its footer before it is finished. Earlier pages got theirs inside
        // startNewPage.
        pdfDoc.finishPage(page)

        // Save directory
        val draftsDir = File(context.cacheDir, "pdfs").apply { mkdirs() }
        // Every character outside ASCII letters, digits, "_" and "-" becomes "_", so "A/12 b"
        // becomes "A_12_b". A blank id becomes "motor". The same id overwrites the previous file
        // in the cache folder.
        val fileNameSafe = record.id.replace(Regex("[^a-zA-Z0-9_-]"), "_").ifBlank { "motor" }
        val outputFile = File(draftsDir, "kalafin_archive_$fileNameSafe.pdf")
        outputFile.outputStream().use { pdfDoc.writeTo(it) }
        pdfDoc.close()

        return outputFile
    }

    /**
     * A one-field mutable box, so local functions can update the caller's y position.
     */
    private class FloatRef(var value: Float)

    // ==========================================
    // 3. PRINTING SUPPORT HELPER METHODS
    // ==========================================

    private fun measureRtlTextHeight(
        text: String,
        width: Float,
        paint: TextPaint,
        align: Layout.Alignment = Layout.Alignment.ALIGN_NORMAL
    ): Float {
        /**
         * Blank text measures 0, matching drawRtlText, which draws nothing for it. The width is
         * floored to 10 so StaticLayout never gets a zero or negative width.
         */
        if (text.isBlank()) return 0f
        val cleanWidth = width.toInt().coerceAtLeast(10)
        val layout = StaticLayout.Builder.obtain(text, 0, text.length, paint, cleanWidth)
            .setAlignment(align)
            .setTextDirection(TextDirectionHeuristics.RTL)
            .setIncludePad(false)
            .setLineSpacing(2f, 1.15f)
            .build()
        return layout.height.toFloat()
    }

    /**
     * The layout is drawn at the origin after translating to left/top, inside save/restore.
     * Forcing RTL direction makes ALIGN_NORMAL right-align text and ALIGN_CENTER centre it. The
     * return value is the drawn height.
     */
    private fun drawRtlText(
        canvas: Canvas,
        text: String,
        left: Float,
        top: Float,
        width: Float,
        paint: TextPaint,
        align: Layout.Alignment = Layout.Alignment.ALIGN_NORMAL
    ): Float {
        if (text.isBlank()) return 0f
        val cleanWidth = width.toInt().coerceAtLeast(10)
        val layout = StaticLayout.Builder.obtain(text, 0, text.length, paint, cleanWidth)
            .setAlignment(align)
            .setTextDirection(TextDirectionHeuristics.RTL)
            .setIncludePad(false)
            .setLineSpacing(2f, 1.15f)
            .build()
        canvas.save()
        canvas.translate(left, top)
        layout.draw(canvas)
        canvas.restore()
        return layout.height.toFloat()
    }

    /**
     * Matching phases across windings share a colour: U, MAIN and U2; V, AUX and V2; W and W2. A
     * null phase, used for empty slots, gets a neutral colour. The when has no else, so any new
     * enum value must be added here.
     */
    private fun printPhaseColor(phase: WindingPhaseId?): Int = when (phase) {
        WindingPhaseId.U, WindingPhaseId.MAIN, WindingPhaseId.U2 -> Color.parseColor("#EA580C")
        WindingPhaseId.V, WindingPhaseId.AUX, WindingPhaseId.V2 -> Color.parseColor("#0284C7")
        WindingPhaseId.W, WindingPhaseId.W2 -> Color.parseColor("#16A34A")
        null -> Color.parseColor("#64748B")
    }

    /**
     * The badge is text width + 9 (at least 18) by 13, centred on bx/by. The baseline is lowered
     * by half of (ascent + descent), which centres the glyphs vertically on by.
     */
    private fun drawPolarBadge(
        badgeTextPaint: Paint,
        badgeBgPaint: Paint,
        canvas: Canvas,
        label: String,
        bx: Float,
        by: Float,
        bgCol: Int
    ) {
        if (label.isBlank()) return
        val bw = (badgeTextPaint.measureText(label) + 9f).coerceAtLeast(18f)
        val bh = 13f
        badgeBgPaint.color = bgCol
        canvas.drawRoundRect(RectF(bx - bw / 2f, by - bh / 2f, bx + bw / 2f, by + bh / 2f), 4f, 4f, badgeBgPaint)
        val tFm = badgeTextPaint.fontMetrics
        canvas.drawText(label, bx, by - (tFm.ascent + tFm.descent) / 2f, badgeTextPaint)
    }

    private fun drawPrintPolarStatorDiagram(
        canvas: Canvas,
        design: StatorWindingDesign,
        cx: Float,
        cy: Float,
        maxR: Float,
        monoTypeface: Typeface,
        boldTypeface: Typeface
    ) {
        // The radii are fixed fractions of maxR. With maxR ≈ 136.9, the core edge is ≈123, the
        // slot band runs ≈82..107 and splits at ≈94, and the bore is ≈74.
        val rOuter = maxR * 0.90f
        val rSlotOuter = maxR * 0.78f
        val rSplit = maxR * 0.69f
        val rSlotInner = maxR * 0.60f
        val rBore = maxR * 0.54f

        val fillP = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
        val strokeP = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

        // 1. Stator core
        fillP.color = Color.parseColor("#F1F5F9")
        canvas.drawCircle(cx, cy, rOuter, fillP)
        strokeP.color = Color.parseColor("#94A3B8")
        strokeP.strokeWidth = 1.6f
        canvas.drawCircle(cx, cy, rOuter, strokeP)

        // 2. Rotor bore
        fillP.color = Color.WHITE
        canvas.drawCircle(cx, cy, rBore, fillP)
        strokeP.color = Color.parseColor("#64748B")
        strokeP.strokeWidth = 1.2f
        canvas.drawCircle(cx, cy, rBore, strokeP)

        val Q = design.slots
        // Each slot takes 2π/Q. Slot 1 is at the top, and numbers increase clockwise because
        // canvas y points down: Q = 36 gives 10° per slot.
        val angleStep = 2.0 * Math.PI / Q
        val startAng = -Math.PI / 2.0 // 12 O'Clock position maps to slot 1

        // Converts a 1-based slot number to its angle. Numbers past Q, or below 1, wrap naturally
        // through the trigonometry.
        fun slotAngleRad(slot1Based: Int): Double = (slot1Based - 1) * angleStep + startAng

        // 3. Coil end-turn arcs outside the core
        val coilPath = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeWidth = 1.3f
        }
        // Each coil is a quadratic curve from its start slot to its end slot on the outer slot
        // radius. The control point sits outside the core at the coil's middle angle.
        for ((i, c) in design.coils.withIndex()) {
            val cColor = printPhaseColor(c.phase)
            // Alpha 185 lets crossing coils show through each other.
            coilPath.color = Color.argb(185, Color.red(cColor), Color.green(cColor), Color.blue(cColor))

            val aStart = slotAngleRad(c.startSlot)
            val aEnd = slotAngleRad(c.endSlot)

            val xS = cx + (rSlotOuter * cos(aStart)).toFloat()
            val yS = cy + (rSlotOuter * sin(aStart)).toFloat()
            val xE = cx + (rSlotOuter * cos(aEnd)).toFloat()
            val yE = cy + (rSlotOuter * sin(aEnd)).toFloat()

            // The middle is taken as start + span/2, which may pass Q for coils that wrap. On Q =
            // 36, start 34 with span 8 gives index 37, the same angle as slot 2, the middle of
            // 34→6.
            val coilAvgIdx = (c.startSlot - 1 + c.spanSlots / 2.0)
            val aMid = coilAvgIdx * angleStep + startAng

            // The control radius steps through 3, 6.5 and 10 beyond the core by coil index mod 3,
            // which spreads out coils that share an arc.
            val shiftR = rOuter + 3f + (i % 3) * 3.5f
            val xM = cx + (shiftR * cos(aMid)).toFloat()
            val yM = cy + (shiftR * sin(aMid)).toFloat()

            val p = Path().apply {
                moveTo(xS, yS)
                quadTo(xM, yM, xE, yE)
            }
            canvas.drawPath(p, coilPath)
        }

        // 4. Radial slots, split in two halves for two-layer windings
        val lineWidth = (240f / Q).coerceIn(1.8f, 4.8f)
        // Stroke width is 240/Q clamped to 1.8..4.8. Q = 36 gives 4.8 (clamped), Q = 72 gives
        // 3.33, and Q = 120 gives 2.0.
        val slotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeWidth = lineWidth
        }
        val slotTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#334155")
            textSize = if (Q > 84) 6.6f else 7.4f
            typeface = monoTypeface
            textAlign = Paint.Align.CENTER
        }

        // Numbers are drawn on slots 1, 1+step, 1+2·step and so on. A coarser step for larger Q
        // keeps labels from overlapping: Q = 36 labels 1, 5, 9, and so on.
        val labelStep = when {
            Q <= 24 -> 2
            Q <= 48 -> 4
            Q <= 84 -> 6
            else -> 10
        }

        for (s in 0 until Q) {
            val ang = slotAngleRad(s + 1)
            val cosA = cos(ang).toFloat()
            val sinA = sin(ang).toFloat()

            // Both assignment lists are read with 0-based slot indexes and must hold at least Q
            // entries.
            val pTop = design.slotAssignmentsTop[s]
            val pBot = design.slotAssignmentsBottom[s]

            // In two-layer windings the top assignment fills the inner half of the slot (0.60 to
            // 0.69) and the bottom the outer half (0.69 to 0.78). Single-layer slots use the top
            // assignment for the full length.
            if (design.isTwoLayer) {
                slotPaint.color = printPhaseColor(pTop)
                canvas.drawLine(cx + rSlotInner * cosA, cy + rSlotInner * sinA, cx + rSplit * cosA, cy + rSplit * sinA, slotPaint)
                slotPaint.color = printPhaseColor(pBot)
                canvas.drawLine(cx + rSplit * cosA, cy + rSplit * sinA, cx + rSlotOuter * cosA, cy + rSlotOuter * sinA, slotPaint)
            } else {
                slotPaint.color = printPhaseColor(pTop)
                canvas.drawLine(cx + rSlotInner * cosA, cy + rSlotInner * sinA, cx + rSlotOuter * cosA, cy + rSlotOuter * sinA, slotPaint)
            }

            if (s % labelStep == 0) {
                // Slot numbers sit at 0.97 × maxR, just outside the core edge at 0.90.
                val rLabel = maxR * 0.97f
                val fm = slotTextPaint.fontMetrics
                canvas.drawText((s + 1).toString(), cx + rLabel * cosA, cy + rLabel * sinA - (fm.ascent + fm.descent) / 2f, slotTextPaint)
            }
        }

        // 5. Jumpers on inner rings, one ring per phase
        val rJumperRings = listOf(
            rBore * 0.89f,
            rBore * 0.77f,
            rBore * 0.65f
        )
        val dashedInterval = DashPathEffect(floatArrayOf(5f, 3f), 0f)
        val jumperPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
        }
        val jumperNodePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

        // Each jumper drops from the inner edge of both slots onto a ring picked by phase, at
        // 0.89, 0.77 or 0.65 of the bore radius. It then runs along that ring between the two slot
        // angles.
        for (j in design.jumpers) {
            val jColor = when (j.kind) {
                JumperKind.DAHLANDER_TAP,
                JumperKind.MID_VOLTAGE_TAP -> Color.parseColor("#D97706")
                else -> printPhaseColor(j.phase)
            }
            // There is no null branch, so a jumper's phase is non-nullable. Phases are grouped the
            // same way as in printPhaseColor.
            val pIdx = when (j.phase) {
                WindingPhaseId.U, WindingPhaseId.MAIN, WindingPhaseId.U2 -> 0
                WindingPhaseId.V, WindingPhaseId.AUX, WindingPhaseId.V2 -> 1
                WindingPhaseId.W, WindingPhaseId.W2 -> 2
            }
            // End buses sit 3.5 further in than start buses on the same ring, so the two stay
            // apart. No ring goes inside 0.54 of the bore radius.
            val spread = if (j.kind == JumperKind.PARALLEL_END_BUS) -3.5f else 0f
            val jumpRr = (rJumperRings[pIdx] + spread).coerceAtLeast(rBore * 0.54f)

            val a1 = slotAngleRad(j.fromSlot)
            val a2 = slotAngleRad(j.toSlot)

            val x1S = cx + (rSlotInner * cos(a1)).toFloat()
            val y1S = cy + (rSlotInner * sin(a1)).toFloat()
            val x2S = cx + (rSlotInner * cos(a2)).toFloat()
            val y2S = cy + (rSlotInner * sin(a2)).toFloat()

            val x1J = cx + (jumpRr * cos(a1)).toFloat()
            val y1J = cy + (jumpRr * sin(a1)).toFloat()
            val x2J = cx + (jumpRr * cos(a2)).toFloat()
            val y2J = cy + (jumpRr * sin(a2)).toFloat()

            // Parallel buses use a heavier 1.9 stroke than the 1.4 of other jumpers. The radial
            // spokes use 80% of either width.
            val sw = if (j.kind == JumperKind.PARALLEL_START_BUS || j.kind == JumperKind.PARALLEL_END_BUS) 1.9f else 1.4f
            jumperPaint.color = jColor
            jumperPaint.strokeWidth = 0.8f * sw
            jumperPaint.pathEffect = null

            // Draw spoke lines inner connect points
            canvas.drawLine(x1S, y1S, x1J, y1J, jumperPaint)
            canvas.drawLine(x2S, y2S, x2J, y2J, jumperPaint)

            // Draw arc curve along ring radius from a1 to a2
            var ang1Deg = (a1 * 180.0 / Math.PI).toFloat()
            // The arc sweep is normalized to -180..180 so it takes the shorter way round. From
            // 350° to 10°, the raw difference -340 becomes (-340 + 540) % 360 - 180 = 20.
            var ang2Deg = (a2 * 180.0 / Math.PI).toFloat()
            var sweepDeg = (ang2Deg - ang1Deg) % 360f
            // A sweep under 1°, meaning both ends are in the same slot, is widened to 12° so the
            // jumper stays visible.
            sweepDeg = (sweepDeg + 540f) % 360f - 180f // Constrain sweep for short arc ring
            if (abs(sweepDeg) < 1f) sweepDeg = 12f // Min span

            jumperPaint.strokeWidth = sw
            // Series end-to-end jumpers and end buses are dashed, while other kinds are solid. The
            // dash is set after the spokes so the spokes are always solid.
            jumperPaint.pathEffect = if (j.kind == JumperKind.SERIES_END_TO_END || j.kind == JumperKind.PARALLEL_END_BUS) dashedInterval else null

            val ovalBounds = RectF(cx - jumpRr, cy - jumpRr, cx + jumpRr, cy + jumpRr)
            canvas.drawArc(ovalBounds, ang1Deg, sweepDeg, false, jumperPaint)

            jumperNodePaint.color = jColor
            canvas.drawCircle(x1J, y1J, 2.2f, jumperNodePaint)
            canvas.drawCircle(x2J, y2J, 2.2f, jumperNodePaint)
        }

        // 6. Pole N/S arcs
        val shownPoles = design.poles
        // The circle is divided evenly by design.poles, starting at the top. Each arc is trimmed
        // 3° at both ends (never shorter than 3°) and labelled N on even indexes and S on odd
        // ones.
        val poleArcAngle = (360f / shownPoles)
        val fieldRr = rBore * 0.42f
        val polePtPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 2.6f
            strokeCap = Paint.Cap.ROUND
        }
        val poleTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // The pole label text shrinks as the pole count grows: 8 below 12 poles, 6.6 from 12,
            // and 5.8 from 16.
            textSize = if (shownPoles >= 16) 5.8f else if (shownPoles >= 12) 6.6f else 8f
            typeface = boldTypeface
            textAlign = Paint.Align.CENTER
        }

        for (p in 0 until shownPoles) {
            val startP = (p * poleArcAngle) - 90f // Start at 12 O'Clock
            val pColor = if (p % 2 == 0) Color.parseColor("#D97706") else Color.parseColor("#0284C7")
            polePtPaint.color = Color.argb(120, Color.red(pColor), Color.green(pColor), Color.blue(pColor))

            val oval = RectF(cx - fieldRr, cy - fieldRr, cx + fieldRr, cy + fieldRr)
            canvas.drawArc(oval, startP + 3f, (poleArcAngle - 6.0f).coerceAtLeast(3f), false, polePtPaint)

            val lblAngRad = (startP + poleArcAngle / 2f) * Math.PI / 180.0
            val rPoleLbl = rBore * 0.28f
            poleTextPaint.color = pColor
            val fm = poleTextPaint.fontMetrics
            val labelText = if (p % 2 == 0) "N" else "S"
            canvas.drawText(labelText, cx + (rPoleLbl * cos(lblAngRad)).toFloat(), cy + (rPoleLbl * sin(lblAngRad)).toFloat() - (fm.ascent + fm.descent) / 2f, poleTextPaint)
        }

        // 7. Lead badges
        val badgeBgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
        val badgeTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = 7.4f
            typeface = boldTypeface
            textAlign = Paint.Align.CENTER
        }
        val stemLinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 1.1f
        }

        // Start leads sit on the 1.09 × maxR ring with solid stems, end leads further out at 1.18
        // with dashed stems, and taps between them at 1.13. Stems run from the outer slot edge to
        // the badge centre.
        for (summary in design.leadSummaries) {
            val pColor = printPhaseColor(summary.phase)

            // Start leads
            val startSlots = listOf(summary.startSlot) + summary.extraStartSlots
            for ((bIdx, slot1) in startSlots.withIndex()) {
                // The primary start slot carries the plain lead name. Each extra parallel start
                // slot gets the same name with a "*" suffix.
                val labelName = summary.startLeadName + if (bIdx == 0) "" else "*"
                val ang = slotAngleRad(slot1)
                val cosA = cos(ang).toFloat()
                val sinA = sin(ang).toFloat()

                val pillRadius = maxR * 1.09f
                val pillX = cx + pillRadius * cosA
                val pillY = cy + pillRadius * sinA

                val innerSlotX = cx + rSlotOuter * cosA
                val innerSlotY = cy + rSlotOuter * sinA

                stemLinePaint.color = pColor
                // The dash effect is cleared because the same stem paint was left dashed by the
                // previous summary's end leads.
                stemLinePaint.pathEffect = null
                canvas.drawLine(innerSlotX, innerSlotY, pillX, pillY, stemLinePaint)

                drawPolarBadge(badgeTextPaint, badgeBgPaint, canvas, labelName, pillX, pillY, pColor)
            }

            // End leads
            val endSlots = listOf(summary.endSlot) + summary.extraEndSlots
            for ((bIdx, slot1) in endSlots.withIndex()) {
                val labelName = summary.endLeadName + if (bIdx == 0) "" else "*"
                val ang = slotAngleRad(slot1)
                val cosA = cos(ang).toFloat()
                val sinA = sin(ang).toFloat()

                // End leads use the outermost ring, so an end badge on the same slot as a start
                // badge does not cover it.
                val pillRadius = maxR * 1.18f
                val pillX = cx + pillRadius * cosA
                val pillY = cy + pillRadius * sinA

                val innerSlotX = cx + rSlotOuter * cosA
                val innerSlotY = cy + rSlotOuter * sinA

                stemLinePaint.color = pColor
                stemLinePaint.pathEffect = dashedInterval
                canvas.drawLine(innerSlotX, innerSlotY, pillX, pillY, stemLinePaint)

                drawPolarBadge(badgeTextPaint, badgeBgPaint, canvas, labelName, pillX, pillY, pColor)
            }

            // Center tap lead
            summary.tapSlot?.let { tapSlot1 ->
                val ang = slotAngleRad(tapSlot1)
                val cosA = cos(ang).toFloat()
                val sinA = sin(ang).toFloat()

                // The tap badge always uses the shared jumper/tap colour rather than the phase
                // colour. A null tap name draws no badge.
                val pillRadius = maxR * 1.13f
                val pillX = cx + pillRadius * cosA
                val pillY = cy + pillRadius * sinA

                val innerSlotX = cx + rSlotOuter * cosA
                val innerSlotY = cy + rSlotOuter * sinA

                val c = Color.parseColor("#D97706")
                stemLinePaint.color = c
                stemLinePaint.pathEffect = null
                canvas.drawLine(innerSlotX, innerSlotY, pillX, pillY, stemLinePaint)

                drawPolarBadge(badgeTextPaint, badgeBgPaint, canvas, summary.tapLeadName ?: "", pillX, pillY, c)
            }
        }

        // 8. Core Center Labels
        val speedDisplay = if (design.highSpeedPoles != null) {
            "${design.poles}/${design.highSpeedPoles}P"
        } else {
            "${design.poles}P"
        }
        // When high-speed poles exist the centre text reads "slotsQ/poles/highP" in a smaller
        // font, so the longer label still fits inside the bore.
        val centerLabelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#0F172A")
            textSize = if (design.highSpeedPoles != null) 8.2f else 9.4f
            typeface = boldTypeface
            textAlign = Paint.Align.CENTER
        }
        val cFm = centerLabelPaint.fontMetrics
        // The text is centred on cx horizontally by Align.CENTER and vertically by the
        // ascent/descent offset.
        canvas.drawText("${design.slots}Q/$speedDisplay", cx, cy - (cFm.ascent + cFm.descent) / 2f, centerLabelPaint)
    }

    /**
     * Lays the stator out flat: slots are evenly spaced columns, coils are arcs above them,
     * jumpers are U-shaped paths below, and lead badges sit above and below. x runs as one period
     * of width W, and coils that pass the right seam continue from the left seam.
     */
    internal fun drawPrintLinearDevelopedDiagram(
        canvas: Canvas,
        design: StatorWindingDesign,
        bounds: RectF,
        monoTypeface: Typeface,
        boldTypeface: Typeface
    ) {
        // Layout uses at least 6 slot positions, so the step division stays meaningful. Designs
        // built by buildDesignForMotor always have 12 or more.
        val Q = design.slots.coerceAtLeast(6)

        // Horizontal layout: slot 1 sits at paddingX, the period wraps between the two seams
        val approxStep = (bounds.width() - 28f).coerceAtLeast(80f) / (Q - 1).coerceAtLeast(1)
        // A first step estimate sets the side margin to max(16, 0.55 × step). The usable width is
        // then divided over Q-1 gaps, so slot 1 sits on the left margin and slot Q on the right
        // one.
        val paddingX = bounds.left + maxOf(16f, 0.55f * approxStep)
        val Lusable = (bounds.width() - (paddingX - bounds.left) * 2).coerceAtLeast(80f)
        val stepX = Lusable / (Q - 1).coerceAtLeast(1)
        // For the 523-wide plot with Q = 36: approxStep ≈ 14.14, margin 16, usable width 491,
        // stepX ≈ 14.03, and W ≈ 505. The seams sit half a step outside slots 1 and Q, so slot Q+1
        // lands on slot 1 after subtracting W.
        val W = stepX * Q
        val leftSeam = paddingX - stepX * 0.5f
        val rightSeam = leftSeam + W

        // Vertical levels
        val ySlotsTop = bounds.top + bounds.height() * 0.43f
        // Slot bars run from 43% to 62% of the plot height. With the plot 196 high, they span y ≈
        // top+84 to top+122.
        val ySlotsBot = bounds.top + bounds.height() * 0.62f
        val yslotCenter = (ySlotsTop + ySlotsBot) / 2f

        // Concentric and single-phase windings size each arch by coil span. The other types use
        // fixed or cycling heights further down.
        val isConc = design.windingType == DesignerWindingType.CONCENTRIC_SINGLE_LAYER
            || design.windingType == DesignerWindingType.TWO_LAYER_CONCENTRIC
            || design.phaseMode == WindingPhaseMode.SINGLE_PHASE

        // The base arch height is the gap between the slot tops and 26 below the plot top, at
        // least 24. A 196-high plot gives ≈58.3.
        val peakArchBase = (ySlotsTop - (bounds.top + 26f)).coerceAtLeast(24f)

        // ------------------------------------------
        // 1. Top lead badges in two staggered rows
        // ------------------------------------------
        val leadsBadgePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
        // The same badge paints and stem paint are reused for both the top start-lead row and the
        // bottom end-lead rows.
        val leadsBadgeTxt = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = 6.8f
            typeface = boldTypeface
            textAlign = Paint.Align.CENTER
        }
        val stemPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 1.0f
        }

        // Any later label within 20 of an x already placed drops to the second row. Second-row
        // positions are not recorded, so a third nearby label overlaps the second.
        val leadPositions = mutableListOf<Float>() // Tracks x coordinate of planted labels
        val topY1 = bounds.top + 8f  // Normal line
        val topY2 = bounds.top + 21f // Staggered interleaved line

        fun resolveYForLabel(xPos: Float): Float {
            val collision = leadPositions.any { xOld -> abs(xOld - xPos) < 20f }
            return if (collision) topY2 else {
                leadPositions.add(xPos)
                topY1
            }
        }

        for (summary in design.leadSummaries) {
            val pColor = printPhaseColor(summary.phase)

            // Start leads
            val startSlots = listOf(summary.startSlot) + summary.extraStartSlots
            for ((bIdx, slot1) in startSlots.withIndex()) {
                // Lead x positions use the same paddingX + (slot-1) × stepX formula as the slot
                // bars, so stems land on their slot.
                val xLabel = paddingX + (slot1 - 1) * stepX
                val yLabel = resolveYForLabel(xLabel)
                val labelName = summary.startLeadName + if (bIdx == 0) "" else "*"

                stemPaint.color = pColor
                // Each stem starts 5.5 below the badge centre, at the badge's lower edge, and ends
                // at the top of the slot bar.
                canvas.drawLine(xLabel, yLabel + 5.5f, xLabel, ySlotsTop, stemPaint)
                drawPrintBadge(leadsBadgeTxt, leadsBadgePaint, canvas, labelName, xLabel, yLabel, pColor)
            }
        }

        // ------------------------------------------
        // 2. Coil arcs, wrapped across the period seam when needed
        // ------------------------------------------
        val arcBeziersPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            // Above 48 slots the coil strokes are thinned from 1.35 to 1.0.
            strokeWidth = if (Q > 48) 1.0f else 1.35f
        }
        val dashedPattern = DashPathEffect(floatArrayOf(4.5f, 3.2f), 0f)

        for ((cIdx, c) in design.coils.withIndex()) {
            val coilColor = printPhaseColor(c.phase)
            // The second half of a coil is dashed for two-layer coils, except in two-speed
            // separate mode. In that mode only secondary-winding coils (U2/V2/W2) are dashed.
            val twoRowC = (c.isTwoLayer && design.phaseMode != WindingPhaseMode.TWO_SPEED_SEPARATE) ||
                         (design.phaseMode == WindingPhaseMode.TWO_SPEED_SEPARATE &&
                          (c.phase == WindingPhaseId.U2 || c.phase == WindingPhaseId.V2 || c.phase == WindingPhaseId.W2))

            val xS = paddingX + (c.startSlot - 1) * stepX
            // xE is computed from start + span, not from the stored end slot. A coil that wraps
            // therefore ends beyond slot Q, and the seam branch below takes it.
            val xE = paddingX + ((c.startSlot - 1 + c.spanSlots) * stepX)

            val isSec = (c.phase == WindingPhaseId.U2 || c.phase == WindingPhaseId.V2 || c.phase == WindingPhaseId.W2)
            // Concentric: rel = span / (pole pitch × 1.32, at least 2), clamped to 0.28..1, and
            // height = base × (0.28 + 0.68 × rel). Pole pitch 9 with span 8 gives rel ≈ 0.673 and
            // ≈43.0 on a 58.3 base. Two-speed secondary coils use 0.56 and primary coils 0.88.
            // Other windings cycle 0.62..0.86 by coil index mod 4.
            val bulgeFactor = when {
                isConc -> {
                    val rel = c.spanSlots / (design.polePitchSlots.toFloat() * 1.32f).coerceAtLeast(2f)
                    peakArchBase * (0.28f + 0.68f * rel.coerceIn(0.28f, 1f))
                }
                design.phaseMode == WindingPhaseMode.TWO_SPEED_SEPARATE -> if (isSec) peakArchBase * 0.56f else peakArchBase * 0.88f
                else -> peakArchBase * (0.62f + (cIdx % 4) * 0.08f)
            }

            val xMidSpan = (xS + xE) / 2f
            // This is the control point, not the apex: a quadratic peaks at half of it. A bulge of
            // 43 puts the control 82.6 above the slots and the drawn apex 41.3 above them.
            val yPeak = ySlotsTop - bulgeFactor * 1.92f

            // A coil that ends on or before the right seam is drawn directly as two halves.
            // Otherwise it is sampled in pieces and wrapped.
            if (xE <= rightSeam) {
                // Quadratic arc split at its midpoint; the second half may be dashed
                val p0 = PointF(xS, ySlotsTop)
                val pCtrl = PointF(xMidSpan, yPeak)
                val pEnd = PointF(xE, ySlotsTop)

                // The curve is split at t = 0.5 by de Casteljau. The leg midpoints become the new
                // control points, and their midpoint is the shared join, so each half can be drawn
                // with its own dash setting.
                val ctrlAStart = PointF((p0.x + pCtrl.x) / 2f, (p0.y + pCtrl.y) / 2f)
                val ctrlAEnd = PointF((pCtrl.x + pEnd.x) / 2f, (pCtrl.y + pEnd.y) / 2f)
                val ctrlAMid = PointF((ctrlAStart.x + ctrlAEnd.x) / 2f, (ctrlAStart.y + ctrlAEnd.y) / 2f)

                arcBeziersPaint.color = coilColor
                arcBeziersPaint.pathEffect = null
                val tP = Path().apply {
                    moveTo(p0.x, p0.y)
                    quadTo(ctrlAStart.x, ctrlAStart.y, ctrlAMid.x, ctrlAMid.y)
                }
                canvas.drawPath(tP, arcBeziersPaint)

                // Only the second half takes the two-row dash. The first half was drawn solid just
                // above.
                arcBeziersPaint.pathEffect = if (twoRowC) dashedPattern else null
                val bP = Path().apply {
                    moveTo(ctrlAMid.x, ctrlAMid.y)
                    quadTo(ctrlAEnd.x, ctrlAEnd.y, pEnd.x, pEnd.y)
                }
                canvas.drawPath(bP, arcBeziersPaint)
            } else {
                // Coil crosses the right seam: the part beyond it continues from the left seam
                drawPrintWrappedBezier(
                    canvas, xS, ySlotsTop, xMidSpan, yPeak, xE, ySlotsTop,
                    rightSeam, leftSeam, W, 0f, 0.5f, coilColor, false, arcBeziersPaint, dashedPattern
                )

                // The wrapped case uses the same split: t 0..0.5 is always solid, and t 0.5..1 is
                // dashed when twoRowC is true.
                drawPrintWrappedBezier(
                    canvas, xS, ySlotsTop, xMidSpan, yPeak, xE, ySlotsTop,
                    rightSeam, leftSeam, W, 0.5f, 1.0f, coilColor, twoRowC, arcBeziersPaint, dashedPattern
                )
            }
        }

        // ------------------------------------------
        // 3. Slot bars
        // ------------------------------------------
        val ribbonWidth = (stepX * 0.36f).coerceIn(2.4f, 6.2f)
        // Slot bars are 0.36 × step wide, clamped to 2.4..6.2. With stepX ≈ 14.03 this gives
        // ≈5.05.
        val ribbonPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeWidth = ribbonWidth
        }
        val numberTxt = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#334155")
            // Slot number text shrinks with Q: 7.2 up to 36 slots, 6.4 up to 60, 5.5 above.
            textSize = if (Q > 60) 5.5f else if (Q > 36) 6.4f else 7.2f
            typeface = monoTypeface
            textAlign = Paint.Align.CENTER
        }
        val emptyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#94A3B8")
            style = Paint.Style.STROKE
            strokeWidth = 0.8f
        }

        for (s in 0 until Q) {
            val xPos = paddingX + s * stepX
            val pTop = design.slotAssignmentsTop[s]
            val pBot = design.slotAssignmentsBottom[s]

            // A slot with neither layer assigned is drawn as a grey bar with a small ring at its
            // centre.
            if (pTop == null && pBot == null) {
                ribbonPaint.color = Color.parseColor("#CBD5E1")
                canvas.drawLine(xPos, ySlotsTop, xPos, ySlotsBot, ribbonPaint)
                canvas.drawCircle(xPos, yslotCenter, 2.2f, emptyPaint)
            } else if (design.isTwoLayer && pTop != pBot) {
                // Two-layer slots holding different phases are split at the centre with a 1.2 gap:
                // top phase above, bottom phase below.
                ribbonPaint.color = printPhaseColor(pTop)
                canvas.drawLine(xPos, ySlotsTop, xPos, yslotCenter - 0.6f, ribbonPaint)
                ribbonPaint.color = printPhaseColor(pBot)
                canvas.drawLine(xPos, yslotCenter + 0.6f, xPos, ySlotsBot, ribbonPaint)
            } else {
                // Otherwise the bar takes one colour, the top phase when present, else the bottom
                // phase.
                val target = pTop ?: pBot
                ribbonPaint.color = printPhaseColor(target)
                canvas.drawLine(xPos, ySlotsTop, xPos, ySlotsBot, ribbonPaint)
            }

            // Show slot index
            if (Q <= 30 || (s + 1) % 2 == 1) {
                // Up to 30 slots every slot is numbered. Above that only odd slot numbers are
                // shown, so labels stay clear of each other.
                canvas.drawText((s + 1).toString(), xPos, ySlotsBot + 8.5f, numberTxt)
            }
        }

        // ------------------------------------------
        // 4. Rectangular jumpers below the slots
        // ------------------------------------------
        val yJumperBase = ySlotsBot + 13f

        // Jumpers start 13 below the slot bars. Ordinary jumpers drop to one of three phase
        // levels, and buses use a separate, lower band.
        val jumperPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }
        val jumperNodeDot = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
        }

        for (j in design.jumpers) {
            val jColor = when (j.kind) {
                JumperKind.DAHLANDER_TAP,
                JumperKind.MID_VOLTAGE_TAP -> Color.parseColor("#D97706")
                else -> printPhaseColor(j.phase)
            }
            val xFrom = paddingX + (j.fromSlot - 1) * stepX
            val xTo = paddingX + (j.toSlot - 1) * stepX
            val pIdx = when (j.phase) {
                WindingPhaseId.U, WindingPhaseId.MAIN, WindingPhaseId.U2 -> 0
                WindingPhaseId.V, WindingPhaseId.AUX, WindingPhaseId.V2 -> 1
                WindingPhaseId.W, WindingPhaseId.W2 -> 2
            }

            jumperPaint.color = jColor
            jumperNodeDot.color = jColor
            // Non-bus jumpers drop 6, 12 or 18 below the base for phase groups 0, 1 and 2, so
            // parallel runs of different phases don't overlap.
            val jumperLevelOffset = 6f + (pIdx * 6f)

            when (j.kind) {
                JumperKind.PARALLEL_START_BUS,
                JumperKind.PARALLEL_END_BUS -> {
                    val isEndBus = j.kind == JumperKind.PARALLEL_END_BUS
                    // Buses sit at base + 24 + 6 per phase group, with end buses 3 lower and
                    // dashed. The U phase start bus is therefore at +24 and its end bus at +27.
                    val pairBusY = yJumperBase + 24f + (pIdx * 6f) + if (isEndBus) 3f else 0f

                    jumperPaint.strokeWidth = 1.15f
                    jumperPaint.pathEffect = if (isEndBus) dashedPattern else null

                    // Left vertical column stem
                    canvas.drawLine(xFrom, yJumperBase, xFrom, pairBusY, jumperPaint)
                    // Right vertical column stem
                    canvas.drawLine(xTo, yJumperBase, xTo, pairBusY, jumperPaint)
                    // Middle Shared Bus Bar
                    canvas.drawLine(xFrom, pairBusY, xTo, pairBusY, jumperPaint)

                    canvas.drawCircle(xFrom, pairBusY, 1.8f, jumperNodeDot)
                    canvas.drawCircle(xTo, pairBusY, 1.8f, jumperNodeDot)
                }
                else -> {
                    val yDrop = yJumperBase + jumperLevelOffset
                    jumperPaint.strokeWidth = 1.2f
                    jumperPaint.pathEffect = if (j.kind == JumperKind.SERIES_END_TO_END) dashedPattern else null

                    // The path goes down from the first slot, across at the drop level and back up
                    // to the second, making one open U shape with dots at both top corners.
                    val jp = Path().apply {
                        moveTo(xFrom, yJumperBase)
                        lineTo(xFrom, yDrop)
                        lineTo(xTo, yDrop)
                        lineTo(xTo, yJumperBase)
                    }
                    canvas.drawPath(jp, jumperPaint)
                    canvas.drawCircle(xFrom, yJumperBase, 1.6f, jumperNodeDot)
                    canvas.drawCircle(xTo, yJumperBase, 1.6f, jumperNodeDot)
                }
            }
        }

        // ------------------------------------------
        // 5. End and tap lead badges below the jumpers
        // ------------------------------------------
        val outLeadsLabels = mutableListOf<Float>()
        // End and tap badges use two rows at 16 and 28 above the plot bottom, with the same
        // first-come collision rule as the top row.
        val topBotY1 = bounds.bottom - 16f
        val topBotY2 = bounds.bottom - 28f

        fun resolveBotY(xPos: Float): Float {
            val clash = outLeadsLabels.any { oldX -> abs(oldX - xPos) < 20f }
            return if (clash) topBotY2 else {
                outLeadsLabels.add(xPos)
                topBotY1
            }
        }

        for (summary in design.leadSummaries) {
            val pColor = printPhaseColor(summary.phase)
            val allEndSlots = listOf(summary.endSlot) + summary.extraEndSlots

            for ((bIdx, slot1) in allEndSlots.withIndex()) {
                val xLeadPos = paddingX + (slot1 - 1) * stepX
                val yLeadTarget = resolveBotY(xLeadPos)
                // Extra end slots get the "*" as a prefix here. The top start badges and the
                // circular diagram add it as a suffix.
                val labelName = if (bIdx == 0) summary.endLeadName else "*" + summary.endLeadName

                stemPaint.color = pColor
                canvas.drawLine(xLeadPos, yJumperBase, xLeadPos, yLeadTarget - 5.5f, stemPaint)
                drawPrintBadge(leadsBadgeTxt, leadsBadgePaint, canvas, labelName, xLeadPos, yLeadTarget, pColor)
            }

            summary.tapSlot?.let { tapSlot1 ->
                val xTapPos = paddingX + (tapSlot1 - 1) * stepX
                // The tap badge takes a bottom row through the same collision list, so it can push
                // a later end lead at the same x into the upper row.
                val yTapTarget = resolveBotY(xTapPos)
                val tapColor = Color.parseColor("#D97706")

                stemPaint.color = tapColor
                canvas.drawLine(xTapPos, yJumperBase, xTapPos, yTapTarget - 5.5f, stemPaint)
                drawPrintBadge(leadsBadgeTxt, leadsBadgePaint, canvas, summary.tapLeadName ?: "", xTapPos, yTapTarget, tapColor)
            }
        }

        // 6. Poles Labels under end boundaries
        val shownPoles = design.highSpeedPoles ?: design.poles
        // Pole labels use the high-speed count when one exists, while the circular diagram uses
        // design.poles. Each label is centred in usable width / poles: 4 poles over 491 gives
        // regions of ≈122.75 and the first label ≈61.4 past the margin.
        val poleStepLen = Lusable / shownPoles.coerceAtLeast(2)
        val poleRegionText = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = boldTypeface
            textSize = if (shownPoles >= 12) 6.6f else 7.4f
            textAlign = Paint.Align.CENTER
        }
        for (p in 0 until shownPoles) {
            // Labels alternate N and S from the left, starting with N. They are drawn 2 above the
            // plot bottom, below both end-lead rows.
            val xPos = paddingX + (p + 0.5f) * poleStepLen
            val isNorth = (p % 2 == 0)
            val sign = if (isNorth) "N" else "S"
            val color = if (isNorth) Color.parseColor("#D97706") else Color.parseColor("#0284C7")
            poleRegionText.color = color
            canvas.drawText(sign, xPos, bounds.bottom - 2f, poleRegionText)
        }
    }

    /**
     * A smaller version of drawPolarBadge: text width + 7 (at least 15) by 11, with radius 3
     * corners, centred on cx/cy, with the same vertical centring of the baseline.
     */
    private fun drawPrintBadge(
        badgePaint: Paint,
        bgPaint: Paint,
        canvas: Canvas,
        label: String,
        cx: Float,
        cy: Float,
        color: Int
    ) {
        if (label.isBlank()) return
        val textW = badgePaint.measureText(label)
        val boxW = (textW + 7f).coerceAtLeast(15f)
        val boxH = 11f

        bgPaint.color = color
        canvas.drawRoundRect(RectF(cx - boxW / 2f, cy - boxH / 2f, cx + boxW / 2f, cy + boxH / 2f), 3f, 3f, bgPaint)

        val tFm = badgePaint.fontMetrics
        val textY = cy - (tFm.ascent + tFm.descent) / 2f
        canvas.drawText(label, cx, textY, badgePaint)
    }

    /**
     * The curve is drawn as 16 straight segments between startT and endT. Points past rightSeam
     * are shifted left by periodW. A segment that crosses the seam is cut at the seam and
     * continued from leftSeam.
     */
    private fun drawPrintWrappedBezier(
        canvas: Canvas,
        x0: Float, y0: Float,
        xCtrl: Float, yCtrl: Float,
        x1: Float, y1: Float,
        rightSeam: Float, leftSeam: Float, periodW: Float,
        startT: Float, endT: Float,
        color: Int,
        isTwoRowC: Boolean,
        pPaint: Paint,
        dashedPattern: DashPathEffect?
    ) {
        // The start point is taken at startT, so the t 0.5..1 half starts exactly where the t
        // 0..0.5 half ended.
        var lastX = evalPrintBezierQx(x0, xCtrl, x1, startT)
        var lastY = evalPrintBezierQy(y0, yCtrl, y1, startT)
        var isPathDrawing = false
        val p = Path()
        // Each step covers 1/16 of the t range. For a half curve that is steps of 1/32 in t.
        for (j in 1..16) {
            val t = startT + (endT - startT) * (j.toFloat() / 16f)
            val currX = evalPrintBezierQx(x0, xCtrl, x1, t)
            val currY = evalPrintBezierQy(y0, yCtrl, y1, t)

            // Each point is tested on its own, so a segment with both ends past the seam is drawn
            // shifted left by one full period.
            val lastShift = if (lastX > rightSeam) periodW else 0f
            val currShift = if (currX > rightSeam) periodW else 0f

            if (lastShift == currShift) {
                if (!isPathDrawing) {
                    p.moveTo(lastX - lastShift, lastY)
                    isPathDrawing = true
                }
                p.lineTo(currX - currShift, currY)
            } else {
                // Interpolated crossing point on the right seam
                val frac = ((rightSeam - lastX) / (currX - lastX).coerceAtLeast(0.001f)).coerceIn(0f, 1f)
                val yBreak = (currY - lastY) * frac + lastY

                // The crossing branch opens a subpath only if none is open yet, then runs up to
                // the seam at the interpolated height.
                if (!isPathDrawing) {
                    p.moveTo(lastX, lastY)
                }
                p.lineTo(rightSeam, yBreak)

                // Branch second side
                p.moveTo(leftSeam, yBreak)
                // The part past the seam restarts at leftSeam at the same height and continues to
                // the shifted sample, so the drawing carries on from the opposite edge.
                p.lineTo(currX - periodW, currY)
                isPathDrawing = true
            }
            lastX = currX
            lastY = currY
        }
        // Colour and dash are applied once to the whole assembled path, so every piece of this
        // half, on both sides of the seam, has one style.
        pPaint.color = color
        pPaint.pathEffect = if (isTwoRowC) dashedPattern else null
        canvas.drawPath(p, pPaint)
    }

    /**
     * Standard quadratic Bézier: (1-t)²·x0 + 2(1-t)t·xCtrl + t²·x1. At t = 0.5 it equals 0.25·x0 +
     * 0.5·xCtrl + 0.25·x1.
     */
    private fun evalPrintBezierQx(x0: Float, xCtrl: Float, x1: Float, t: Float): Float {
        val mt = 1.0f - t
        return mt * mt * x0 + 2.0f * mt * t * xCtrl + t * t * x1
    }

    private fun evalPrintBezierQy(y0: Float, yCtrl: Float, y1: Float, t: Float): Float {
        val mt = 1.0f - t
        return mt * mt * y0 + 2.0f * mt * t * yCtrl + t * t * y1
    }

    private fun drawDiagramLegendStrip(
        canvas: Canvas,
        design: StatorWindingDesign,
        left: Float,
        top: Float,
        width: Float,
        paint: TextPaint
    ) {
        // Single-phase designs show main, auxiliary and jumper entries. All other modes show U, V,
        // W and jumper, with colours taken from printPhaseColor so they match the diagrams.
        val legendItems = if (design.phaseMode == WindingPhaseMode.SINGLE_PHASE) {
            listOf(
                "اصلی (M)" to printPhaseColor(WindingPhaseId.MAIN),
                "کمکی (A)" to printPhaseColor(WindingPhaseId.AUX),
                "جمپر و سرسیم" to Color.parseColor("#D97706")
            )
        } else {
            listOf(
                "فاز U" to printPhaseColor(WindingPhaseId.U),
                "فاز V" to printPhaseColor(WindingPhaseId.V),
                "فاز W" to printPhaseColor(WindingPhaseId.W),
                "جمپر / انشعاب" to Color.parseColor("#D97706")
            )
        }

        // The strip is split into equal segments. At width 515 with four items, each gets 128.75.
        val segmentGap = width / legendItems.size
        for ((idx, pair) in legendItems.withIndex()) {
            val (label, color) = pair
            val posX = left + idx * segmentGap

            // Print colored bullet
            val bullet = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                this.color = color
                style = Paint.Style.FILL
            }
            // The bullet is centred 10 in from each segment's right edge. The label box leaves 20
            // at that end, so right-to-left text ends just left of the bullet.
            canvas.drawCircle(posX + segmentGap - 10f, top + 6f, 4.5f, bullet)

            // Legend label
            drawRtlText(
                canvas = canvas,
                text = label,
                left = posX,
                top = top,
                width = segmentGap - 20f,
                paint = paint,
                align = Layout.Alignment.ALIGN_NORMAL
            )
        }
    }

    // ==========================================
    // 4. LAUNCH EXPORT HANDLERS
    // ==========================================

    fun printArchiveDossier(context: Context, record: MotorRecord, shopName: String = ""): Boolean {
        // Any exception from generation, not only IOException, turns into a false return and
        // nothing is printed. On success, the file goes to the finance print helper under a job
        // name built from the title, or the id if the title is blank.
        val pdfFile = runCatching { generateArchiveDossierPdf(context, record, shopName) }.getOrNull() ?: return false
        FinancePdfGenerator.printPdf(
            context = context,
            file = pdfFile,
            jobName = "Kalafin Archive - ${record.title.ifBlank { record.id }}"
        )
        return true
    }

    fun shareArchiveDossierPdf(context: Context, record: MotorRecord, shopName: String = ""): Boolean {
        val pdfFile = runCatching { generateArchiveDossierPdf(context, record, shopName) }.getOrNull() ?: return false

        // FileProvider.getUriForFile needs a provider registered under this authority that covers
        // the cache "pdfs" folder. It throws if the file is outside the configured paths, and this
        // call is not inside runCatching.
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            pdfFile
        )

        // The read grant on the intent lets whichever app the user chooses open the content URI
        // without storage permission.
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, "پرونده آرشیو و دیاگرام دایره‌ای - ${record.title}")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // The chooser lets the user pick the target app. True is returned once the activity is
        // started, whether or not anything is shared in the end.
        context.startActivity(Intent.createChooser(shareIntent, "ذخیره یا اشتراک‌گذاری PDF پرونده آرشیو"))
        return true
    }
}
