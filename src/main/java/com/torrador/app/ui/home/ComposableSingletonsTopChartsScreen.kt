/*
 * Keeps the top-charts screen's constant composable pieces as vals of one object, so each is
 * created once and reused. Three are LazyItemScope item bodies: an empty-chart notice, the weekly
 * columns header and a 24 dp spacer. A scope-free lambda draws the overflow icon.
 */
package com.torrador.app.ui.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Suppress("TestFunctionName")
object ComposableSingletonsTopChartsScreenKt {
  /**
   * The notice fills the row width and centres its two lines horizontally, with 28 dp side padding
   * and 30 dp vertical padding.
   */
  internal val lambda1168399048: @Composable() (LazyItemScope.() -> Unit) = {
    Column(
          horizontalAlignment = Alignment.CenterHorizontally,
          modifier = Modifier.fillMaxWidth().padding(horizontal = 28.dp, vertical = 30.dp),
        ) {
      Text(text = "The chart is warming up", style =
          MaterialTheme.typography.titleMedium, color =
          MaterialTheme.colorScheme.onBackground, fontWeight = FontWeight.Bold)
      // The body text is also centred within its own bounds. It sits 4 dp below the bold title in
      // the muted onSurfaceVariant colour.
      Text(text = "Once people start listening this week, the most played tracks show up here.",
          style = MaterialTheme.typography.bodySmall, color =
          MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center, modifier =
          Modifier.padding(top = 4.dp))
    }
  }

  internal val lambda1399745009: @Composable() (LazyItemScope.() -> Unit) = {
    WeeklyColumnsHeader()
  }

  internal val lambda_1811676308: @Composable() (LazyItemScope.() -> Unit) = {
    Spacer(modifier = Modifier.height(24.dp))
  }

  /**
   * Unlike the account-menu icons, this one carries a "More" content description, so accessibility
   * services announce it. It is drawn at 20 dp in onSurfaceVariant.
   */
  internal val lambda_535684549: @Composable() (() -> Unit) = {
    Icon(imageVector = Icons.Filled.MoreVert,
                contentDescription = "More",
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.size(20.dp))
  }
}
