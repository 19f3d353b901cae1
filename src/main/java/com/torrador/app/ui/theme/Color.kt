package com.torrador.app.ui.theme

import androidx.compose.ui.graphics.Color

val Ink = Color(0xFF121212)
val Surface1 = Color(0xFF1C1C1C)
val Surface2 = Color(0xFF252525)
val Outline = Color(0xFF343434)
val TextPrimary = Color(0xFFF5F5F5)
val TextSecondary = Color(0xFFABABAB)
val TextTertiary = Color(0xFF8A8A8A)
val DeepRed = Color(0xFF950606)
val DeepRedBright = Color(0xFFC4241C)
val OnDeepRed = Color(0xFFFFFFFF)
val Maroon = Color(0xFF5C1A2B)
val MaroonBright = Color(0xFF8C2F45)
val Danger = Color(0xFFE5484D)
/**
 * Ordered start to end: the gradient runs from DeepRed into Maroon.
 */
val BrandGradient = listOf(DeepRed, Maroon)
val CloudWhite = Color(0xFFFAF8F7)
val LightSurface1 = Color(0xFFF1EEEC)
val LightSurface2 = Color(0xFFE7E3E1)
val LightOutline = Color(0xFFD6D2CF)
val LightTextPrimary = Color(0xFF201E1D)
val LightTextSecondary = Color(0xFF5C5958)
val LightTextTertiary = Color(0xFF8A8786)
/**
 * The lighter green is for dark backgrounds, the darker one for light backgrounds.
 */
val GainGreenDark = Color(0xFF4CC38A)
val GainGreenLight = Color(0xFF1E8E4E)
