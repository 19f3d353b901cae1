/*
 * Holds one composable lambda, kept in an object so it is created once, that draws albumKindIcon
 * as an Icon using the tint and modifier passed in.
 */
package com.torrador.app.ui.song

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.torrador.app.ui.components.albumKindIcon

internal object ComposableSingletonsUploadTypeSheetKt2 {
    /**
     * A null content description leaves this icon unannounced by accessibility services.
     */
    internal val `lambda-1`: @Composable ((Color, Modifier) -> Unit) = { tint, iconModifier ->
        Icon(
            imageVector = albumKindIcon,
            contentDescription = null,
            modifier = iconModifier,
            tint = tint
        )
    }
}
