/*
 * Renders a saved estimate as a single-page PDF with the same layout as ImageGenerator at about
 * half the scale, with sizes in PDF points. One PdfDocument page is started with a height grown to
 * fit the items. The brand line, name, date, header band, item rows and total are then drawn in
 * order, while y tracks the vertical position. Finally the page is finished, the document is
 * written to a timestamped file in the cache directory and closed, and the file is returned.
 */
package com.example.masterplan.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import com.example.masterplan.model.SavedEstimate
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale

class PdfGenerator(private val context: Context) {

    fun generatePdf(estimate: SavedEstimate): File {
    val pdfDocument = PdfDocument()
    val estimateItems = estimate.items
    val totalAmount = estimate.totalAmount
        // The page height follows the layout. The table header spans 140 to 170, each item adds
        // 30, and the total baseline lands at 210 + 30n, so 230 + 30n leaves 20 below it. The
        // 842-point A4 height is kept up to 20 items, while 21 items need 860.
        val pageHeight = Math.max(842, 230 + estimateItems.size * 30)

        val pageWidth = 595

        val pageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create()
        // Only one page is started, so every row goes on it however many items there are.
        val page = pdfDocument.startPage(pageInfo)
        val canvas = page.canvas

        // --- ОТСТУПЫ (Маленькие, чтобы таблица была шире) ---
        val margin = 30f // Отступ 30px
        val contentWidth = pageWidth - (2 * margin)

        // КОЛОНКИ
        val wUnit = contentWidth * 0.10f  // Ед
        val wQty = contentWidth * 0.10f  // Кол
        val wPrice = contentWidth * 0.15f  // Цена
        val wSum = contentWidth * 0.20f  // Сумма

        // Имя получает всё, что осталось (~45%)
        val wName = contentWidth - wUnit - wQty - wPrice - wSum

        // Координаты линий X
        val lineX1 = margin + wName // Граница Имени и Ед
        val lineX2 = lineX1 + wUnit // Граница Ед и Кол
        val lineX3 = lineX2 + wQty  // Граница Кол и Цены
        val lineX4 = lineX3 + wPrice // Граница Цены и Суммы
        // With contentWidth 535, the dividers fall at 270.75, 324.25, 377.75 and 458, and this
        // right edge is at 565.
        val rightEdge = pageWidth - margin // Правая граница

        // ШРИФТЫ
        val textPaint = Paint().apply { color = Color.BLACK; textSize = 24f; typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD) }
        val brandPaint = Paint().apply { color = Color.rgb(37, 99, 235); textSize = 28f; typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD); textAlign=Paint.Align.CENTER }
        val paintData = Paint().apply { color = Color.BLACK; textSize = 12f; typeface = Typeface.DEFAULT }
        val headerTextPaint = Paint().apply { color = Color.WHITE; textSize = 12f; typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD) }
        val gridPaint = Paint().apply { color = Color.LTGRAY; style = Paint.Style.STROKE; strokeWidth = 1f }
        val headerBgPaint = Paint().apply { color = Color.rgb(91, 155, 213); style = Paint.Style.FILL }

        var y = margin + 10f
        canvas.drawText("SoftMastera", pageWidth / 2f, y, brandPaint); y += 50f
        canvas.drawText(estimate.name, margin, y, textPaint); y += 25f
        val sdf = SimpleDateFormat("dd.MM.yyyy", Locale("ru"))
        canvas.drawText("Дата: ${sdf.format(estimate.date)}", margin, y, paintData); y += 25f

        // ШАПКА ТАБЛИЦЫ
        val rowH = 30f
        val tableTop = y
        val tableBottom = y + rowH

        canvas.drawRect(margin, tableTop, rightEdge, tableBottom, headerBgPaint)
        // The stroke outline follows the fill so that the border stays visible.
        canvas.drawRect(margin, tableTop, rightEdge, tableBottom, gridPaint)

        val textY = y + 20f
        val textX = margin + 5f // Левый отступ для текста

        // Рисуем "Наименование" ЛЕВО (с небольшим отступом)
        canvas.drawText("Наименование", textX, textY, headerTextPaint)

        // Рисуем "Ед" ЦЕНТР (чтобы влезло в маленькую узкую колонку)
        headerTextPaint.textAlign = Paint.Align.CENTER
        // Alignment set on headerTextPaint persists, which is why Наименование is drawn before the
        // paint switches to CENTER.
        canvas.drawText("Ед.", lineX1 + wUnit / 2, textY, headerTextPaint)
        canvas.drawText("Кол-во", lineX2 + wQty / 2, textY, headerTextPaint) // "Кол-во" влезет и по центру, текст узкий

        // Цена и Сумма ПРАВО
        headerTextPaint.textAlign = Paint.Align.RIGHT
        canvas.drawText("Цена", lineX4 - 5f, textY, headerTextPaint)
        canvas.drawText("Сумма", rightEdge - 5f, textY, headerTextPaint)

        val dividerPaint = Paint().apply { color = Color.WHITE }
        // The white dividers are drawn after the header text, over the blue band.
        canvas.drawLine(lineX1, tableTop, lineX1, tableBottom, dividerPaint)
        canvas.drawLine(lineX2, tableTop, lineX2, tableBottom, dividerPaint)
        canvas.drawLine(lineX3, tableTop, lineX3, tableBottom, dividerPaint)
        canvas.drawLine(lineX4, tableTop, lineX4, tableBottom, dividerPaint)

        y = tableBottom

        for (item in estimateItems) {
            // Рисуем ячейки
            canvas.drawRect(margin, y, rightEdge, y + rowH, gridPaint)
            canvas.drawLine(lineX1, y, lineX1, y + rowH, gridPaint)
            canvas.drawLine(lineX2, y, lineX2, y + rowH, gridPaint)
            canvas.drawLine(lineX3, y, lineX3, y + rowH, gridPaint)
            canvas.drawLine(lineX4, y, lineX4, y + rowH, gridPaint)
            val rowTextY = y + 20
            // Alignment and typeface are reset at the top of each row because the previous row
            // left paintData right-aligned and bold.
            paintData.textAlign = Paint.Align.LEFT
            paintData.typeface = Typeface.DEFAULT
            // Имя (обрезаем чтобы влезло)
            var displayName = item.name
            // A name longer than 40 characters becomes its first 37 plus ..., so at most 40
            // characters reach the name column. The limit counts characters, not drawn width.
            if (displayName.length > 40) displayName = displayName.take(37) + "..."
            canvas.drawText(displayName, textX, rowTextY, paintData)
            paintData.textAlign = Paint.Align.CENTER
            canvas.drawText(item.unit, lineX1 + wUnit / 2, rowTextY, paintData)
            canvas.drawText(formatQuantity(item.quantity), lineX2 + wQty / 2, rowTextY, paintData)
            paintData.textAlign = Paint.Align.RIGHT
            canvas.drawText(formatMoneySimple(item.price), lineX4 - 5f, rowTextY, paintData)
            // Bold stays set after the sum and is undone only by the reset at the start of the
            // next row.
            paintData.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            canvas.drawText(formatMoneySimple(item.total), rightEdge - 5f, rowTextY, paintData)
            y += rowH
        }
        y += 10f
        val totalPaint = Paint().apply { color = Color.BLACK; textSize = 16f; typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD); textAlign = Paint.Align.RIGHT }
        // The total is right-aligned to the table edge, one row height below the last row plus 10
        // points.
        canvas.drawText("ИТОГО: ${formatMoneyFull(totalAmount)}", rightEdge, y + rowH, totalPaint)
        // The page is finished before writeTo because PdfDocument cannot be written while a page
        // is still open.
        pdfDocument.finishPage(page)
        val file = File(context.cacheDir, "estimate_${System.currentTimeMillis()}.pdf")
        // The stream and the document are closed even when writing fails; the failure reaches the caller.
        try { FileOutputStream(file).use { pdfDocument.writeTo(it) } } finally { pdfDocument.close() }
        return file
    }
}
