package com.torrador.app

import android.content.Context
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.torrador.app.browse.BrowseViewModel
import com.torrador.app.library.LibraryViewModel
import com.torrador.app.messaging.ConversationSummary
import com.torrador.app.playback.PlayerViewModel
import com.torrador.app.report.ReportSubjectType
import com.torrador.app.report.ReportTarget
import com.torrador.app.report.ReportViewModel
import com.torrador.app.song.CreditsViewModel
import com.torrador.app.song.SongMenuViewModel
import com.torrador.app.song.SongWithArtist
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.ui.navigation.NavMove
import com.torrador.app.ui.navigation.NavigationViewModel
import com.torrador.app.ui.song.CreditsSheet

private fun songMenuOpenSong(
    songMenu: SongMenuViewModel,
    nav: NavigationViewModel,
    songMenuState: State<SongMenuUiState>,
): () -> Unit = {
    songMenu.close()
    nav.closeNowPlaying()
    val song = songMenuState.value.song
    if (song != null) {
        // With no song in the menu state nothing is pushed, but both sheets are already closed.
        nav.push(Destination.SongPage(song.id))
    }
}

private fun songMenuOpenTag(
    songMenu: SongMenuViewModel,
    nav: NavigationViewModel,
    browse: BrowseViewModel,
): (String) -> Unit = { tag ->
    songMenu.close()
    nav.closeNowPlaying()
    browse.onTagSelected(tag)
    nav.push(Destination.TagPage(tag))
}

private fun songMenuPlayNext(
    songMenu: SongMenuViewModel,
    song: SongWithArtist?,
    player: PlayerViewModel,
    browse: BrowseViewModel,
): () -> Unit = {
    songMenu.close()
    if (song != null) {
        // Passing true here is the only difference from songMenuAddToQueue, which passes false.
        player.enqueue(
            song.toSong(),
            song.creditLine,
            song.artworkPath?.let { browse.artworkUrl(it) },
            true,
        )
    }
}

private fun songMenuAddToQueue(
    songMenu: SongMenuViewModel,
    song: SongWithArtist?,
    player: PlayerViewModel,
    browse: BrowseViewModel,
): () -> Unit = {
    songMenu.close()
    if (song != null) {
        player.enqueue(
            song.toSong(),
            song.creditLine,
            song.artworkPath?.let { browse.artworkUrl(it) },
            false,
        )
    }
}

private fun songMenuToggleLike(
    song: SongWithArtist?,
    browse: BrowseViewModel,
    songMenu: SongMenuViewModel,
    songMenuState: State<SongMenuUiState>,
): () -> Unit = {
    if (song != null) {
        browse.toggleLike(song.id)
        // The menu's like flag is set to the inverse of what it showed, so it follows the toggle
        // made just above.
        songMenu.onLikeToggled(!songMenuState.value.isLiked)
    }
}

// Refreshes the library once the song has been added to the chosen playlists.
private fun songMenuConfirmPlaylists(
    songMenu: SongMenuViewModel,
    library: LibraryViewModel,
): (() -> Unit) -> Unit = { onAdded ->
    songMenu.confirmAddToPlaylists {
        // The library is refreshed before the caller's callback runs.
        library.refresh()
        onAdded()
    }
}

private fun songMenuOpenArtist(
    song: SongWithArtist?,
    songMenu: SongMenuViewModel,
    nav: NavigationViewModel,
): () -> Unit = {
    val artistId = song?.artist?.id
    if (artistId != null) {
        // Nothing closes when the song has no artist id, so the menu stays open. Share and
        // share-to close it either way.
        songMenu.close()
        nav.closeNowPlaying()
        nav.openArtist(artistId)
    }
}

private fun songMenuShare(
    song: SongWithArtist?,
    songMenu: SongMenuViewModel,
    context: Context,
): () -> Unit = {
    if (song != null) {
        shareSong(context, song)
    }
    songMenu.close()
}

private fun songMenuCopyLink(
    song: SongWithArtist?,
    context: Context,
): () -> Unit = {
    if (song != null) {
        // Unlike sharing, copying a link leaves the menu open.
        copySongLink(context, song)
    }
}

private fun songMenuShareTo(
    song: SongWithArtist?,
    songMenu: SongMenuViewModel,
    context: Context,
): (String) -> Unit = { packageName ->
    if (song != null) {
        shareSongTo(context, song, packageName)
    }
    songMenu.close()
}

private fun songMenuShareToStory(
    song: SongWithArtist?,
    songMenu: SongMenuViewModel,
    storySubject: MutableState<StorySubject?>,
): () -> Unit = {
    if (song != null) {
        storySubject.value = storyFor(song)
    }
    songMenu.close()
}

private fun songMenuPostStory(
    song: SongWithArtist,
    songMenu: SongMenuViewModel,
    storySubject: MutableState<StorySubject?>,
): () -> Unit = {
    storySubject.value = storyFor(song)
    songMenu.close()
}

private fun songMenuReport(
    songMenu: SongMenuViewModel,
    nav: NavigationViewModel,
    report: ReportViewModel,
    song: SongWithArtist,
    browse: BrowseViewModel,
): () -> Unit = {
    songMenu.close()
    nav.closeNowPlaying()
    report.open(
        ReportTarget(
            ReportSubjectType.SONG,
            song.id,
            song.title,
            song.artist?.userId,
            song.artistId,
            song.artworkPath?.let { browse.artworkUrl(it) },
        ),
    )
}

/**
 * The username is null when the conversation has no other member.
 */
private fun songMenuSendToChat(songMenu: SongMenuViewModel): (ConversationSummary) -> Unit = { chat ->
    songMenu.sendToChat(chat.id, chat.other?.username)
}

@Composable
private fun SongCreditsSheet(
    creditsState: State<CreditsUiState>,
    credits: CreditsViewModel,
    nav: NavigationViewModel,
    label: String,
) {
    val song = creditsState.value.song
    // No sheet is drawn while the credits state has no song.
    if (song != null) {
        CreditsSheet(
            song,
            creditsState.value.album,
            creditsState.value.isAlbumSaved,
            creditsState.value.followedArtistIds,
            credits::onFollowToggled,
            credits::onFollowAlbumToggled,
            { artistId ->
                credits.close()
                // Same order as the song menu actions: close the sheet, then now playing, then
                // navigate.
                nav.closeNowPlaying()
                nav.openArtist(artistId)
            },
            credits::onShare,
            { albumId ->
                credits.close()
                nav.closeNowPlaying()
                nav.openAlbum(albumId)
            },
            credits::onAddToPlaylists,
            credits::close,
            label,
        )
    }
}
