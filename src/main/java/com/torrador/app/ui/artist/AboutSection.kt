/*
 * Builds the artist page's about tab as lazy-list items. aboutSection gathers listen links, social
 * handles and custom links into one ordered list, then emits either the AboutCard or the
 * AboutEmptyState, followed by an optional "Also on" strip of FeaturedOnCard items. AboutCard
 * chooses its whole palette from one fact, whether a portrait URL exists, and passes those colors
 * down to StatLine, AboutWords, LinkChip and EditChip. Every click leaves through a
 * caller-supplied callback. The only state kept here is per-item UI state: the stat count-up flag,
 * the Read more toggle and its overflow flag.
 */
package com.torrador.app.ui.artist

import android.os.Build
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.BlurredEdgeTreatment
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.torrador.app.artist.ArtistPageUiState
import com.torrador.app.artist.ReleaseCard
import com.torrador.app.artist.formatPlays
import com.torrador.app.listen.ListenPlatforms
import com.torrador.app.song.SongWithArtist
import com.torrador.app.ui.components.SectionHeader
import com.torrador.app.ui.components.LinkIcon
import com.torrador.app.ui.components.PlaceholderArtwork
import com.torrador.app.ui.components.SocialPlatformIcon
import com.torrador.app.ui.components.pressScale
import com.torrador.app.ui.components.rememberArtworkColor
import com.torrador.app.ui.components.rememberPressInteractionSource
import com.torrador.app.ui.listen.PlatformLogo
import com.torrador.app.ui.listen.platformTint
import com.torrador.app.ui.theme.AppShapes
import com.torrador.app.ui.theme.rememberDisplayFamily

/** Rounded portrait frame; the portrait's shadow uses the same shape. */
val PortraitShape = RoundedCornerShape(8.dp)

/**
 * The "about" tab — the artist's portrait, name, place, a short word or two, a line of
 * stats, and (when they have any) their link list, all on one tall card, followed by the
 * releases they are featured on.
 */
fun LazyListScope.aboutSection(
    state: ArtistPageUiState,
    artistImageUrlFor: (String) -> String,
    artworkUrlFor: (String) -> String?,
    onOpenLink: (String) -> Unit,
    onOpenAlbum: (String) -> Unit,
    onPlaySong: (SongWithArtist) -> Unit,
    onEditAbout: (() -> Unit)?,
    motion: PaneMotion
) {
    // Returning here emits no items at all, so without a loaded artist neither the card, the empty
    // state nor the featured strip appears.
    val artist = state.artist ?: return

    // The about links: music first, then social, then the custom rows. Socials only
    // show when the artist has them switched on.
    val baseSocial = state.socialLinks?.takeIf { !it.isEmpty && artist.showSocialLinks }
    // An empty map becomes null, the same as an absent one; either way no Music entries are added.
    val listenLinks = state.listenLinks?.takeIf { it.isNotEmpty() }
    // The list order is the chip order. Music entries follow ListenPlatforms.ALL, not the map's
    // own order, so a map key that matches no platform in ALL is silently dropped.
    val aboutLinks = buildList<AboutLink> {
        listenLinks?.let { byKey ->
            ListenPlatforms.ALL.forEach { p -> byKey[p.key]?.let { add(AboutLink.Music(p, it)) } }
        }
        // Custom rows also come from baseSocial, so turning showSocialLinks off hides the custom
        // links as well as the socials. Each filled entry is destructured as a (platform, handle)
        // pair.
        baseSocial?.filled?.forEach { (p, h) -> add(AboutLink.Social(p, h)) }
        baseSocial?.custom?.forEach { add(AboutLink.Custom(it.label, it.url)) }
    }

    // With no about text and no links, the empty state stands in for the card.
    if (artist.hasAbout || aboutLinks.isNotEmpty()) {
        // Example: an artist with no about text, no listen links, and custom links but
        // showSocialLinks off ends up with an empty aboutLinks, so they get the empty state.
        paneItem(motion) {
            // A null portraitPath gives a null photoUrl, which switches the card to theme colors.
            // The stats are gated on songs but count releases, and the singular is used only at
            // exactly 1, so zero reads "0 plays".
            AboutCard(
                photoUrl = artist.portraitPath?.let { artistImageUrlFor(it) },
                name = artist.artistName,
                location = artist.visibleLocation,
                text = artist.aboutText,
                // Stats only once the artist has songs.
                stats = if (state.songs.isEmpty()) null else listOf(
                    state.totalPlays to if (state.totalPlays == 1L) "play" else "plays",
                    state.followerCount to if (state.followerCount == 1L) "follower" else "followers",
                    state.releases.size.toLong() to if (state.releases.size == 1) "release" else "releases"
                ),
                links = aboutLinks,
                onOpenLink = onOpenLink,
                onEdit = onEditAbout
            )
        }
    } else {
        // The edit callback doubles as the viewer/editor switch: null means no Add button and the
        // viewer wording.
        paneItem(motion) { AboutEmptyState(onAdd = onEditAbout) }
    }

    // When showCollaborators is off, takeIf yields null and orEmpty turns it into an empty list.
    // That skips both the header and the row, whichever of card or empty state was shown above.
    val gatedFeatured = state.featuredOn.takeIf { artist.showCollaborators }.orEmpty()
    if (gatedFeatured.isNotEmpty()) {
        // The header and the row are two separate pane items, each given the same motion.
        paneItem(motion) {
            SectionHeader("Also on")
        }
        paneItem(motion) {
            LazyRow(
                contentPadding = PaddingValues(horizontal = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Compose requires keys to be unique within the row, so each card id must appear
                // only once in featuredOn. The prefix keeps these keys apart from other key sets.
                items(gatedFeatured, key = { "featured-${it.id}" }) { card ->
                    FeaturedOnCard(card, artworkUrlFor) { onOpenAlbum(card.id) }
                }
            }
        }
    }
}

/**
 * The entry a brand-new page starts from: one centered invitation. A viewer (no edit
 * to offer) just gets the quiet line.
 */
@Composable
private fun AboutEmptyState(onAdd: (() -> Unit)?) {
    // Both texts and the optional pill are centered horizontally, with generous side padding so
    // the message wraps well inside the screen edges.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 32.dp, vertical = 40.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            "Nothing here yet",
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onBackground
        )
        // The same null check picks this message and, below, whether the Add pill appears.
        Text(
            if (onAdd != null) "Add a photo, where you're from and a few words about your music."
            else "This artist hasn't written anything about themselves.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = 5.dp)
        )
        if (onAdd != null) {
            Spacer(Modifier.height(16.dp))
            FilledPill("Add", onClick = onAdd)
        }
    }
}

/** One release in the featured-on strip: artwork + title + a byline line — another
 *  artist's credit, or the plain kind when there is none. */
@Composable
fun FeaturedOnCard(card: ReleaseCard, artworkUrlFor: (String) -> String?, onClick: () -> Unit) {
    // The same interaction source feeds clickable and pressScale, so a press drives the scale
    // animation. The indication is null, so no ripple is drawn.
    val interaction = rememberPressInteractionSource()
    Column(
        Modifier
            .width(96.dp)
            .clickable(interaction, null, onClick = onClick)
            .pressScale(interaction)
    ) {
        // The tile is clipped to a 4dp rounded square with a surfaceVariant fill, and the image or
        // placeholder is drawn on top of that fill.
        Box(
            Modifier
                .size(96.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.TopStart
        ) {
            // A present path can still map to a null URL; a missing path or a null URL both end in
            // the placeholder.
            val art = card.artworkPath?.let { artworkUrlFor(it) }
            if (art != null) {
                AsyncImage(
                    model = art, contentDescription = card.title,
                    modifier = Modifier.size(96.dp), contentScale = ContentScale.Crop
                )
            } else PlaceholderArtwork(96.dp)
        }
        Text(
            card.title,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.SemiBold,
            color = MaterialTheme.colorScheme.onBackground,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 7.dp)
        )
        // Another artist's credit wins; without one, the release's kind is shown instead.
        Text(
            card.byArtist ?: card.kind,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 1.dp)
        )
    }
}

/**
 * The About card itself — a wide card at the top of the tab. With a photo it sits on a
 * blurred, darkened copy of that photo (a color gradient before Android 12) and uses light
 * ink; with no photo everything falls back to the theme's own colors.
 */
@Composable
private fun AboutCard(
    photoUrl: String?,
    name: String,
    location: String?,
    text: String?,
    stats: List<Pair<Long, String>>?,
    links: List<AboutLink>,
    onOpenLink: (String) -> Unit,
    onEdit: (() -> Unit)?
) {
    // No photo, no background to read against — fall back to the theme on-colors. A
    // photo means a dark wash, and the ink turns light.
    val hasPhoto = photoUrl != null
    // Three text tiers follow: ink for the main text, dim for secondary text, and dimmer for the
    // stat separators. Over a photo they are fixed light values, independent of the theme, so they
    // stay legible even in a light theme.
    val ink = if (hasPhoto) Color(0xFFF5F5F5) else MaterialTheme.colorScheme.onBackground
    val dim = if (hasPhoto) Color.White.copy(alpha = 0.72f) else MaterialTheme.colorScheme.onSurfaceVariant
    val dimmer = if (hasPhoto) Color.White.copy(alpha = 0.5f) else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f)
    // Fills and outlines read against the same wash, so they follow the ink.
    val chip = if (hasPhoto) Color.White.copy(alpha = 0.1f) else MaterialTheme.colorScheme.surfaceVariant
    // The same shape clips the whole card, including the background layers drawn inside it.
    val card = RoundedCornerShape(12.dp)

    // The padding comes before the clip, so the 16dp margin stays outside the rounded, colored
    // area. There is no bottom padding.
    Box(
        Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 16.dp, end = 16.dp)
            .clip(card)
            // With a photo the wash sits on near-black; with no photo the card uses the
            // surface color.
            .background(if (hasPhoto) Color(0xFF141010) else MaterialTheme.colorScheme.surface)
    ) {
        // The layers draw in order: the blurred photo or the gradient, then the scrim, then the
        // content Column. matchParentSize sizes them to the Column without affecting the measured
        // height.
        if (photoUrl != null) {
            // Only the lower layer differs by API level; the scrim below is added on both paths.
            Box(Modifier.matchParentSize()) {
              if (Build.VERSION.SDK_INT >= 31) {
                // The photo itself, blurred, with its saturation pushed up and its
                // brightness pushed down so the light ink on top keeps reading.
                val vivid = remember {
                    // Built once thanks to remember with no keys. Both matrices have no offsets
                    // and the scale is uniform across RGB, so their order does not matter. A gray
                    // pixel of 200 is left alone by the saturation step and ends at 124 after the
                    // 0.62 scale.
                    ColorMatrix().apply {
                        setToSaturation(1.5f)
                        timesAssign(ColorMatrix().apply { setToScale(0.62f, 0.62f, 0.62f, 1f) })
                    }
                }
                // graphicsLayer scales the image by 1.25 about its center before the blur, and the
                // card's clip hides the overflow. A 100dp-wide card therefore shows the central
                // 80dp of the photo's width.
                AsyncImage(
                    model = photoUrl,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .graphicsLayer { scaleX = 1.25f; scaleY = 1.25f }
                        .blur(44.dp, edgeTreatment = BlurredEdgeTreatment.Rectangle),
                    contentScale = ContentScale.Crop,
                    colorFilter = ColorFilter.colorMatrix(vivid)
                )
              } else {
                // Pre-S has no blur, so keep the tint fallback: a gradient in the image's
                // own dominant color.
                val a = rememberArtworkColor(photoUrl, Color(0xFF3A1A1A))
                // Both stops derive from one color: the top is 25% of the way to black and the
                // bottom 70%. An infinite end y is resolved to the drawn height, so the gradient
                // runs straight down the full card.
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(
                            Brush.linearGradient(
                                listOf(
                                    lerp(a, Color.Black, 0.25f),
                                    lerp(a, Color.Black, 0.7f)
                                ),
                                Offset.Zero, Offset(0f, Float.POSITIVE_INFINITY)
                            )
                        )
                )
              }
                // A scrim over the background, darkening toward the bottom.
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(
                            Brush.verticalGradient(
                                0f to Color(0x2E080606),
                                0.45f to Color(0x6B080606),
                                1f to Color(0xA6080606)
                            )
                        )
                )
            }
        }
        // This padded Column is what gives the card its height; the background layers only fill
        // it.
        Column(Modifier.padding(18.dp)) {
            // Portrait: a rounded photo, with a soft shadow under it when there is one.
            Box(
                Modifier
                    .size(150.dp)
                    .then(
                        if (hasPhoto) Modifier.shadow(
                            elevation = 18.dp,
                            shape = PortraitShape
                        ) else Modifier
                    )
                    .clip(PortraitShape)
                    .background(
                        if (hasPhoto) Color.White.copy(alpha = 0.08f)
                        else MaterialTheme.colorScheme.surfaceVariant
                    )
            ) {
                // The shadow sits before the clip in the chain above, so it draws outside the
                // clipped portrait. Both use PortraitShape so their outlines match.
                if (photoUrl != null) {
                    AsyncImage(
                        model = photoUrl, contentDescription = name,
                        modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop
                    )
                } else PlaceholderArtwork(150.dp)
            }

            // The weighted name column takes whatever width the edit chip leaves, so a long name
            // wraps to two lines and then ellipsizes instead of pushing the chip off the card.
            Row(Modifier.padding(top = 16.dp), verticalAlignment = Alignment.Top) {
                Column(Modifier.weight(1f)) {
                    Text(
                        name,
                        fontSize = 26.sp,
                        lineHeight = 28.sp,
                        fontWeight = FontWeight.Black,
                        letterSpacing = (-0.6).sp,
                        maxLines = 2, overflow = TextOverflow.Ellipsis,
                        fontFamily = rememberDisplayFamily(), color = ink
                    )
                    // A null location hides the whole pin-and-text row, including its top padding.
                    if (location != null) {
                        Row(Modifier.padding(top = 5.dp), verticalAlignment = Alignment.CenterVertically) {
                            // The pin uses a fixed theme accent rather than ink, so it keeps its
                            // color whether or not there is a photo.
                            PlaceMark(tint = com.torrador.app.ui.theme.deepRedBright, Modifier.size(14.dp))
                            Spacer(Modifier.width(4.dp))
                            Text(
                                location,
                                style = MaterialTheme.typography.bodySmall,
                                color = dim, maxLines = 1, overflow = TextOverflow.Ellipsis
                            )
                        }
                    }
                }
                // The edit chip shows whenever editing is offered.
                if (onEdit != null) {
                    Spacer(Modifier.width(10.dp))
                    // The outline is translucent white over a photo and the theme outline color
                    // otherwise.
                    EditChip(ink, if (hasPhoto) Color.White.copy(alpha = 0.22f) else MaterialTheme.colorScheme.outline, onEdit)
                }
            }

            // "23 plays  ·  3 followers" — only once there is something to say.
            stats?.let { StatLine(it, ink, dim, dimmer) }

            // The about body splits into free paragraphs and "Label: value" facts; the
            // free text collapses past six lines, the facts become a sheet.
            val (words, facts) = remember(text) { AboutPrompts.parse(text) }
            // remember(text) re-runs the parse only when the text changes. Full ink is passed as
            // AboutWords' dim parameter, so the Read more toggle draws brighter than the
            // 0.88-alpha body text.
            if (words.isNotEmpty()) AboutWords(words, ink.copy(alpha = 0.88f), ink)
            // The fact sheet reuses the chip fill, so it matches the link chips against either
            // background.
            if (facts.isNotEmpty()) {
                Column(
                    Modifier
                        .padding(top = 16.dp)
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(chip)
                ) {
                    // A divider is drawn only before rows after the first, so n facts get n − 1
                    // hairlines. The hairlines are inset 14dp from both sides.
                    facts.forEachIndexed { i, (label, value) ->
                        if (i > 0) Box(
                            Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 14.dp)
                                .height(1.dp)
                                .background(ink.copy(alpha = 0.08f))
                        )
                        Column(Modifier.padding(horizontal = 14.dp, vertical = 12.dp)) {
                            Text(
                                label,
                                style = MaterialTheme.typography.labelMedium,
                                color = dim,
                                fontWeight = FontWeight.SemiBold
                            )
                            // "Inspired by" reads as tag chips when it's a list — a
                            // genre sheet, not a sentence. One influence stays prose.
                            val tags = if (label.equals("Inspired by", ignoreCase = true)) {
                                // The label match ignores case, so "inspired by" also qualifies. A
                                // value that splits into a single item gets null here and falls
                                // through to the prose Text.
                                AboutPrompts.splitList(value).takeIf { it.size > 1 }
                            } else null
                            if (tags != null) {
                                FlowRow(
                                    Modifier.padding(top = 8.dp),
                                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                                    verticalArrangement = Arrangement.spacedBy(6.dp)
                                ) {
                                    tags.forEach { tag ->
                                        Text(
                                            tag,
                                            style = MaterialTheme.typography.labelLarge,
                                            fontWeight = FontWeight.SemiBold,
                                            color = ink,
                                            modifier = Modifier
                                                .clip(RoundedCornerShape(50))
                                                .background(ink.copy(alpha = 0.08f))
                                                .padding(horizontal = 11.dp, vertical = 5.dp)
                                        )
                                    }
                                }
                            } else {
                                // This branch covers every other label, as well as an "Inspired
                                // by" value with only one item.
                                Text(
                                    value,
                                    style = MaterialTheme.typography.bodyLarge,
                                    color = ink,
                                    fontWeight = FontWeight.Medium,
                                    modifier = Modifier.padding(top = 3.dp)
                                )
                            }
                        }
                    }
                }
            }

            // The artist's links, as one wrapping row of chips.
            if (links.isNotEmpty()) {
                // The chips wrap onto new lines; each chip caps itself at 260dp in LinkChip, so a
                // single long label cannot take a whole row.
                FlowRow(
                    Modifier.padding(top = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    links.forEach { link ->
                        LinkChip(link, ink, dim, chip, onOpenLink)
                    }
                }
            }
        }
    }
}

/** The stat line; on its first showing each number counts up from zero. */
@Composable
private fun StatLine(stats: List<Pair<Long, String>>, ink: Color, dim: Color, dimmer: Color) {
    // rememberSaveable keeps the flag when a lazy-list item scrolls away and back or the screen is
    // recreated. When the flag is restored as true, the animation starts at its target and the
    // numbers appear without counting up again.
    val entered = rememberSaveable { mutableStateOf(false) }
    // The effect runs after the first composition, so the first frame shows zeros and p then rises
    // to 1 over 900ms.
    LaunchedEffect(Unit) { entered.value = true }
    val p by animateFloatAsState(
        targetValue = if (entered.value) 1f else 0f,
        animationSpec = tween(900, easing = FastOutSlowInEasing),
        label = "about-stats"
    )
    Text(
        buildAnnotatedString {
            // The separator goes before every stat except the first, so three stats give "a · b ·
            // c".
            stats.forEachIndexed { i, (count, word) ->
                if (i > 0) withStyle(SpanStyle(color = dimmer)) { append("  \u00b7  ") }
                withStyle(SpanStyle(color = ink, fontWeight = FontWeight.Bold)) {
                    // Each count is scaled by the progress and truncated before formatting; 1234
                    // at p = 0.5 shows formatPlays(617). All three stats go through formatPlays,
                    // not only plays.
                    append(formatPlays((count * p).toLong()))
                }
                // The word carries no span, so it takes the Text's base dim color.
                append(" $word")
            }
        },
        style = MaterialTheme.typography.bodyMedium,
        color = dim,
        maxLines = 2,
        modifier = Modifier.padding(top = 10.dp)
    )
}

/** The about paragraphs, clamped to six lines, with a "Read more" / "Show less" toggle
 *  when they don't fit. */
@Composable
private fun AboutWords(paragraphs: List<String>, ink: Color, dim: Color) {
    // Saveable, so the expanded state survives scrolling the item away and back.
    val expanded = rememberSaveable { mutableStateOf(false) }
    // Measured at the collapsed clamp, because that is the only honest test: a text
    // that happens to end on line six was never cut.
    val overflowed = remember { mutableStateOf(false) }
    // animateContentSize animates the height change when the text expands or collapses.
    Column(Modifier.padding(top = 14.dp).animateContentSize()) {
        // While expanded, the layout result is ignored, so overflowed keeps its collapsed value
        // and the toggle stays visible.
        Text(
            paragraphs.joinToString("\n\n"),
            style = MaterialTheme.typography.bodyMedium,
            lineHeight = 22.sp,
            color = ink,
            maxLines = if (expanded.value) Int.MAX_VALUE else 6,
            overflow = TextOverflow.Ellipsis,
            onTextLayout = { result -> if (!expanded.value) overflowed.value = result.hasVisualOverflow }
        )
        // After a restore with expanded true, overflowed starts false, but the expanded check
        // alone keeps the toggle.
        if (overflowed.value || expanded.value) {
            // The chevron rotates from 0° to 180°, so it points up while expanded.
            val chevron by animateFloatAsState(
                targetValue = if (expanded.value) 180f else 0f,
                label = "about-more"
            )
            Row(
                Modifier
                    .padding(top = 6.dp)
                    .heightIn(min = 32.dp) // a real tap target, not a text-sized sliver
                    .clip(RoundedCornerShape(5.dp))
                    .clickable { expanded.value = !expanded.value }
                    .padding(end = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    if (expanded.value) "Show less" else "Read more",
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.Bold,
                    color = dim
                )
                Icon(
                    Icons.Filled.KeyboardArrowDown, null,
                    modifier = Modifier.size(16.dp).rotate(chevron),
                    tint = dim
                )
            }
        }
    }
}

/** One link chip: the platform's mark or a link icon, then its label. */
@Composable
private fun LinkChip(link: AboutLink, ink: Color, dim: Color, chip: Color, onOpenLink: (String) -> Unit) {
    val linkInteraction = rememberPressInteractionSource()
    // Only social links build their URL, from the handle through the platform. Music and custom
    // links already carry a full URL.
    val open = when (link) {
        is AboutLink.Music -> link.url
        is AboutLink.Social -> link.platform.urlFor(link.handle)
        is AboutLink.Custom -> link.url
    }
    // The fixed 34dp height and 260dp maximum width, together with single-line ellipsis, keep all
    // chips the same size and shape.
    Row(
        Modifier
            .height(34.dp)
            .widthIn(max = 260.dp)
            .clip(RoundedCornerShape(50))
            .background(chip)
            .clickable(linkInteraction, null) { onOpenLink(open) }
            .pressScale(linkInteraction)
            .padding(start = 11.dp, end = 13.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        when (link) {
            // The brand mark in its own tint; marks whose color is pure black fall
            // back to the ink.
            is AboutLink.Music -> {
                // Only the exact opaque-black value falls back to ink; a near-black brand color
                // keeps its own tint. The platform color is compared as a Long.
                val mark = if (link.platform.color == 0xFF000000L) ink
                else platformTint(link.platform)
                PlatformLogo(link.platform, size = 16.dp, tint = mark)
            }
            is AboutLink.Social -> SocialPlatformIcon(link.platform, dim, Modifier.size(16.dp))
            is AboutLink.Custom -> LinkIcon(dim, Modifier.size(16.dp))
        }
        Spacer(Modifier.width(7.dp))
        // The label source mirrors the icon branch: the platform title, the handle's display form,
        // or the custom label.
        Text(
            when (link) {
                is AboutLink.Music -> link.platform.title
                is AboutLink.Social -> link.platform.displayFor(link.handle)
                is AboutLink.Custom -> link.label
            },
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.SemiBold,
            color = ink,
            maxLines = 1, overflow = TextOverflow.Ellipsis
        )
    }
}

/** The outlined "Edit" chip beside the name. */
@Composable
private fun EditChip(ink: Color, line: Color, onClick: () -> Unit) {
    val interaction = rememberPressInteractionSource()
    // The border is drawn with the same 6dp shape as the clip, so the outline follows the rounded
    // corners.
    Box(
        Modifier
            .height(32.dp)
            .clip(RoundedCornerShape(6.dp))
            .border(1.dp, line, RoundedCornerShape(6.dp))
            .clickable(interaction, null, onClick = onClick)
            .pressScale(interaction)
            .padding(horizontal = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            "Edit",
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.SemiBold,
            color = ink
        )
    }
}

/** A minimal map pin — the location line uses this instead of an emoji. */
@Composable
private fun PlaceMark(tint: Color, modifier: Modifier = Modifier) {
    Canvas(modifier) {
        // u is one unit of a 24-unit grid based on the smaller side. A non-square box draws the
        // pin anchored at the top-left rather than centered.
        val u = size.minDimension / 24f
        val path = Path().apply {
            // Four curves trace a teardrop from the tip at (12, 21.5) round a bulb whose widest
            // points sit at y = 9.6.
            moveTo(12f * u, 21.5f * u)
            cubicTo(12f * u, 21.5f * u, 5f * u, 14.8f * u, 5f * u, 9.6f * u)
            cubicTo(5f * u, 5.6f * u, 8.1f * u, 2.5f * u, 12f * u, 2.5f * u)
            cubicTo(15.9f * u, 2.5f * u, 19f * u, 5.6f * u, 19f * u, 9.6f * u)
            cubicTo(19f * u, 14.8f * u, 12f * u, 21.5f * u, 12f * u, 21.5f * u)
            close()
        }
        // The stroke width scales with u, so it stays 2 grid units at any size.
        drawPath(path, tint, style = Stroke(width = 2f * u))
        // The dot shares the bulb's center at (12, 9.6) and has a radius of 2.4 units.
        drawCircle(tint, radius = 2.4f * u, center = Offset(12f * u, 9.6f * u))
    }
}

/** A filled primary pill button. */
@Composable
private fun FilledPill(label: String, onClick: () -> Unit) {
    // The pill uses the app's button shape and a primary fill, with the same press-scale handling
    // as the other chips.
    val interaction = rememberPressInteractionSource()
    Box(
        Modifier
            .clip(AppShapes.button)
            .background(MaterialTheme.colorScheme.primary)
            .clickable(interaction, null, onClick = onClick)
            .pressScale(interaction)
            .padding(horizontal = 26.dp, vertical = 10.dp)
    ) {
        Text(
            label,
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onPrimary
        )
    }
}
