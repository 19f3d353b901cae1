/*
 * Sets up the app's fonts and its Material typography. The body family comes from a bundled
 * variable font resource. On API 26 and later it has six entries, each pinning the weight axis to
 * its own weight; on older versions it has a single normal-weight entry. Two composable helpers
 * load the display and mono families from assets and keep one instance per AssetManager.
 * Typography gives fixed metrics to ten styles and copies the five remaining Material defaults
 * onto the body family, so all fifteen styles use it; the display and mono families are not part
 * of it and must be applied by callers.
 */
package com.torrador.app.ui.theme

import android.os.Build
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.ExperimentalTextApi
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.torrador.app.R

// Variable font weights are only used from API 26 on.
private val CanPickWeight = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

// Schibsted Grotesk at weights 400–900 where weights can be picked, otherwise a
// single normal-weight font.
val BodyFamily = if (CanPickWeight) FontFamily(
    body(400), body(500), body(600), body(700), body(800), body(900)
) else FontFamily(Font(R.font.schibsted_grotesk, FontWeight.Normal))

/**
 * Each entry registers the same resource under a weight and sets the weight axis to that same
 * number. For example, a request for FontWeight.Bold (700) matches the entry whose glyphs are
 * drawn at 700.
 */
@OptIn(ExperimentalTextApi::class)
private fun body(weight: Int) =
    Font(R.font.schibsted_grotesk, FontWeight(weight), variationSettings = FontVariation.Settings(FontVariation.weight(weight)))

// Archivo loaded from the app assets, at weight 900 and width 100.
@Composable
fun rememberDisplayFamily(): FontFamily {
    val assets = LocalContext.current.assets
    // Keyed on the AssetManager, so the asset file is read once per context's assets rather than
    // on each recomposition.
    return remember(assets) {
        // The family has a single entry with the weight axis set to 900. It is declared as Black
        // only where variation settings can take effect; otherwise it is registered as Normal.
        FontFamily(
            Font(
                "fonts/Archivo.ttf",
                assets,
                if (CanPickWeight) FontWeight.Black else FontWeight.Normal,
                variationSettings = FontVariation.Settings(
                    FontVariation.weight(900),
                    FontVariation.width(100f)
                )
            )
        )
    }
}

// DM Mono Medium loaded from the app assets.
@Composable
fun rememberMonoFamily(): FontFamily {
    val assets = LocalContext.current.assets
    // The same remember pattern as the display family applies here, with a single fixed Medium
    // entry and no variation settings.
    return remember(assets) {
        FontFamily(Font("fonts/DMMono-Medium.ttf", assets, FontWeight.Medium))
    }
}

/**
 * Under TorradorTheme's cap, bodyLarge's 16 sp renders at most as 16 × 1.15 = 18.4 sp of
 * system-scaled text, and its 24 sp line height grows in the same ratio.
 */
private val BaseTypography = Typography(
    displaySmall = TextStyle(
        fontFamily = BodyFamily,
        fontWeight = FontWeight.Black,
        fontSize = 40.sp,
        lineHeight = 44.sp,
        letterSpacing = (-1).sp
    ),
    headlineMedium = TextStyle(
        fontFamily = BodyFamily,
        fontWeight = FontWeight.Bold,
        fontSize = 28.sp,
        lineHeight = 34.sp,
        letterSpacing = (-0.5).sp
    ),
    headlineSmall = TextStyle(
        fontFamily = BodyFamily,
        fontWeight = FontWeight.Bold,
        fontSize = 22.sp,
        lineHeight = 28.sp
    ),
    titleMedium = TextStyle(
        fontFamily = BodyFamily,
        fontWeight = FontWeight.SemiBold,
        fontSize = 17.sp,
        lineHeight = 22.sp
    ),
    titleSmall = TextStyle(
        fontFamily = BodyFamily,
        fontWeight = FontWeight.SemiBold,
        fontSize = 15.sp,
        lineHeight = 20.sp
    ),
    bodyLarge = TextStyle(
        fontFamily = BodyFamily,
        fontWeight = FontWeight.Normal,
        fontSize = 16.sp,
        lineHeight = 24.sp
    ),
    bodyMedium = TextStyle(
        fontFamily = BodyFamily,
        fontWeight = FontWeight.Normal,
        fontSize = 14.sp,
        lineHeight = 20.sp
    ),
    bodySmall = TextStyle(
        fontFamily = BodyFamily,
        fontWeight = FontWeight.Normal,
        fontSize = 13.sp,
        lineHeight = 18.sp
    ),
    labelLarge = TextStyle(
        fontFamily = BodyFamily,
        fontWeight = FontWeight.SemiBold,
        fontSize = 15.sp,
        letterSpacing = 0.2.sp
    ),
    labelSmall = TextStyle(
        fontFamily = BodyFamily,
        fontWeight = FontWeight.Medium,
        fontSize = 11.sp,
        letterSpacing = 0.4.sp
    )
)

// The styles left at Material defaults also get the body family.
val Typography = BaseTypography.copy(
    displayLarge = BaseTypography.displayLarge.copy(fontFamily = BodyFamily),
    displayMedium = BaseTypography.displayMedium.copy(fontFamily = BodyFamily),
    headlineLarge = BaseTypography.headlineLarge.copy(fontFamily = BodyFamily),
    titleLarge = BaseTypography.titleLarge.copy(fontFamily = BodyFamily),
    labelMedium = BaseTypography.labelMedium.copy(fontFamily = BodyFamily)
)
