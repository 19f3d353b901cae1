/*
 * Keeps the playlist page's fixed texts, icons and list pieces as top-level lambdas, so each is
 * created once and the screen can pass the same instance into dialog, top bar and list slots.
 * Receiver types match the slot each piece fills: RowScope for button contents, LazyItemScope for
 * list items. Colours come from MaterialTheme when a lambda runs, so they follow the caller's
 * theme.
 */
package com.torrador.app.ui.library

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torrador.app.ui.components.MoreHorizIcon

/**
 * Fixed composable content shared by `PlaylistPageScreen`'s dialogs, top bar and track list.
 */

internal val deleteButtonText: @Composable RowScope.() -> Unit = {
  Text("Delete", color = MaterialTheme.colorScheme.error)
}

/**
 * The RowScope receiver fits Material3 button content slots; the error colour stays on Delete
 * alone.
 */
internal val cancelButtonText: @Composable RowScope.() -> Unit = {
  Text("Cancel", color = MaterialTheme.colorScheme.onBackground)
}

internal val playlistGoesMessage: @Composable () -> Unit = {
  Text("The playlist goes; the tracks on it stay where they are.")
}

/**
 * Leave and Stay use different scheme colours, so only Leave is drawn in the primary colour.
 */
internal val leaveButtonText: @Composable RowScope.() -> Unit = {
  Text("Leave", color = MaterialTheme.colorScheme.primary)
}

internal val stayButtonText: @Composable RowScope.() -> Unit = {
  Text("Stay", color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/**
 * Text shown with the leave choice, saying added tracks remain after leaving.
 */
internal val noAddSongsMessage: @Composable () -> Unit = {
  Text(
    "You will not be able to add songs to it any more. The tracks you added stay on the playlist."
  )
}

/**
 * The auto-mirrored arrow flips in right-to-left layouts; "Back" is the label given to screen
 * readers.
 */
internal val backIcon: @Composable () -> Unit = {
  Icon(
    Icons.AutoMirrored.Filled.ArrowBack,
    "Back",
    modifier = Modifier.size(22.dp),
    tint = MaterialTheme.colorScheme.onBackground,
  )
}

internal val inviteIcon: @Composable () -> Unit = {
  Icon(
    Icons.Filled.Add,
    "Invite people",
    modifier = Modifier.size(21.dp),
    tint = MaterialTheme.colorScheme.onBackground,
  )
}

/**
 * The only icon here drawn by the project's MoreHorizIcon instead of a Material icon.
 */
internal val moreOptionsIcon: @Composable () -> Unit = {
  MoreHorizIcon(
    tint = MaterialTheme.colorScheme.onBackground,
    modifier = Modifier.size(20.dp),
    contentDescription = "Playlist options",
  )
}

/**
 * The LazyItemScope receiver lets this be passed straight into a lazy list item.
 */
internal val recommendedSongsHeader: @Composable LazyItemScope.() -> Unit = {
  Column(
    modifier =
      Modifier
        .padding(start = 20.dp, end = 20.dp, top = 28.dp),
  ) {
    Text(
      text = "Recommended Songs",
      color = MaterialTheme.colorScheme.onBackground,
      style = MaterialTheme.typography.titleMedium,
      fontWeight = FontWeight.Bold,
    )
    Text(
      text = "Based on the songs in this playlist",
      modifier = Modifier.padding(top = 2.dp),
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      style = MaterialTheme.typography.bodyMedium,
    )
  }
}

/**
 * Adds 32.dp of empty space as its own list item.
 */
internal val spacer: @Composable LazyItemScope.() -> Unit = {
  Spacer(modifier = Modifier.height(32.dp))
}

/**
 * Unlike the fixed pieces above, the tint is taken as a parameter from the caller.
 */
internal val tintedIconLambda: @Composable (Color) -> Unit = { tint ->
  PlaylistPageScreenColorIcon1(tint)
}

internal val tintedIconLambdaAlt: @Composable (Color) -> Unit = { tint ->
  PlaylistPageScreenColorIcon2(tint)
}
