package com.torrador.app.ui.song

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Cached composable lambdas for the lyrics editor screen: dialog titles and bodies, button labels
 * and the top-bar back icon.
 */
@Suppress("ClassName")
object ComposableSingletonsLyricsEditorScreen {
    // The "Leave" label of the discard-and-leave alert, in the primary colour.
    @JvmField
    internal val leaveButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Leave", color = MaterialTheme.colorScheme.primary)
    }

    // The "Keep going" label on the discard-and-leave alert.
    @JvmField
    internal val keepGoingButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Keep going", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }

    // The title of the discard-and-leave alert, asked when leaving a sync unfinished.
    @JvmField
    internal val leaveUnfinishedTitle: @Composable () -> Unit = {
        Text("Leave the sync unfinished?")
    }

    // The "Remove" confirm label of the remove-lyrics alert, in the primary colour.
    @JvmField
    internal val removeButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Remove", color = MaterialTheme.colorScheme.primary)
    }

    // The "Keep" cancel label of the remove-lyrics alert.
    @JvmField
    internal val keepButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Keep", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }

    // The title of the remove-lyrics alert.
    @JvmField
    internal val removeLyricsTitle: @Composable () -> Unit = {
        Text("Remove these lyrics?")
    }

    // The body of the remove-lyrics alert, spelling out that only the words (and their timings) go.
    @JvmField
    internal val removeLyricsBody: @Composable () -> Unit = {
        Text("The words and their timings go. The track itself is untouched.")
    }

    // The top-bar back arrow.
    @JvmField
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            modifier = Modifier.size(22.dp),
            tint = MaterialTheme.colorScheme.onBackground
        )
    }

    // The instruction text for the lyrics input, with a blank line between the two
    // sentences for breathing room.
    @JvmField
    internal val helpText: @Composable () -> Unit = {
        Text(
            text = "One line per line.\n\n" +
                "Leave a blank line between verses.",
        )
    }

    // The "Remove lyrics" label, styled in the error tint because it's a destructive action.
    @JvmField
    internal val removeLyricsButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Remove lyrics", color = MaterialTheme.colorScheme.error)
    }

    // The "Cancel" label, in the primary colour.
    @JvmField
    internal val cancelButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Cancel", color = MaterialTheme.colorScheme.primary)
    }

    // The "Start over" label.
    @JvmField
    internal val startOverButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Start over", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
