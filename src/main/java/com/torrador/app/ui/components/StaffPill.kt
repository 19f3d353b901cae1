/*
 * Draws a small rounded badge reading "Moderator", with a crown icon and gold semibold label on a
 * translucent black fill inside a gold outline.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Opaque gold; the label uses it at full strength and the outline at 55% alpha.
 */
private val GOLD = Color(0xFFF0A81E)

@Composable
fun StaffPill(modifier: Modifier = Modifier) {
    val shape = RoundedCornerShape(20.dp)
    // Modifier order matters: clipping before background rounds the fill, one shared shape keeps
    // clip and border aligned, and padding comes last so it insets the content inside the border.
    Row(
        modifier = modifier
            .clip(shape)
            .background(Color.Black.copy(alpha = 0.30f))
            .border(1.dp, GOLD.copy(alpha = 0.55f), shape)
            .padding(start = 6.dp, end = 12.dp, top = 5.dp, bottom = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        StaffCrown(Modifier.size(17.dp), null)
        Spacer(Modifier.width(7.dp))
        Text(
            "Moderator",
            color = GOLD,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
