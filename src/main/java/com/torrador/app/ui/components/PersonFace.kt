package com.torrador.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage

/** Colores determinísticos (vivos, legibles con letra blanca), elegidos por hash del nombre. */
private val FacePalette = listOf(
    Color(0xFFC4241C), // rojo
    Color(0xFF3D5AFE), // índigo
    Color(0xFF00897B), // teal
    Color(0xFF8E24AA), // púrpura
    Color(0xFFEF6C00), // naranja
    Color(0xFF546E7A), // gris azulado
)

/** Color estable por persona: el mismo nombre da siempre el mismo color. */
fun faceColor(name: String): Color {
    // Lowercasing first gives names that differ only in case, such as "Ana" and "ana", the same
    // color.
    val hash = name.lowercase().hashCode()
    // floorMod keeps the index in 0..5 even for negative hashes. For example, floorMod(-7, 6) is
    // 5, while -7 % 6 is -1 and would throw.
    val i = Math.floorMod(hash, FacePalette.size)
    return FacePalette[i]
}

/**
 * Cara de una persona dentro de un círculo: el avatar si hay [avatarUrl], o la inicial
 * sobre un color determinístico (con [faceColor]) si no lo hay.
 *
 * [ring] pinta un anillo alrededor.
 *
 * El contenedor se dibuja SIEMPRE (fondo circular con color determinístico); la imagen
 * va encima, de modo que el hueco nunca queda transparente.
 */
@Composable
fun PersonFace(
    name: String,
    avatarUrl: String?,
    size: Dp,
    modifier: Modifier = Modifier,
    ring: Color? = null,
    ringWidth: Dp = 1.5.dp,
) {
    // clip comes before background, so the fill is circular and not a square behind the circle.
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(faceColor(name))
            .then(if (ring != null) Modifier.border(ringWidth, ring, CircleShape) else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        if (avatarUrl != null) {
            AsyncImage(
                model = avatarUrl,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .clip(CircleShape),
                contentScale = ContentScale.Crop,
            )
            // Con foto, el anillo queda redondo y nítido por encima de la misma.
            if (ring != null) {
                Box(Modifier.fillMaxSize().border(ringWidth, ring, CircleShape))
            }
        } else {
            // Surrounding spaces and leading '@' are dropped, so "@ana" shows "A". An empty, blank
            // or all-'@' name shows "?".
            val initial = name.trim().trimStart('@').firstOrNull()?.uppercaseChar()?.toString() ?: "?"
            // The letter is 44% of the diameter: size 40.dp gives 17.6.sp. Because it is in sp,
            // the user's font scale can still enlarge it.
            Text(
                text = initial,
                color = Color.White,
                fontSize = (size.value * 0.44f).sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
        }
    }
}
