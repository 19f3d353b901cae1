/*
 * Holds the home tab's fixed composable lambdas as vals of one object, so each is built once and
 * the same instance is handed out on every use. Most are LazyItemScope bodies for single lazy-list
 * items: shelf headers with literal titles, skeleton placeholders and a spacer. Two others take no
 * list scope and draw the messages icon.
 */
package com.torrador.app.ui.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.torrador.app.ui.components.MessagesIcon

@Suppress("TestFunctionName")
object ComposableSingletonsHomeTabKt {
  internal val lambda_1740899332: @Composable() (LazyItemScope.() -> Unit) = {
    ShelfHeader("Artists for you")
  }

  /**
   * Same (tint, modifier) signature as the account-menu icon objects' invoke; it forwards both
   * unchanged to MessagesIcon.
   */
  internal val lambda403753533: @Composable() ((tint: Color, mod: Modifier) -> Unit) =
      { tint: Color, mod: Modifier ->
    MessagesIcon(tint, mod)
  }

  internal val lambda_325283611: @Composable() (LazyItemScope.() -> Unit) = {
    StarterShelfSkeleton()
  }

  internal val lambda1926242589: @Composable() (LazyItemScope.() -> Unit) = {
    ShelfHeader("New releases")
  }

  internal val lambda1302126804: @Composable() (LazyItemScope.() -> Unit) = {
    NewReleasesSkeleton()
  }

  internal val lambda_117403723: @Composable() (LazyItemScope.() -> Unit) = {
    ShelfHeader("Recent plays")
  }

  internal val lambda_903113482: @Composable() (LazyItemScope.() -> Unit) = {
    ShelfHeader("Coming soon")
  }

  internal val lambda_1688823241: @Composable() (LazyItemScope.() -> Unit) = {
    ShelfHeader("Recommended playlists for you")
  }

  internal val lambda1820434296: @Composable() (LazyItemScope.() -> Unit) = {
    ShelfHeader("Playlists by Torrador")
  }

  internal val lambda249014778: @Composable() (LazyItemScope.() -> Unit) = {
    ShelfHeader("Featured playlists")
  }

  /**
   * Adds 28 dp of vertical space as a list item of its own.
   */
  internal val lambda_228066088: @Composable() (LazyItemScope.() -> Unit) = {
    Spacer(modifier = Modifier.height(28.dp))
  }

  /**
   * Reads its tint from MaterialTheme at composition and fixes the size at 22 dp. Unlike the
   * two-argument form, it also passes the string "Messages".
   */
  internal val lambda_1145903055: @Composable() (() -> Unit) = {
    MessagesIcon(
          MaterialTheme.colorScheme.onBackground,
          Modifier.size(22.dp),
          "Messages",
        )
  }
}
