/*
 * Holds four composable lambdas for the help screen, each created once when the object is first
 * used and then shared. One draws a back-arrow icon tinted for the background. The other three are
 * lazy-list item bodies: the masthead, a bold "Browse" heading and a message for when nothing
 * matches.
 */
package com.torrador.app.ui.help

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsHelpScreenKt {
  /**
   * The "Back" description is the label accessibility services read for this icon.
   */
  val lambda1019013474: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = "Back",
      tint = MaterialTheme.colorScheme.onBackground)
  }

  val lambda1154607727: @Composable LazyItemScope.() -> Unit = {
    HelpMasthead()
  }

  val lambda1991790068: @Composable LazyItemScope.() -> Unit = {
    Text(
      text = "Browse",
      style = MaterialTheme.typography.titleSmall,
      color = MaterialTheme.colorScheme.onBackground,
      fontWeight = FontWeight.Bold)
  }

  /**
   * The message wraps over several lines, and the 20.sp line height sets the spacing between them.
   */
  val lambda_1293486115: @Composable LazyItemScope.() -> Unit = {
    Text(
      text = "Nothing here matches that. Try a different word, or report the problem from the page it happened on.",
      style = MaterialTheme.typography.bodyMedium,
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      lineHeight = 20.sp)
  }
}
