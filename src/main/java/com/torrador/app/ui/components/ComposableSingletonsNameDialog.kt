/*
 * Holds reusable content for a naming dialog: the prompt "What is it called?" and a Cancel action
 * tinted with the theme's onSurfaceVariant colour.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$NameDialogKt` {
  internal val `lambda$-1508447664`: @Composable () -> Unit = {
    Text("What is it called?")
  }

  internal val `lambda$399482095`: @Composable RowScope.() -> Unit = {
    Text(text = "Cancel", color = MaterialTheme.colorScheme.onSurfaceVariant)
  }
}
