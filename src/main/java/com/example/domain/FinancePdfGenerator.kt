/*
 * Builds the invoice PDF in one pass. generateInvoicePdf lays the sections out top to bottom with
 * a running y cursor and starts a new page whenever the next block would reach the reserved footer
 * band. It then writes the document to the cache and returns the file. Every text block is wrapped
 * right to left by measureRtl or drawRtl, so its height is known before drawing, and page breaks
 * fall only between blocks. The returned file is what sharePdf, printPdf and the viewer opener
 * take, exposed through the app's FileProvider authority.
 */
package com.example.domain

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.print.PrintManager
import android.text.Layout
import android.text.StaticLayout
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import com.example.data.InvoiceColumnId
import com.example.data.InvoiceCurrencyUnit
import com.example.data.InvoiceItem
import com.example.data.InvoicePrintTemplate
import com.example.data.InvoiceRecord
import com.example.data.InvoiceType
import com.example.data.WorkshopInfoPlacement
import com.example.data.WorkshopInvoiceSettings
import java.io.File

/**
 * Invoice PDF: drawn with [PdfDocument] from the invoice and the workshop's invoice settings
 * (template, columns with their order and titles, currency, font, shop identity, bank card,
 * logo, signature, notes and footer), then shared, printed or opened in a PDF viewer.
 */
object FinancePdfGenerator {

    private const val A4_WIDTH = 595
    private const val A4_HEIGHT = 842
    /** 80 mm thermal roll. */
    private const val RECEIPT_WIDTH = 227

    /** Text of one table cell; row numbers, quantities and amounts in Persian digits. */
    fun cellText(col: InvoiceColumnId, index: Int, item: InvoiceItem, currency: InvoiceCurrencyUnit): String = when (col) {
        InvoiceColumnId.ROW_NUM -> PersianDateUtil.toPersianDigits((index + 1).toString())
        InvoiceColumnId.DESCRIPTION -> item.name
        InvoiceColumnId.QTY_UNIT -> {
            // A whole quantity prints without a decimal part: 3.0 shows as 3, and 2.5 stays 2.5.
            // The digits are converted first, and the unit follows after a space.
            val q = item.quantity
            PersianDateUtil.toPersianDigits(if (q % 1.0 == 0.0) q.toLong().toString() else q.toString()) + " " + item.unit
        }
        InvoiceColumnId.UNIT_PRICE -> FinanceCalculator.formatPlainNumber(item.unitPrice, currency)
        InvoiceColumnId.TOTAL_PRICE -> FinanceCalculator.formatPlainNumber(item.getLineTotal(), currency)
    }

    /** Share of the table width each column takes. */
    private fun columnWeight(col: InvoiceColumnId): Float = when (col) {
        // Weights are relative. With all five columns they sum to 8.0, so on A4, with a content
        // width of 539, the description gets 539 × 3 / 8 ≈ 202 points and the row number about 40.
        InvoiceColumnId.ROW_NUM -> 0.6f
        InvoiceColumnId.DESCRIPTION -> 3f
        InvoiceColumnId.QTY_UNIT -> 1.3f
        InvoiceColumnId.UNIT_PRICE -> 1.5f
        InvoiceColumnId.TOTAL_PRICE -> 1.6f
    }

    /** Right-to-left text in a box of [width] from ([left], [top]); returns the height drawn. */
    private fun drawRtl(canvas: Canvas, text: String, left: Float, top: Float, width: Float, paint: TextPaint, align: Layout.Alignment = Layout.Alignment.ALIGN_NORMAL): Float {
        val layout = measureRtl(text, width, paint, align)
        canvas.save()
        canvas.translate(left, top)
        layout.draw(canvas)
        canvas.restore()
        return layout.height.toFloat()
    }

    /**
     * Width is truncated to an int and kept at least 1 for StaticLayout. Direction is forced right
     * to left, so ALIGN_NORMAL puts text at the right edge and ALIGN_OPPOSITE at the left.
     */
    private fun measureRtl(text: String, width: Float, paint: TextPaint, align: Layout.Alignment = Layout.Alignment.ALIGN_NORMAL): StaticLayout =
        StaticLayout.Builder.obtain(text, 0, text.length, paint, width.toInt().coerceAtLeast(1))
            .setAlignment(align)
            .setTextDirection(TextDirectionHeuristics.RTL)
            .build()

    fun generateInvoicePdf(context: Context, invoice: InvoiceRecord, settings: WorkshopInvoiceSettings): File {
        val template = settings.defaultTemplate
        // The compact receipt changes the width, margin and font scale, drops the logo, and widens
        // the totals block to the full content width.
        val compact = template == InvoicePrintTemplate.COMPACT_RECEIPT
        val pageWidth = if (compact) RECEIPT_WIDTH else A4_WIDTH
        // Receipts keep the A4 height, so a long receipt splits into 842-point pages rather than
        // one strip.
        val pageHeight = A4_HEIGHT
        val margin = if (compact) 10f else 28f
        val contentWidth = pageWidth - 2 * margin
        val currency = settings.currencyUnit

        // A font that fails to load, by throwing or by returning null, falls back to the default
        // typeface, so the PDF is still produced.
        val base = runCatching { ResourcesCompat.getFont(context, settings.invoiceFontFamily.fontResId) }.getOrNull() ?: Typeface.DEFAULT
        val bold = Typeface.create(base, Typeface.BOLD)
        // Example: 12 sp stays 12 on A4 and becomes 9.6 on a receipt; 30 is first clamped to 20,
        // which gives 16 on a receipt.
        val size = settings.invoiceFontSizeSp.coerceIn(6f, 20f) * if (compact) 0.8f else 1f
        // The when is a value with no else, so a new template will not compile until it gets an
        // accent colour.
        val accent = when (template) {
            InvoicePrintTemplate.CLASSIC_OFFICIAL -> Color.parseColor("#1E293B")
            InvoicePrintTemplate.MODERN_MINIMAL -> Color.parseColor("#B85214")
            InvoicePrintTemplate.TECHNICAL_WORKSHOP -> Color.parseColor("#0F766E")
            InvoicePrintTemplate.COMPACT_RECEIPT -> Color.BLACK
            InvoicePrintTemplate.LIANA -> Color.parseColor("#334155")
        }
        val grey = Color.parseColor("#E2E8F0")
        fun paint(scale: Float = 1f, isBold: Boolean = false, color: Int = Color.BLACK) = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = size * scale
            typeface = if (isBold) bold else base
            this.color = color
        }
        val body = paint()
        val boldBody = paint(isBold = true)
        val small = paint(0.85f, color = Color.DKGRAY)
        val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 0.8f; color = Color.GRAY }
        val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

        // FIXED_BOTTOM_FOOTER shows contacts only in the page footer, TOP_BOX only in the box
        // under the header, and any other placement in both.
        val showTop = settings.workshopInfoPlacement != WorkshopInfoPlacement.FIXED_BOTTOM_FOOTER
        val showBottom = settings.workshopInfoPlacement != WorkshopInfoPlacement.TOP_BOX
        // Blank parts are dropped before joining, so no stray separators appear. When all four are
        // blank the line is empty, and neither the top box nor the footer prints it.
        val contactLine = listOf(
            settings.address,
            settings.phone.takeIf { it.isNotBlank() }?.let { "تلفن: $it" },
            settings.mobile.takeIf { it.isNotBlank() }?.let { "همراه: $it" },
            settings.taxId.takeIf { it.isNotBlank() }?.let { "شناسه ملی/اقتصادی: $it" }
        ).filterNot { it.isNullOrBlank() }.joinToString(" • ")
        // Space kept free at the bottom of every page: 2 × size for the page number, plus 2.6 ×
        // size when contacts print in the footer. Example at size 10: 46 points with contacts, 20
        // without.
        val footerReserve = (if (showBottom && contactLine.isNotBlank()) 2.6f * size else 0f) + 2f * size

        val doc = PdfDocument()
        var pageNumber = 0
        // Assigned only by newPage, and the helpers below draw on them, so newPage must run before
        // any drawing, as the call after the helpers ensures.
        lateinit var page: PdfDocument.Page
        lateinit var canvas: Canvas
        var y = margin

        // Draws the footer upward from the bottom margin: the page number lowest, then the
        // contacts with a rule just above them, then it closes the page. PdfDocument keeps one
        // page open at a time, so this must run before the next startPage.
        fun finishCurrentPage() {
            val bottom = pageHeight - margin
            var fy = bottom - 1.4f * size
            drawRtl(canvas, "صفحه ${PersianDateUtil.toPersianDigits(pageNumber.toString())}", margin, fy, contentWidth, small, Layout.Alignment.ALIGN_CENTER)
            if (showBottom && contactLine.isNotBlank()) {
                fy -= measureRtl(contactLine, contentWidth, small).height + 4f
                canvas.drawLine(margin, fy - 3f, pageWidth - margin, fy - 3f, stroke)
                drawRtl(canvas, contactLine, margin, fy, contentWidth, small, Layout.Alignment.ALIGN_CENTER)
            }
            doc.finishPage(page)
        }

        fun newPage() {
            if (pageNumber > 0) finishCurrentPage()
            pageNumber++
            page = doc.startPage(PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create())
            canvas = page.canvas
            y = margin
        }

        // The only page-break rule: a block that would reach the footer band moves to a new page.
        // Example on A4 at size 10 with footer contacts: the limit is 842 − 28 − 46 = 768, so at y
        // = 750 a 20-point block starts a new page.
        fun ensure(height: Float) {
            if (y + height > pageHeight - margin - footerReserve) newPage()
        }

        // The header and workshop box below are drawn once, on this first page; later pages carry
        // only the sections that spill over, plus the footer.
        newPage()

        // Header: logo, shop name, title and tagline; the template decides the frame.
        val logo = settings.logoLocalPath.takeIf { settings.showLogo && it.isNotBlank() && File(it).exists() }
            ?.let { runCatching { BitmapFactory.decodeFile(it) }.getOrNull() }
        // A logo needs showLogo, a non-blank path to an existing, decodable file, and a
        // non-compact template. When present it takes 64 points on the left and narrows the header
        // text box by that much.
        val logoSize = if (compact) 0f else if (logo != null) 64f else 0f
        val headerTop = y
        val headerColor = if (template == InvoicePrintTemplate.MODERN_MINIMAL) Color.WHITE else accent
        val headerTextWidth = contentWidth - logoSize - 8f
        val headerHeight = listOf(
            measureRtl(settings.shopName, headerTextWidth, paint(1.6f, true)).height,
            measureRtl(settings.headerTitle, headerTextWidth, paint(1.2f, true)).height,
            measureRtl(settings.servicesTagline, headerTextWidth, small).height
        ).sum() + 16f
        // The header box is as tall as the three measured text blocks plus 16 points, or as the
        // logo plus 12, whichever is larger.
        val boxHeight = maxOf(headerHeight, logoSize + 12f)
        when (template) {
            InvoicePrintTemplate.MODERN_MINIMAL -> {
                fill.color = accent
                canvas.drawRect(margin, headerTop, pageWidth - margin, headerTop + boxHeight, fill)
            }
            InvoicePrintTemplate.CLASSIC_OFFICIAL ->
                canvas.drawRoundRect(RectF(margin, headerTop, pageWidth - margin, headerTop + boxHeight), 6f, 6f, Paint(stroke).apply { color = accent; strokeWidth = 1.5f })
            else -> {}
        }
        logo?.let {
            if (logoSize > 0f) canvas.drawBitmap(it, null, RectF(margin + 6f, headerTop + 6f, margin + 6f + logoSize, headerTop + 6f + logoSize), null)
        }
        var hy = headerTop + 8f
        hy += drawRtl(canvas, settings.shopName, margin + logoSize + 8f, hy, headerTextWidth - 8f, paint(1.6f, true, headerColor))
        hy += drawRtl(canvas, settings.headerTitle, margin + logoSize + 8f, hy, headerTextWidth - 8f, paint(1.2f, true, headerColor))
        drawRtl(canvas, settings.servicesTagline, margin + logoSize + 8f, hy, headerTextWidth - 8f, paint(0.85f, color = headerColor))
        y = headerTop + boxHeight + 8f
        if (template != InvoicePrintTemplate.MODERN_MINIMAL && template != InvoicePrintTemplate.CLASSIC_OFFICIAL) {
            canvas.drawLine(margin, y - 4f, pageWidth - margin, y - 4f, Paint(stroke).apply { color = accent; strokeWidth = 1.5f })
        }

        // Workshop box under the header (TOP_BOX / BOTH).
        if (showTop) {
            // The top box shows the manager line and the contact line, skipping either when blank,
            // and is left out entirely when both are blank.
            val lines = listOfNotNull(
                settings.managerName.takeIf { it.isNotBlank() }?.let { "مدیر: $it" },
                contactLine.takeIf { it.isNotBlank() }
            )
            if (lines.isNotEmpty()) {
                val text = lines.joinToString("\n")
                val h = measureRtl(text, contentWidth - 12f, small).height + 10f
                ensure(h)
                canvas.drawRect(margin, y, pageWidth - margin, y + h, stroke)
                drawRtl(canvas, text, margin + 6f, y + 5f, contentWidth - 12f, small)
                y += h + 6f
            }
        }

        // Invoice identity and party.
        val idLine = "${invoice.invoiceTypeEnum.labelFa} شماره ${PersianDateUtil.toPersianDigits(invoice.invoiceNumber)} • تاریخ: ${PersianDateUtil.toPersianDigits(invoice.shamsiDate)}"
        ensure(2 * size)
        y += drawRtl(canvas, idLine, margin, y, contentWidth, boldBody) + 4f
        // The party label differs between PURCHASE invoices and all other types. A blank name
        // prints as a dash, and the optional lines are dropped when blank.
        val partyText = listOf(
            "${if (invoice.invoiceTypeEnum == InvoiceType.PURCHASE) "فروشنده" else "خریدار"}: ${invoice.partyName.ifBlank { "—" }}" +
                (if (invoice.customerUnit.isNotBlank()) " (${invoice.customerUnit})" else ""),
            invoice.partyPhone.takeIf { it.isNotBlank() }?.let { "تلفن: ${PersianDateUtil.toPersianDigits(it)}" },
            invoice.partyAddress.takeIf { it.isNotBlank() }?.let { "نشانی: $it" },
            invoice.linkedMotorTitle.takeIf { it.isNotBlank() }?.let { "الکتروموتور: $it" },
            invoice.title.takeIf { it.isNotBlank() }?.let { "موضوع: $it" }
        ).filterNot { it.isNullOrBlank() }.joinToString("\n")
        val partyHeight = measureRtl(partyText, contentWidth - 12f, body).height + 10f
        ensure(partyHeight)
        if (template == InvoicePrintTemplate.LIANA || template == InvoicePrintTemplate.TECHNICAL_WORKSHOP) {
            fill.color = grey
            canvas.drawRect(margin, y, pageWidth - margin, y + partyHeight, fill)
        }
        canvas.drawRect(margin, y, pageWidth - margin, y + partyHeight, stroke)
        drawRtl(canvas, partyText, margin + 6f, y + 5f, contentWidth - 12f, body)
        y += partyHeight + 8f

        // Items table: visible columns in their order, the first one at the right edge.
        val columns = settings.visibleOrderedColumns()
        val weightSum = columns.sumOf { columnWeight(it).toDouble() }.toFloat()
        val widths = columns.map { contentWidth * columnWeight(it) / weightSum }
        // The first cell takes the rightmost slot, and each next cell ends where the previous one
        // began. Row height is the tallest wrapped cell plus 8 points, and every cell box gets
        // that height so the borders line up.
        fun drawRow(cells: List<String>, paint: TextPaint, background: Int?) {
            val heights = cells.mapIndexed { i, c -> measureRtl(c, widths[i] - 6f, paint, Layout.Alignment.ALIGN_CENTER).height }
            val h = (heights.maxOrNull() ?: 0) + 8f
            ensure(h)
            var right = pageWidth - margin
            cells.forEachIndexed { i, c ->
                val left = right - widths[i]
                if (background != null) {
                    fill.color = background
                    canvas.drawRect(left, y, right, y + h, fill)
                }
                canvas.drawRect(left, y, right, y + h, stroke)
                drawRtl(canvas, c, left + 3f, y + 4f, widths[i] - 6f, paint, Layout.Alignment.ALIGN_CENTER)
                right = left
            }
            y += h
        }
        val headerCells = columns.map { settings.columnTitle(it) }
        drawRow(headerCells, paint(0.95f, true), grey)
        // Each item's height is measured and ensure runs before drawRow, so a page break comes
        // ahead of the repeated title row. Comparing pageNumber with its earlier value detects
        // that break.
        invoice.items.forEachIndexed { index, item ->
            val before = pageNumber
            val cells = columns.map { cellText(it, index, item, currency) }
            // A row that moved to a new page gets the column titles again above it.
            val h = cells.mapIndexed { i, c -> measureRtl(c, widths[i] - 6f, body, Layout.Alignment.ALIGN_CENTER).height }.maxOrNull() ?: 0
            ensure(h + 8f)
            if (pageNumber != before) drawRow(headerCells, paint(0.95f, true), grey)
            drawRow(cells, body, null)
        }
        y += 8f

        // Totals.
        val totals = buildList {
            // Discount, tax and duty rows print only when the invoice flags them; subtotal, total,
            // paid and remaining always print, in this order.
            add("جمع اقلام" to invoice.effectiveSubtotal)
            if (invoice.hasDiscountRow) add("تخفیف" to invoice.discountAmount)
            if (invoice.hasTaxRow) add("مالیات (${PersianDateUtil.toPersianDigits(invoice.taxPercent.toString())}٪)" to invoice.computedTaxAmount)
            if (invoice.hasDutiesRow) add("عوارض (${PersianDateUtil.toPersianDigits(invoice.dutiesPercent.toString())}٪)" to invoice.computedDutiesAmount)
            add("جمع کل قابل پرداخت" to invoice.totalAmount)
            add("پرداخت‌شده" to invoice.paidAmount)
            add("مانده" to invoice.remainingAmount)
        }
        // On A4 the totals take the right 55 percent of the content width, about 296 of 539
        // points; on a receipt they take the full width.
        val totalsWidth = if (compact) contentWidth else contentWidth * 0.55f
        totals.forEach { (label, amount) ->
            ensure(1.8f * size)
            // The grand-total row is recognised by its label text, so it is highlighted only while
            // this literal matches the one added to the list.
            val isTotal = label == "جمع کل قابل پرداخت"
            val p = if (isTotal) paint(1.05f, true, accent) else body
            // Label and amount share one box at the same y, the label at the right edge and the
            // amount at the left; y advances by the amount's height plus 3.
            drawRtl(canvas, label, pageWidth - margin - totalsWidth, y, totalsWidth, p)
            val h = drawRtl(canvas, FinanceCalculator.formatCurrency(amount, currency), pageWidth - margin - totalsWidth, y, totalsWidth, p, Layout.Alignment.ALIGN_OPPOSITE)
            y += h + 3f
        }
        if (settings.showAmountInWords) {
            val words = "مبلغ به حروف: " + FinanceCalculator.amountToPersianWords(invoice.totalAmount, currency)
            ensure(measureRtl(words, contentWidth, small).height + 6f)
            y += drawRtl(canvas, words, margin, y, contentWidth, small) + 6f
        }

        // Notes, bank card and signatures.
        if (settings.showInvoiceNotes && invoice.notes.isNotBlank()) {
            val text = "توضیحات: ${invoice.notes}"
            ensure(measureRtl(text, contentWidth, body).height + 6f)
            y += drawRtl(canvas, text, margin, y, contentWidth, body) + 6f
        }
        if (settings.showBankCard) {
            val bank = listOfNotNull(
                settings.cardNumber1.takeIf { it.isNotBlank() }?.let { "کارت: ${PersianDateUtil.toPersianDigits(it)}" },
                settings.cardNumber2.takeIf { it.isNotBlank() }?.let { "کارت: ${PersianDateUtil.toPersianDigits(it)}" },
                settings.iban.takeIf { it.isNotBlank() }?.let { "شبا: $it" },
                settings.bankName.takeIf { it.isNotBlank() }?.let { "بانک: $it" }
            )
            if (bank.isNotEmpty()) {
                val text = bank.joinToString(" • ")
                ensure(measureRtl(text, contentWidth, small).height + 6f)
                y += drawRtl(canvas, text, margin, y, contentWidth, small) + 6f
            }
        }
        // Two equal boxes with 10 points between them, the seller's on the right and the buyer's
        // on the left. A seller signature image, if its file exists and decodes, is scaled into
        // the middle half of the seller box, below the label.
        if (settings.showSignatureBox) {
            val boxH = if (compact) 50f else 70f
            ensure(boxH + 6f)
            val half = (contentWidth - 10f) / 2f
            val sellerLeft = pageWidth - margin - half
            canvas.drawRect(sellerLeft, y, pageWidth - margin, y + boxH, stroke)
            canvas.drawRect(margin, y, margin + half, y + boxH, stroke)
            drawRtl(canvas, "مهر و امضای فروشنده", sellerLeft + 4f, y + 4f, half - 8f, small)
            drawRtl(canvas, "امضای خریدار", margin + 4f, y + 4f, half - 8f, small)
            settings.sellerSignaturePath.takeIf { it.isNotBlank() && File(it).exists() }
                ?.let { runCatching { BitmapFactory.decodeFile(it) }.getOrNull() }
                ?.let { canvas.drawBitmap(it, null, RectF(sellerLeft + half * 0.25f, y + 1.6f * size, sellerLeft + half * 0.75f, y + boxH - 4f), null) }
            y += boxH + 6f
        }
        if (settings.showPublicFooterNote && settings.footerNote.isNotBlank()) {
            ensure(measureRtl(settings.footerNote, contentWidth, small).height + 6f)
            y += drawRtl(canvas, settings.footerNote, margin, y, contentWidth, small, Layout.Alignment.ALIGN_CENTER) + 6f
        }
        // The last page is closed here, because newPage only finishes a page when it opens
        // another.
        finishCurrentPage()

        val dir = File(context.cacheDir, "pdfs").apply { mkdirs() }
        // Example: number A/12 becomes A_12, and a blank number falls back to the record id, then
        // to draft. Every character outside ASCII letters, digits, underscore and hyphen becomes
        // an underscore, Persian digits included. A file with the same name is overwritten.
        val safeNumber = invoice.invoiceNumber.ifBlank { invoice.id.ifBlank { "draft" } }.replace(Regex("[^A-Za-z0-9_-]"), "_")
        val file = File(dir, "invoice_$safeNumber.pdf")
        // close runs even when writing fails, and the exception still reaches the caller.
        try {
            file.outputStream().use { doc.writeTo(it) }
        } finally {
            doc.close()
        }
        return file
    }

    /** Share sheet for the PDF through the app's FileProvider (cache "pdfs" folder). */
    fun sharePdf(context: Context, file: File, title: String) {
        // The authority must match the app's declared FileProvider, and its paths must cover the
        // file, or getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, title)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(intent, title))
    }

    /** Hands the finished PDF file to the system print service. */
    fun printPdf(context: Context, file: File, jobName: String) {
        // PdfFileAdapter hands the file to the print framework; the null attributes leave print
        // options to the system dialog.
        val printManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
        printManager.print(jobName, PdfFileAdapter(file), null)
    }

    /**
     * Opens the PDF in Adobe Acrobat Reader when it is installed, otherwise in any PDF viewer;
     * false when no app can show it.
     */
    fun openPdfInAcrobatOrViewer(context: Context, file: File): Boolean {
        // The viewer named by package is tried first. When that app is absent, startActivity
        // throws ActivityNotFoundException and the generic view intent is tried; only a second
        // failure returns false.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        // A fresh intent is built for each attempt, because setPackage changes the intent it is
        // called on.
        fun viewIntent() = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/pdf")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        val acrobat = viewIntent().setPackage("com.adobe.reader")
        return try {
            context.startActivity(acrobat)
            true
        } catch (e: ActivityNotFoundException) {
            try {
                context.startActivity(viewIntent())
                true
            } catch (e2: ActivityNotFoundException) {
                false
            }
        }
    }
}
