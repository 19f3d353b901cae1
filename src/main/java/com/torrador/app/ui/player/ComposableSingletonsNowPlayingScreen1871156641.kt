/*
 * Holds one reusable composable that draws the comment icon at 22 dp in the caller's tint,
 * matching commentIconLambda in the now-playing object.
 */
package com.torrador.app.ui.player

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.torrador.app.ui.components.CommentIcon

internal object ComposableSingletonsNowPlayingScreen1871156641 {

    val commentIcon: @Composable (Color) -> Unit = @Composable { tint ->
        CommentIcon(
            tint = tint,
            modifier = Modifier.size(22.dp),
        )
    }

}
