package com.torrador.app.ui.artist

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.torrador.app.ui.components.rememberPressInteractionSource
import com.torrador.app.ui.theme.AppShapes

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
        maxLines = if (expanded) Int.MAX_VALUE else 4,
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
