/*
 * Holds fixed composable content for lazy list items: a bold "ARTISTS YOU FOLLOW" section header
 * and blank spacers of 16 and 8 dp. Each block is a val on a single object, so it is created once
 * and the same instance is reused wherever the list places it.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object `ComposableSingletons$FeaturePickerKt` {
  /**
   * The header uses the theme's onSurfaceVariant colour, 11.5 sp text and 0.6 sp letter spacing.
   * Its padding leaves 16 dp above and 4 dp below.
   */
  internal val `lambda$-417655802`: @Composable LazyItemScope.() -> Unit = {
    Text(
      text = "ARTISTS YOU FOLLOW",
      modifier = Modifier.padding(start = 4.dp, top = 16.dp, bottom = 4.dp),
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      fontSize = 11.5.sp,
      fontWeight = FontWeight.Bold,
      letterSpacing = 0.6.sp,
    )
  }

  internal val `lambda$936507951`: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(16.dp))
  }

  internal val `lambda$294427238`: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(8.dp))
  }

  internal val `lambda$-1191772913`: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(16.dp))
  }
}
