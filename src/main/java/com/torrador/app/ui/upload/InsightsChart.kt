package com.torrador.app.ui.upload

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import com.torrador.app.ui.components.rememberAppHaptics
import com.torrador.app.upload.InsightPoint
import java.time.LocalDate
import kotlin.math.max
import kotlin.math.min

private val CHART_HEIGHT = 140.dp

private val AXIS_WIDTH = 34.dp

private val AXIS_GAP = 8.dp

private val MAX_BAR_WIDTH = 28.dp

// Up to this many points the chart plots one bar per day; past it each bar
// is a week.
private const val WEEKLY_AFTER = 45

private val BAR_RADIUS = 5.dp

// Share of each bar's lane that the bar itself fills.
private const val BAR_FILL = 0.62f

// Length of the grow-in animation.
private const val GROW_MS = 750

// Share of the grow animation spent staggering bars left to right; each bar
// grows over the remaining share.
private const val STAGGER = 0.35f

private val DAYS = listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")

private val MONTHS = listOf(
    "Jan", "Feb", "Mar", "Apr", "May", "Jun",
    "Jul", "Aug", "Sep", "Oct", "Nov", "Dec",
)

/**
 * Bar chart of plays: one bar per day, or per week for longer series.
 *
 * A day with no plays still draws as a hairline stub. Tapping or dragging
 * across the bars selects one and reads out its plays; a y-axis shows the
 * scale.
 */
@Composable
fun InsightsChart(
    points: List<InsightPoint>,
    peak: Long,
    modifier: Modifier = Modifier,
) {
    val primary = MaterialTheme.colorScheme.primary
    val outline = MaterialTheme.colorScheme.outline
    val gridColour = outline.copy(alpha = 0.3f)
    val axisColour = MaterialTheme.colorScheme.onSurfaceVariant
    // Fill of the selected readout's chip.
    val labelColour = MaterialTheme.colorScheme.onBackground
    // Text inside the readout's chip.
    val chipText = MaterialTheme.colorScheme.background
    val haptics = rememberAppHaptics()
    val labels = rememberTextMeasurer()

    // Derived once per data set.
    val bars = remember(points) { barsFor(points) }

    if (bars.isEmpty()) {
        // Nothing to plot: say so rather than draw an axis around zero bars.
        Box(
            modifier = modifier
                .fillMaxWidth()
                .height(CHART_HEIGHT),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = "No plays to show yet.",
                color = axisColour,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        return
    }

    // Axis ceiling from the tallest bar, never below 1.
    val top = remember(bars) { axisTop(bars.maxOf { it.plays }.coerceAtLeast(1)) }

    // Keyed on bars, so a new data set drops the old selection. getOrNull still guards its reads.
    val selectedState = remember(bars) { mutableStateOf<Int?>(null) }
    val selected by selectedState

    // One pass 0→1, replayed whenever the bars change.
    val grow = remember(bars) { Animatable(0f) }
    LaunchedEffect(bars) {
        grow.animateTo(1f, tween(GROW_MS, easing = FastOutSlowInEasing))
    }

    // Dims the unselected bars and fades the readout chip in while a bar is
    // selected.
    val scrim by animateFloatAsState(
        targetValue = if (selected != null) 1f else 0f,
        animationSpec = tween(180),
        label = "chartDim",
    )

    Column(
        modifier = modifier
            .fillMaxWidth()
            // One description for the whole chart: bar count and total plays.
            .semantics(mergeDescendants = false) {
                contentDescription = "Plays chart, ${bars.size} bars, ${bars.sumOf { it.plays }} plays in total"
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Readout of the selected bar, or a hint when none is selected.
        val picked = selected?.let(bars::getOrNull)
        Text(
            text = picked?.let { "${it.longLabel}  ·  ${plays(it.plays)}" }
                ?: "Tap a bar to see the ${if (bars.first().isWeek) "week" else "day"}",
            modifier = Modifier.padding(start = AXIS_WIDTH + AXIS_GAP, bottom = 6.dp),
            color = if (picked != null) labelColour else axisColour,
            fontWeight = if (picked != null) FontWeight.SemiBold else FontWeight.Normal,
            maxLines = 1,
            style = MaterialTheme.typography.labelSmall,
        )

        Row(modifier = Modifier.fillMaxWidth().height(CHART_HEIGHT)) {
            // Y-axis labels: top, half and zero, spread over the chart height.
            Column(
                modifier = Modifier
                    .width(AXIS_WIDTH)
                    .height(CHART_HEIGHT),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.End,
            ) {
                AxisLabel(compact(top), axisColour)
                Spacer(Modifier.weight(1f))
                // Half of top, with .5 when top is odd, so a top of 5 labels 2.5. The gridline sits
                // at half height, so label and line agree.
                AxisLabel(if (top % 2 == 0L) compact(top / 2) else "${top / 2}.5", axisColour)
                Spacer(Modifier.weight(1f))
                AxisLabel("0", axisColour)
            }

            Spacer(Modifier.width(AXIS_GAP))

            Canvas(
                modifier = Modifier
                    .weight(1f)
                    .height(CHART_HEIGHT)
                    .pointerInput(bars) {
                        // The bar under the finger is selected, and the
                        // selection follows a drag.
                        awaitEachGesture {
                            pickGesture(this@pointerInput, bars, haptics, selectedState)
                        }
                    },
            ) {
                val width = size.width
                val height = size.height
                val slot = width / bars.size
                // The bar is 62% of its lane, capped at 28dp. With 300px and 5 bars, the lane is
                // 60px and the bar 37.2px.
                val barWidth = min(slot * BAR_FILL, MAX_BAR_WIDTH.toPx())
                val corner = min(barWidth / 2f, BAR_RADIUS.toPx())
                val stub = 2.dp.toPx()

                // Maps a play count to a y coordinate measured down from the top. With top 200 and
                // a 140px canvas, 50 plays lands at 140 - 35 = 105.
                fun heightOf(count: Long): Float = height - (count / top.toFloat() * height)

                // Dashed gridlines at the axis top and at its half.
                for (line in listOf(1f, 0.5f)) {
                    val y = height - line * height
                    drawLine(
                        color = gridColour,
                        start = Offset(0f, y),
                        end = Offset(width, y),
                        strokeWidth = 1f,
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(6f, 6f)),
                    )
                }

                // The 0 baseline is solid, not dashed.
                drawLine(
                    color = gridColour,
                    start = Offset(0f, height - 0.5f),
                    end = Offset(width, height - 0.5f),
                    strokeWidth = 1f,
                )

                val progress = grow.value

                bars.forEachIndexed { index, bar ->
                    val delay = if (bars.size == 1) 0f else STAGGER * index / (bars.size - 1)
                    val eased = FastOutSlowInEasing.transform(
                        ((progress - delay) / (1f - STAGGER)).coerceIn(0f, 1f),
                    )

                    // With nothing selected, the newest bar stays at full
                    // strength.
                    val rests = selected == null && index == bars.lastIndex
                    val muted = if (rests) 1f else 0.55f
                    val fade = 1f - (scrim * 0.55f)
                    // With nothing selected, scrim is 0, so other bars sit at 0.55 and the newest
                    // at 1. Once fully selected, every unselected bar drops to 0.55 * 0.45 ≈ 0.25
                    // while the chosen one stays at 1.
                    val alpha = if (selected == index) 1f else muted * fade

                    // A bar with no plays is still drawn, as a thin stub.
                    val grown = (height - heightOf(bar.plays)).coerceAtLeast(if (bar.plays == 0L) 0f else stub) * eased
                    val x = index * slot + (slot - barWidth) / 2f

                    // Empty days use the grid colour and follow only the grow, not the selection
                    // dimming.
                    if (bar.plays == 0L) {
                        drawRoundRect(
                            color = gridColour.copy(alpha = 0.9f * eased),
                            topLeft = Offset(x, height - stub),
                            size = Size(barWidth, stub),
                            cornerRadius = CornerRadius(stub / 2f, stub / 2f),
                        )
                        return@forEachIndexed
                    }
                    // Skips bars whose stagger has not started yet.
                    if (grown <= 0f) return@forEachIndexed

                    // Round the tip, leave the foot square.
                    val radius = corner.coerceAtMost(grown / 2f)
                    val path = Path().apply {
                        addRoundRect(
                            RoundRect(
                                left = x,
                                top = height - grown,
                                right = x + barWidth,
                                bottom = height,
                                topLeftCornerRadius = CornerRadius(radius, radius),
                                topRightCornerRadius = CornerRadius(radius, radius),
                            ),
                        )
                    }
                    drawPath(path, color = primary.copy(alpha = alpha))
                }

                // A chip above the selected bar with its play count.
                val pick = selected?.let(bars::getOrNull) ?: return@Canvas
                val measured = labels.measure(
                    text = compact(pick.plays),
                    style = TextStyle(
                        color = chipText,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                    ),
                )
                val padX = 6.dp.toPx()
                val padY = 3.dp.toPx()
                val badgeWidth = measured.size.width + padX * 2
                val badgeHeight = measured.size.height + padY * 2
                // pick is only non-null when selected is set. The chip is centred on its lane,
                // then clamped so it stays inside the canvas at either end.
                val badgeX = ((selected!!) * slot + slot / 2f - badgeWidth / 2f)
                    .coerceIn(0f, width - badgeWidth)
                // The chip floats 4dp above the bar's top, treating short bars as stub-tall. It is
                // clamped at 0 so it stays on the canvas above the tallest bars.
                val badgeY = (height - (height - heightOf(pick.plays)).coerceAtLeast(stub) - badgeHeight - 4.dp.toPx())
                    .coerceAtLeast(0f)

                // Fades in with the selection.
                drawRoundRect(
                    color = labelColour.copy(alpha = scrim),
                    topLeft = Offset(badgeX, badgeY),
                    size = Size(badgeWidth, badgeHeight),
                    cornerRadius = CornerRadius(badgeHeight / 2f, badgeHeight / 2f),
                )
                drawText(measured, topLeft = Offset(badgeX + padX, badgeY + padY), alpha = scrim)
            }
        }

        // X-axis labels: one under every bar when there are few, otherwise
        // the first, middle and last.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = AXIS_WIDTH + AXIS_GAP, top = 6.dp),
        ) {
            // Each label has weight 1 in a row offset like the canvas, so labels sit under their
            // lanes.
            if (bars.size <= 7) {
                bars.forEach { bar ->
                    Text(
                        text = bar.shortLabel,
                        modifier = Modifier.weight(1f),
                        color = axisColour,
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            } else {
                AxisLabel(bars.first().shortLabel, axisColour)
                Spacer(Modifier.weight(1f))
                AxisLabel(bars[bars.size / 2].shortLabel, axisColour)
                Spacer(Modifier.weight(1f))
                AxisLabel(bars.last().shortLabel, axisColour)
            }
        }
    }
}

/**
 * The heading above the chart: weekly once the series is longer than
 * [WEEKLY_AFTER] points, daily otherwise.
 */
fun insightsChartTitle(points: List<InsightPoint>): String = if (points.size > WEEKLY_AFTER) "Plays per week" else "Plays per day"

// One drawn bar: its plays, the label under it, the label in the readout,
// and whether it covers a week rather than a day.
private data class Bar(
    val plays: Long,
    val shortLabel: String,
    val longLabel: String,
    val isWeek: Boolean,
)

// A daily series maps one bar per point. A longer one is cut into weeks of 7
// counted back from the newest day, so only the oldest week can be partial;
// bars stay oldest-left. A week's short label is its first day, and its long
// label the full span.
private fun barsFor(points: List<InsightPoint>): List<Bar> = if (points.isEmpty()) {
    emptyList()
} else if (points.size <= WEEKLY_AFTER) {
    // Up to 7 points, each bar is labelled by weekday; longer daily series are labelled by date.
    val short = points.size <= 7
    points.map { Bar(it.plays, if (short) weekday(it.day) else shortDay(it.day), "${weekday(it.day)}, ${shortDay(it.day)}", isWeek = false) }
} else {
    // The list is cut into chunks of 7 counted back from the newest point. For example, 50 points
    // become 7 full weeks plus a one-day oldest bar, 8 bars in all.
    points
        .reversed() // newest-first, so weeks are counted back from the newest day
        .chunked(7)
        .mapIndexed { _, chunk -> // each chunk back to oldest-first
            chunk.reversed().let { days ->
                val start = days.first().day
                val end = days.last().day
                Bar(days.sumOf { it.plays }, shortDay(start), "${shortDay(start)} – ${shortDay(end)}", isWeek = true)
            }
        }
        .reversed()
}

// The finger's bar, clamped to the lane it rides so a drag that wanders past
// either end settles on the nearest bar instead of none.
private fun PointerInputScope.indexAt(
    bars: List<Bar>,
    x: Float,
): Int {
    val slot = size.width.toFloat() / bars.size
    // toInt truncates, and coerceIn clamps both ends. With 300px and 10 bars, x 95 gives bar 3,
    // and x -20 or 320 gives the first or last bar.
    return ((x / slot).toInt()).coerceIn(0, bars.lastIndex)
}

// Selects a bar, with a haptic tick only when the selection changes.
private fun pick(
    haptics: HapticFeedback,
    selected: MutableState<Int?>,
    next: Int,
) {
    // The check stops a drag within one lane from ticking on every move.
    if (selected.value != next) {
        selected.value = next
        haptics.performHapticFeedback(HapticFeedbackType.SegmentTick)
    }
}

// Selects the bar under the first touch, then follows the drag.
private suspend fun AwaitPointerEventScope.pickGesture(
    scope: PointerInputScope,
    bars: List<Bar>,
    haptics: HapticFeedback,
    selected: MutableState<Int?>,
) {
    // The gesture also starts on a down that another handler has already consumed.
    val down = awaitFirstDown(requireUnconsumed = false)
    pick(haptics, selected, scope.indexAt(bars, down.position.x))
    drag(down.id) { change ->
        change.consume()
        pick(haptics, selected, scope.indexAt(bars, change.position.x))
    }
}

@Composable
private fun AxisLabel(
    text: String,
    colour: Color,
) {
    Text(
        text = text,
        color = colour,
        maxLines = 1,
        style = MaterialTheme.typography.labelSmall,
    )
}

// Play count with the singular for one.
private fun plays(count: Long) = if (count == 1L) "1 play" else "$count plays"

// Shortens counts for the axis and the chip: 1500 → 1.5k, 12000 → 12k.
private fun compact(count: Long): String = when {
    // Integer division truncates, so 12999 gives "12k". Below that, "%.1f" rounds, so 9999 gives
    // "10.0k", which becomes "10k".
    count >= 10_000 -> "${count / 1_000}k"
    count >= 1_000 -> String.format(java.util.Locale.ROOT, "%.1fk", count / 1_000.0).replace(".0k", "k")
    else -> count.toString()
}

// A round ceiling with about 20% headroom above the tallest bar:
// 140 → 200, 1400 → 2000.
@Suppress("MagicNumber")
private fun axisTop(peak: Long): Long {
    // At least 1 is added, so a peak of 1 pads to 2 and gets a top of 5.
    val padded = peak + max(peak / 5, 1)
    for (step in listOf<Long>(5, 10, 20, 50, 100, 200, 500, 1_000, 2_000, 5_000)) {
        if (padded <= step) return step
    }
    // Past 5000, the result is the next multiple of 10000 above padded minus one. 9000 pads to
    // 10800 and gives 20000, while 8000 pads to 9600 and gives 10000.
    return ((padded / 10_000) + 1) * 10_000
}

// "2026-07-09" becomes "Jul 9"; anything else is returned as given.
private fun shortDay(day: String): String {
    // take(10) lets a date with a trailing time still parse. A month outside 1..12 falls back to
    // the input.
    val parts = day.take(10).split("-")
    if (parts.size != 3) return day
    val month = MONTHS.getOrNull((parts[1].toIntOrNull() ?: 0) - 1) ?: return day
    return "$month ${parts[2].trimStart('0')}"
}

// Three-letter weekday of an ISO date, or empty when it does not parse.
private fun weekday(day: String): String = runCatching {
    // dayOfWeek.value runs 1 for Monday to 7 for Sunday, matching DAYS' order. Any parse failure
    // yields "".
    DAYS[LocalDate.parse(day.take(10)).dayOfWeek.value - 1]
}.getOrDefault("")
