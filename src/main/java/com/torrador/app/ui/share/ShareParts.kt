/*
 * Builds the parts of a share sheet in Jetpack Compose: a header that lays the artwork, title and
 * subtitle over a blurred, tinted copy of the same image, a divider and section label, and a
 * horizontally scrolling row of share tiles. ShareAppsRow looks up once which of five known
 * packages are installed and which SMS app is the default, then emits tiles in a fixed order
 * through ShareTarget. Each tile reports taps back through the caller's callbacks. onShareTo gets
 * a package name for a direct app, or null for the generic More tile. Glyphs are drawn in a
 * 24-unit grid scaled to the icon size.
 */
package com.torrador.app.ui.share

import android.content.Context
import android.provider.Telephony
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.graphics.vector.toPath
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrador.app.ui.components.Artwork
import com.torrador.app.ui.components.ArtworkBackdrop

// --- Header -----------------------------------------------------------------

/** The artwork hero: a blurred art filling the area behind the art + title. */
@Composable
fun ShareHeader(
    title: String,
    subtitle: String,
    imageUrl: String?,
    circular: Boolean,
    onBack: (() -> Unit)?,
) {
    val surface = MaterialTheme.colorScheme.surface
    // Luminance below one half counts as a dark theme, and that choice sets both the colour filter
    // and the scrim strength below.
    val dark = surface.luminance() < 0.5f
    // Handed to the backdrop as its shade: fully transparent at the top, surface at 10% alpha at
    // 55% of the height, and opaque surface at the bottom.
    val fade = Brush.verticalGradient(
        0f to Color.Transparent,
        0.55f to surface.copy(alpha = 0.1f),
        1f to surface,
    )
    // In dark mode, saturation is boosted and brightness scaled down so the
    // back/title text stays readable over any artwork colour; no filter in light mode.
    val tone = remember(dark) {
        // The filter is keyed on dark, so it is rebuilt only when the theme flips between light
        // and dark.
        if (dark) ColorMatrix().apply {
            setToSaturation(1.4f)
            // The two matrices are combined into one filter, which applies the 1.4 saturation
            // together with red, green and blue scaled to 58% and alpha kept at 1.
            this *= ColorMatrix().apply { setToScale(0.58f, 0.58f, 0.58f, 1f) }
        }.let { ColorFilter.colorMatrix(it) } else null
    }
    // The Box stacks the backdrop under the Column, and matchParentSize sizes the backdrop to the
    // Column's measured height rather than adding height of its own.
    Box(contentAlignment = Alignment.TopStart) {
        // A vivid, heavily blurred blow-up of the art as the backdrop.
        ArtworkBackdrop(imageUrl, surface, Modifier.matchParentSize(),
            scrim = if (dark) 0.3f else 0.4f, shade = fade, colorFilter = tone)
        Column {
            // Drag handle — centred, theme-aware.
            Box(
                Modifier.fillMaxWidth().padding(top = 14.dp, bottom = 6.dp),
                contentAlignment = Alignment.Center,
            ) {
                Box(
                    Modifier
                        .size(width = 32.dp, height = 4.dp)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)),
                )
            }
            // With no back button the row starts 20 dp in. With one it starts 4 dp in, next to the
            // IconButton.
            Row(
                Modifier.padding(start = if (onBack == null) 20.dp else 4.dp, end = 20.dp,
                    top = 2.dp, bottom = 18.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (onBack != null) {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = MaterialTheme.colorScheme.onBackground)
                    }
                }
                // circular = true clips the 56 dp artwork to a circle. Otherwise it gets a square
                // with 10 dp rounded corners.
                Artwork(imageUrl, 56.dp, shape = if (circular) CircleShape else RoundedCornerShape(10.dp))
                Spacer(Modifier.width(12.dp))
                // weight(1f) gives the text column the leftover width, so a long title or subtitle
                // ellipsizes on one line instead of pushing the artwork aside.
                Column(Modifier.weight(1f)) {
                    Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.onBackground, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(subtitle, style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
}

// --- Divider + section label ------------------------------------------------

/** A full-bleed hairline with no transparent padding around it. */
@Composable
fun ShareDivider(modifier: Modifier = Modifier) =
    HorizontalDivider(modifier = modifier, color = MaterialTheme.colorScheme.outline.copy(alpha = 0.35f))

/** Small bold label that introduces a block of rows. */
@Composable
fun ShareSectionLabel(text: String, modifier: Modifier = Modifier) {
    // The caller's modifier comes first, and the 20 dp horizontal and 4 dp vertical padding is
    // appended after it.
    Text(text, style = MaterialTheme.typography.labelMedium, letterSpacing = 1.2.sp,
        fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = modifier.padding(horizontal = 20.dp, vertical = 4.dp))
}

// --- Native App Shortcuts ---------------------------------------------------

// Package names of the direct-share apps offered as tiles in the row.
private const val WHATSAPP = "com.whatsapp"
private const val SNAPCHAT = "com.snapchat.android"
private const val INSTAGRAM = "com.instagram.android"
private const val TELEGRAM = "org.telegram.messenger"
private const val MESSENGER = "com.facebook.orca"

// Icon tile colours. Brands with a single flat colour use SolidColor; the ones
// with a gradient use a Brush.
private val WhatsAppGreen = Color(0xFF25D366)
private val TelegramBlue = Color(0xFF26A5E4)
private val SnapchatYellow = Color(0xFFFFFC00)
private val MessagesBlue = Color(0xFF1A73E8)
/**
 * The Messenger gradient has four stops and the Instagram one has five. Both are turned into a
 * Brush.linearGradient in ShareAppsRow.
 */
private val MessengerColours = listOf(Color(0xFF0099FF), Color(0xFFA033FF), Color(0xFFFF5280), Color(0xFFFF7061))
private val InstagramColours = listOf(
    Color(0xFFFEDA75), Color(0xFFFA7E1E), Color(0xFFD62976), Color(0xFF962FBF), Color(0xFF4F5BD5),
)

/**
 * A horizontally scrolling row: Story · Copy link · QR · each installed direct app · More.
 */
@Composable
fun ShareAppsRow(
    onCopyLink: () -> Unit,
    onShareTo: (packageName: String?) -> Unit,
    onStory: (() -> Unit)? = null,
    /** Shows the "QR code" tile when set. */
    onQrCode: (() -> Unit)? = null,
) {
    val context = LocalContext.current
    // Resolve each target ONCE rather than on every recomposition / scroll.
    val installed = remember { installedShareApps(context) }
    // runCatching turns any exception from the default-SMS lookup into null, and a null leaves the
    // Messages tile out of the row.
    val smsPackage = remember { runCatching { Telephony.Sms.getDefaultSmsPackage(context) }.getOrNull() }
    // horizontalScroll lets the user reach tiles past the screen edge. Each tile is 64 dp wide
    // with 14 dp between tiles.
    Row(
        Modifier
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The Story tile appears only when a callback is given, and it reuses the INSTAGRAM
        // gradient.
        onStory?.let {
            ShareTarget("Story", it,
                Brush.linearGradient(InstagramColours), Color.White) { t -> FaIcon(FaLink, t, Modifier.size(24.dp)) }
        }
        // Copy link and More are always shown and keep ShareTarget's neutral default colours.
        ShareTarget("Copy link", onCopyLink) { t ->
            Icon(Icons.Filled.Link, null, tint = t, modifier = Modifier.size(24.dp))
        }
        onQrCode?.let {
            ShareTarget("QR code", it) { t ->
                QrMark(t, Modifier.size(24.dp))
            }
        }
        if (installed.contains(WHATSAPP)) ShareTarget("WhatsApp", { onShareTo(WHATSAPP) },
            SolidColor(WhatsAppGreen), Color.White) { t -> FaIcon(FaWhatsapp, t, Modifier.size(26.dp)) }
        // When a Story callback exists, the INSTAGRAM tile is hidden even if that package is
        // installed, so at most one tile in the row uses that gradient.
        if (installed.contains(INSTAGRAM) && onStory == null) {
            ShareTarget("Instagram", { onShareTo(INSTAGRAM) }, Brush.linearGradient(InstagramColours), Color.White) { t ->
                FaIcon(FaInstagram, t, Modifier.size(26.dp))
            }
        }
        if (installed.contains(SNAPCHAT)) ShareTarget("Snapchat", { onShareTo(SNAPCHAT) },
            SolidColor(SnapchatYellow), Color.Black) { t -> FaIcon(FaSnapchat, t, Modifier.size(26.dp)) }
        // Unlike the fixed constants, this tile passes whatever package the device reports as its
        // default SMS app.
        smsPackage?.let {
            ShareTarget("Messages", { onShareTo(it) }, SolidColor(MessagesBlue), Color.White) { t ->
                ChatBubbleMark(t, Modifier.size(24.dp))
            }
        }
        // The colour scheme is inverted here: a white tile with a TelegramBlue glyph.
        if (installed.contains(TELEGRAM)) ShareTarget("Telegram", { onShareTo(TELEGRAM) },
            SolidColor(Color.White), TelegramBlue) { t -> FaIcon(FaTelegram, t, Modifier.size(26.dp)) }
        if (installed.contains(MESSENGER)) {
            // The gradient starts at the bottom-left (0, infinity) and ends at the top-right.
            // Compose's linearGradient replaces infinite coordinates with the drawing bounds,
            // which gives a diagonal sweep across the tile.
            ShareTarget("Messenger", { onShareTo(MESSENGER) },
                Brush.linearGradient(MessengerColours, Offset(0f, Float.POSITIVE_INFINITY), Offset(Float.POSITIVE_INFINITY, 0f)),
                Color.White,
            ) { t -> FaIcon(FaFacebookMessenger, t, Modifier.size(24.dp)) }
        }
        // A null package name asks the caller for a share with no specific app.
        ShareTarget("More", { onShareTo(null) }) { t ->
            Icon(Icons.Filled.Share, null, tint = t, modifier = Modifier.size(24.dp))
        }
    }
}

/** Which of our shortcut targets are actually installed on this device. */
private fun installedShareApps(context: Context): Set<String> {
    val pm = context.packageManager
    return buildSet {
        // The result holds only members of this list. Callers only test membership, so the order
        // does not matter.
        for (pkg in listOf(WHATSAPP, INSTAGRAM, SNAPCHAT, TELEGRAM, MESSENGER)) {
            // getPackageInfo throws when a package is not found. runCatching turns that into a
            // failure, so only packages that resolve are added.
            if (runCatching { pm.getPackageInfo(pkg, 0) }.isSuccess) add(pkg)
        }
    }
}

/** A round icon tile with a label under it, used by [ShareAppsRow]. */
@Composable
private fun ShareTarget(
    label: String,
    onClick: () -> Unit,
    /** Defaults to a neutral tonal tile (used for the generic actions). */
    container: Brush = SolidColor(MaterialTheme.colorScheme.surfaceVariant),
    /** Glyph colour handed to [icon]. */
    iconTint: Color = MaterialTheme.colorScheme.onBackground,
    icon: @Composable (tint: Color) -> Unit,
) {
    // The fixed 64 dp column width keeps tiles evenly spaced, and a longer label ellipsizes on one
    // line.
    Column(Modifier.width(64.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            Modifier
                .size(52.dp)
                .clip(CircleShape)
                .background(container)
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center,
        ) {
            // The tint is passed into the icon lambda rather than applied here, so each glyph
            // drawer decides how to use it.
            icon(iconTint)
        }
        Text(label, style = MaterialTheme.typography.labelSmall, maxLines = 1, overflow = TextOverflow.Ellipsis,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(top = 6.dp))
    }
}

/** Draws a mark from a `24×24` path, scaled to the smaller side of [modifier]. */
@Composable
private fun BrandMark(pathData: String, tint: Color, modifier: Modifier = Modifier) {
    // Parsing is cached per pathData string, so recomposition reuses the same Path.
    val path = remember(pathData) { PathParser().parsePathString(pathData).toPath() }
    Canvas(modifier) {
        // This factor maps the 24-unit path onto the smaller canvas side. For example, a 24 dp
        // canvas at density 3 is 72 px, so s = 3. Scaling is about the top-left corner, so on a
        // non-square canvas the mark sits at the start edge.
        val s = size.minDimension / 24f
        withTransform({ scale(s, s, Offset.Zero) }) { drawPath(path, tint) }
    }
}

/** The speech bubble used for "Messages". */
@Composable
private fun ChatBubbleMark(tint: Color, modifier: Modifier = Modifier) {
    Canvas(modifier) {
        // This uses the same 24-unit grid as BrandMark, but each coordinate is multiplied by s
        // directly instead of through a transform.
        val s = size.minDimension / 24f
        val bubble = Path().apply {
            // The bubble body spans x 2.5 to 21.5 and y 3 to 17.5 with 5-unit corners. At s = 3
            // that is 7.5 to 64.5 px across.
            addRoundRect(RoundRect(2.5f * s, 3f * s, 21.5f * s, 17.5f * s, CornerRadius(5f * s, 5f * s)))
            // A triangular tail runs down to (5, 21.5). Its top edge at y 16.5 overlaps the body's
            // bottom edge at 17.5 by one unit.
            moveTo(6f * s, 16.5f * s); lineTo(5f * s, 21.5f * s); lineTo(11f * s, 16.5f * s); close()
        }
        drawPath(bubble, tint)
    }
}

// "QR code" tile glyph, drawn from a 24×24 path.
@Composable
private fun QrMark(tint: Color, modifier: Modifier = Modifier) =
    BrandMark(
        "M3 11h8V3H3v8zm2-6h4v4H5V5zM3 21h8v-8H3v8zm2-6h4v4H5v-4zm8-12v8h8V3h-8zm6 6h-4V5h4v4zm0 10h2v2h-2zm-6-6h2v2h-2zm2 2h2v2h-2zm-2 2h2v2h-2zm2 2h2v2h-2zm2-2h2v2h-2zm0-4h2v2h-2zm2 2h2v2h-2z",
        tint, modifier,
    )
