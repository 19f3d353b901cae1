/*
 * Draws a row of tappable circular buttons, one for each ExploreDoor entry, and hands the tapped
 * door back through onOpen. ExploreRow walks the enum entries in declaration order and gives each
 * DoorButton an equal weight, so all buttons share the row width equally. Each DoorButton picks
 * its icon with a when on the door and puts a one-line label under it. SparkleIcon draws two
 * four-pointed stars with Canvas paths laid out on a 24-unit grid.
 */
package com.torrador.app.ui.search

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.torrador.app.ui.components.AlbumDiscIcon
import com.torrador.app.ui.components.MusicNoteIcon
import com.torrador.app.ui.components.hairlineBorder
import com.torrador.app.ui.components.pressScale
import com.torrador.app.ui.components.rememberPressInteractionSource

/**
 * Fila de puertas circulares, una por cada [ExploreDoor]. Tap en una → llama a
 * onOpen con esa puerta. Cada puerta: icono en círculo con degradado de superficie
 * y borde fino + etiqueta.
 */
@Composable
fun ExploreRow(
    onOpen: (ExploreDoor) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 0.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // weight(1f) on every button splits the row width left after the 12dp side padding
        // equally, so five entries each get a fifth. Each new ExploreDoor entry also needs its own
        // branch in the icon when in DoorButton.
        ExploreDoor.entries.forEach { door ->
            DoorButton(
                door = door,
                onClick = { onOpen(door) },
                modifier = Modifier.weight(1f),
            )
        }
    }
}

@Composable
private fun DoorButton(
    door: ExploreDoor,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The same interaction source goes to clickable and to pressScale, so the press state that
    // clickable emits reaches pressScale. indication = null turns off the default ripple, which
    // leaves pressScale as the press feedback.
    val src = rememberPressInteractionSource()
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .clickable(interactionSource = src, indication = null, onClick = onClick)
            .pressScale(src)
            .padding(vertical = 2.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Círculo: fondo con degradado sutil + borde fino.
        Box(
            modifier = Modifier
                .size(58.dp)
                .clip(CircleShape)
                .background(
                    brush = Brush.verticalGradient(
                        listOf(
                            MaterialTheme.colorScheme.surfaceVariant,
                            MaterialTheme.colorScheme.surface,
                        ),
                    ),
                )
                .hairlineBorder(shape = CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // Icons use the same onBackground color as the label text, so the circle content and
            // its caption match.
            val iconTint = MaterialTheme.colorScheme.onBackground
            // Mezcla de iconos Material + iconos propios para canción, álbum y géneros.
            when (door) {
                ExploreDoor.ARTISTS -> Icon(
                    imageVector = Icons.Filled.Person,
                    contentDescription = null,
                    tint = iconTint,
                    modifier = Modifier.size(23.dp),
                )
                // The note icon is set at 19dp and the sparkle at 22dp, while the other icons use
                // 23dp, all centered in the 58dp circle.
                ExploreDoor.SONGS -> MusicNoteIcon(
                    tint = iconTint,
                    modifier = Modifier.size(19.dp),
                )
                ExploreDoor.ALBUMS -> AlbumDiscIcon(
                    tint = iconTint,
                    modifier = Modifier.size(23.dp),
                )
                ExploreDoor.PLAYLISTS -> Icon(
                    imageVector = Icons.AutoMirrored.Filled.List,
                    contentDescription = null,
                    tint = iconTint,
                    modifier = Modifier.size(23.dp),
                )
                ExploreDoor.GENRES -> SparkleIcon(
                    tint = iconTint,
                    modifier = Modifier.size(22.dp),
                )
            }
        }
        // maxLines = 1 with an ellipsis keeps long labels from wrapping, so each button keeps a
        // circle plus a single text line.
        Text(
            text = door.label,
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 8.dp),
        )
    }
}

/**
 * Icono "chispa" para Géneros: dos estrellas de 4 puntas dibujadas con Canvas;
 * la pequeña con el 75 % de la opacidad del tinte.
 */
@Composable
fun SparkleIcon(tint: Color, modifier: Modifier = Modifier) {
    Canvas(modifier = modifier) {
        // s maps the 24-unit grid onto the smaller side of the canvas, so the star stays square on
        // non-square bounds, anchored at the top-left corner. For example, a canvas of 44 by 60 px
        // gives s ≈ 1.83, and grid point 12 lands at 22 px.
        val w = size.minDimension
        val s = w / 24f
        // Estrella grande centrada
        val major = Path().apply {
            // The path runs from the top tip (12, 1.8) to the right (22.2, 12), the bottom (12,
            // 22.2) and the left (1.8, 12), then back to the top. Each curve's control points lie
            // near the center, so the sides bow inward into thin points.
            moveTo(12f * s, 1.8f * s)
            cubicTo(12.9f * s, 8.2f * s, 15.8f * s, 11.1f * s, 22.2f * s, 12f * s)
            cubicTo(15.8f * s, 12.9f * s, 12.9f * s, 15.8f * s, 12f * s, 22.2f * s)
            cubicTo(11.1f * s, 15.8f * s, 8.2f * s, 12.9f * s, 1.8f * s, 12f * s)
            cubicTo(8.2f * s, 11.1f * s, 11.1f * s, 8.2f * s, 12f * s, 1.8f * s)
            close()
        }
        drawPath(major, color = tint)
        // Estrellita pequeña superior derecha
        val minor = Path().apply {
            // The small star spans 16.4 to 22.4 across and 3.2 to 9.2 down, so it is centered at
            // (19.4, 6.2) with a reach of 3 units and overlaps the big star's upper-right edge.
            moveTo(19.4f * s, 3.2f * s)
            cubicTo(19.7f * s, 5.1f * s, 20.5f * s, 5.9f * s, 22.4f * s, 6.2f * s)
            cubicTo(20.5f * s, 6.5f * s, 19.7f * s, 7.3f * s, 19.4f * s, 9.2f * s)
            cubicTo(19.1f * s, 7.3f * s, 18.3f * s, 6.5f * s, 16.4f * s, 6.2f * s)
            cubicTo(18.3f * s, 5.9f * s, 19.1f * s, 5.1f * s, 19.4f * s, 3.2f * s)
            close()
        }
        // The alpha is scaled rather than replaced, so the small star stays relative to the tint.
        // An opaque tint gives 0.75, and a tint at 0.6 alpha gives 0.45.
        drawPath(minor, color = tint.copy(alpha = tint.alpha * 0.75f))
    }
}
