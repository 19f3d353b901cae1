package com.torrador.app.ui.album

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Label of the album-upload screen's "Done" button.
 */
internal val `albumUploadDoneLabelLambda`: @Composable RowScope.() -> Unit = {
    Text("Done")
}
