package com.torrador.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.torrador.app.ui.theme.deepRed
import com.torrador.app.ui.theme.deepRedBright
import com.torrador.app.ui.theme.rememberDisplayFamily
import com.torrador.app.ui.theme.rememberMonoFamily

/** Badge height (the mark tile + pill height). */
val BADGE_HEIGHT = 18.dp

/**
 * One unified pill: brand tile plus "#N". Low numbers (≤100) get a deep-red glow and a
 * full-strength border; the rest sit quieter. Tapping opens a popover card with the founder
 * note. The mark is drawn by [TorradorMark].
 *
 * @param memberSince optional join date shown in the popup text; the badge renders from [number] alone.
 * @param onBanner currently unused.
 */
@Composable
fun FoundingBadge(
    number: Int,
    memberSince: String?,
    modifier: Modifier = Modifier,
    onBanner: Boolean = true,
) {
    // Plain remember, so the popup closes again after a configuration change.
    var open by remember { mutableStateOf(false) }
    // This threshold picks the glow, border alpha, background and text color. The glow is added
    // before clip, so it spreads outside the pill.
    val isLow = number <= 100
    val shape = RoundedCornerShape(4.dp)
    val popupShape = RoundedCornerShape(10.dp)
    // Popup drops 26.dp below the badge's top edge
    val popupOffsetY = with(LocalDensity.current) { 26.dp.roundToPx() }

    // The popup aligns to this Box's top-left corner, then shifts down by popupOffsetY.
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // ── the unified pill: brand tile · deep-red hairline · #number ──
        Row(
            verticalAlignment = Alignment.Top,
            modifier = Modifier
                .height(BADGE_HEIGHT)
                .then(
                    if (isLow) Modifier.shadow(8.dp, shape, ambientColor = deepRedBright, spotColor = deepRedBright)
                    else Modifier
                )
                .clip(shape)
                .border(1.dp, deepRedBright.copy(alpha = if (isLow) 1f else 0.55f), shape)
                .clickable { open = !open },
        ) {
            // This width matches the BADGE_HEIGHT term in foundingBadgeWidth, which keeps the tile
            // square.
            Box(
                modifier = Modifier
                    .width(BADGE_HEIGHT)
                    .fillMaxHeight()
                    .background(deepRedBright),
                contentAlignment = Alignment.Center,
            ) { TorradorMark(color = Color.White, modifier = Modifier.size(11.dp)) }
            // The 5.dp + 6.dp padding is the 11.dp in foundingBadgeWidth. Change both together.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .background(if (isLow) deepRed else Color(0xD1120C0C))
                    .padding(start = 5.dp, end = 6.dp),
                contentAlignment = Alignment.Center,
            ) {
                // A single line keeps the badge at BADGE_HEIGHT and its width equal to the
                // measured text width plus the fixed parts.
                Text("#$number",
                    color = if (isLow) Color.White else Color(0xFFF6E7E5),
                    maxLines = 1,
                    style = foundingNumberStyle())
            }
        }

        if (open) {
            // focusable = true lets a tap outside or Back reach onDismissRequest, which closes the
            // popup.
            Popup(
                alignment = Alignment.TopStart,
                offset = IntOffset(0, popupOffsetY),
                onDismissRequest = { open = false },
                properties = PopupProperties(focusable = true),
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier
                        .width(250.dp)
                        .clip(popupShape)
                        .background(MaterialTheme.colorScheme.surface)
                        .border(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.5f), popupShape)
                        .padding(horizontal = 16.dp, vertical = 14.dp),
                ) {
                    Text("#$number", color = deepRedBright, fontSize = 32.sp, fontWeight = FontWeight.Black,
                        fontFamily = rememberDisplayFamily(), letterSpacing = (-1).sp, maxLines = 1)
                    Text("Early member", style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.onBackground, modifier = Modifier.padding(top = 2.dp))
                    // When memberSince is null the sentence ends "on Torrador."; otherwise it ends
                    // "on Torrador. Joined <date>."
                    val tail = memberSince?.let { ". Joined $it." } ?: "."
                    Text("One of the first 500 people on Torrador$tail",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(top = 2.dp))
                }
            }
        }
    }
}

/** Mono # style — medium weight, +0.3sp tracking. */
@Composable
fun foundingNumberStyle() = TextStyle(
    fontSize = 10.5.sp,
    fontWeight = FontWeight.Medium,
    fontFamily = rememberMonoFamily(),
    letterSpacing = 0.3.sp,
)

/**
 * Total width [FoundingBadge] occupies for a given `#N` text width (callers measure the text
 * themselves): the fixed [BADGE_HEIGHT] mark tile (a perfect square — it never grows with the
 * number), plus the 5.dp+6.dp numeral padding.
 */
fun foundingBadgeWidth(textWidth: Dp): Dp = BADGE_HEIGHT + textWidth + 11.dp

/** The two open rings of the Torrador "wave" mark (source 512-box, stroke 52, gap on the right),
 * scaled to any box. */
@Composable
fun TorradorMark(color: Color, modifier: Modifier = Modifier) {
    Canvas(modifier) {
        // Scale from the 512 source box by the smaller side, so the rings stay circular in a
        // non-square box. At 22px, s ≈ 0.043 and the stroke is about 2.2px.
        val s = size.minDimension / 512f
        val stroke = 52f * s
        val cx = size.width / 2f
        val cy = size.height / 2f
        // Each ring starts at 34° and sweeps 292°, ending at 326°, so the 68° gap spans -34° to
        // 34° around 3 o'clock (Compose angles run clockwise from the right). The outer ring's
        // reach, 210 + 26 half-stroke = 236, stays inside the 256 half-box, round caps included.
        listOf(210f, 110f).forEach { r ->
            val rr = r * s
            drawArc(
                color = color,
                startAngle = 34f,
                sweepAngle = 292f,
                useCenter = false,
                topLeft = Offset(cx - rr, cy - rr),
                size = Size(rr * 2, rr * 2),
                style = Stroke(width = stroke, cap = StrokeCap.Round),
            )
        }
    }
}
