package com.torrador.app

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.torrador.app.artist.ArtistPageUiState
import com.torrador.app.artist.ArtistPageViewModel
import com.torrador.app.artist.ArtistRepository
import com.torrador.app.playback.PlayerViewModel
import com.torrador.app.report.ReportSubjectType
import com.torrador.app.report.ReportTarget
import com.torrador.app.report.ReportViewModel
import com.torrador.app.share.SharedLinks
import com.torrador.app.share.StorySubject
import com.torrador.app.song.SongMenuViewModel
import com.torrador.app.ui.artist.ArtistPageScreen
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.ui.navigation.NavigationViewModel
import com.torrador.app.ui.share.ProfileShareSheet
import com.torrador.app.ui.share.ShareProfile

/**
 * The artist page as SignedInApp shows it, for [Destination.ArtistPage] ([artistId] given) and for
 * the Profile tab ([artistId] null: the signed-in user's own artist, looked up by user id).
 * The song menu joins with its area's view model. Share opens the profile share sheet, whose
 * story and code open through [storySubject] and [castSubject].
 */
@Composable
internal fun ArtistPageDestination(
    viewModel: ArtistPageViewModel,
    artistId: String?,
    userId: String?,
    navigationViewModel: NavigationViewModel,
    playerViewModel: PlayerViewModel,
    reportViewModel: ReportViewModel,
    storySubject: MutableState<StorySubject?>,
    castSubject: MutableState<StorySubject?>,
    onBack: (() -> Unit)?,
) {
    val context = LocalContext.current
    val songMenuViewModel: SongMenuViewModel = viewModel()
    val profileShare = remember { mutableStateOf<ProfileShare?>(null) }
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
        onOpenSongMenu = { song -> songMenuViewModel.open(song, song.id in state.likedSongIds) },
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
        onShare = { shareArtist(state, viewModel, profileShare) },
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
    profileShare.value?.let { sharing ->
        // Copying the link leaves the sheet open; the other actions close it.
        ProfileShareSheet(
            profile = sharing.profile,
            onCopyLink = { copyArtistLink(context, sharing.artistId) },
            onShareTo = { packageName ->
                shareArtistTo(context, sharing.profile.name, sharing.artistId, packageName)
                profileShare.value = null
            },
            onDismiss = { profileShare.value = null },
            onStory = {
                storySubject.value = profileSubject(sharing)
                profileShare.value = null
            },
            onQrCode = {
                castSubject.value = profileSubject(sharing)
                profileShare.value = null
            },
        )
    }
}

private fun shareArtist(
    state: ArtistPageUiState,
    viewModel: ArtistPageViewModel,
    profileShareSheet: MutableState<ProfileShare?>,
) {
    // Returns without showing a sheet if the artist hasn't loaded. The account type is read from
    // the page state, not from the artist.
    val artist = state.artist ?: return
    profileShareSheet.value = ProfileShare(
        profile = ShareProfile(
            name = artist.artistName,
            subtitle = if (state.isListener) "Listener on Torrador" else "Artist on Torrador",
            imageUrl = artist.avatarPath?.let(viewModel::artistImageUrl),
        ),
        artistId = artist.id,
    )
}

/** Copies the artist's share link to the clipboard, if the artist has one. */
private fun copyArtistLink(context: Context, artistId: String?) {
    // The clipboard keeps whatever it held when there is no artist id or no link for it.
    val link = artistId?.let(SharedLinks::forArtist) ?: return
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    clipboard?.setPrimaryClip(ClipData.newPlainText("Torrador artist", link))
}

/**
 * Shares the artist headline and link straight to [packageName], or through the system
 * sheet when no package is given or the chosen app can't take it.
 */
private fun shareArtistTo(context: Context, artistName: String, artistId: String?, packageName: String?) {
    // Body shape: "Name — on Torrador", then the artist link on a new line when the artist id
    // yields one.
    val body = buildString {
        append("$artistName — on Torrador")
        artistId?.let(SharedLinks::forArtist)?.let { append("\n$it") }
    }
    if (packageName == null) {
        shareText(context, body, "Share artist")
        return
    }
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, body)
        setPackage(packageName)
    }
    // A missing or refusing app falls back to the system sheet with the same body.
    runCatching { context.startActivity(intent) }
        .onFailure { shareText(context, body, "Share artist") }
}

/** The story / code subject of a shared profile: round art, labelled "Profile" for listeners. */
private fun profileSubject(sharing: ProfileShare): StorySubject {
    // Without an artistId, the id is an empty string, the link is null and the share text is the
    // headline alone. Example: "Name — on Torrador".
    return StorySubject(
        kind = StorySubject.Kind.PROFILE,
        id = sharing.artistId ?: "",
        title = sharing.profile.name,
        by = "",
        label = if (sharing.profile.subtitle.startsWith("Listener")) "Profile" else "Artist",
        artworkUrl = sharing.profile.imageUrl,
        link = sharing.artistId?.let(SharedLinks::forArtist),
        shareText = buildString {
            append("${sharing.profile.name} — on Torrador")
            sharing.artistId?.let(SharedLinks::forArtist)?.let { append("\n$it") }
        },
        round = true,
    )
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
