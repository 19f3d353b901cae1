package com.torrador.app.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

/**
 * Corner radii: inputs are the roundest, chips the tightest.
 */
object AppShapes {
    val Button = RoundedCornerShape(10.dp)
    val Input = RoundedCornerShape(14.dp)
    val Chip = RoundedCornerShape(8.dp)
    val Card = RoundedCornerShape(12.dp)
}
