package com.torrador.app.ui.artist

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.appendInlineContent
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

import com.torrador.app.artist.formatPlays
import com.torrador.app.ui.components.FoundingBadge
import com.torrador.app.ui.components.pressScale
import com.torrador.app.ui.components.rememberPressInteractionSource

// The artist's profile image as the hero, with a scrim and the artist name over its lower part.
// The name size adapts so the longest word of the name fits on a single line; the verification
// check joins that line as inline content.
@Composable
private fun BoxWithConstraintsScope.ProfileHero(
    name: String,
    imageUrl: String?,
    label: String?,
    foundingNumber: Int?,
    verified: Boolean,
    heroHeight: Dp,
    scrim: Brush,
    maxNameSize: TextUnit,
    overlay: @Composable () -> Unit,
) {

    Box(Modifier.fillMaxWidth().height(heroHeight)) {
        if (!imageUrl.isNullOrBlank()) {
            // FillWidth scales the image to the box width and BottomCenter keeps its lower edge. A
            // tall image loses its top, not the part under the name.
            AsyncImage(
                model = imageUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(bottomStart = 88.dp, bottomEnd = 88.dp)),
                contentScale = ContentScale.FillWidth,
                alignment = Alignment.BottomCenter,
            )
        } else {
            // Used when the URL is null or blank, so the scrim and name always have a background.
            Box(Modifier.fillMaxSize().background(com.torrador.app.ui.theme.rememberCaUrls().accentGradientDrawable()))
        }
        // Scrim inside the box (same coordinate space), so its start aligns with the cut.
        Box(Modifier.fillMaxSize().background(scrim))
        // The name area takes at least 45.9% of the hero height, for example about 184dp of a
        // 400dp hero, and grows upward when the content is taller.
        Box(
            Modifier.fillMaxWidth().align(Alignment.BottomCenter).heightIn(min = heroHeight * 0.459f).padding(horizontal = 20.dp, vertical = 10.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            Column(horizontalAlignment = Alignment.Start) {
                if (!label.isNullOrBlank()) {
                    // Crossfade animates between label values. The badge is only present when the
                    // label is not blank.
                    Crossfade(targetState = label, modifier = Modifier.padding(bottom = 12.dp)) { shownLabel ->
                        FoundingBadge(foundingNumber, shownLabel)
                    }
                }
                val family = com.torrador.app.ui.theme.LocalCaGraotesk.current
                val density = LocalDensity.current
                val measurer = androidx.compose.ui.text.rememberTextMeasurer()
                // NBSP so the whole "Name ✓" stays on one line (an ASCII space would let Compose
                // wrap the name and orphan the check when it visually fits just under).
                val plain = name + " "
                val annotated = remember(plain, verified) {
                    buildAnnotatedString {
                        append(plain)
                        if (verified) appendInlineContent("ver")
                    }
                }
                val inlineContent = if (verified) mapOf("ver" to InlineTextContent(Placeholder(20.sp, 20.sp, PlaceholderVerticalAlign.Center)) {
                    com.torrador.app.ui.components.VerifiedBadge(size = 20.dp)
                }) else emptyMap()
                BoxWithConstraints(Modifier.fillMaxWidth()) {
                    val maxWidthPx = constraints.maxWidth
                    // Largest step not above maxNameSize at which every word of the name fits on
                    // one line of this container's width; the last step when none fits.
                    val size = remember(plain, maxWidthPx, family, density) {
                        val words = plain.split(Regex("\\s+")).filter { it.isNotEmpty() }
                        val steps = NAME_STEPS.filter { it <= maxNameSize.value }
                        // NAME_STEPS is tried in list order, and the first step whose every word
                        // fits wins. If maxNameSize is below every step, the filtered list is
                        // empty and NAME_STEPS.last() is used even though it is above maxNameSize.
                        // A blank name gives no words, so the first allowed step is picked.
                        val pick = steps.firstOrNull { s ->
                            val st = TextStyle(fontSize = s.sp, fontWeight = FontWeight.Black, fontFamily = family, letterSpacing = (-0.5).sp)
                            // softWrap false with maxLines 1 gives each word's full single-line
                            // width. The style here must match the Text below (weight, family,
                            // letterSpacing), or the chosen size will not fit as measured.
                            words.all { measurer.measure(it, st, softWrap = false, maxLines = 1).size.width <= maxWidthPx }
                        }
                        (pick ?: NAME_STEPS.last()).sp
                    }
                    // Line height is 1.05 times the font size, for example 40sp gives 42sp. Names
                    // that still overflow get two lines and an ellipsis.
                    Text(
                        text = annotated,
                        color = Color.White,
                        fontSize = size,
                        fontWeight = FontWeight.Black,
                        fontFamily = family,
                        letterSpacing = (-0.5).sp,
                        lineHeight = (size.value * 1.05f).sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        inlineContent = inlineContent,
                        // Centers the glyphs in the line box and trims the extra line height
                        // above the first and below the last line.
                        style = LocalTextStyle.current.copy(
                            lineHeightStyle = androidx.compose.ui.text.style.LineHeightStyle(
                                alignment = androidx.compose.ui.text.style.LineHeightStyle.Alignment.Center,
                                trim = androidx.compose.ui.text.style.LineHeightStyle.Trim.Both,
                            ),
                        ),
                    )
                }
            }
        }
        // Drawn last, so the overlay sits above the image, scrim and name, and gets taps first.
        overlay()
    }
}
