/*
 * Holds three fixed composable lambdas for a dispute flow: a label meant for a RowScope, a hint
 * text and a cancel label. Each is a val on one object, so it is built once and the same instance
 * is reused on every reference.
 */
package com.torrador.app.ui.notifications

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object `ComposableSingletons$DisputeSectionKt` {
  internal val `lambda$-565713168`: @Composable RowScope.() -> Unit = (
    @Composable fun RowScope.() {
      Text(text = "Dispute takedown")
    }
  )

  internal val `lambda$-511471530`: @Composable () -> Unit = (
    @Composable fun() {
      Text(
        text = "Tell us what we got wrong -- for example, where and when you released it, or who gave you permission."
      )
    }
  )

  internal val `lambda$-1077816845`: @Composable RowScope.() -> Unit = (
    @Composable fun RowScope.() {
      Text(text = "Cancel")
    }
  )
}
