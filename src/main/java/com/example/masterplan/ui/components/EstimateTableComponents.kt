/*
 * Draws an estimate as a spreadsheet-style grid in Compose: a header row, one row per
 * EstimateItem, blank filler rows and a bar with the grand total. All three row kinds use the same
 * weight constants and end with a fixed-width delete column, so their cells line up in columns.
 * Each cell draws only its right and bottom edges through gridBorder, so neighbouring cells share
 * lines instead of doubling them. The composables hold no state: rows read the item they are given
 * and pass taps back through the caller's lambdas.
 */
package com.example.masterplan.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.masterplan.model.EstimateItem
import com.example.masterplan.ui.theme.dividerGray
import com.example.masterplan.ui.theme.sheetGridLine
import com.example.masterplan.ui.theme.sheetHeaderBackground
import com.example.masterplan.ui.theme.sheetRowEven
import com.example.masterplan.ui.theme.sheetRowOdd
import com.example.masterplan.ui.theme.sheetTextBlack
import com.example.masterplan.ui.theme.sheetTextHeader
import com.example.masterplan.ui.theme.textPrimary
import com.example.masterplan.utils.formatMoneyFull
import com.example.masterplan.utils.formatMoneySimple
import com.example.masterplan.utils.formatQuantity

/**
 * The five weights add up to 1.00. Row.weight shares out whatever width is left after the fixed
 * 32dp delete column. For example, a 392dp row leaves 360dp, giving name 144dp, quantity 43.2dp,
 * unit 28.8dp, price 54dp and total 90dp. Changing a weight in one row composable but not the
 * others breaks column alignment.
 */
const val WEIGHT_NAME = 0.40f
const val WEIGHT_QTY = 0.12f
const val WEIGHT_UNIT = 0.08f
const val WEIGHT_PRICE = 0.15f
const val WEIGHT_TOTAL = 0.25f

// Ширина колонки удаления
val DELETE_COL_WIDTH = 32.dp

/**
 * TableRow uses this as a minimum, so long names can make a row taller. EmptyGridRow uses it as
 * the exact height.
 */
val ROW_HEIGHT = 44.dp // Минимальная высота строки

// Функция рисует границы ячейки.
// drawRight = true (по умолчанию) -> рисуем вертикальную линию справа
// drawRight = false -> в конце строки, когда линия не нужна (например, у кнопки удаления)
fun Modifier.gridBorder(
    color: Color = sheetGridLine,
    width: Dp = 1.dp,
    drawRight: Boolean = true,
    drawBottom: Boolean = true
): Modifier = this.drawBehind {
    // Runs at draw time, so the Dp width is turned into pixels at the current density. A line's
    // stroke is centred on the cell edge, so half of it falls past the cell bounds. No left or top
    // edge is ever drawn, so the leftmost column has no left line and the header has no top line.
    val strokeWidth = width.toPx()
    val w = size.width
    val h = size.height

    if (drawRight) {
        drawLine(
            color = color,
            start = Offset(w, 0f),
            end = Offset(w, h),
            strokeWidth = strokeWidth
        )
    }
    if (drawBottom) {
        drawLine(
            color = color,
            start = Offset(0f, h),
            end = Offset(w, h),
            strokeWidth = strokeWidth
        )
    }
}

@Composable
fun TableHeader() {
    // With IntrinsicSize.Min, the row takes the height of its tallest cell, and every
    // fillMaxHeight cell stretches to match. This keeps the vertical lines running the full height
    // even when a label wraps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .heightIn(min = 40.dp)
            .background(sheetHeaderBackground),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Стиль заголовка
        val headerModifier = Modifier.fillMaxHeight().gridBorder()
        // Center alignment is the default for every label. The total label overrides it with End
        // so it lines up with the right-aligned sums below.
        val textStyle = MaterialTheme.typography.bodySmall.copy(
            fontWeight = FontWeight.Bold,
            color = sheetTextHeader,
            textAlign = TextAlign.Center
        )

        // Наименование
        Box(headerModifier.weight(WEIGHT_NAME).padding(horizontal = 4.dp, vertical = 8.dp), contentAlignment = Alignment.Center) {
            Text("Наименование", style = textStyle)
        }
        // Кол-во
        Box(headerModifier.weight(WEIGHT_QTY), contentAlignment = Alignment.Center) {
            // The fontSize argument overrides the style's size, so only the name label keeps the
            // bodySmall size.
            Text("Кол-во", style = textStyle, fontSize = 11.sp)
        }
        // Ед. изм
        Box(headerModifier.weight(WEIGHT_UNIT), contentAlignment = Alignment.Center) {
            Text("Ед. изм.", style = textStyle, fontSize = 11.sp)
        }
        // Цена
        Box(headerModifier.weight(WEIGHT_PRICE), contentAlignment = Alignment.Center) {
            Text("Ст-сть", style = textStyle, fontSize = 11.sp)
        }
        // Сумма
        Box(headerModifier.weight(WEIGHT_TOTAL).padding(end = 4.dp), contentAlignment = Alignment.CenterEnd) {
            // The 4dp end padding comes after gridBorder in the chain. It only moves the text away
            // from the edge and leaves the line at the cell border, matching the total cell in
            // TableRow.
            Text("Всего работ", style = textStyle, fontSize = 11.sp, textAlign = TextAlign.End)
        }
        // Колонка удаления (заголовок)
        Box(Modifier.width(DELETE_COL_WIDTH).fillMaxHeight().gridBorder(drawRight = false))
    }
}

@Composable
fun TableRow(
    item: EstimateItem,
    index: Int,
    onNameClick: () -> Unit,
    onUnitClick: () -> Unit,
    onQuantityClick: () -> Unit,
    onPriceClick: () -> Unit,
    onDeleteClick: () -> Unit
) {
    // EmptyGridRow uses the same parity rule. If the caller keeps counting indices into the filler
    // rows, the stripes keep alternating; for example, rows 0 to 2 with data and a filler starting
    // at index 3 gives the pattern even, odd, even, odd.
    val backgroundColor = if (index % 2 == 0) sheetRowEven else sheetRowOdd

    // Uses the same intrinsic-height approach as the header, but centres cells vertically and lets
    // the row grow beyond ROW_HEIGHT.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .heightIn(min = ROW_HEIGHT)
            .background(backgroundColor),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {

        // Border and fill come first in each cell's chain, before clickable and padding. So the
        // line sits on the outer edge, the tap area covers the whole cell, and padding only moves
        // the content inward.
        val cellModifier = Modifier.fillMaxHeight().gridBorder()
        val textStyle = MaterialTheme.typography.bodySmall.copy(
            fontSize = 12.sp,
            color = sheetTextBlack
        )

        // Наименование
        Box(
            modifier = cellModifier
                .weight(WEIGHT_NAME)
                .clickable(onClick = onNameClick)
                .padding(horizontal = 4.dp, vertical = 8.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            val nameStyle = textStyle.copy(
                fontWeight = FontWeight.Normal
            )
            // If the name is empty, the placeholder is shown so the cell still has visible text to
            // tap for editing.
            val displayName = item.name.ifEmpty { "Название" }
            Text(displayName, style = nameStyle)
        }

        // Кол-во
        Box(
            modifier = cellModifier
                .weight(WEIGHT_QTY)
                .clickable(onClick = onQuantityClick),
            contentAlignment = Alignment.Center
        ) {
            Text(formatQuantity(item.quantity), style = textStyle, textAlign = TextAlign.Center)
        }

        // Ед. изм
        Box(
            modifier = cellModifier
                .weight(WEIGHT_UNIT)
                .clickable(onClick = onUnitClick),
            contentAlignment = Alignment.Center
        ) {
            // The unit is shown as given. An empty unit leaves a blank cell, but it stays tappable
            // because the Box fills the cell's height and weight.
            Text(item.unit, style = textStyle, textAlign = TextAlign.Center)
        }

        // Цена
        Box(
            modifier = cellModifier
                .weight(WEIGHT_PRICE)
                .clickable(onClick = onPriceClick),
            contentAlignment = Alignment.Center
        ) {
            // Only a positive price is bold; zero or a negative price stays normal weight.
            val priceTextStyle = textStyle.copy(
                textAlign = TextAlign.Center,
                fontWeight = if (item.price > 0) FontWeight.Bold else FontWeight.Normal
            )
            Text(formatMoneySimple(item.price), style = priceTextStyle)
        }

        // Сумма
        Box(
            modifier = cellModifier
                .weight(WEIGHT_TOTAL)
                .padding(end = 4.dp),
            contentAlignment = Alignment.CenterEnd
        ) {
            val totalStyle = textStyle.copy(
                textAlign = TextAlign.End,
                fontWeight = FontWeight.Normal
            )
            // The total cell has no clickable, so it cannot be edited here. It shows item.total as
            // stored and does not multiply quantity by price.
            Text(formatMoneySimple(item.total), style = totalStyle)
        }

        // --- КОЛОНКА УДАЛЕНИЯ ---
        Box(
            modifier = Modifier
                .width(DELETE_COL_WIDTH)
                .fillMaxHeight()
                .gridBorder(drawRight = false), // Граница вправо не нужна
            contentAlignment = Alignment.Center
        ) {
            // The button is limited to 32dp high and exactly the column's width. The icon inside
            // is 18dp with a fixed red tint.
            IconButton(
                onClick = onDeleteClick,
                modifier = Modifier.height(32.dp).width(DELETE_COL_WIDTH)
            ) {
                Icon(
                    imageVector = Icons.Filled.Delete,
                    contentDescription = "Удалить строку",
                    tint = Color.Red,
                    modifier = Modifier.size(18.dp)
                )
            }
        }
    }
}

// Пустая строка для заполнения сетки
@Composable
fun EmptyGridRow(index: Int) {
    // Filler rows have no item and no callbacks. They only continue the striped background and the
    // grid lines below the real rows.
    val bgColor = if (index % 2 == 0) sheetRowEven else sheetRowOdd
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(ROW_HEIGHT)
            .background(bgColor),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Пустые ячейки с границами
        Box(Modifier.weight(WEIGHT_NAME).fillMaxHeight().gridBorder())
        // The cells follow the same order and weights as the header and TableRow, so the filler
        // grid lines up with the columns above it.
        Box(Modifier.weight(WEIGHT_QTY).fillMaxHeight().gridBorder())
        Box(Modifier.weight(WEIGHT_UNIT).fillMaxHeight().gridBorder())
        Box(Modifier.weight(WEIGHT_PRICE).fillMaxHeight().gridBorder())
        Box(Modifier.weight(WEIGHT_TOTAL).fillMaxHeight().gridBorder())

        // Колонка удаления (пустая)
        Box(Modifier.width(DELETE_COL_WIDTH).fillMaxHeight().gridBorder(drawRight = false))
    }
}

@Composable
fun TotalBottomBar(total: Double) {
    // White with shadow elevation, so the bar casts a shadow over the grid content above it.
    Surface(
        color = Color.White,
        tonalElevation = 4.dp,
        shadowElevation = 16.dp
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            HorizontalDivider(thickness = 1.dp, color = dividerGray)

            // SpaceBetween places the label at the start and the amount at the end of the
            // full-width row.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 14.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "ИТОГО:",
                    color = textPrimary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge
                )
                // Uses formatMoneyFull here, while the rows use formatMoneySimple. The amount is
                // drawn in a fixed green, not a theme color.
                Text(
                    formatMoneyFull(total),
                    color = Color(0xFF16A34A),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.headlineMedium
                )
            }
        }
    }
}
