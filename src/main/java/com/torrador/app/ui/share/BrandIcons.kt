package com.torrador.app.ui.share

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * The brand glyphs of the share tiles. Each is a plain placeholder: one solid disc on a 24-unit
 * grid, drawn in the tint [FaIcon] is given.
 */
private fun brandGlyph(name: String): ImageVector =
    ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f)
        .path(fill = SolidColor(Color.Black)) {
            moveTo(3f, 12f)
            arcToRelative(9f, 9f, 0f, true, true, 18f, 0f)
            arcToRelative(9f, 9f, 0f, true, true, -18f, 0f)
            close()
        }
        .build()

val FaLink: ImageVector = brandGlyph("FaLink")
val FaWhatsapp: ImageVector = brandGlyph("FaWhatsapp")
val FaInstagram: ImageVector = brandGlyph("FaInstagram")
val FaSnapchat: ImageVector = brandGlyph("FaSnapchat")
val FaTelegram: ImageVector = brandGlyph("FaTelegram")
val FaFacebookMessenger: ImageVector = brandGlyph("FaFacebookMessenger")

/** Draws a brand [glyph] in [tint]. */
@Composable
fun FaIcon(glyph: ImageVector, tint: Color, modifier: Modifier = Modifier) {
    Icon(glyph, contentDescription = null, modifier = modifier, tint = tint)
}
