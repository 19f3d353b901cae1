/*
 * Wraps GoogleMark in one stored lambda that every read reuses.
 */
package com.torrador.app.ui.auth

import androidx.compose.runtime.Composable

internal object ComposableSingletonsWelcomeScreenKt {
  public val googleMarkLambda: @Composable () -> Unit = {
      GoogleMark()
  }
}
