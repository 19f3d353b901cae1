/*
 * Draws MusicNoteIcon at a fixed 20dp in whatever tint the caller passes, so one shared lambda
 * serves every color.
 */
package com.torrador.app.ui.profile

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.torrador.app.ui.components.MusicNoteIcon

internal val musicNoteTint: @Composable (Color) -> Unit = { tint: Color ->
    MusicNoteIcon(tint, Modifier.size(20.dp))
}
