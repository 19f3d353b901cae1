/*
 * Holds one reusable composable that draws the horizontal more icon at 24 dp in the caller's tint,
 * with no content description passed, matching moreIconLambda.
 */
package com.torrador.app.ui.player

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.torrador.app.ui.components.MoreHorizIcon

internal object ComposableSingletonsNowPlayingScreen40685432 {

    val moreHorizIcon: @Composable (Color) -> Unit = @Composable { tint ->
        MoreHorizIcon(
            tint = tint,
            modifier = Modifier.size(24.dp),
        )
    }

}
