package com.torrador.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.torrador.app.album.Album
import com.torrador.app.album.AlbumPageViewModel
import com.torrador.app.album.releaseKindLabel
import com.torrador.app.artist.ArtistPageUiState
import com.torrador.app.artist.ArtistPageViewModel
import com.torrador.app.artist.ArtistTab
import com.torrador.app.library.LibraryViewModel
import com.torrador.app.playback.PlayableTrack
import com.torrador.app.playback.PlayerViewModel
import com.torrador.app.playlist.Playlist
import com.torrador.app.playlist.PlaylistViewModel
import com.torrador.app.share.ShareCard
import com.torrador.app.share.SharedLinks
import com.torrador.app.share.StorySubject
import com.torrador.app.social.FollowListKind
import com.torrador.app.social.FollowListViewModel
import com.torrador.app.song.CreditsViewModel
import com.torrador.app.song.SongMenuViewModel
import com.torrador.app.song.SongWithArtist
import com.torrador.app.ui.album.AlbumPageScreen
import com.torrador.app.ui.library.InviteCollaboratorsScreen
import com.torrador.app.ui.library.PlaylistPageScreen
import com.torrador.app.ui.navigation.NavigationViewModel
import com.torrador.app.ui.player.ViewedCover
import com.torrador.app.ui.social.FollowListScreen
import kotlinx.coroutines.launch

/**
 * The playlist page as SignedInApp shows it: the invite picker while inviting, otherwise the page.
 * The song menu joins with SongMenuViewModel (area H).
 */
@Composable
internal fun PlaylistPageDestination(
    playlistId: String,
    userId: String?,
    playerViewModel: PlayerViewModel,
    libraryViewModel: LibraryViewModel,
    navigationViewModel: NavigationViewModel,
    storySubject: MutableState<StorySubject?>,
) {
    val context = LocalContext.current
    val playlistViewModel: PlaylistViewModel = viewModel()
    val songMenuViewModel: SongMenuViewModel = viewModel()
    val state by playlistViewModel.uiState.collectAsState()
    val libraryState by libraryViewModel.uiState.collectAsState()
    val playback by playerViewModel.steadyPlaybackState.collectAsState()
    LaunchedEffect(userId, playlistId) {
        val uid = userId ?: return@LaunchedEffect
        playlistViewModel.open(uid, playlistId)
    }
    // A saved title, privacy or cover shows in the Library at once.
    LaunchedEffect(state.playlist) { state.playlist?.let(libraryViewModel::patchPlaylist) }
    val coverUrl: (String) -> String = playlistViewModel::coverUrl
    if (state.isInviting) {
        androidx.activity.compose.BackHandler(onBack = playlistViewModel::cancelInviting)
        InviteCollaboratorsScreen(
            state = state,
            avatarUrlFor = playlistViewModel::avatarUrl,
            onQueryChange = playlistViewModel::onInviteQueryChange,
            onToggle = playlistViewModel::toggleInvitee,
            // The selection is passed as a list built at the tap.
            onInvite = { playlistViewModel.invite(state.selectedInvitees.toList()) },
            onBack = playlistViewModel::cancelInviting,
        )
        return
    }
    PlaylistPageScreen(
        state = state,
        coverUrlFor = coverUrl,
        avatarUrlFor = playlistViewModel::avatarUrl,
        playingSongId = playback.songId,
        isPlaying = playback.isPlaying,
        likedSongIds = libraryState.likedSongIds,
        onPlay = { song ->
            // Matched by id, so a song on the list twice starts at its first place.
            playQueue(playerViewModel, state.songs, coverUrl, state.songs.indexOfFirst { it.id == song.id }, state.playlist?.title)
        },
        onPlayAll = {
            // Shuffle goes off first, so play follows the playlist's order.
            playerViewModel.setShuffle(false)
            playQueue(playerViewModel, state.songs, coverUrl, source = state.playlist?.title)
        },
        onShuffle = { playQueue(playerViewModel, state.songs, coverUrl, source = state.playlist?.title, shuffle = true) },
        onToggleLike = { song -> libraryViewModel.toggleLike(song.id) },
        onOpenMenu = { song -> songMenuViewModel.open(song, song.id in libraryState.likedSongIds) },
        onRemoveSong = playlistViewModel::removeSong,
        onPlaySuggestion = { song ->
            val index = state.suggestions.indexOfFirst { it.id == song.id }.coerceAtLeast(0)
            playQueue(playerViewModel, state.suggestions, coverUrl, index, "Recommended Songs")
        },
        onAddSuggestion = playlistViewModel::addSuggestion,
        onToggleSave = {
            playlistViewModel.toggleSave()
            libraryViewModel.refresh()
        },
        onStartEditing = playlistViewModel::startEditing,
        onTitleChange = playlistViewModel::onTitleChange,
        onPrivacyChange = playlistViewModel::onPrivacyChange,
        onSaveDetails = playlistViewModel::saveDetails,
        onCancelEditing = playlistViewModel::cancelEditing,
        onCoverCropped = playlistViewModel::onCoverCropped,
        onMoveTrack = playlistViewModel::moveTrack,
        onCommitTrackOrder = playlistViewModel::commitTrackOrder,
        onDelete = {
            // The page stays until the delete has gone through.
            playlistViewModel.delete {
                libraryViewModel.refresh()
                navigationViewModel.back()
            }
        },
        onStartInviting = playlistViewModel::startInviting,
        onRemoveCollaborator = playlistViewModel::removeCollaborator,
        onLeave = {
            userId?.let(playlistViewModel::removeCollaborator)
            libraryViewModel.refresh()
            navigationViewModel.back()
        },
        onOpenMember = { memberId -> playlistViewModel.openMemberProfile(memberId, navigationViewModel::openArtist) },
        onShare = {
            state.playlist?.let { playlist ->
                val owner = if (playlist.isOfficial) "Torrador" else state.ownerName
                sharePlaylist(context, playlist.id, playlist.title, owner, playlist.displayCoverPath?.let(coverUrl))
            }
        },
        onShareStory = {
            state.playlist?.let { playlist ->
                // Official playlists are credited to the app name instead of the owner.
                val owner = if (playlist.isOfficial) "Torrador" else state.ownerName
                storySubject.value = storyFor(playlist, owner, playlist.displayCoverPath?.let(coverUrl))
            }
        },
        onRetry = playlistViewModel::retry,
        onBack = { navigationViewModel.back() },
    )
}

/** The release page as SignedInApp shows it. */
@Composable
internal fun AlbumPageDestination(
    albumId: String,
    userId: String?,
    playerViewModel: PlayerViewModel,
    libraryViewModel: LibraryViewModel,
    navigationViewModel: NavigationViewModel,
    storySubject: MutableState<StorySubject?>,
    onViewCover: (ViewedCover) -> Unit,
) {
    val context = LocalContext.current
    val albumPageViewModel: AlbumPageViewModel = viewModel()
    val songMenuViewModel: SongMenuViewModel = viewModel()
    val creditsViewModel: CreditsViewModel = viewModel()
    val state by albumPageViewModel.uiState.collectAsState()
    val playback by playerViewModel.steadyPlaybackState.collectAsState()
    LaunchedEffect(userId, albumId) {
        val uid = userId ?: return@LaunchedEffect
        albumPageViewModel.open(uid, albumId)
    }
    val artworkUrl: (String) -> String = albumPageViewModel::artworkUrl
    // Only playable songs are queued, so indexes are counted in that list.
    val queue = state.songs.filter { it.isPlayable }
    AlbumPageScreen(
        state = state,
        playingSongId = playback.songId,
        isPlaying = playback.isPlaying,
        artworkUrlFor = artworkUrl,
        onPlay = { song ->
            playQueue(playerViewModel, queue, artworkUrl, queue.indexOfFirst { it.id == song.id }, state.album?.title, state.album?.id)
        },
        onPlayAll = {
            // Shuffle goes off first, so play follows the track order.
            playerViewModel.setShuffle(false)
            playQueue(playerViewModel, queue, artworkUrl, source = state.album?.title, sourceAlbumId = state.album?.id)
        },
        onShuffle = { playQueue(playerViewModel, queue, artworkUrl, source = state.album?.title, sourceAlbumId = state.album?.id, shuffle = true) },
        onToggleLike = albumPageViewModel::toggleLike,
        onOpenMenu = { song -> songMenuViewModel.open(song, song.id in state.likedSongIds) },
        onOpenCredits = creditsViewModel::open,
        onToggleSaved = {
            albumPageViewModel.toggleSaved()
            libraryViewModel.refresh()
        },
        onTogglePresave = albumPageViewModel::togglePresave,
        onViewCover = {
            state.album?.let { album -> onViewCover(ViewedCover(album.coverPath?.let(artworkUrl), album.title, album.artist?.artistName)) }
        },
        onShare = {
            state.album?.let { album ->
                val body = buildString {
                    append("${album.title} — on Torrador")
                    SharedLinks.forAlbum(album.id)?.let { append("\n$it") }
                }
                shareText(context, body, "Share release")
            }
        },
        onShareStory = { state.album?.let { album -> storySubject.value = storyFor(album, album.coverPath?.let(artworkUrl)) } },
        onOpenArtist = navigationViewModel::openArtist,
        onOpenLink = { openExternalLink(context, it) },
        onRetry = albumPageViewModel::retry,
        onBack = { navigationViewModel.back() },
    )
}

/** The followers ([artistId] given) or the following of the account [ownerUserId]. */
@Composable
internal fun FollowListDestination(
    kind: FollowListKind,
    artistId: String?,
    ownerUserId: String,
    name: String,
    userId: String?,
    navigationViewModel: NavigationViewModel,
) {
    val followListViewModel: FollowListViewModel = viewModel()
    val state by followListViewModel.uiState.collectAsState()
    LaunchedEffect(kind, artistId, ownerUserId) { followListViewModel.open(kind, artistId, ownerUserId, name, userId) }
    FollowListScreen(
        state = state,
        name = name,
        avatarUrlFor = followListViewModel::avatarUrl,
        onOpenPerson = { navigationViewModel.openArtist(it.artistId) },
        onRemoveFollower = FollowListRemoveFollower(followListViewModel),
        onBack = { navigationViewModel.back() },
    )
}

/**
 * The artist page's songs from the top: the released songs, or the artist's likes when there
 * are none.
 */
internal fun playArtistPage(player: PlayerViewModel, viewModel: ArtistPageViewModel, state: ArtistPageUiState) {
    val released = state.releasedSongs
    val artistName = state.artist?.artistName
    val songs = released.ifEmpty { state.artistLikedSongs.filter { it.isPlayable } }
    playQueue(player, songs, viewModel::artworkUrl, source = if (released.isNotEmpty()) artistName else artistName?.let { "$it's likes" })
}

/**
 * A tapped song of the artist page, queued with the songs of the current tab, or with the whole
 * discography when the song isn't on that tab. Unplayable songs stay out, except the tapped one.
 */
internal fun playArtistSong(player: PlayerViewModel, viewModel: ArtistPageViewModel, state: ArtistPageUiState, song: SongWithArtist) {
    val tabSongs = when (state.selectedTab) {
        ArtistTab.LIKED -> state.artistLikedSongs
        ArtistTab.MUSIC -> state.songs
        else -> state.popularSongs
    }
    val queue = (if (tabSongs.any { it.id == song.id }) tabSongs else state.songs).filter { it.isPlayable || it.id == song.id }
    playSong(player, queue, viewModel::artworkUrl, song, state.artist?.artistName)
}

/** Plays [song] within [queue]; a song missing from the queue plays on its own. */
internal fun playSong(player: PlayerViewModel, queue: List<SongWithArtist>, artworkUrlFor: (String) -> String, song: SongWithArtist, source: String? = null) {
    val index = queue.indexOfFirst { it.id == song.id }
    playQueue(player, if (index >= 0) queue else listOf(song), artworkUrlFor, index.coerceAtLeast(0), source)
}

/** Starts [songs] from [startIndex] on the player, each with its artwork. */
internal fun playQueue(
    player: PlayerViewModel,
    songs: List<SongWithArtist>,
    artworkUrlFor: (String) -> String,
    startIndex: Int = 0,
    source: String? = null,
    sourceAlbumId: String? = null,
    shuffle: Boolean? = null,
) {
    player.playAll(
        songs.map { song -> PlayableTrack(song.toSong(), song.creditLine, song.artworkPath?.let(artworkUrlFor)) },
        startIndex.coerceIn(0, (songs.size - 1).coerceAtLeast(0)),
        source = source,
        sourceAlbumId = sourceAlbumId,
        shuffle = shuffle,
    )
}

/** Shares a playlist as a cover card with its link; plain text when the card can't be sent. */
private fun sharePlaylist(context: Context, playlistId: String, title: String, byline: String?, coverUrl: String?) {
    val text = buildString {
        append(title)
        if (byline != null) append(" by $byline")
        append(" — a playlist on Torrador")
        SharedLinks.forPlaylist(playlistId)?.let { append('\n').append(it) }
    }
    val activity = context as? ComponentActivity
    if (activity == null) {
        shareText(context, text, "Share playlist")
        return
    }
    activity.lifecycleScope.launch {
        if (!ShareCard.share(activity, title, byline ?: "Playlist", coverUrl, text)) shareText(context, text, "Share playlist")
    }
}

/** The story of a release: its kind as the label, and its date while it is still to come. */
private fun storyFor(album: Album, coverUrl: String?): StorySubject = StorySubject(
    kind = StorySubject.Kind.RELEASE,
    id = album.id,
    title = album.title,
    by = album.artist?.artistName.orEmpty(),
    label = releaseKindLabel(album.releaseKind),
    artworkUrl = coverUrl,
    link = SharedLinks.forAlbum(album.id),
    shareText = buildString {
        append("${album.title} — on Torrador")
        SharedLinks.forAlbum(album.id)?.let { append("\n$it") }
    },
    releaseAt = album.releaseAt.takeIf { album.isUpcoming },
)

/** The story of a playlist: "Playlist by [owner]" under its title, with its link. */
private fun storyFor(playlist: Playlist, owner: String?, coverUrl: String?): StorySubject = StorySubject(
    kind = StorySubject.Kind.PLAYLIST,
    id = playlist.id,
    title = playlist.title,
    by = owner?.let { "Playlist by $it" } ?: "Playlist",
    label = "Playlist",
    artworkUrl = coverUrl,
    link = SharedLinks.forPlaylist(playlist.id),
    shareText = buildString {
        // "Road Trip by Sam — a playlist on Torrador", then the link on its own line when there is one.
        append(playlist.title)
        owner?.let { append(" by $it") }
        append(" — a playlist on Torrador")
        SharedLinks.forPlaylist(playlist.id)?.let { append('\n').append(it) }
    },
)

private fun shareText(context: Context, text: String, title: String) {
    val intent = Intent(Intent.ACTION_SEND).apply { type = "text/plain"; putExtra(Intent.EXTRA_TEXT, text) }
    context.startActivity(Intent.createChooser(intent, title))
}

private fun openExternalLink(context: Context, url: String) {
    // A URL with no handling app throws from startActivity; it is logged rather than crashing.
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }.onFailure { e -> android.util.Log.w("Torrador", "could not open $url", e) }
}
