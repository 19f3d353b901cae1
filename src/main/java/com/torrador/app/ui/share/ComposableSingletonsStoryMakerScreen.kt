/*
 * Supplies three fixed composable content blocks for a story-sharing screen: a close icon, a "Copy
 * link" label, and an icon-plus-bold-text "Share to your story" row. Each is stored once in an
 * object, so every caller receives the same lambda instance rather than a new one per use.
 */
package com.torrador.app.ui.share

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.torrador.app.ui.components.shareBoxIcon

internal object ComposableSingletonsStoryMakerScreen {
  internal val lambda_2081034271: (@Composable () -> Unit) = icon@{
    Icon(
      imageVector = Icons.Filled.Close,
      contentDescription = "Close",
      tint = MaterialTheme.colorScheme.onBackground)
  }

  internal val lambda_858217694: (@Composable RowScope.() -> Unit) = {
    Text(
      text = "Copy link",
      color = MaterialTheme.colorScheme.onBackground)
  }

  /**
   * The RowScope receiver means this can only be invoked from a Row-style slot; the 8.dp spacer
   * separates the 18.dp icon from the label.
   */
  internal val lambda_58396448: (@Composable RowScope.() -> Unit) = {
    Icon(
      imageVector = shareBoxIcon,
      contentDescription = null,
      modifier = Modifier.size(18.dp))
    Spacer(modifier = Modifier.width(8.dp))
    Text(
      text = "Share to your story",
      fontWeight = FontWeight.SemiBold)
  }
}
