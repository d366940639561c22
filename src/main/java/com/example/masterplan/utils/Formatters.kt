package com.example.masterplan.utils

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

// Russian number style: a space between thousands and a comma before the decimals.
private fun russianFormat(pattern: String): DecimalFormat =
    DecimalFormat(pattern, DecimalFormatSymbols().apply { groupingSeparator = ' '; decimalSeparator = ',' })

/** 1234.5 -> "1 234,50 ₽" (the grand total). */
fun formatMoneyFull(value: Double): String = formatMoneySimple(value) + " ₽"

/** 1234.5 -> "1 234,50" (price and row total cells). */
fun formatMoneySimple(value: Double): String = russianFormat("#,##0.00").format(value)

/** 2.0 -> "2", 2.5 -> "2,5". */
fun formatQuantity(value: Double): String = russianFormat("#,##0.###").format(value)
