/*
 * Renders a full-screen overlay that fades in over the content beneath, blocks pointer input while
 * shown, and plays an entrance sequence: a glow and a ring drawn around a centered mark or avatar,
 * then the greeting and a large username line. Two Animatables drive the motion. One follows
 * visibility in both directions and scales the mark between 0.92 and 1.0. The other restarts from
 * zero on each show and, after a 150 ms pause, grows the glow alpha and the ring sweep. The caller
 * drives everything through the visible flag, and the content stays composed through the 620 ms
 * fade-out so the shrink can play.
 */
package com.torrador.app.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.torrador.app.R
import com.torrador.app.ui.theme.rememberDisplayFamily
import kotlinx.coroutines.delay

/**
 * The "session ready" moment shown right after the streaming identity is confirmed:
 * a full-screen layer that fades in over whatever is beneath, an orange glow behind the
 * mark, the mark drawing itself as a ring while it scales into place, then the greeting
 * and the user's name below it.
 */
@Composable
fun GreetingScreen(
    greeting: String,
    username: String?,
    visible: Boolean,
    modifier: Modifier = Modifier,
    avatarUrl: String? = null,
) {
    // Enter takes 320 ms and exit 620 ms, the same length as the settle tween below, so the mark
    // finishes shrinking as the overlay finishes fading.
    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = fadeIn(tween(320)),
        exit = fadeOut(tween(620)),
    ) {
        // Follows visibility, so the mark shrinks back while the overlay fades out.
        val settleAnim = remember { Animatable(0f) }
        // Keyed on visible, so each change cancels the running animation and starts a new one from
        // the current value, toward 1f on show and back toward 0f on hide.
        LaunchedEffect(visible) {
            settleAnim.animateTo(
                targetValue = if (visible) 1f else 0f,
                animationSpec = tween(620, easing = FastOutSlowInEasing),
            )
        }
        // Reading the value during composition recomposes this subtree on every frame of the
        // settle animation.
        val settle = settleAnim.value
        // The two backgrounds stack: the opaque theme background first, then a primary-tinted
        // radial gradient at 16% alpha, centered on the box and fading to transparent over 900 px.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .background(
                    Brush.radialGradient(
                        colors = listOf(
                            MaterialTheme.colorScheme.primary.copy(alpha = 0.16f),
                            Color.Transparent,
                        ),
                        radius = 900f,
                    ),
                )
                // Sit on top of the activity below and swallow input so the app can't be
                // tapped or scrolled while the greeting is up.
                .pointerInput(Unit) { awaitPointerEventScope { while (true) awaitPointerEvent() } },
            contentAlignment = Alignment.Center,
        ) {
            Column(
                modifier = Modifier.padding(horizontal = 32.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // ── Mark — a ring (or personal avatar) draws itself on in the brand orange ──
                val brandOrange = MaterialTheme.colorScheme.primary
                // Kept separate from settle because it runs only on show, so during the fade-out
                // the ring and glow stay fully drawn while the mark shrinks.
                val drawProgress = remember { Animatable(0f) }
                LaunchedEffect(visible) {
                    if (!visible) return@LaunchedEffect
                    // This is needed when the overlay is shown again before its exit finished,
                    // because the remembered value may still be at 1f.
                    drawProgress.snapTo(0f)
                    // The pause lets the fade-in get under way before drawing starts, so the ring
                    // completes about 1,050 ms after showing.
                    delay(150)
                    drawProgress.animateTo(1f, tween(900, easing = FastOutSlowInEasing))
                }
                // The scale maps settle from 0..1 to 0.92..1.0, so a settle of 0.5 gives 0.96. The
                // scale applies to the whole 124 dp box, including what drawBehind paints.
                Box(
                    modifier = Modifier
                        .scale(0.92f + (settle * 0.08f))
                        .size(124.dp)
                        .drawBehind {
                            // The glow radius is 0.95 of the smaller side, about 118 dp here, so
                            // the glow spills past the box edges. Its center alpha rises from 0 to
                            // 0.35 with drawProgress. The value is read in the draw phase, so it
                            // triggers redraws rather than recomposition.
                            drawCircle(
                                brush = Brush.radialGradient(
                                    colors = listOf(
                                        brandOrange.copy(alpha = 0.35f * drawProgress.value),
                                        Color.Transparent,
                                    ),
                                    center = center,
                                    radius = size.minDimension * 0.95f,
                                ),
                                radius = size.minDimension * 0.95f,
                            )
                            // A stroke is centered on its path, so the arc is inset by half the
                            // stroke on each side and its size is reduced by the full width to
                            // keep the 3 dp ring inside the box.
                            val stroke = 3.dp.toPx()
                            // The arc starts at the top (-90 degrees) and sweeps clockwise. At a
                            // progress of 0.25 it sweeps 90 degrees and ends at the right side.
                            drawArc(
                                color = brandOrange,
                                startAngle = -90f,
                                sweepAngle = 360f * drawProgress.value,
                                useCenter = false,
                                topLeft = Offset(stroke / 2f, stroke / 2f),
                                size = Size(size.width - stroke, size.height - stroke),
                                style = Stroke(width = stroke, cap = StrokeCap.Round),
                            )
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    // A 106 dp avatar circle leaves 9 dp on each side between the avatar and the
                    // edge of the 124 dp box, where the ring is drawn.
                    if (avatarUrl != null) {
                        // Avatar on the surface variant, with the mark as a badge at the
                        // bottom-right.
                        Box(
                            modifier = Modifier
                                .size(106.dp)
                                .clip(CircleShape)
                                .background(MaterialTheme.colorScheme.surfaceVariant),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // Crop fills the whole circle. Until an image is drawn, the
                            // surfaceVariant background shows through.
                            AsyncImage(
                                model = avatarUrl,
                                contentDescription = null,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop,
                            )
                        }
                        // The badge aligns to the bottom-end of the outer 124 dp box with a 4 dp
                        // inset, so it overlaps the lower-right edge of the avatar circle.
                        Box(
                            modifier = Modifier
                                .align(Alignment.BottomEnd)
                                .padding(end = 4.dp, bottom = 4.dp)
                                .size(34.dp)
                                .clip(RoundedCornerShape(10.dp))
                                .background(Color.Black)
                                .hairlineBorder(RoundedCornerShape(10.dp)),
                            contentAlignment = Alignment.Center,
                        ) {
                            Icon(
                                painter = painterResource(R.drawable.ic_torrador_mark),
                                contentDescription = null,
                                modifier = Modifier.size(20.dp),
                                tint = brandOrange,
                            )
                        }
                    } else {
                        // Without an avatar, the 78 dp tile is centered, leaving 23 dp between it
                        // and the ring on each side.
                        Box(
                            modifier = Modifier
                                .size(78.dp)
                                .clip(RoundedCornerShape(20.dp))
                                .background(Color.Black)
                                .hairlineBorder(RoundedCornerShape(20.dp)),
                            contentAlignment = Alignment.Center,
                        ) {
                            Icon(
                                painter = painterResource(R.drawable.ic_torrador_mark),
                                contentDescription = null,
                                modifier = Modifier.size(44.dp),
                                tint = brandOrange,
                            )
                        }
                    }
                }

                // This gap separates the mark, including its glow that spills past the box, from
                // the greeting text.
                Spacer(Modifier.height(28.dp))

                Text(
                    text = greeting,
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(6.dp))
                // A null username becomes an empty string, so this Text is still composed and the
                // layout keeps the same structure.
                val usernameText = username ?: ""
                val displayFamily = rememberDisplayFamily()
                // The name takes up to two lines at a 42 sp line height, and anything longer ends
                // in an ellipsis. The negative letter spacing tightens the heavy 40 sp display
                // face.
                Text(
                    text = usernameText,
                    color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 40.sp,
                    fontWeight = FontWeight.Black,
                    fontFamily = displayFamily,
                    letterSpacing = (-1).sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 42.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
            }
        }
    }
}
