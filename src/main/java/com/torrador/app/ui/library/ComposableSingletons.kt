/*
 * Holds fixed pieces of Compose UI content for the library screens: dialog button labels and
 * notices, top-bar icons, and items for a lazy list. Each lambda is a property of a singleton
 * object, so it is built once and the same instance is handed to any slot that takes it. Colours
 * and text styles are read from the Material theme when each lambda runs, so they follow the
 * current theme.
 */
package com.torrador.app.ui.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.torrador.app.ui.components.MoreHorizIcon

/** Composable lambdas memoised so their identity stays stable across recompositions. */
internal object ComposableSingletons {
    /**
     * The RowScope receiver matches the content slot of Material 3 buttons, and the error colour
     * marks this as the destructive choice.
     */
    val deleteButtonLambda: @Composable (RowScope.() -> Unit) = {
        Text("Delete", color = MaterialTheme.colorScheme.error)
    }
    val cancelButtonLambda: @Composable (RowScope.() -> Unit) = {
        Text("Cancel", color = MaterialTheme.colorScheme.onBackground)
    }
    /**
     * Has no receiver, so it fits plain content slots such as a dialog's text.
     */
    val removeNoticeLambda: @Composable (() -> Unit) = {
        Text("The playlist goes; the tracks on it stay where they are.")
    }

    /**
     * Shown in the primary colour, while the "Stay" label below uses the muted onSurfaceVariant
     * colour.
     */
    val leaveButtonLambda: @Composable (RowScope.() -> Unit) = {
        Text("Leave", color = MaterialTheme.colorScheme.primary)
    }
    val stayButtonLambda: @Composable (RowScope.() -> Unit) = {
        Text("Stay", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
    val addSongsNoticeLambda: @Composable (() -> Unit) = {
        Text("You will not be able to add songs to it any more. " +
                "The tracks you added stay on the playlist.")
    }

    /**
     * The three icons are sized 22, 21 and 20 dp. The string argument is the content description
     * that screen readers announce.
     */
    val backIconLambda: @Composable (() -> Unit) = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            "Back",
            Modifier.size(22.dp),
            MaterialTheme.colorScheme.onBackground,
        )
    }
    val inviteIconLambda: @Composable (() -> Unit) = {
        Icon(
            Icons.Filled.Add,
            "Invite people",
            Modifier.size(21.dp),
            MaterialTheme.colorScheme.onBackground,
        )
    }
    val moreIconLambda: @Composable (() -> Unit) = {
        MoreHorizIcon(MaterialTheme.colorScheme.onBackground, Modifier.size(20.dp), "Playlist options")
    }

    /**
     * The LazyItemScope receiver lets this be passed directly as a lazy list item. It draws a
     * heading block with 20 dp side padding and 28 dp above it.
     */
    val recommendedSectionLambda: @Composable (LazyItemScope.() -> Unit) = {
        Column(
            Modifier.padding(start = 20.dp, top = 28.dp, end = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                "Recommended Songs",
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
            )
            // The 2 dp top padding separates the subtitle from the title.
            Text(
                "Based on the songs in this playlist",
                modifier = Modifier.padding(top = 2.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
    /**
     * A blank 32 dp tall list item.
     */
    val spacerLambda: @Composable (LazyItemScope.() -> Unit) = { Spacer(Modifier.height(32.dp)) }
    /**
     * Both colour lambdas take a Color, ignore it and emit nothing.
     */
    val colorLambda1: @Composable (Color) -> Unit = { _ -> }
    val colorLambda2: @Composable (Color) -> Unit = { _ -> }
}
