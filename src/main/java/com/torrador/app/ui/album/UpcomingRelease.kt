/*
 * Renders the pre-release parts of an album page: a live countdown card, a pre-save pill with a
 * row of secondary chips, a plain release-date line and dimmed rows for tracks that are not out
 * yet. The countdown path parses the release timestamp once, and a ticking effect recomputes the
 * whole seconds left from the wall clock every second. UpcomingDrop renders nothing when parsing
 * fails or the count reaches zero; otherwise ReleaseCountdownCard splits the seconds into day,
 * hour, minute and second cells, each drawn by RollingNumber. The pre-save pill keeps two
 * Animatables and a busy flag, swipping, which are shared between its click handler and
 * presaveAnimation. All date strings use the device's time zone with US English day and month
 * names.
 */
package com.torrador.app.ui.album

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.lerp
import androidx.compose.ui.unit.sp
import com.torrador.app.song.Timestamps
import com.torrador.app.ui.components.pressScale
import com.torrador.app.ui.components.rememberAppHaptics
import com.torrador.app.ui.components.rememberPressInteractionSource
import com.torrador.app.ui.theme.rememberDisplayFamily
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.PI
import kotlin.math.sin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Seconds left until [releaseAt], ticking once a second; null when the timestamp can't be read. */
@Composable
private fun rememberSecondsUntil(releaseAt: String): Long? {
    // Parsing is remembered per releaseAt, so it runs once per timestamp. An unreadable timestamp
    // returns null before any ticking state or effect is set up.
    val targetMillis = remember(releaseAt) { Timestamps.millisOrNull(releaseAt) } ?: return null
    // The first value is computed synchronously, so the first frame already shows the right count
    // instead of waiting a second. Keying on releaseAt resets the count when the timestamp
    // changes.
    var secondsLeft by remember(releaseAt) { mutableLongStateOf(secondsUntil(targetMillis)) }
    // Keying on releaseAt cancels the old loop and starts a new one when the timestamp changes.
    // The loop ends once secondsLeft reaches 0, and secondsUntil never returns less than 0. If the
    // target is already past on first composition, the loop body never runs.
    LaunchedEffect(releaseAt) {
        while (secondsLeft > 0) {
            // Each tick re-reads the clock rather than subtracting one. If the delay overshoots or
            // the effect resumes late, the next value jumps straight to the correct count instead
            // of drifting.
            delay(1000)
            secondsLeft = secondsUntil(targetMillis)
        }
    }
    // The result is null only when the timestamp could not be parsed, and 0 once the release time
    // has passed.
    return secondsLeft
}

/**
 * A live countdown to an upcoming release.
 *
 * Renders only while the release time is still in the future, so it disappears on its own the
 * moment the release lands.
 */
@Composable
fun UpcomingDrop(
    releaseAt: String,
    @Suppress("UNUSED_PARAMETER") releaseKind: String,
    @Suppress("UNUSED_PARAMETER") trackCount: Int,
    @Suppress("UNUSED_PARAMETER") announcedAt: String? = null,
    modifier: Modifier = Modifier,
) {
    // An unreadable release timestamp renders nothing at all.
    val secondsLeft = rememberSecondsUntil(releaseAt) ?: return
    // Zero means the release moment has arrived. The state change from the ticker recomposes this
    // call, and the card is dropped from the UI.
    if (secondsLeft <= 0L) return
    ReleaseCountdownCard(releaseAt, secondsLeft, modifier)
}

/**
 * The dark, bordered "Releases in" block — a "Fri 12 Jun · 05:00" header above the rolling
 * days/hours/minutes/seconds cells.
 */
@Composable
private fun ReleaseCountdownCard(releaseAt: String, secondsLeft: Long, modifier: Modifier) {
    // Both header strings depend only on the timestamp, so they are cached per releaseAt. The year
    // check inside dropDay therefore uses the year at first composition.
    val dateText = remember(releaseAt) { dropDay(releaseAt) }
    val timeText = remember(releaseAt) { dropTime(releaseAt) }

    val corner = 20.dp
    // Worked example for 93784 seconds: 93784 / 86400 = 1 day, and 7384 / 3600 = 2 hours. Then
    // 93784 % 3600 = 184 gives 3 minutes, and 93784 % 60 = 4 seconds. Days have no upper cap, so
    // 150 days shows as "150".
    val totalDays = secondsLeft / 86400
    val hours = (secondsLeft % 86400) / 3600
    val minutes = (secondsLeft % 3600) / 60
    val seconds = secondsLeft % 60
    // Each unit is its own cell separated by a vertical rule.
    val units: List<Pair<Long, String>> = listOf(
        totalDays to if (totalDays == 1L) "DAY" else "DAYS",
        hours to "HRS",
        minutes to "MIN",
        seconds to "SEC",
    )
    // Digits use the app's display family.
    val calcFont = rememberDisplayFamily()
    val numberStyle = TextStyle(
        fontFamily = calcFont,
        fontSize = 30.sp,
        lineHeight = 34.sp,
        fontWeight = FontWeight.Black,
    )

    // Non-tappable, data-only block drawn as a subtle recessed well.
    val well = RoundedCornerShape(corner)
    // The top padding comes before clip, so the 6dp gap sits outside the well. The last padding
    // comes after border, so the content sits inside the outline.
    Column(
        modifier
            .fillMaxWidth()
            .padding(top = 6.dp)
            .clip(well)
            .background(Color.Black.copy(alpha = 0.25f))
            .border(1.dp, Color.White.copy(alpha = 0.10f), well)
            .padding(horizontal = 16.dp, vertical = 14.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                Icons.Filled.DateRange,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.width(8.dp))
            // Giving the label weight 1f lets it take the leftover width, which pushes the date
            // text to the right edge.
            Text(
                "Releases in",
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The header shows a date only when the timestamp formatted successfully. The time is
            // appended only when it also formatted.
            if (dateText != null) {
                val whenLine = if (timeText != null) "$dateText · $timeText" else dateText
                Text(
                    whenLine,
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                )
            }
        }
        Spacer(Modifier.height(10.dp))
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Every cell takes an equal weight. The 1dp rules are fixed width and are added only
            // between cells, so four cells get three dividers.
            units.forEachIndexed { index, (value, label) ->
                Column(
                    Modifier.weight(1f),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Each cell has its own RollingNumber keyed on its own value. The seconds cell
                    // animates every tick, while the other cells animate only when their value
                    // changes.
                    RollingNumber(value, style = numberStyle, color = Color.White)
                    Text(
                        label,
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.SemiBold,
                        letterSpacing = 0.8.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                    )
                }
                if (index < units.lastIndex) {
                    Box(
                        Modifier
                            .width(1.dp)
                            .height(34.dp)
                            .background(Color.White.copy(alpha = 0.12f)),
                    )
                }
            }
        }
    }
}


/** Rolling digits so each tick slides in instead of blinking. */
@Composable
private fun RollingNumber(value: Long, style: TextStyle, color: Color) {
    // AnimatedContent starts a transition whenever targetState changes. togetherWith runs the
    // incoming slide and fade at the same time as the 120ms fade-out.
    AnimatedContent(
        targetState = value,
        transitionSpec = {
            // New digit slides in from above while the old one fades out quickly.
            (slideInVertically(tween(420, easing = FastOutSlowInEasing)) { -it * 6 / 10 } + fadeIn(tween(300)))
                .togetherWith(fadeOut(tween(120)))
        },
        label = "dropNumber",
    ) { v ->
        Text(String.format("%02d", v), style = style, color = color, maxLines = 1)
    }
}

/** "Thu 12 Jun" — the release day as a short label for the countdown header. */
private fun dropDay(iso: String): String? = try {
    // This return leaves the whole function with null, not just the try block.
    val millis = Timestamps.millisOrNull(iso) ?: return null
    val released = Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault())
    val thisYear = Instant.now().atZone(ZoneId.systemDefault()).year
    // The year is left out only when the release falls in the current calendar year in the
    // device's zone. A release in any other year gets the four-digit year appended.
    val pattern = if (released.year == thisYear) "EEE d MMM" else "EEE d MMM yyyy"
    // Locale.US fixes the day and month names to English, while the time zone still follows the
    // device.
    DateTimeFormatter.ofPattern(pattern, Locale.US).format(released)
} catch (_: Throwable) {
    // Any failure while converting or formatting yields null, and the header then simply leaves
    // out the date.
    null
}

/** "05:00" — the release time in 24-hour form, shown after the date in the countdown header. */
private fun dropTime(iso: String): String? = try {
    val millis = Timestamps.millisOrNull(iso) ?: return null
    val released = Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault())
    // HH gives a zero-padded 24-hour clock, so 5 a.m. shows as "05:00" and 5 p.m. as "17:00".
    DateTimeFormatter.ofPattern("HH:mm", Locale.US).format(released)
} catch (_: Throwable) {
    null
}

/**
 * Integer division truncates: 1500ms left gives 1 and 999ms gives 0, so the count reaches zero
 * during the final second. A negative difference is clamped to 0.
 */
private fun secondsUntil(targetMillis: Long): Long =
    ((targetMillis - System.currentTimeMillis()) / 1000).coerceAtLeast(0)

/** "Releases on 12 Jun 2026 at 05:00" — concrete date and time of the release. */
@Composable
fun releaseDateLine(releaseAt: String): String? = remember(releaseAt) {
    // The string is computed once per releaseAt and kept across recompositions.
    try {
        // return@remember exits only the lambda, so remember caches null for this timestamp.
        val millis = Timestamps.millisOrNull(releaseAt) ?: return@remember null
        val zoned = Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault())
        val day = DateTimeFormatter.ofPattern("d MMM yyyy", Locale.US).format(zoned)
        val time = DateTimeFormatter.ofPattern("HH:mm", Locale.US).format(zoned)
        "Releases on $day at $time"
    } catch (_: Throwable) {
        null
    }
}

/**
 * Stacks the large pre-save pill above a row of chips. The count chip is always present and is not
 * clickable. Share and More appear only when their callbacks are supplied. Each chip has weight
 * 1f, so one to three chips split the width equally.
 */
@Composable
fun PresaveButton(
    isPresaved: Boolean,
    count: Long,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onShare: (() -> Unit)? = null,
    onMore: (() -> Unit)? = null,
) {
    Column(modifier.fillMaxWidth()) {
        // The hero action, rendered as the shared animated pill.
        AnimatedPresaveButton(isPresaved = isPresaved, onToggle = onClick, large = true)
        Spacer(Modifier.height(12.dp))
        // Secondary release controls under the presave pill.
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // A count of 0 or less reads "Be the first"; 12 reads "12 waiting".
            ReleaseChip(
                icon = Icons.Filled.Person,
                label = if (count > 0) "$count waiting" else "Be the first",
                onClick = null,
                modifier = Modifier.weight(1f),
            )
            if (onShare != null) {
                ReleaseChip(
                    icon = Icons.Filled.Share,
                    label = "Share",
                    onClick = onShare,
                    modifier = Modifier.weight(1f),
                )
            }
            if (onMore != null) {
                ReleaseChip(
                    icon = Icons.Filled.MoreVert,
                    label = "More",
                    onClick = onMore,
                    modifier = Modifier.weight(1f),
                    isMore = true,
                )
            }
        }
    }
}

/** Icon + short label share one line; the label ellipsizes instead of wrapping. */
@Composable
private fun ReleaseChip(
    icon: ImageVector,
    label: String,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
    isMore: Boolean = false,
) {
    val shape = RoundedCornerShape(16.dp)
    val interaction = rememberPressInteractionSource()
    val base = modifier
        .height(44.dp)
        .clip(shape)
        .background(Color.White.copy(alpha = 0.06f))
        .border(1.dp, Color.White.copy(alpha = 0.08f), shape)
    // Without onClick, no clickable or pressScale is attached, so the chip shows no press feedback
    // and ignores taps.
    val tap = if (onClick != null) {
        Modifier
            .clickable(interactionSource = interaction, indication = null, onClick = onClick)
            .pressScale(interaction)
    } else {
        Modifier
    }
    // base comes before the padding, so the background and border cover the full chip and the
    // padding only insets the content.
    Row(
        base.then(tap).padding(horizontal = 10.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            icon,
            contentDescription = null,
            modifier = Modifier.size(16.dp).graphicsLayer { if (isMore) rotationZ = 90f },
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.width(7.dp))
        Text(
            label,
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.SemiBold,
            color = MaterialTheme.colorScheme.onBackground,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * The shared pre-save control — one pill, two sizes.
 *
 * - [large] = release page's hero action.
 * - small (default) = compact chip.
 *
 * Tapping an unsaved pill fires a long-press haptic, toggles, and plays the animation: the pill
 * fills white, collapses to a swinging bell, then opens again. Tapping a saved pill just
 * untoggles — no animation.
 */
@Composable
fun AnimatedPresaveButton(
    isPresaved: Boolean,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier,
    large: Boolean = false,
) {
    // height is also the collapsed width, so a fully morphed pill is a circle around the bell.
    val height = if (large) 52.dp else 32.dp
    val scope = rememberCoroutineScope()
    val haptic = rememberAppHaptics()
    // 0 = full pill, 1 = bell. Drives width and label fade.
    val morph = remember { Animatable(0f) }
    // 0..1 progress of the bell swing while animating.
    val edge = remember { Animatable(0f) }
    // swipping is true from an unsaved tap until the bell swing finishes. While true, it blocks
    // taps and forces the white animating look.
    val swipping = remember { mutableStateOf(false) }

    // Large rests as a white pill with dark ink; small rests transparent. While animating, both
    // fill white with a white edge and dark ink.
    val accent = Color.White
    val dark = Color(0xFF111111)
    val restFill = if (large) Color.White else Color.Transparent
    // The colors are chosen in priority order: animating first, then already presaved, then the
    // resting look for this size.
    val activeFill =
        if (swipping.value) Color.White else if (isPresaved) Color.White.copy(alpha = 0.08f) else restFill
    val restIcon = if (large) dark else MaterialTheme.colorScheme.onBackground
    val activeIcon =
        if (swipping.value) dark else if (isPresaved) MaterialTheme.colorScheme.onBackground else restIcon
    val baseBorder = if (large) accent else MaterialTheme.colorScheme.outline
    val activeBorder =
        if (swipping.value) accent else if (isPresaved) accent.copy(alpha = 0.16f) else baseBorder

    // Colors EASE between states instead of snapping.
    val fill by animateColorAsState(activeFill, tween(200), label = "presaveFill")
    val iconTint by animateColorAsState(activeIcon, tween(200), label = "presaveInk")
    val border by animateColorAsState(activeBorder, tween(200), label = "presaveEdge")

    BoxWithConstraints(
        modifier.fillMaxWidth().height(height),
        contentAlignment = Alignment.Center,
    ) {
        // maxWidth is the full width from fillMaxWidth. lerp moves from it to height as morph goes
        // 0 to 1. For example, 320dp wide at morph 0.5 gives 320 + (52 − 320) × 0.5 = 186dp.
        val expanded = maxWidth
        val width = lerp(expanded, height, morph.value)
        val hovering = rememberPressInteractionSource()

        Row(
            Modifier
                .width(width)
                .height(height)
                .clip(CircleShape)
                .background(fill)
                .border(1.dp, border, CircleShape)
                .clickable(interactionSource = hovering, indication = null) {
                    // Taps during the animation are ignored, so a quick double tap cannot toggle
                    // twice.
                    if (swipping.value) return@clickable
                    // Un-saving calls onToggle directly, with no haptic and no morph.
                    if (isPresaved) {
                        onToggle()
                    } else {
                        // onToggle fires before the animation starts. The flag is set before
                        // launch, so a second tap in the same frame is already rejected. The
                        // animation runs in this composition's coroutine scope.
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        onToggle()
                        swipping.value = true
                        scope.launch { presaveAnimation(morph, edge, swipping) }
                    }
                }
                .pressScale(hovering),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Damped swing of the bell while the animation runs.
            val wobble = if (swipping.value) {
                (sin(edge.value * PI * 6.0) * 24.0 * (1f - edge.value)).toFloat()
            } else 0f
            // sin(edge × 6π) makes three full swings as edge runs from 0 to 1, and the 24°
            // amplitude shrinks linearly to 0. For example, edge 0.25 gives sin(1.5π) = −1, so −24
            // × 0.75 = −18°.
            Icon(
                Icons.Filled.Notifications,
                contentDescription = null,
                modifier = Modifier
                    .size(if (large) 20.dp else 14.dp)
                    .graphicsLayer {
                        // Swing around a point near the top, like a ringing bell.
                        rotationZ = wobble
                        // Pivoting 10% down from the icon's top makes the bottom swing widest.
                        transformOrigin = TransformOrigin(0.5f, 0.1f)
                    },
                tint = iconTint,
            )
            // "Pre-save" word fades as the morph closes, leaving the centered bell.
            if (morph.value < 0.45f) {
                // The label is composed only while morph is below 0.45. Its fading alpha reaches
                // zero near 0.4545, so it has almost fully faded by the time it is removed.
                Spacer(Modifier.width(if (large) 9.dp else 5.dp))
                // During the animation the text stays "Pre-save" even though onToggle has already
                // fired. It becomes "Pre-saved" once the flag clears as the pill reopens.
                val showSaved = isPresaved && !swipping.value
                val text = if (showSaved) "Pre-saved" else "Pre-save"
                // The label's alpha is multiplied by 1 − 2.2 × morph, clamped to 0..1. For
                // example, morph 0.3 leaves 0.34 of the ink's alpha.
                Text(
                    text,
                    style = if (large) MaterialTheme.typography.titleSmall else MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.Bold,
                    color = iconTint.copy(alpha = iconTint.alpha * (1f - morph.value * 2.2f).coerceIn(0f, 1f)),
                    maxLines = 1,
                    softWrap = false,
                )
            }
        }
    }
}

/** Collapses the pill to the bell, swings the bell, then opens the pill again. */
private suspend fun presaveAnimation(
    morph: Animatable<Float, AnimationVector1D>,
    edge: Animatable<Float, AnimationVector1D>,
    swipping: MutableState<Boolean>,
) {
    // The steps must run in order. The pill collapses over 420ms, then edge is snapped back to 0
    // because a previous run left it at 1.
    morph.animateTo(1f, tween(420, easing = FastOutSlowInEasing))
    edge.snapTo(0f)
    // The bell swings for 900ms, with the wobble driven by edge.
    edge.animateTo(1f, tween(900))
    // The flag clears before reopening, so the colors ease back to the saved look and taps are
    // accepted again during the final 320ms. The whole sequence takes about 1640ms.
    swipping.value = false
    morph.animateTo(0f, tween(320, easing = FastOutSlowInEasing))
}

@Composable
fun LockedTrackRow(position: Int, title: String?, modifier: Modifier = Modifier) {
    // The position number sits in a fixed 24dp column, so titles line up for one- and two-digit
    // numbers.
    Row(
        modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            "$position",
            modifier = Modifier.width(24.dp),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
        )
        Spacer(Modifier.width(10.dp))
        // Greyed-out artwork placeholder with a lock.
        Box(
            Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.Filled.Lock,
                contentDescription = null,
                modifier = Modifier.size(15.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
            )
        }
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            // A missing title falls back to "Track" plus the position, so row 3 reads "Track 3".
            Text(
                title ?: "Track $position",
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.55f),
                maxLines = 1,
            )
            // The subtitle is the same for every locked row.
            Text(
                "Not available yet",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                maxLines = 1,
            )
        }
    }
}
