/*
 * Keeps the reset password screen's fixed text content as object fields, each built once and
 * reused on every read: back buttons, field labels, a length hint and a resend action.
 */
package com.torrador.app.ui.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsResetPasswordScreenKt {
  public val backButtonLambda: @Composable (RowScope.() -> Unit) = {
      Text("Back", color = MaterialTheme.colorScheme.onSurfaceVariant)
  }

  public val emailLabelLambda: @Composable () -> Unit = {
      Text("Email")
  }

  /**
   * Same content as backButtonLambda, kept as a separate instance for a second Back button.
   */
  public val secondBackButtonLambda: @Composable (RowScope.() -> Unit) = {
      Text("Back", color = MaterialTheme.colorScheme.onSurfaceVariant)
  }

  public val newPasswordLabelLambda: @Composable () -> Unit = {
      Text("New password")
  }

  public val minLengthHintLambda: @Composable () -> Unit = {
      Text("At least 6 characters")
  }

  public val sendNewCodeLambda: @Composable (RowScope.() -> Unit) = {
      Text("Send a new code")
  }
}
