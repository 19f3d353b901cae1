package com.torrador.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import com.torrador.app.profile.SocialPlatform

/**
 * Plain placeholder glyphs: each is one solid shape on a 24-unit grid, drawn in the tint the
 * caller gives (vectors through Icon's tint, the composables through their tint parameter).
 */
private fun plainIcon(name: String, build: PathBuilder.() -> Unit): ImageVector =
    ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f)
        .path(fill = SolidColor(Color.Black), pathBuilder = build)
        .build()

/** A disc of [radius] centred on the 24-unit grid. */
private fun PathBuilder.disc(radius: Float) {
    moveTo(12f - radius, 12f)
    arcToRelative(radius, radius, 0f, true, true, radius * 2f, 0f)
    arcToRelative(radius, radius, 0f, true, true, -radius * 2f, 0f)
    close()
}

/** A person without a picture, as a plain disc. */
val noAvatarIcon: ImageVector = plainIcon("NoAvatar") { disc(9f) }

/** Share, as a plain square. */
val shareBoxIcon: ImageVector = plainIcon("ShareBox") {
    moveTo(5f, 5f); lineTo(19f, 5f); lineTo(19f, 19f); lineTo(5f, 19f)
    close()
}

/** A small disc: a single. */
val singleKindIcon: ImageVector = plainIcon("SingleKind") { disc(4.5f) }

/** A middle disc: an EP. */
val epKindIcon: ImageVector = plainIcon("EpKind") { disc(7f) }

/** A large disc: an album. */
val albumKindIcon: ImageVector = plainIcon("AlbumKind") { disc(10f) }

/** Offline, as a plain disc. */
@Composable
fun NoConnectionIcon(tint: Color, modifier: Modifier = Modifier) {
    Canvas(modifier) {
        val s = size.minDimension
        drawCircle(tint, radius = s * 0.4f, center = Offset(s / 2f, s / 2f))
    }
}

/** A link, as a plain bar. */
@Composable
fun LinkIcon(tint: Color, modifier: Modifier = Modifier) {
    Canvas(modifier) {
        val s = size.minDimension
        drawRoundRect(tint, Offset(s * 0.1f, s * 0.36f), Size(s * 0.8f, s * 0.28f), CornerRadius(s * 0.14f))
    }
}

/** Instagram's mark, as a plain rounded square. */
@Composable
fun InstagramIcon(tint: Color, modifier: Modifier = Modifier) {
    Canvas(modifier) {
        val s = size.minDimension
        drawRoundRect(tint, Offset(s * 0.12f, s * 0.12f), Size(s * 0.76f, s * 0.76f), CornerRadius(s * 0.22f))
    }
}

/** The mark of [platform]: Instagram's own, a link for the rest. */
@Composable
fun SocialPlatformIcon(platform: SocialPlatform, tint: Color, modifier: Modifier = Modifier) {
    if (platform == SocialPlatform.INSTAGRAM) InstagramIcon(tint, modifier) else LinkIcon(tint, modifier)
}

/** Switch account, as a plain disc. */
@Composable
fun SwitchAccountIcon(tint: Color, modifier: Modifier = Modifier) {
    Canvas(modifier) {
        val s = size.minDimension
        drawCircle(tint, radius = s * 0.3f, center = Offset(s / 2f, s / 2f))
    }
}
