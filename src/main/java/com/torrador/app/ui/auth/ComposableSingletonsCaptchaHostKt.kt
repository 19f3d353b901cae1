/*
 * Holds the captcha host's fixed composable content as object fields built once: a full-screen
 * dimming layer and a Cancel button label.
 */
package com.torrador.app.ui.auth

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

internal object ComposableSingletonsCaptchaHostKt {
  /**
   * Covers the whole animated area with black at 55% alpha, so anything drawn behind it shows
   * through darkened.
   */
  public val captchaOverlayLambda:
      @Composable
      (AnimatedVisibilityScope.() -> Unit) =
      {
          Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.55f)))
      }

  public val cancelButtonLambda: @Composable (RowScope.() -> Unit) = {
      Text("Cancel")
  }
}
