/*
 * Holds one reusable composable that draws the queue-music icon at 24 dp in whatever tint the
 * caller passes, matching queueIconLambda in the now-playing object.
 */
package com.torrador.app.ui.player

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.torrador.app.ui.components.QueueMusicIcon

internal object ComposableSingletonsNowPlayingScreen1 {

    val queueMusicIcon: @Composable (Color) -> Unit = @Composable { tint ->
        QueueMusicIcon(
            tint = tint,
            modifier = Modifier.size(24.dp),
        )
    }

}
