/*
 * Fixed color palette: a dark set, red and maroon accents, a matching light set, and a gain green
 * for each theme.
 */
package com.torrador.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Each value is a 0xAARRGGBB literal with alpha FF, so every color here is fully opaque.
 */
val ink = Color(0xFF121212)
val surface1 = Color(0xFF1C1C1C)
val surface2 = Color(0xFF252525)
val outline = Color(0xFF343434)
val textPrimary = Color(0xFFF5F5F5)
val textSecondary = Color(0xFFABABAB)
val textTertiary = Color(0xFF8A8A8A)
val deepRed = Color(0xFF950606)
val deepRedBright = Color(0xFFC4241C)
val onDeepRed = Color(0xFFFFFFFF)
val maroon = Color(0xFF5C1A2B)
val maroonBright = Color(0xFF8C2F45)
val danger = Color(0xFFE5484D)
/**
 * Ordered start to end: the gradient runs from deepRed into maroon.
 */
val brandGradient = listOf(deepRed, maroon)
/**
 * These are the light counterparts of the dark surface, outline and text colors above.
 */
val cloudWhite = Color(0xFFFAF8F7)
val lightSurface1 = Color(0xFFF1EEEC)
val lightSurface2 = Color(0xFFE7E3E1)
val lightOutline = Color(0xFFD6D2CF)
val lightTextPrimary = Color(0xFF201E1D)
val lightTextSecondary = Color(0xFF5C5958)
val lightTextTertiary = Color(0xFF8A8786)
val gainGreenDark = Color(0xFF4CC38A)
val gainGreenLight = Color(0xFF1E8E4E)
