/*
 * Draws a painter's palette in one tint, scaled from a 24-unit grid. A large circle is merged with
 * a smaller lower-right circle into one outline, then five small circles are cut out so the wells
 * show what lies behind. A non-null contentDescription is exposed to accessibility.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

@Composable
fun PaletteIcon(
    tint: Color,
    modifier: Modifier = Modifier,
    contentDescription: String? = null
) {
    Canvas(modifier = modifier.semantics {
        if (contentDescription != null) this.contentDescription = contentDescription
    }) {
        // On a 48 px square s is 2, so the body circle at (11.4, 11.3) radius 8.2 lands at (22.8,
        // 22.6) radius 16.4; the shorter side sets the scale.
        val s = size.minDimension / 24f
        val outline = Path()
        val body = Path()
        body.addOval(ovalRect(s, 11.4f, 11.3f, 8.2f))
        val thumbRest = Path()
        thumbRest.addOval(ovalRect(s, 17.4f, 17.0f, 3.5f))
        outline.op(body, thumbRest, PathOperation.Union)
        val holes = Path()
        holes.addOval(ovalRect(s, 11.0f, 6.5f, 1.55f))
        holes.addOval(ovalRect(s, 6.9f, 9.1f, 1.55f))
        holes.addOval(ovalRect(s, 15.3f, 8.3f, 1.55f))
        holes.addOval(ovalRect(s, 6.0f, 13.6f, 1.5f))
        holes.addOval(ovalRect(s, 8.9f, 17.1f, 1.45f))
        val palette = Path()
        // The union must already exist here so the holes are cut from the whole outline.
        palette.op(outline, holes, PathOperation.Difference)
        drawPath(path = palette, color = tint)
    }
}

// Circle given on a 24-unit grid, scaled by s.
private fun ovalRect(s: Float, x: Float, y: Float, r: Float): Rect =
    Rect(Offset(x * s, y * s), r * s)
