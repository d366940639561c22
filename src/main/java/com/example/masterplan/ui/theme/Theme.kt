/*
 * Builds a Material3 light colour scheme from the palette constants and exposes MasterPlanTheme,
 * which wraps composable content in MaterialTheme with that scheme plus Shapes and Typography.
 */
package com.example.masterplan.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

private val DarkColorScheme = darkColorScheme(
    primary = Purple80,
    secondary = PurpleGrey80,
    tertiary = Pink80
    // остальные — по умолчанию
)

/**
 * Maps the Material roles to palette values: blue primary, slate secondary and tertiary, white
 * background and surface with dark text, off-white surfaceVariant, and divider grey for both
 * outline roles.
 */
private val LightColorScheme: ColorScheme = lightColorScheme(
        primary = primaryBlue,
        onPrimary = BackgroundWhite,
        secondary = PrimarySlate,
        onSecondary = BackgroundWhite,
        tertiary = PrimarySlate,
        onTertiary = BackgroundWhite,
        background = BackgroundWhite,
        onBackground = textPrimary,
        surface = SurfaceWhite,
        onSurface = textPrimary,
        surfaceVariant = BackgroundOffWhite,
        onSurfaceVariant = textSecondary,
        outline = dividerGray,
        outlineVariant = dividerGray
)

/**
 * Always passes LightColorScheme to MaterialTheme, whatever darkTheme and dynamicColor hold.
 */
@Composable
fun MasterPlanTheme(
    darkTheme: Boolean = false, // ОТКЛЮЧАЕМ: Задаем false по умолчанию
    dynamicColor: Boolean = false, // Отключаем Material You, чтобы использовать нашу кастомную палитру
    content: @Composable () -> Unit
) {
    // Всегда светлая схема
    MaterialTheme(colorScheme = LightColorScheme, shapes = Shapes, typography = Typography, content = content)
}
