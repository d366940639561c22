/*
 * Draws a saved estimate onto one ARGB bitmap and saves it as PNG: a brand title, the estimate
 * name and date, a five-column item table and a right-aligned total. A running textY carries the
 * vertical position from block to block, so the sections must be drawn in this order, and the
 * bitmap height is derived from the item count so that they fit. Cell text comes from
 * formatQuantity, formatMoneySimple and formatMoneyFull. The PNG goes to a timestamped file in the
 * app cache directory, and that file is returned.
 */
package com.example.masterplan.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import com.example.masterplan.model.SavedEstimate
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.max

class ImageGenerator(private val context: Context) {

    fun generateImage(estimate: SavedEstimate): File {
        val estimateItems = estimate.items
        val totalAmount = estimate.totalAmount

        // 1. Ширина (A4 при 150 DPI)
        val width = 1240
        // Установите минимальную высоту, чтобы избежать обрезки
        val height = max(1000, 520 + (estimateItems.size * 60))

        // The height keeps the total on the canvas. The table header starts at y 300 and ends at
        // 370, each item adds 60, and the total baseline lands at 450 + 60n, so 520 + 60n leaves
        // 70 px below it. Up to 8 items the 1000 px minimum applies, while 10 items give 1120.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // Фон заливаем сразу
        canvas.drawColor(Color.WHITE)

        // textPaint is shared by every item row, and its alignment and typeface are changed per
        // cell, so each row must set them again before drawing.
        val textPaint =
                Paint().apply { isAntiAlias = true; color = Color.BLACK; textSize = 26f; typeface = Typeface.DEFAULT }

        // --- 1. ШАПКА (SoftMastera, Название сметы, Дата) ---
        val firmNamePaint =
                Paint().apply {
                    isAntiAlias = true; color = Color.BLACK; textSize = 48f; typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                }

        val brandPaint =
                Paint().apply {
                    isAntiAlias = true; color = Color.rgb(37, 99, 235); textSize = 60f; typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                }
        
        var textY = 80f
        // apply sets CENTER on brandPaint itself, so the x given here is the canvas middle, 620.
        canvas.drawText("SoftMastera", (width / 2).toFloat(), textY, brandPaint.apply{textAlign = Paint.Align.CENTER})
        textY += 100f
        
        canvas.drawText(estimate.name, 40f, textY, firmNamePaint)
        textY += 60f

        val sdf = SimpleDateFormat("dd.MM.yyyy", Locale("ru"))
        canvas.drawText("Дата: ${sdf.format(estimate.date)}", 40f, textY, textPaint)
        textY += 60f

        // --- 2. ТАБЛИЦА ---
        val startX = 40f
        val rowHeight = 60
        val headerHeight = 70
        val pageMargin = 40f
        val tableWidth = width - (2 * pageMargin)

        // Пропорции колонок (Price слева, Sum справа)
        val wUnit = tableWidth * 0.10f
        val wQty = tableWidth * 0.10f
        val wPrice = tableWidth * 0.15f
        val wSum = tableWidth * 0.20f
        // With tableWidth 1160, the columns are unit 116, quantity 116, price 174 and sum 232, and
        // the name takes the remaining 522. That puts the dividers at 562, 678, 794 and 968 and
        // the right edge at 1200.
        val wName = tableWidth - wUnit - wQty - wPrice - wSum

        val lineX1 = startX + wName
        val lineX2 = lineX1 + wUnit
        val lineX3 = lineX2 + wQty
        val lineX4 = lineX3 + wPrice
        val endX = startX + tableWidth

        // Стили шапки
        val headerBgPaint =
                Paint()
                        .apply {
                            isAntiAlias = true // Исправление пикселей
                            color = Color.rgb(91, 155, 213) // Синий
                            style = Paint.Style.FILL
                        }
        val headerTextPaint =
                Paint().apply {
                    isAntiAlias = true // Четкий текст
                    color = Color.WHITE
                    textSize = 26f
                    typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                }
        val gridPaint =
                Paint().apply { color = Color.LTGRAY; style = Paint.Style.STROKE; strokeWidth = 2f }

        // Рисуем шапку
        canvas.drawRect(startX, textY, endX, textY + headerHeight, headerBgPaint)
        // The STROKE grid paint outlines the filled blue band, so the fill must be drawn first or
        // it would cover the border.
        canvas.drawRect(startX, textY, endX, textY + headerHeight, gridPaint)

        val textOffsetY = textY + 45f
        val textOffsetX = startX + 10f
        canvas.drawText("Наименование", textOffsetX, textOffsetY, headerTextPaint)

        // headerTextPaint keeps each alignment it is given, so the left-aligned name heading has
        // to be drawn before this switch. The price and sum headings then align right, 10 px
        // inside their column's right border.
        headerTextPaint.textAlign = Paint.Align.CENTER
        canvas.drawText("Ед.", lineX1 + wUnit / 2, textOffsetY, headerTextPaint)
        canvas.drawText("Кол-во", lineX2 + wQty / 2, textOffsetY, headerTextPaint)
        
        headerTextPaint.textAlign = Paint.Align.RIGHT
        canvas.drawText("Цена", lineX4 - 10, textOffsetY, headerTextPaint)
        canvas.drawText("Сумма", endX - 10, textOffsetY, headerTextPaint)

        // Вертикальные разделители шапки
        val borderLinePaint = Paint().apply { color = Color.WHITE } // Белые линии на синем фоне
        // These white dividers are drawn last so that they sit over the blue fill.
        canvas.drawLine(lineX1, textY, lineX1, textY + headerHeight, borderLinePaint)
        canvas.drawLine(lineX2, textY, lineX2, textY + headerHeight, borderLinePaint)
        canvas.drawLine(lineX3, textY, lineX3, textY + headerHeight, borderLinePaint)
        canvas.drawLine(lineX4, textY, lineX4, textY + headerHeight, borderLinePaint)


        // 3. ДАННЫЕ
        textY += headerHeight

        for (item in estimateItems) {
            // Рисуем ячейки (прямоугольники)
            canvas.drawRect(startX, textY, endX, textY + rowHeight, gridPaint)
            // Рисуем вертикальные линии строки
            canvas.drawLine(lineX1, textY, lineX1, textY + rowHeight, gridPaint)
            canvas.drawLine(lineX2, textY, lineX2, textY + rowHeight, gridPaint)
            canvas.drawLine(lineX3, textY, lineX3, textY + rowHeight, gridPaint)
            canvas.drawLine(lineX4, textY, lineX4, textY + rowHeight, gridPaint)

            val rowTextY = textY + 40f

            // Наименование
            var displayName = item.name
            // Truncation counts characters, not pixels. A 40-character name becomes its first 32
            // characters plus ..., 35 in all, while a 35-character name is drawn whole.
            if (displayName.length > 35) displayName = displayName.take(32) + "..."

            // Reset to LEFT because the previous row left the paint right-aligned.
            textPaint.textAlign = Paint.Align.LEFT
            canvas.drawText(displayName, startX + 10, rowTextY, textPaint)

            textPaint.textAlign = Paint.Align.CENTER
            canvas.drawText(item.unit, lineX1 + wUnit / 2, rowTextY, textPaint)
            canvas.drawText(formatQuantity(item.quantity), lineX2 + wQty / 2, rowTextY, textPaint)

            textPaint.textAlign = Paint.Align.RIGHT
            canvas.drawText(formatMoneySimple(item.price), lineX4 - 10, rowTextY, textPaint)

            // Сумма жирная
            textPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            // Bold is switched on only around the sum and is restored to DEFAULT after it, so the
            // next row's name and unit start in regular weight.
            canvas.drawText(formatMoneySimple(item.total), endX - 10, rowTextY, textPaint)
            textPaint.typeface = Typeface.DEFAULT

            textY += rowHeight
        }

        // 4. ИТОГО
        textY += 20f
        val totalText = "ИТОГО: ${formatMoneyFull(totalAmount)}"
        // Итог выравнивается по правому краю таблицы
        val totalPaint =
                Paint().apply {
                    color = Color.BLACK; textSize = 32f; typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD); textAlign = Paint.Align.RIGHT; isAntiAlias = true
                }
        // The total's baseline sits one row height below textY, right-aligned to the table edge at
        // 1200.
        canvas.drawText(totalText, endX, textY + rowHeight, totalPaint)

        // Сохранение
        val fileName = "estimate_img_${System.currentTimeMillis()}.png"
        // The file name carries a millisecond timestamp. For PNG, the quality argument 100 has no
        // effect because the format is lossless.
        val file = File(context.cacheDir, fileName)
        // The stream is closed even when writing fails; the failure reaches the caller.
        FileOutputStream(file).use { out ->
            // PNG сохраняется без артефактов сжатия jpeg
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
        }
        return file
    }
}
