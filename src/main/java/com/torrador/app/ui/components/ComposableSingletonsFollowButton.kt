/*
 * Supplies fixed text for a follow toggle and its unfollow confirmation: a message about the feed,
 * an Unfollow action, a Cancel action, and the Following and Follow button labels. Each block is
 * created once on this object and reused.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

internal object `ComposableSingletons$FollowButtonKt` {
  internal val `lambda$-2074944810`: @Composable () -> Unit = {
    Text("Their new music will stop appearing in your feed.")
  }

  internal val `lambda$763568734`: @Composable RowScope.() -> Unit = {
    Text(text = "Unfollow", color = MaterialTheme.colorScheme.error)
  }

  internal val `lambda$-159598692`: @Composable RowScope.() -> Unit = {
    Text(text = "Cancel", color = MaterialTheme.colorScheme.onBackground)
  }

  /**
   * Following and Follow share a style: one line, labelLarge, ending in an ellipsis when the
   * button is too narrow.
   */
  internal val `lambda$888059244`: @Composable RowScope.() -> Unit = {
    Text(
      text = "Following",
      overflow = TextOverflow.Ellipsis,
      maxLines = 1,
      style = MaterialTheme.typography.labelLarge,
    )
  }

  internal val `lambda$79287923`: @Composable RowScope.() -> Unit = {
    Text(
      text = "Follow",
      overflow = TextOverflow.Ellipsis,
      maxLines = 1,
      style = MaterialTheme.typography.labelLarge,
    )
  }
}
