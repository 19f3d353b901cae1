/*
 * Draws a verified seal on a Canvas: a 24-point scalloped shape with a white check mark that, by
 * default, turns around its vertical axis once per cycle. VerifiedBadge either draws the seal
 * still or drives an infinite transition and passes its progress to VerifiedSeal as a lambda.
 * VerifiedName places the badge after a single-line name.
 */
package com.torrador.app.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/**
 * The seal rests for CYCLE_MS - TURN_MS = 4380 ms of each 5000 ms cycle and turns in the last 620
 * ms.
 */
private const val CYCLE_MS = 5_000
private const val TURN_MS = 620

/** The scalloped verified seal. */
@Composable
fun VerifiedBadge(
    modifier: Modifier = Modifier,
    color: Color,
    contentDescription: String? = "Verified",
    animated: Boolean = true,
) {
    // With animation off, flip keeps its default of 0, so the seal is drawn once at full width.
    if (!animated) { VerifiedSeal(modifier, color, contentDescription = contentDescription); return }

    val transition = rememberInfiniteTransition(label = "verified")
    val flip by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            // Rests flat, then turns over during the last TURN_MS of each cycle.
            animation = keyframes {
                durationMillis = CYCLE_MS
                0f at 0 using LinearEasing
                // The progress ramps from 0 to 1 only at the end of the cycle, then restarts at 0.
                // Both 0 and 1 draw a full-width seal, so the restart is not visible.
                0f at CYCLE_MS - TURN_MS using LinearEasing
                1f at CYCLE_MS using LinearEasing
            },
        ),
        label = "verifiedFlip",
    )
    // Passing a lambda means the state is read inside the Canvas draw block, so each frame only
    // redraws and does not recompose.
    VerifiedSeal(modifier, color, flipOf = { flip }, contentDescription = contentDescription)
}

@Composable
private fun VerifiedSeal(
    modifier: Modifier,
    color: Color,
    flip: Float = 0f,
    flipOf: () -> Float = { flip },
    contentDescription: String?,
) {
    val semanticsModifier =
        modifier.semantics {
            // If contentDescription is null, no description is set.
            if (contentDescription != null) this.contentDescription = contentDescription
        }

    Canvas(modifier = semanticsModifier) {
        // Horizontal squash that makes the seal look like it turns around.
        val cosine = abs(1f - flipOf() * 2f).coerceAtLeast(.04f)
        // Shapes sit on a 24-unit grid scaled to the smaller side. For a 15.dp badge, one unit is
        // 0.625.dp and the outer radius is 6.625.dp.
        val unit = size.minDimension / 24f
        val cx = size.width / 2f
        val cy = size.height / 2f
        // Only x is scaled, about the centre. A flip of 0 or 1 gives 1, 0.25 gives 0.5, and 0.5 is
        // floored at 0.04 so a sliver remains.
        withTransform({ scale(scaleX = cosine, scaleY = 1f, pivot = Offset(cx, cy)) }) {
            val seal = Path()
            // The 24 vertices are 15 degrees apart and alternate between radius 10.6 and 8.9
            // units, which forms the scallops.
            for (index in 0 until 24) {
                val angle = (index * Math.PI / 12.0).toFloat()
                val radius = unit * (if (index % 2 == 0) 10.6f else 8.9f)
                val x = cx + cos(angle) * radius
                val y = cy + radius * sin(angle)
                if (index == 0) seal.moveTo(x, y) else seal.lineTo(x, y)
            }
            seal.close()
            drawPath(seal, color)
        }

        // The check is drawn outside the scale, so it keeps its width and fades with alpha equal
        // to the squash factor instead.
        val check = Path().apply {
            moveTo(cx - unit * 3.4f, cy + unit * .2f)
            lineTo(cx - unit * .9f, cy + unit * 2.9f)
            lineTo(cx + unit * 3.9f, cy - unit * 2.9f)
        }
        drawPath(
            check,
            Color.White,
            alpha = cosine.coerceIn(0f, 1f),
            style = Stroke(unit * 2.1f, cap = StrokeCap.Round, join = StrokeJoin.Round),
        )
    }
}

/** Name followed by a verified badge when [isVerified] is set. */
@Composable
fun VerifiedName(
    name: String,
    isVerified: Boolean,
    style: TextStyle,
    modifier: Modifier = Modifier,
    fontWeight: FontWeight? = null,
    color: Color = MaterialTheme.colorScheme.onBackground,
    badgeSize: Dp = 15.dp,
) {
    Row(modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        // With fill = false, the text takes only its own width but shrinks and ellipsizes when
        // long, which keeps the badge in the row.
        Text(
            text = name,
            style = style,
            color = color,
            fontWeight = fontWeight,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f, fill = false),
        )
        if (isVerified) {
            Spacer(Modifier.width(4.dp))
            // The badge uses the theme's primary colour rather than the color parameter.
            VerifiedBadge(Modifier.size(badgeSize), MaterialTheme.colorScheme.primary)
        }
    }
}
