/*
 * Builds the app's Material 3 theme from two fixed color schemes that share the same red and
 * maroon accents and differ only in background, surface, text and outline colors. TorradorTheme
 * picks a scheme by its flag, which defaults to dark. It replaces LocalDensity for everything
 * inside it with a copy whose font scale is held within a narrow range, so every sp size in the
 * shared Typography is measured against that capped scale.
 */
package com.torrador.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density

// Range the system font scale is clamped to inside the theme.
private const val MIN_FONT_SCALE = 1.0f
/**
 * With these bounds, a system scale of 1.3 becomes 1.15 and 0.85 becomes 1.0, so text never
 * renders smaller than its nominal sp size.
 */
private const val MAX_FONT_SCALE = 1.15f

private val DarkAppColorScheme = darkColorScheme(
    primary = deepRed,
    onPrimary = onDeepRed,
    primaryContainer = deepRedBright,
    secondary = maroon,
    onSecondary = onDeepRed,
    secondaryContainer = maroonBright,
    background = ink,
    onBackground = textPrimary,
    surface = surface1,
    onSurface = textPrimary,
    surfaceVariant = surface2,
    onSurfaceVariant = textSecondary,
    error = danger,
    onError = textPrimary,
    outline = outline,
    outlineVariant = outline
)

private val LightAppColorScheme = lightColorScheme(
    primary = deepRed,
    onPrimary = onDeepRed,
    primaryContainer = deepRedBright,
    secondary = maroon,
    onSecondary = onDeepRed,
    secondaryContainer = maroonBright,
    background = cloudWhite,
    onBackground = lightTextPrimary,
    surface = lightSurface1,
    onSurface = lightTextPrimary,
    surfaceVariant = lightSurface2,
    onSurfaceVariant = lightTextSecondary,
    error = danger,
    onError = cloudWhite,
    outline = lightOutline,
    outlineVariant = lightOutline
)

@Composable
fun TorradorTheme(
    useLightTheme: Boolean = false,
    content: @Composable () -> Unit
) {
    // Only the font scale is clamped; the screen density itself is kept as is.
    val baseDensity = LocalDensity.current
    // Keyed on both numbers, so a new Density is built only when the system density or font scale
    // changes, not on every recomposition.
    val cappedDensity = remember(baseDensity.density, baseDensity.fontScale) {
        Density(
            density = baseDensity.density,
            fontScale = baseDensity.fontScale.coerceIn(MIN_FONT_SCALE, MAX_FONT_SCALE)
        )
    }

    // The provider wraps MaterialTheme, so the theme's text styles and all content resolve sp to
    // pixels through the capped density.
    CompositionLocalProvider(LocalDensity provides cappedDensity) {
        MaterialTheme(
            colorScheme = if (useLightTheme) LightAppColorScheme else DarkAppColorScheme,
            typography = Typography,
            content = content
        )
    }
}
