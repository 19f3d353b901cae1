/*
 * Draws a small outlined "BETA" label in the theme's primary color.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrador.app.ui.theme.AppShapes

@Composable
fun BetaBadge(modifier: Modifier = Modifier) {
    // The chip shape is used for both clip and border so the 1dp outline at 55% primary alpha
    // follows the clipped corners; padding comes after them and so sits inside the outline, and
    // the explicit size, weight and spacing override labelSmall's.
    Text(
        text = "BETA",
        modifier =
            modifier
                .clip(AppShapes.chip)
                .border(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.55f), AppShapes.chip)
                .padding(horizontal = 5.dp, vertical = 2.dp),
        color = MaterialTheme.colorScheme.primary,
        fontSize = 9.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 1.4.sp,
        style = MaterialTheme.typography.labelSmall,
    )
}
