package com.torrador.app.ui.song

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Capture-free composable lambdas shared by the upload screen.
object `ComposableSingletons$UploadScreenKt` {
  /**
   * The RowScope receiver means this fills a row-scoped content slot with the label "Done".
   */
  internal val `lambda$_518417540`: @Composable RowScope.() -> Unit = {
    Text(text = "Done")
  }
}
