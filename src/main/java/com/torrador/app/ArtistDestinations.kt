package com.torrador.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import com.torrador.app.artist.ArtistPageViewModel
import com.torrador.app.artist.ArtistRepository
import com.torrador.app.playback.PlayerViewModel
import com.torrador.app.report.ReportSubjectType
import com.torrador.app.report.ReportTarget
import com.torrador.app.report.ReportViewModel
import com.torrador.app.share.SharedLinks
import com.torrador.app.ui.artist.ArtistPageScreen
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.ui.navigation.NavigationViewModel

/**
 * The artist page as SignedInApp shows it, for [Destination.ArtistPage] ([artistId] given) and for
 * the Profile tab ([artistId] null: the signed-in user's own artist, looked up by user id).
 * The song menu joins with its area's view model.
 */
@Composable
internal fun ArtistPageDestination(
    viewModel: ArtistPageViewModel,
    artistId: String?,
    userId: String?,
    navigationViewModel: NavigationViewModel,
    playerViewModel: PlayerViewModel,
    reportViewModel: ReportViewModel,
    onBack: (() -> Unit)?,
) {
    val context = LocalContext.current
    val state by viewModel.uiState.collectAsState()
    val playback by playerViewModel.steadyPlaybackState.collectAsState()
    LaunchedEffect(userId, artistId) {
        val uid = userId ?: return@LaunchedEffect
        val id = artistId ?: ArtistRepository().getByUserId(uid).getOrNull()?.id ?: return@LaunchedEffect
        // Coming back to the page already open keeps its state and only refreshes it.
        if (viewModel.uiState.value.artist?.id == id) viewModel.refresh() else viewModel.open(uid, id)
    }
    ArtistPageScreen(
        state = state,
        playingSongId = playback.songId,
        isPlaying = playback.isPlaying,
        artworkUrlFor = viewModel::artworkUrl,
        artistImageUrlFor = viewModel::artistImageUrl,
        backgroundUrlFor = viewModel::backgroundUrl,
        onBack = onBack,
        onRefresh = viewModel::refresh,
        onSelectTab = viewModel::selectTab,
        onToggleFollow = viewModel::toggleFollow,
        onPlayAll = { playArtistPage(playerViewModel, viewModel, state) },
        onPlaySong = { song -> playArtistSong(playerViewModel, viewModel, state, song) },
        onToggleLike = viewModel::toggleLike,
        onOpenSongMenu = {},
        onOpenAlbum = navigationViewModel::openAlbum,
        onOpenPlaylist = { navigationViewModel.push(Destination.PlaylistPage(it.id)) },
        onOpenArtist = navigationViewModel::openArtist,
        onOpenFollowers = {
            // Both the artist and the owner user id must be loaded, or nothing is pushed.
            val artist = state.artist
            val owner = state.ownerUserId
            if (artist != null && owner != null) {
                navigationViewModel.push(Destination.Followers(artistId = artist.id, userId = owner, name = artist.artistName))
            }
        },
        onOpenFollowing = {
            state.ownerUserId?.let { owner ->
                navigationViewModel.push(Destination.Following(userId = owner, name = state.artist?.artistName ?: ""))
            }
        },
        onShare = { state.artist?.let { shareArtistTo(context, it.artistName, it.id) } },
        onReport = {
            state.artist?.let { artist ->
                reportViewModel.open(
                    ReportTarget(
                        subjectType = ReportSubjectType.ARTIST,
                        subjectId = artist.id,
                        subjectLabel = artist.artistName,
                        reportedUserId = state.ownerUserId,
                        reportedArtistId = artist.id,
                        subjectImageUrl = artist.avatarPath?.let(viewModel::artistImageUrl),
                    ),
                )
            }
        },
        onBlock = { done -> viewModel.block(done) },
        onUnblock = viewModel::unblock,
        onOpenLink = { openExternalLink(context, it) },
        onEditProfile = { navigationViewModel.push(Destination.EditProfile) },
        onEditAbout = { navigationViewModel.push(Destination.EditAbout) },
        onUploadMusic = { navigationViewModel.push(Destination.ManageMusic) },
    )
}

/** Shares "Name — on Torrador" and the artist link through the system sheet. */
private fun shareArtistTo(context: Context, artistName: String, artistId: String?) {
    val body = buildString {
        append("$artistName — on Torrador")
        artistId?.let(SharedLinks::forArtist)?.let { append("\n$it") }
    }
    shareText(context, body, "Share artist")
}

private fun shareText(context: Context, text: String, title: String) {
    val intent = Intent(Intent.ACTION_SEND).apply { type = "text/plain"; putExtra(Intent.EXTRA_TEXT, text) }
    context.startActivity(Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

private fun openExternalLink(context: Context, url: String) {
    // A URL with no handling app throws from startActivity; it is logged rather than crashing.
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }.onFailure { e -> android.util.Log.w("Torrador", "could not open $url", e) }
}
