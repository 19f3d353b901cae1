package com.torrador.app.ui.artist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBackIos
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.torrador.app.ui.components.ArtistRole
import com.torrador.app.ui.components.ArtistRolePill
import com.torrador.app.ui.components.BADGE_HEIGHT
import com.torrador.app.ui.components.foundingBadgeWidth
import com.torrador.app.ui.components.foundingNumberStyle
import com.torrador.app.ui.components.rememberArtworkColor
import com.torrador.app.ui.theme.rememberDisplayFamily

/** Full-width banner hero: the banner image fills the area, a vertical scrim
 *  fades it into the page, and the artist's identity (avatar, role badges,
 *  name) sits at the bottom. [onBack] adds a floating back button over the
 *  banner.
 *
 *  When both [trailingContent] and [onTrailingClick] are set, a second
 *  floating button sits at the banner's top right. */
@Composable
fun ProfileHero(
    bannerUrl: String?,
    avatarUrl: String?,
    name: String,
    isVerified: Boolean,
    isStaff: Boolean,
    artistRole: ArtistRole,
    /** True when a listener (not an artist) owns this profile. */
    isListener: Boolean = false,
    /** This listener's founding number, or null if not a founder. */
    foundingNumber: Int? = null,
    /** Date when this founding listener claimed their spot. */
    memberSince: String? = null,
    modifier: Modifier = Modifier,
    onBack: (() -> Unit)? = null,
    trailingContent: (@Composable () -> Unit)? = null,
    trailingDescription: String? = null,
    onTrailingClick: (() -> Unit)? = null,
) {
    // Children draw in declaration order (banner, scrim, top bar, identity), so each later layer
    // sits on top of the earlier ones. The banner and scrim use matchParentSize, so they never set
    // the height: it comes from the top bar and the identity column, with a floor of 236.dp.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 236.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        val surfaceVariant = MaterialTheme.colorScheme.surfaceVariant
        val fallbackColor = surfaceVariant
        // The accent colour is taken from the avatar, not the banner, with surfaceVariant as the
        // fallback. It is only used for the gradient shown when there is no banner.
        val accent = rememberArtworkColor(avatarUrl, fallbackColor)
        val surface = MaterialTheme.colorScheme.background
        // Banner — or an accent-colored gradient when none is set.
        if (bannerUrl != null) {
            AsyncImage(
                model = bannerUrl,
                contentDescription = null,
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.Crop,
            )
        } else {
            // This gradient fades from 0.9 to 0.45 alpha, so the page shows through toward the
            // bottom.
            Box(
                Modifier
                    .matchParentSize()
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                accent.copy(alpha = 0.9f),
                                accent.copy(alpha = 0.45f),
                            ),
                        ),
                    ),
            )
        }
        // Scrim: fade the banner into the page background below so identity
        // text reads cleanly. Darkens the top.
        Box(
            Modifier
                .matchParentSize()
                .background(
                    Brush.verticalGradient(
                        colorStops = arrayOf(
                            0.0f to Color.Black.copy(alpha = 0.4f),
                            0.3f to Color.Black.copy(alpha = 0.1f),
                            0.62f to surface.copy(alpha = 0.55f),
                            0.86f to surface.copy(alpha = 0.92f),
                            1.00f to surface,
                        ),
                    ),
                ),
        )
        // Floating top bar: back ... trailing (optional).
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (onBack != null) {
                ScrimButton(onBack) {
                    // The graphicsLayer translation moves the glyph 3.dp right without changing
                    // its layout size or the button's hit area.
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowBackIos,
                        "Back",
                        tint = Color.White,
                        modifier = Modifier
                            .size(20.dp)
                            .graphicsLayer { translationX = 3.dp.toPx() }
                            .shadow(elevation = 2.dp, shape = CircleShape, clip = false),
                    )
                }
            }
            // The weighted spacer keeps the trailing button at the right edge even when there is
            // no back button.
            Spacer(Modifier.weight(1f))
            // Both the content and the click handler are required; if either is null, no trailing
            // button is shown.
            if (trailingContent != null && onTrailingClick != null) {
                ScrimButton(onTrailingClick) { trailingContent() }
            }
        }
        // Identity overlaid at the bottom of the fade: avatar, badges, name.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, top = 70.dp, end = 20.dp, bottom = 4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Avatar
            Box(
                Modifier
                    .size(84.dp)
                    .shadow(elevation = 16.dp, shape = CircleShape)
                    .clip(CircleShape)
                    .background(fallbackColor),
                contentAlignment = Alignment.Center,
            ) {
                // With no avatar, a Person icon is drawn on the fallbackColor circle.
                if (avatarUrl != null) {
                    AsyncImage(
                        model = avatarUrl,
                        contentDescription = name,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    Icon(
                        Icons.Filled.Person,
                        null,
                        modifier = Modifier.size(34.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }

            Spacer(Modifier.height(16.dp))

            // Artist pill / founding listener pill.
            ArtistRolePill(artistRole, isVerified, isListener = isListener)

            Spacer(Modifier.height(1.dp))

            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                val textVerticalCenter = PlaceholderVerticalAlign.TextCenter
                // density converts the measured pixels to dp, and dp to sp for the placeholders.
                val density = LocalDensity.current
                // The same measurer sizes the badge text and is handed on to the name layout.
                val nameMeasurer = rememberTextMeasurer()
                // Founding badge width from the measured "#N" text.
                val badgeStyle = foundingNumberStyle()
                // The width comes from measuring the real "#N" text, so it grows with the digit
                // count. For example, founding number 42 measures "#42".
                val badgeWidth = foundingNumber?.let {
                    foundingBadgeWidth(
                        with(density) { nameMeasurer.measure("#$it", badgeStyle).size.width.toDp() },
                    )
                }
                // Name followed by inline slots for each badge.
                val nameRuns = buildAnnotatedString {
                    append(name)
                    if (isVerified) {
                        // The space keeps each badge apart from the name and from the previous
                        // badge.
                        append(' ')
                        appendInlineContent(VERIFIED_SLOT, "\u2713")
                    }
                    if (isStaff) {
                        append(' ')
                        appendInlineContent(STAFF_SLOT, "\u265B")
                    }
                    if (foundingNumber != null) {
                        append(' ')
                        appendInlineContent(FOUNDING_SLOT, "#")
                    }
                }
                val slotVisuals = buildMap<String, InlineTextContent> {
                    if (isVerified) {
                        // Placeholder sizes are in sp, so the dp size is converted first. The
                        // badge then keeps its 19.dp size whatever the font scale, instead of
                        // growing with the text.
                        val size = with(density) { 19.dp.toSp() }
                        put(VERIFIED_SLOT, InlineTextContent(Placeholder(size, size, textVerticalCenter)) { verifiedInlineContent() })
                    }
                    if (isStaff) {
                        val width = with(density) { 23.dp.toSp() }
                        val height = with(density) { 21.dp.toSp() }
                        put(STAFF_SLOT, InlineTextContent(Placeholder(width, height, textVerticalCenter)) { staffInlineContent() })
                    }
                    // badgeWidth is non-null exactly when foundingNumber is; checking it here lets
                    // the compiler treat it as non-null.
                    if (foundingNumber != null && badgeWidth != null) {
                        val width = with(density) { badgeWidth.toSp() }
                        val rowHeight = with(density) { BADGE_HEIGHT.toSp() }
                        put(
                            FOUNDING_SLOT,
                            InlineTextContent(Placeholder(width, rowHeight, textVerticalCenter)) {
                                // it is the slot's alternate text, here "#".
                                profileHeroLambda12(foundingNumber, memberSince, it)
                            },
                        )
                    }
                }
                // Starting name size by character count.
                val nameSizeSp = when {
                    name.length <= 10 -> 40.sp
                    name.length <= 16 -> 34.sp
                    name.length <= 22 -> 28.sp
                    else -> 24.sp
                }
                val nameFamily = rememberDisplayFamily()
                // this passes the box's width constraints into the name layout.
                BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
                    profileHeroLambda19(name, nameFamily, density, nameRuns, slotVisuals, nameSizeSp, nameMeasurer, this)
                }
            }
        }
    }
}

/**
 * The steps go down in 40 to 20 sp, ending at the smallest starting size from nameSizeSp.
 */
private val NAME_STEPS = listOf(40f, 36f, 34f, 32f, 30f, 28f, 26f, 24f, 22f, 20f)
private const val TABS_WITH_LINE = true
private const val MORE_LABEL = "… more"
private const val LESS_LABEL = " less"
private const val COLLAPSED_BIO_LINES = 4
private const val VERIFIED_SLOT = "verified"
private const val STAFF_SLOT = "staff"
private const val FOUNDING_SLOT = "founding"
