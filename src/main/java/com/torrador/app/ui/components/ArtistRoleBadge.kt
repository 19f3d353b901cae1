/*
 * Builds a compact role line: an optional leading mark followed by a single-line label.
 * ArtistRolePill picks the mark and the text from the role, the verification flag and the listener
 * flag. The text colour always comes from the textColor parameter. VerifiedTick forwards to
 * VerifiedBadge. HeadphonesIcon paints its own glyph on a Canvas scaled from a 24-unit grid.
 * Optional accessibility labels attach through semanticsLabel.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Shared accent for the AI role; ArtistRolePill also passes it as the AiBadge colour.
 */
val AiPurple = Color(0xFF8B5CF6)

@Composable
fun ArtistRolePill(
    role: ArtistRole,
    isVerified: Boolean,
    modifier: Modifier = Modifier,
    isListener: Boolean = false,
    textColor: Color = Color.White.copy(alpha = 0.92f),
) {
    // Only verified, non-AI, non-listener profiles count as verified artists. For example, role AI
    // with isVerified true still gets the AI badge and "Artist".
    val isArtist = isVerified && role != ArtistRole.AI && !isListener
    val markColor = when {
        isArtist -> MaterialTheme.colorScheme.primary
        isListener -> Color.White.copy(alpha = 0.92f)
        role == ArtistRole.AI -> AiPurple
        else -> Color.White.copy(alpha = 0.92f)
    }
    // Listener is checked before AI, so a listener whose role is AI shows "Listener" with no
    // leading mark.
    val text = when {
        isArtist -> "Verified artist"
        isListener -> "Listener"
        role == ArtistRole.AI -> "Artist"
        else -> role.label
    }

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The gap after the mark differs: 6dp after the tick and 7dp after the AI badge. The
        // independent and listener cases have neither a mark nor a gap.
        if (isArtist) {
            VerifiedTick(
                color = markColor,
                modifier = Modifier.size(18.dp),
            )
            Spacer(Modifier.width(6.dp))
        } else if (role == ArtistRole.AI && !isListener) {
            AiBadge(Modifier, AiPurple, Color.White)
            Spacer(Modifier.width(7.dp))
        }

        Text(
            text = text,
            color = textColor,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )
    }
}

@Composable
fun VerifiedTick(
    color: Color,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
) {
    // Colour and description are forwarded unchanged, together with a fixed false argument.
    VerifiedBadge(modifier, color, contentDescription, false)
}

@Composable
fun HeadphonesIcon(
    color: Color,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
) {
    Canvas(modifier.semanticsLabel(contentDescription)) {
        // Geometry is laid out on a 24-unit grid scaled to the smaller side.
        val s = size.minDimension / 24f
        // Example: a 48px-square canvas gives s = 2, so the headband stroke is 4.4px wide with
        // rounded ends.
        val arcStroke = Stroke(width = 2.2f * s, cap = StrokeCap.Round)

        // Top half of a circle of radius 8 centred at (12, 13), drawn from 9 o'clock clockwise
        // over the top to 3 o'clock.
        drawArc(
            color = color,
            startAngle = 180f,
            sweepAngle = 180f,
            useCenter = false,
            topLeft = Offset(4f * s, 5f * s),
            size = Size(16f * s, 16f * s),
            style = arcStroke,
        )
        // Left ear cup spans x 3.2–7.4 and y 13–19.5, starting level with the arc's end.
        drawRoundRect(
            color = color,
            topLeft = Offset(3.2f * s, 13f * s),
            size = Size(4.2f * s, 6.5f * s),
            cornerRadius = CornerRadius(2.1f * s, 2.1f * s),
        )
        // Mirror of the left cup: 24 − (16.6 + 4.2) = 3.2, so both sit the same distance from the
        // edges.
        drawRoundRect(
            color = color,
            topLeft = Offset(16.6f * s, 13f * s),
            size = Size(4.2f * s, 6.5f * s),
            cornerRadius = CornerRadius(2.1f * s, 2.1f * s),
        )
    }
}

/**
 * A null label leaves the chain untouched, so unlabelled icons add no semantics modifier.
 */
private fun Modifier.semanticsLabel(label: String?): Modifier =
    if (label == null) this else this.then(Modifier.semantics { contentDescription = label })
