/*
 * Keeps reusable composable bodies for a now-playing view: fixed icons for closing, adding to a
 * playlist and more options; icon bodies that take their tint as a parameter; and an animated play
 * or pause glyph. Each value is created once when the object loads, so callers hand Compose the
 * same instance every time.
 */
package com.torrador.app.ui.player

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.torrador.app.ui.components.CommentIcon
import com.torrador.app.ui.components.MoreHorizIcon
import com.torrador.app.ui.components.PauseIcon
import com.torrador.app.ui.components.QueueMusicIcon

internal object ComposableSingletonsNowPlayingScreen {

    val closePlayerIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.KeyboardArrowDown,
            contentDescription = "Close player",
            tint = MaterialTheme.colorScheme.onBackground,
            modifier = Modifier.size(24.dp),
        )
    }

    /**
     * The accessibility label is set through semantics on the modifier, because no
     * contentDescription argument is passed to this icon.
     */
    val addToPlaylistIcon: @Composable () -> Unit = {
        AddCircleIcon(
            tint = MaterialTheme.colorScheme.onBackground,
            modifier = Modifier
                .size(27.dp)
                .semantics { contentDescription = "Add to playlist" },
        )
    }

    val moreOptionsIcon: @Composable () -> Unit = {
        MoreHorizIcon(
            tint = MaterialTheme.colorScheme.onBackground,
            modifier = Modifier.size(20.dp),
            contentDescription = "More options",
        )
    }

    /**
     * This and the next two bodies take the tint as a parameter, so the colour comes from the
     * caller instead of from MaterialTheme as in the fixed icons.
     */
    val queueIconLambda: @Composable (Color) -> Unit = @Composable { tint ->
        QueueMusicIcon(
            tint = tint,
            modifier = Modifier.size(24.dp),
        )
    }

    val commentIconLambda: @Composable (Color) -> Unit = @Composable { tint ->
        CommentIcon(
            tint = tint,
            modifier = Modifier.size(22.dp),
        )
    }

    val moreIconLambda: @Composable (Color) -> Unit = @Composable { tint ->
        MoreHorizIcon(
            tint = tint,
            modifier = Modifier.size(24.dp),
        )
    }

    /**
     * Content for AnimatedContent keyed on the playing flag: true draws the 24 dp pause glyph and
     * false the 34 dp play glyph, so a change of state swaps the glyphs through the scope's
     * transition.
     */
    val playPauseContent: @Composable (AnimatedContentScope.(Boolean) -> Unit) = @Composable { playing ->
        if (playing) {
            PauseIcon(
                tint = MaterialTheme.colorScheme.onPrimary,
                modifier = Modifier.size(24.dp),
            )
        } else {
            RoundPlayIcon(
                tint = MaterialTheme.colorScheme.onPrimary,
                modifier = Modifier.size(34.dp),
            )
        }
    }

    /**
     * Same body as moreOptionsIcon, kept as a separate instance.
     */
    val moreOptionsIcon2: @Composable () -> Unit = {
        MoreHorizIcon(
            tint = MaterialTheme.colorScheme.onBackground,
            modifier = Modifier.size(20.dp),
            contentDescription = "More options",
        )
    }

}
