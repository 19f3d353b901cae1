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
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.clickable
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextOverflow
import com.torrador.app.ui.components.rememberPressInteractionSource
import com.torrador.app.ui.theme.AppShapes
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.vector.ImageVector
import com.torrador.app.ui.components.shareBoxIcon
import com.torrador.app.ui.components.pressScale
import kotlinx.coroutines.launch
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.IntOffset
import com.torrador.app.artist.ArtistTab
import kotlin.math.roundToInt
import kotlinx.coroutines.coroutineScope
import com.torrador.app.artist.formatPlays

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

/** Value-over-label stat used in the artist header band. Clickable when [onClick]
 *  is non-null; passing null makes it purely informational. */
@Composable
private fun Stat(value: String, label: String, onClick: (() -> Unit)?) {
    val mod = if (onClick != null) {
        // The clip comes before clickable so the press feedback stays inside the chip shape.
        Modifier.clip(AppShapes.chip).clickable(onClick = onClick)
    } else Modifier
    Column(modifier = mod, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(
            value,
            color = MaterialTheme.colorScheme.onBackground,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleSmall,
        )
        Text(
            label,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            // Fixed line height, centred and untrimmed, so the label's line metrics
            // stay stable under the value above it.
            style = MaterialTheme.typography.labelSmall.copy(
                lineHeight = 15.sp,
                lineHeightStyle = LineHeightStyle(
                    alignment = LineHeightStyle.Alignment.Center, trim = LineHeightStyle.Trim.None,
                ),
            ),
        )
    }
}

/**
 * Collapsible biography: ellipsized to 4 lines with a trailing "… more" (in the
 * secondary colour) at the end of the 4th line, added only once the text actually
 * overflows — so a short bio renders in full with no control. Tap to expand;
 * expanded text adds " less" after the last line. The block is clickable only once
 * an overflow has been measured.
 */
@Composable
fun ArtistBio(bio: String, modifier: Modifier = Modifier) {
    // Keying on bio collapses the block again whenever a different bio is shown.
    var expanded by remember(bio) { mutableStateOf(false) }
    // Char offset where the "… more" token must begin (null = not yet measured /
    // no overflow). Reset on bio change.
    var ellipsisStart by remember(bio) { mutableStateOf<Int?>(null) }

    val bodySmall = MaterialTheme.typography.bodySmall
    val secondary = MaterialTheme.colorScheme.onSurfaceVariant
    val measurer = rememberTextMeasurer()
    // Width of the "… more" token, used to reserve room for it at the end of the last line.
    val moreWidth = remember(bodySmall) { measurer.measure(AnnotatedString("… more"), bodySmall).size.width }

    // Collapsed: truncate to the measured cut, then tack "… more" on in secondary colour.
    // The span is the last thing appended to this string, so after wrapping it ends the
    // final line. Expanded: full text + " less".
    val annotated = buildAnnotatedString {
        if (ellipsisStart != null && !expanded) {
            // trimEnd drops any whitespace before the cut so "… more" sits directly after the last
            // word.
            append(bio.take(ellipsisStart!!).trimEnd())
            withStyle(SpanStyle(color = secondary)) { append("… more") }
        } else {
            // While ellipsisStart is still null, the full bio is laid out so onTextLayout can
            // detect overflow against the 4-line limit.
            append(bio)
            if (expanded) withStyle(SpanStyle(color = secondary)) { append(" less") }
        }
    }
    val interaction = rememberPressInteractionSource()

    Text(
        text = annotated,
        modifier = modifier
            .animateContentSize()
            .then(
                if (ellipsisStart != null) Modifier.clickable(
                    interactionSource = interaction,
                    indication = null,
                ) { expanded = !expanded } else Modifier,
            ),
        color = MaterialTheme.colorScheme.onBackground,
        style = bodySmall,
        maxLines = if (expanded) Int.MAX_VALUE else COLLAPSED_BIO_LINES,
        overflow = TextOverflow.Ellipsis,
        onTextLayout = { result ->
            if (!expanded && ellipsisStart == null && result.hasVisualOverflow) {
                // While collapsed, lineCount is at most 4, so this is the last visible line, not
                // the last line of the full bio.
                val last = result.lineCount - 1
                // This can go negative when "… more" is wider than the text box, which is why the
                // x offset below is clamped to 0.
                val lineEnd = result.size.width - moreWidth
                val cut = if (result.getLineRight(last) <= lineEnd) {
                    // "… more" fits after the last visible text: cut at the visible end
                    // of the last line so it starts right after the last visible word.
                    result.getLineEnd(last, visibleEnd = true)
                } else {
                    // The last line is too full: cut at the character found where
                    // "… more" has to start, hiding the tail of that line.
                    val y = (result.getLineTop(last) + result.getLineBottom(last)) / 2f
                    result.getOffsetForPosition(
                        Offset(lineEnd.toFloat().coerceAtLeast(0f), y)
                    )
                }
                // The lower bound keeps at least one character of bio before "… more", and the
                // upper bound keeps take() within the string. Once this is set, the measuring
                // branch never runs again for this bio, so the cut is measured only once.
                ellipsisStart = cut.coerceIn(1, bio.length)
            }
        },
    )
}

// Artist action row: the play-all button, the secondary button and the share button,
// each with its own press feedback.
@Composable
fun ArtistActions(
    canPlay: Boolean,
    playLabel: String = "Play all",
    secondaryLabel: String,
    secondaryIcon: ImageVector?,
    onPlayAll: () -> Unit,
    onSecondary: () -> Unit,
    onShare: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Both weighted buttons split what is left after the fixed 40dp share box and two 10dp gaps.
    // For example, a 360dp row minus 40dp of padding leaves 320dp, then minus 40 and 20 leaves
    // 260dp, so each button is 130dp.
    Row(
        modifier = modifier.fillMaxWidth().padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Play button, filled with the primary colour while playback is possible.
        val playSrc = rememberPressInteractionSource()
        // When canPlay is false, clickable is disabled and emits no presses, so pressScale does
        // not react either.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
            modifier = Modifier
                .weight(1f)
                .height(40.dp)
                .clip(AppShapes.button)
                .background(if (canPlay) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant)
                .clickable(
                    interactionSource = playSrc,
                    indication = null,
                    enabled = canPlay,
                    onClick = onPlayAll,
                )
                .pressScale(playSrc),
        ) {
            Icon(
                Icons.Filled.PlayArrow,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onPrimary,
                modifier = Modifier.size(20.dp),
            )
            Spacer(Modifier.width(6.dp))
            Text(
                playLabel,
                style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold),
                color = MaterialTheme.colorScheme.onPrimary,
            )
        }

        // Secondary outline button.
        val selSrc = rememberPressInteractionSource()
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
            modifier = Modifier
                .weight(1f)
                .height(40.dp)
                .clip(AppShapes.button)
                .border(1.dp, MaterialTheme.colorScheme.outline, AppShapes.button)
                .clickable(
                    interactionSource = selSrc,
                    indication = null,
                    onClick = onSecondary,
                )
                .pressScale(selSrc),
        ) {
            // The icon and its spacer appear together, so a label without an icon stays centred
            // with no leading gap.
            if (secondaryIcon != null) {
                Icon(
                    secondaryIcon,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onBackground,
                    modifier = Modifier.size(16.dp),
                )
                Spacer(Modifier.width(6.dp))
            }
            // One line with ellipsis keeps a long label inside the fixed 40dp height and the
            // equal-width slot.
            Text(
                secondaryLabel,
                style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.SemiBold),
                color = MaterialTheme.colorScheme.onBackground,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }

        // Square share button whose fill fades in while it is pressed.
        val shareSrc = rememberPressInteractionSource()
        val isPressed by shareSrc.collectIsPressedAsState()
        // With indication = null, this 0.12-alpha fill fading over 120ms is the share button's
        // only pressed highlight.
        val fill by animateColorAsState(
            targetValue = MaterialTheme.colorScheme.onBackground.copy(alpha = if (isPressed) 0.12f else 0f),
            animationSpec = tween(120),
            label = "shareFill",
        )
        // Scale of the share button, animated when it is clicked.
        val scale = remember { Animatable(1f) }
        // This scope belongs to the composition, so a running scale animation is cancelled when
        // the header leaves.
        val scope = rememberCoroutineScope()
        // graphicsLayer comes before clip, background and border, so the scale shrinks the fill
        // and outline together.
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier
                .size(40.dp)
                .graphicsLayer { scaleX = scale.value; scaleY = scale.value }
                .clip(AppShapes.button)
                .background(fill)
                .border(1.dp, MaterialTheme.colorScheme.outline, AppShapes.button)
                .clickable(
                    interactionSource = shareSrc,
                    indication = null,
                    onClick = {
                        scope.launch {
                            // The coroutine is launched without waiting, so onShare runs at once.
                            // A new click cancels any running animation on the same Animatable and
                            // restarts from the current scale.
                            scale.animateTo(0.90f, tween(90))
                            // A spring brings the scale back to 1 after the 90ms shrink to 0.90,
                            // so the button settles instead of stopping hard.
                            scale.animateTo(1f, spring(stiffness = Spring.StiffnessMediumLow))
                        }
                        onShare()
                    },
                ),
        ) {
            // Only this button needs a contentDescription because it has no text label.
            Icon(
                shareBoxIcon,
                contentDescription = "Share",
                tint = MaterialTheme.colorScheme.onBackground,
                modifier = Modifier.size(18.dp),
            )
        }
    }
}

// A horizontally scrollable strip of tabs with a sliding indicator pill that follows the selected tab.
@Composable
fun ArtistTabs(
    tabs: List<ArtistTab>,
    selected: ArtistTab,
    onSelect: (ArtistTab) -> Unit,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    val listState = rememberScrollState()
    // Per-tab measured bounds (x, width) in px, keyed by tab. The pill follows the SELECTED one.
    val tabBounds = remember(tabs) { mutableStateMapOf<ArtistTab, Pair<Int, Int>>() }
    // Null until the selected tab has been measured; both effects below return early on null and
    // rerun once onGloballyPositioned records its bounds.
    val target = tabBounds[selected]
    val spec = spring<Float>(dampingRatio = 0.78f, stiffness = 420f)
    // These start at 0, but the pill is only drawn once pillPlaced is set by the first snap, so
    // that 0 is never shown.
    val px = remember { Animatable(0f) }
    val pw = remember { Animatable(0f) }
    var pillPlaced by remember { mutableStateOf(false) }

    // ── Pill: glide to the selected tab's bounds. After the first placement the pill SLIDES between
    // tabs; only the very first placement snaps so it never visibly flies in from 0.
    LaunchedEffect(target) {
        val (tx, tw) = target ?: return@LaunchedEffect
        if (!pillPlaced) {
            px.snapTo(tx.toFloat()); pw.snapTo(tw.toFloat()); pillPlaced = true
        } else {
            // Waits for both springs, which run side by side so x and width move together. A new
            // target cancels this effect, and the next animateTo starts from the current values,
            // so the pill turns mid-flight instead of jumping.
            coroutineScope {
                launch { px.animateTo(tx.toFloat(), spec) }
                launch { pw.animateTo(tw.toFloat(), spec) }
            }
        }
    }
    // ── Scroll the selected tab into view ONLY when it falls outside the visible stretch of the row
    // (with a 24dp margin). Tabs already visible are left exactly where they are.
    val viewport = listState.viewportSize
    // Also keyed on the viewport: on the first pass it can still be 0, and the effect has to run
    // again once the row has a size.
    LaunchedEffect(target, viewport) {
        val (ix, iw) = target ?: return@LaunchedEffect
        val visible = listState.viewportSize
        // A zero viewport means the row is not laid out yet. Any target computed from it would be
        // wrong.
        if (visible == 0) return@LaunchedEffect
        // Example at density 3: pad is 72px. For a visible width of 1080, scroll 0, ix 1000 and iw
        // 200, itemR is 1272, so the scroll target is 1272 - 1080 = 192.
        val pad = with(density) { 24.dp.roundToPx() }
        val itemL = ix - pad
        val scrollTarget = if (itemL < listState.value) {
            itemL
        } else {
            val itemR = ix + iw + pad
            if (itemR > listState.value + visible) itemR - visible else null
        }
        if (scrollTarget != null) {
            // itemL goes negative for a tab near the start, and itemR - visible can pass the end,
            // so clamp to the real scroll range.
            listState.animateScrollTo(scrollTarget.coerceIn(0, listState.maxValue))
        }
    }
    // Neutral, theme-aware dim fill so the selected tab reads against both the black and white
    // palettes.
    val activeTabFillColor = MaterialTheme.colorScheme.onBackground.copy(0.11f)
    // The pill layer is drawn first in the Box, so it sits BEHIND the tab labels.
    Column(modifier = modifier.fillMaxWidth()) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(listState)
                .padding(horizontal = 14.dp, vertical = 0.dp),
        ) {
            // ── Pill, BEHIND the labels: a short, low sliding underline. BottomStart + absolute x
            // offset so it never moves the Row layout.
            if (pillPlaced) {
                // The inset equals the tab's 16dp horizontal padding, so the underline spans only
                // the label. A tab narrower than twice the inset gets width 0, not a negative
                // width.
                val inset = with(density) { 16.dp.toPx() }
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .offset { IntOffset((px.value + inset).roundToInt(), 0) }
                        .width(with(density) { (pw.value - inset * 2f).coerceAtLeast(0f).toDp() })
                        .height(3.dp)
                        .clip(RoundedCornerShape(topStart = 3.dp, topEnd = 3.dp))
                        .background(MaterialTheme.colorScheme.onBackground),
                )
            } else {
                // ── Pill, BEHIND the labels: a capsule sliding between tabs. Offset + fixed height;
                // x/w animate in pixel space.
                if (pillPlaced) {
                    Box(
                        modifier = Modifier
                            .offset { IntOffset(px.value.roundToInt(), 0) }
                            .width(with(density) { pw.value.toDp() })
                            .height(38.dp)
                            .clip(CircleShape)
                            .background(activeTabFillColor),
                    )
                }
            }

            Row(verticalAlignment = Alignment.CenterVertically) {
                tabs.forEach { tab ->
                    val isSelected = tab == selected
                    // Ink doesn't snap on tap: it colour-animates from the outgoing selection to the
                    // new one.
                    val ink by animateColorAsState(
                        targetValue = if (isSelected) {
                            MaterialTheme.colorScheme.onBackground
                        } else {
                            MaterialTheme.colorScheme.onSurfaceVariant
                        },
                        animationSpec = tween(220),
                        label = "tabInk",
                    )
                    // One source feeds both clickable and pressScale, so the scale follows the
                    // same press as the click.
                    val interactionSource = rememberPressInteractionSource()

                    Box(
                        modifier = Modifier
                            .onGloballyPositioned { coords ->
                                val x = coords.positionInParent().x.roundToInt()
                                // Measured before the padding modifier, so this width includes the
                                // 16dp on each side.
                                val width = coords.size.width
                                // Only RECORD this tab's bounds — DON'T scroll here. The scroll is
                                // handled by the `target` LaunchedEffect above.
                                tabBounds[tab] = x to width
                            }
                            .height(46.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .clickable(
                                interactionSource = interactionSource,
                                indication = null,
                                role = Role.Tab,
                                onClick = { onSelect(tab) },
                            )
                            .pressScale(interactionSource)
                            .padding(horizontal = 16.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = tab.label,
                            color = ink,
                            fontSize = 15.sp,
                            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                            maxLines = 1,
                        )
                    }
                }
            }
        }
        HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(0.35f))
    }
}

// Translucent round dark button with press-scale feedback, for use over the hero image.
@Composable
private fun ScrimButton(onClick: () -> Unit, content: @Composable () -> Unit) {
    val source = rememberPressInteractionSource()
    // Indication is null, so pressScale is the only press feedback.
    Box(
        modifier = Modifier
            .size(38.dp)
            .clip(CircleShape)
            .background(androidx.compose.ui.graphics.Color.Black.copy(alpha = 0.45f))
            .clickable(interactionSource = source, indication = null, onClick = onClick)
            .pressScale(source),
        contentAlignment = Alignment.Center,
    ) { content() }
}

/**
 * Followers and following are always shown, formatted with formatPlays. Each one calls its own
 * click handler.
 */
@Composable
fun ArtistStats(
    followers: Long,
    following: Long,
    releases: Int?,
    onFollowersClick: () -> Unit,
    onFollowingClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier.fillMaxWidth().padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(26.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Stat(formatPlays(followers), "Followers", onFollowersClick)
        Stat(formatPlays(following), "Following", onFollowingClick)
        // A null or zero release count hides this stat, and it has no click handler.
        if ((releases ?: 0) > 0) Stat("$releases", "Releases", null)
    }
}

/** The verified seal in the name's inline slot, in the primary colour. */
@Composable
private fun verifiedInlineContent() {
    com.torrador.app.ui.components.VerifiedBadge(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.primary)
}

/** The staff crown in the name's inline slot. */
@Composable
private fun staffInlineContent() {
    com.torrador.app.ui.components.StaffBadge(Modifier.fillMaxSize())
}

/** The founding badge in the name's inline slot; [alternateText] is the slot's "#". */
@Composable
private fun profileHeroLambda12(foundingNumber: Int, memberSince: String?, alternateText: String) {
    com.torrador.app.ui.components.FoundingBadge(foundingNumber, memberSince)
}

/**
 * The name with its badge slots, at the largest of [NAME_STEPS] not above [nameSizeSp] at which
 * every word of the name fits on one line of the box's width; the smallest step when none fits.
 */
@Composable
private fun profileHeroLambda19(
    name: String,
    nameFamily: androidx.compose.ui.text.font.FontFamily,
    density: androidx.compose.ui.unit.Density,
    nameRuns: androidx.compose.ui.text.AnnotatedString,
    slotVisuals: Map<String, InlineTextContent>,
    nameSizeSp: androidx.compose.ui.unit.TextUnit,
    nameMeasurer: androidx.compose.ui.text.TextMeasurer,
    scope: androidx.compose.foundation.layout.BoxWithConstraintsScope,
) {
    val maxWidthPx = scope.constraints.maxWidth
    val size = remember(name, maxWidthPx, nameFamily, density, nameSizeSp) {
        val words = name.split(Regex("\\s+")).filter { it.isNotEmpty() }
        val pick = NAME_STEPS.filter { it <= nameSizeSp.value }.firstOrNull { step ->
            val style = androidx.compose.ui.text.TextStyle(fontSize = step.sp, fontWeight = FontWeight.Black, fontFamily = nameFamily)
            words.all { nameMeasurer.measure(it, style, softWrap = false, maxLines = 1).size.width <= maxWidthPx }
        }
        (pick ?: NAME_STEPS.last()).sp
    }
    Text(
        text = nameRuns,
        color = MaterialTheme.colorScheme.onBackground,
        fontSize = size,
        fontWeight = FontWeight.Black,
        fontFamily = nameFamily,
        lineHeight = (size.value * 1.05f).sp,
        maxLines = 2,
        overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
        inlineContent = slotVisuals,
    )
}
