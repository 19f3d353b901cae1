/*
 * Draws a tappable moderator badge: a bordered dark pill wrapping the StaffCrown icon, plus a text
 * popup beneath it. A single remembered Boolean drives both parts. The pill's click flips it, and
 * the popup's dismiss callback clears it, so the popup exists in composition only while that flag
 * is true.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

/**
 * Shared gold for the pill and popup borders; both uses lower its alpha to 0.55 instead of drawing
 * it opaque.
 */
private val GOLD = Color(0xFFF0A81E)

/**
 * StaffBadge — a small, tappable crown that marks a moderator.
 *
 * Tapping the crown toggles a small focusable popup; dismissing the popup
 * closes it again.
 */
@Composable
fun StaffBadge(modifier: Modifier = Modifier) {
    // Held with remember, so the open state survives recomposition but resets to closed whenever
    // the badge leaves composition.
    var expanded by remember { mutableStateOf(false) }
    // Popup offsets are whole pixels, so the dp distance goes through the current density; at a
    // density of 2.0, 26.dp becomes 52 px.
    val density = LocalDensity.current
    // Push the popup down so it opens beneath the crown.
    val popupOffsetY = with(density) { 26.dp.roundToPx() }
    // One shape is used for clip and border so the hairline follows the clipped corners, and clip
    // comes first so the background and click ripple stay inside them.
    val pill = RoundedCornerShape(6.dp)

    // The outer Box takes the caller's modifier and is the parent the Popup is placed against, so
    // TopStart and the offset are measured from its top-left corner.
    Box(modifier = modifier) {
        // Dark translucent pill + gold hairline border, slightly wider than
        // tall (4dp horizontal, 2dp vertical padding).
        Box(
            modifier =
                Modifier
                    .clip(pill)
                    .background(Color.Black.copy(alpha = 0.34f))
                    .border(1.dp, GOLD.copy(alpha = 0.55f), pill)
                    .clickable { expanded = !expanded }
                    .padding(horizontal = 4.dp, vertical = 2.dp),
        ) {
            // The label gives screen readers something to announce, since the pill itself shows no
            // text.
            StaffCrown(modifier = Modifier.size(15.dp), contentDescription = "Moderator")
        }

        // Closing works by removing the Popup from composition when the flag turns false.
        if (expanded) {
            // A focusable popup takes back presses and outside taps, and both arrive as
            // onDismissRequest.
            Popup(
                alignment = Alignment.TopStart,
                offset = IntOffset(0, popupOffsetY),
                onDismissRequest = { expanded = false },
                properties = PopupProperties(focusable = true),
            ) {
                // Backdrop alpha 0.85, against the pill's 0.34, makes the popup nearly opaque over
                // whatever lies beneath.
                Box(
                    modifier =
                        Modifier
                            .clip(RoundedCornerShape(10.dp))
                            .background(Color.Black.copy(alpha = 0.85f))
                            .border(1.dp, GOLD.copy(alpha = 0.55f), RoundedCornerShape(10.dp))
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                ) {
                    // BasicText uses only the given TextStyle, so white must be set here to show
                    // against the dark backdrop.
                    BasicText(
                        text = "Moderator",
                        style = TextStyle(color = Color.White),
                    )
                }
            }
        }
    }
}
