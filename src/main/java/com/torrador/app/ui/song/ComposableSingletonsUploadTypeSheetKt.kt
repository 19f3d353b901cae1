/*
 * Holds three composable lambdas of the same (Color, Modifier) shape; each passes its arguments
 * unchanged to one disc or note icon, and being object fields, each lambda is one shared instance
 * rather than a new one per use.
 */
package com.torrador.app.ui.song

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.torrador.app.ui.components.AlbumDiscIcon
import com.torrador.app.ui.components.EpDiscIcon
import com.torrador.app.ui.components.MusicNoteIcon

// Icon slots for the upload type sheet, each taking the tint and the icon modifier.
object `ComposableSingletons$UploadTypeSheetKt` {
  /**
   * Draws the music note icon.
   */
  internal val `lambda$_1011686589`:
      @Composable (Color, Modifier) -> Unit =
      { tint: Color, iconModifier: Modifier ->
        MusicNoteIcon(tint, iconModifier)
      }

  /**
   * Draws the EP disc icon.
   */
  internal val `lambda$1319745914`: @Composable (Color, Modifier) -> Unit =
      { tint: Color, iconModifier: Modifier ->
        EpDiscIcon(tint, iconModifier)
      }

  /**
   * Draws the album disc icon.
   */
  internal val `lambda$_1502942789`:
      @Composable (Color, Modifier) -> Unit =
      { tint: Color, iconModifier: Modifier ->
        AlbumDiscIcon(tint, iconModifier)
      }
}
