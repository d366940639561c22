package com.example.masterplan.ui.theme

import androidx.compose.ui.graphics.Color

// Основная палитра
val BackgroundWhite = Color(0xFFFFFFFF)
val BackgroundOffWhite = Color(0xFFF8F9FA)   // Off-white
val SurfaceWhite = Color(0xFFFFFFFF)

/**
 * Same colour as the brand paint Color.rgb(37, 99, 235) in ImageGenerator and PdfGenerator, so
 * keep the values in step.
 */
val primaryBlue = Color(0xFF2563EB)          // Royal Blue 600
val PrimarySlate = Color(0xFF1E293B)         // Slate 800 (для тёмных акцентов)

val textPrimary = Color(0xFF1F2937)
val textSecondary = Color(0xFF6B7280)
val dividerGray = Color(0xFFE5E7EB)

val SurfaceElevated = Color(0xFFFFFFFF)
val sheetHeaderBackground = Color(0xFF607D8B)
val sheetGridLine = Color(0xFFB0BEC5)
val sheetRowEven = Color(0xFFFFFFFF)
val sheetRowOdd = Color(0xFFECEFF1)          // Чередующиеся строки таблицы
val sheetTextHeader = Color(0xFFFFFFFF)
val sheetTextBlack = Color(0xFF000000)

// Системные (совместимость с Material3 при необходимости)
val Purple80 = Color(0xFFD0BCFF)
val PurpleGrey80 = Color(0xFFCCC2DC)
val Pink80 = Color(0xFFEFB8C8)
val Purple40 = Color(0xFF6650a4)
val PurpleGrey40 = Color(0xFF625b71)
val Pink40 = Color(0xFF7D5260)

/**
 * An alias that resolves to the same colour as sheetHeaderBackground, so changing that value
 * changes both.
 */
val HeaderBackground = sheetHeaderBackground
