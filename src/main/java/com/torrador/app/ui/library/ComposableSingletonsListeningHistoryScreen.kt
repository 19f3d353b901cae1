/*
 * Holds fixed composable content as values on one object: a white back arrow, an empty-list
 * message, a 24 dp spacer item and the texts of a prompt to clear the play history. Each lambda is
 * built once, so every read returns the same instance.
 */
package com.torrador.app.ui.library

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object `ComposableSingletons$ListeningHistoryScreenKt` {
  internal val `lambda$1949720565`: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
  }

  /**
   * Uses the LazyItemScope receiver, so it serves as lazy list item content with 24 dp padding.
   */
  internal val `lambda$_308125898`: @Composable LazyItemScope.() -> Unit = {
    Text(
      "Play something and it shows up here.",
      modifier = Modifier.padding(24.dp),
      style = MaterialTheme.typography.bodyMedium,
      color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
  }

  /**
   * Blank list item, 24 dp tall.
   */
  internal val `lambda$_2002354926`: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(24.dp))
  }

  /**
   * The RowScope receiver suits button content. The theme's error colour marks the destructive
   * choice.
   */
  internal val `lambda$_2012395716`: @Composable RowScope.() -> Unit = {
    Text("Clear", color = MaterialTheme.colorScheme.error)
  }

  /**
   * Keeps the default text colour, so it reads as the neutral option beside Clear.
   */
  internal val `lambda$_1512193158`: @Composable RowScope.() -> Unit = {
    Text("Cancel")
  }

  internal val `lambda$1849957781`: @Composable () -> Unit = {
    Text("Clear listening history?")
  }

  /**
   * The two newlines leave a blank line before the closing note that artists keep their play
   * counts.
   */
  internal val `lambda$2100059060`: @Composable () -> Unit = {
    Text(
      "This deletes every play we have recorded for you. Your top genres, top artist and minutes listened will reset too, and it cannot be undone.\n\nArtists keep their play counts."
    )
  }
}
