/*
 * Holds a shared RowScope composable, matching button content slots, that shows the label Done.
 */
package com.torrador.app.ui.album

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val doneLabel: @Composable RowScope.() -> Unit = {
    Text("Done")
}
