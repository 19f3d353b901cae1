/*
 * Builds the callbacks handed to destination UIs by capturing view models and returning lambdas.
 * Most returned lambdas pair an action with a refresh of other view models or a navigation step.
 * The blocked-accounts composable gets its own view model, observes its state and passes screen
 * events to that model and to the navigation model.
 */
package com.torrador.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import com.torrador.app.artist.ArtistPageViewModel
import com.torrador.app.library.LibraryViewModel
import com.torrador.app.messaging.ChatViewModel
import com.torrador.app.messaging.MessagesViewModel
import com.torrador.app.playback.PlayerViewModel
import com.torrador.app.social.BlockedAccountsUiState
import com.torrador.app.social.BlockedAccountsViewModel
import com.torrador.app.song.MySongsViewModel
import com.torrador.app.song.SongWithArtist
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.ui.navigation.NavigationViewModel
import com.torrador.app.ui.profile.BlockedAccountsScreen

// Runs the given callback, syncs messages quietly and navigates back when asked to leave.
private fun chatDestinationLambda1266(
    onDone: () -> Unit,
    messages: MessagesViewModel,
    navigation: NavigationViewModel,
): (Boolean) -> Unit = { leave ->
    onDone()
    messages.syncQuietly()
    if (leave) navigation.back()
}

/**
 * Sends the collaboration answer, then refreshes the artist page and the user's songs whether the
 * answer was yes or no.
 */
private fun chatDestinationLambda1252(
    chat: ChatViewModel,
    artistPage: ArtistPageViewModel,
    mySongs: MySongsViewModel,
): (String, Boolean) -> Unit = { songId, accepted ->
    chat.respondToCollab(songId, accepted)
    artistPage.refresh()
    mySongs.refresh()
}

/**
 * Only an accepted invite refreshes the library; a declined one leaves it as is.
 */
private fun chatDestinationLambda1254(
    chat: ChatViewModel,
    library: LibraryViewModel,
): (String, Boolean) -> Unit = { playlistId, accepted ->
    chat.respondToPlaylistInvite(playlistId, accepted)
    if (accepted) library.refresh()
}

private fun chatDestinationLambda1256(navigation: NavigationViewModel): (String) -> Unit = { playlistId ->
    navigation.push(Destination.PlaylistPage(playlistId))
}

private fun chatDestinationLambda1259(chat: ChatViewModel, navigation: NavigationViewModel): () -> Unit = {
    chat.openOtherProfile { navigation.openArtist(it) }
}

/**
 * Passes an artwork URL only when artworkPath is non-null, otherwise null; navigation to
 * now-playing follows the play call.
 */
private fun chatDestinationLambda1262(
    player: PlayerViewModel,
    chat: ChatViewModel,
    navigation: NavigationViewModel,
): (SongWithArtist) -> Unit = { shared ->
    player.play(shared.toSong(), shared.creditLine, shared.artworkPath?.let(chat::artworkUrl))
    navigation.openNowPlaying()
}

/**
 * Messages sync quietly first, then the back step runs.
 */
private fun chatDestinationLambda1264(messages: MessagesViewModel, navigation: NavigationViewModel): () -> Unit = {
    messages.syncQuietly()
    navigation.back()
}

@Composable
private fun BlockedAccountsDestination(model: NavigationViewModel) {
    val blocked: BlockedAccountsViewModel = viewModel()
    // collectAsState recomposes the screen each time uiState emits a new value.
    val uiState: BlockedAccountsUiState by blocked.uiState.collectAsState()
    // Keyed on Unit, open() runs once when this destination enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { blocked.open() }

    BlockedAccountsScreen(
        state = uiState,
        avatarUrl = blocked::avatarUrl,
        onUnblock = blocked::toggle,
        onOpenProfile = model::openArtist,
        onBack = { model.back() }
    )
}
