/*
 * Holds fixed pieces of composable content as values on one object: a white back arrow, two
 * empty-list messages and a blank spacer item. Each lambda is created once, when the object is
 * first used, and the same instance is handed out each time it is read.
 */
package com.torrador.app.ui.library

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

object `ComposableSingletons$LikedSongsScreenKt` {
  /**
   * Takes no receiver, so it fits any slot typed as a plain composable lambda. The tint is fixed
   * white instead of coming from the theme.
   */
  internal val `lambda$79287031`: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
  }

  /**
   * The LazyItemScope receiver lets it be passed as lazy list item content.
   */
  internal val `lambda$2012130936`: @Composable LazyItemScope.() -> Unit = {
    Text(
      "Tap the heart on any track and it lands here.",
      modifier = Modifier.padding(24.dp),
      style = MaterialTheme.typography.bodyMedium,
      color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
  }

  /**
   * Same padding and style as the message above. Only the text differs, speaking of filters
   * instead of an empty list.
   */
  internal val `lambda$1709930289`: @Composable LazyItemScope.() -> Unit = {
    Text(
      "Nothing matches those filters.",
      modifier = Modifier.padding(24.dp),
      style = MaterialTheme.typography.bodyMedium,
      color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
  }

  /**
   * Blank 32 dp list item.
   */
  internal val `lambda$107601301`: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(32.dp))
  }
}
