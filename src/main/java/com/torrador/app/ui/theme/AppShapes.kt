/*
 * Shared rounded-corner shapes for each component kind; inputs get the largest radius and chips
 * the smallest.
 */
package com.torrador.app.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

object AppShapes {
    val button = RoundedCornerShape(10.dp)
    val input = RoundedCornerShape(14.dp)
    val chip = RoundedCornerShape(8.dp)
    val card = RoundedCornerShape(12.dp)
}
