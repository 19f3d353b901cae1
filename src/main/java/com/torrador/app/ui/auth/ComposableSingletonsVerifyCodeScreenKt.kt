/*
 * Provides the verify-code screen's two fixed button labels, a muted Back and a resend prompt, as
 * object-held lambdas reused on every read.
 */
package com.torrador.app.ui.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsVerifyCodeScreenKt {
  public val backButtonLambda: @Composable (RowScope.() -> Unit) = {
      Text("Back", color = MaterialTheme.colorScheme.onSurfaceVariant)
  }

  public val sendNewCodeLambda: @Composable (RowScope.() -> Unit) = {
      Text("Send a new code")
  }
}
