/*
 * Connects the song menu, the credits sheet, the share overlays, shared-link opening and the song
 * page to their view models, the navigation stack and the player. Each song menu action comes from
 * a small factory that returns the callback the sheet needs. Most actions close the menu first,
 * and those that leave the overlay also close Now Playing before pushing a destination. Story and
 * code sharing go through two MutableState holders: a menu action sets storySubject or
 * castSubject, SongShareOverlays shows the story maker or the code card while it is set, and
 * dismissing clears it again. Shares send the title, an optional " by" artist name, " — on
 * Torrador" and the song link on its own line when SharedLinks gives one; a failed card or direct
 * share falls back to a plain-text chooser.
 */
package com.torrador.app

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.lifecycleScope

import com.torrador.app.browse.BrowseViewModel
import com.torrador.app.data.storage.ImageStorage
import com.torrador.app.library.LibraryViewModel
import com.torrador.app.messaging.ConversationSummary
import com.torrador.app.messaging.MessagesViewModel
import com.torrador.app.playback.PlayerViewModel
import com.torrador.app.report.ReportSubjectType
import com.torrador.app.report.ReportTarget
import com.torrador.app.report.ReportViewModel
import com.torrador.app.share.PendingLink
import com.torrador.app.share.ShareCard
import com.torrador.app.share.SharedLinks
import com.torrador.app.share.StorySubject
import com.torrador.app.social.LikeStore
import com.torrador.app.song.CreditsUiState
import com.torrador.app.song.CreditsViewModel
import com.torrador.app.song.SongMenuUiState
import com.torrador.app.song.SongMenuViewModel
import com.torrador.app.song.SongPageUiState
import com.torrador.app.song.SongPageViewModel
import com.torrador.app.song.SongWithArtist
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.ui.navigation.NavigationViewModel
import com.torrador.app.ui.share.CastCodeScreen
import com.torrador.app.ui.share.StoryMakerScreen
import com.torrador.app.ui.song.CreditsSheet
import com.torrador.app.ui.song.SongMenuSheet
import com.torrador.app.ui.song.SongPageScreen

import kotlinx.coroutines.launch

/**
 * The song is read from the State when the callback runs, not when the sheet is composed.
 */
private fun songMenuOpenSong(
    songMenu: SongMenuViewModel,
    nav: NavigationViewModel,
    songMenuState: State<SongMenuUiState>,
): () -> Unit = {
    songMenu.close()
    nav.closeNowPlaying()
    val song = songMenuState.value.song
    if (song != null) {
        // With no song in the state, the menu and Now Playing are still closed but no page is
        // pushed.
        nav.push(Destination.SongPage(song.id))
    }
}

/**
 * The tag goes to BrowseViewModel before the tag page is pushed, so the page opens with that tag
 * already selected.
 */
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

/** Queues the menu's song next ([playNext]) or last, then closes the menu. */
private fun songMenuEnqueue(
    songMenu: SongMenuViewModel,
    song: SongWithArtist?,
    player: PlayerViewModel,
    browse: BrowseViewModel,
    playNext: Boolean,
): () -> Unit = {
    songMenu.close()
    if (song != null) {
        // The artwork path becomes a full URL through browse.artworkUrl; a song with no artwork
        // path is queued with a null URL.
        player.enqueue(
            song.toSong(),
            song.creditLine,
            song.artworkPath?.let { browse.artworkUrl(it) },
            playNext,
        )
    }
}

/**
 * The menu stays open, so its heart can flip in place.
 */
private fun songMenuToggleLike(
    song: SongWithArtist?,
    browse: BrowseViewModel,
    songMenu: SongMenuViewModel,
    songMenuState: State<SongMenuUiState>,
): () -> Unit = {
    if (song != null) {
        // The like is toggled through BrowseViewModel first; the menu's own flag is then set to
        // the opposite of its current value. Example: isLiked false becomes true.
        browse.toggleLike(song.id)
        // isLiked is read from the State at tap time, so two quick taps flip it twice rather than
        // both setting the same value.
        songMenu.onLikeToggled(!songMenuState.value.isLiked)
    }
}

// Refreshes the library once the song has been added to the chosen playlists.
private fun songMenuConfirmPlaylists(
    songMenu: SongMenuViewModel,
    library: LibraryViewModel,
): (() -> Unit) -> Unit = { onAdded ->
    songMenu.confirmAddToPlaylists {
        // The library refreshes before the sheet's own onAdded runs, so the new playlist contents
        // are loaded by the time the sheet reacts.
        library.refresh()
        // onAdded comes from SongMenuSheet and runs only from inside the confirmation callback.
        onAdded()
    }
}

/**
 * When the song has no artist id, nothing happens and the menu stays open.
 */
private fun songMenuOpenArtist(
    song: SongWithArtist?,
    songMenu: SongMenuViewModel,
    nav: NavigationViewModel,
): () -> Unit = {
    val artistId = song?.artist?.id
    if (artistId != null) {
        // The menu and Now Playing close first, so the artist page is not left underneath either
        // overlay.
        songMenu.close()
        nav.closeNowPlaying()
        nav.openArtist(artistId)
    }
}

/**
 * The menu closes even when there is no song, so the tap never leaves the sheet stuck open.
 */
private fun songMenuShare(
    song: SongWithArtist?,
    songMenu: SongMenuViewModel,
    context: Context,
): () -> Unit = {
    if (song != null) {
        // shareSong tries a cover-art card first and falls back to plain text.
        shareSong(context, song)
    }
    songMenu.close()
}

/**
 * The menu is left open after copying, so the user can still pick another share action.
 */
private fun songMenuCopyLink(
    song: SongWithArtist?,
    context: Context,
): () -> Unit = {
    if (song != null) {
        // When SharedLinks has no link for the song, the clipboard keeps what it already held.
        copySongLink(context, song)
    }
}

/**
 * packageName is the app picked in the sheet; null means the regular track share.
 */
private fun songMenuShareTo(
    song: SongWithArtist?,
    songMenu: SongMenuViewModel,
    context: Context,
): (String?) -> Unit = { packageName ->
    if (song != null) {
        // With a package, only that app is asked to take the text; if it fails, the chooser opens
        // instead.
        shareSongTo(context, song, packageName)
    }
    songMenu.close()
}

/**
 * Setting storySubject is enough to open the story maker, because SongShareOverlays watches it.
 */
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

/**
 * The song is not nullable here, since the overlay builds this callback only for a song that may
 * be reported.
 */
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
 * The conversation's other user may be null, in which case the username passed on is null too.
 */
private fun songMenuSendToChat(songMenu: SongMenuViewModel): (ConversationSummary) -> Unit = { chat ->
    songMenu.sendToChat(chat.id, chat.other?.username)
}

/**
 * The song menu over the signed-in app while a song is open in [songMenu]. Reporting is offered
 * for songs whose artist is not [userId]; the story and the code open through [storySubject] and
 * [castSubject]. The share view offers the accepted chats of [messages] first.
 */
@Composable
internal fun SongMenuOverlay(
    songMenu: SongMenuViewModel,
    userId: String?,
    nav: NavigationViewModel,
    player: PlayerViewModel,
    browse: BrowseViewModel,
    library: LibraryViewModel,
    report: ReportViewModel,
    storySubject: MutableState<StorySubject?>,
    castSubject: MutableState<StorySubject?>,
    messages: MessagesViewModel,
) {
    // The context is needed by the share and copy callbacks for starting activities and reaching
    // the clipboard.
    val context = LocalContext.current
    // The State itself is kept, not only its value, so callbacks that take it read the menu as it
    // is when tapped.
    val songMenuState = songMenu.uiState.collectAsState()
    val state = songMenuState.value
    // With no open song, nothing is drawn, and every callback below can rely on a non-null song.
    val song = state.song ?: return
    // Only accepted conversations can receive the song.
    val chats = messages.uiState.collectAsState().value.primary.filter { it.conversation.accepted }
    // onReport is null for the user's own songs. Example: artist userId "u1" with signed-in "u1"
    // gives null, while a song with no artist, or a signed-out user, stays reportable.
    SongMenuSheet(
        state = state,
        onOpenTag = songMenuOpenTag(songMenu, nav, browse),
        artworkUrlFor = browse::artworkUrl,
        onDismiss = songMenu::close,
        onPlayNext = songMenuEnqueue(songMenu, song, player, browse, playNext = true),
        onPlayLast = songMenuEnqueue(songMenu, song, player, browse, playNext = false),
        onToggleLike = songMenuToggleLike(song, browse, songMenu, songMenuState),
        onAddToPlaylist = songMenu::showPlaylistPicker,
        onPlaylistQueryChange = songMenu::onPlaylistQueryChange,
        onTogglePlaylistSelection = songMenu::togglePlaylistSelection,
        onToggleShowAllPlaylists = songMenu::toggleShowAllPlaylists,
        onStartNewPlaylist = songMenu::startNamingPlaylist,
        onNewPlaylistTitleChange = songMenu::onNewPlaylistTitleChange,
        onCreatePlaylist = songMenu::createPlaylist,
        onConfirmAddToPlaylists = songMenuConfirmPlaylists(songMenu, library),
        onOpenArtist = songMenuOpenArtist(song, songMenu, nav),
        onShare = songMenuShare(song, songMenu, context),
        chats = chats,
        avatarUrlFor = messages::avatarUrl,
        onShowChatPicker = songMenu::showChatPicker,
        onHideChatPicker = songMenu::hideChatPicker,
        onSendToChat = songMenuSendToChat(songMenu),
        onChatQueryChange = songMenu::onChatQueryChange,
        onCopyLink = songMenuCopyLink(song, context),
        onShareTo = songMenuShareTo(song, songMenu, context),
        onStory = songMenuShareToStory(song, songMenu, storySubject),
        onQrCode = {
            castSubject.value = storyFor(song)
            songMenu.close()
        },
        onReport = song.takeIf { userId == null || it.artist?.userId != userId }?.let { reportable ->
            songMenuReport(songMenu, nav, report, reportable, browse)
        },
        onOpenSong = songMenuOpenSong(songMenu, nav, songMenuState),
    )
}

/**
 * The credits sheet while [credits] has a song open. Adding to playlists hands the song to the
 * song menu's playlist picker.
 */
@Composable
internal fun SongCreditsSheet(
    creditsState: State<CreditsUiState>,
    credits: CreditsViewModel,
    songMenu: SongMenuViewModel,
    nav: NavigationViewModel,
    label: String,
) {
    // The context is used only by the share callback.
    val context = LocalContext.current
    val song = creditsState.value.song
    // The sheet is shown only while the credits view model has a song; closing it clears that song
    // and hides the sheet.
    if (song != null) {
        // The arguments are positional, so their order must match CreditsSheet's parameters.
        CreditsSheet(
            song,
            creditsState.value.album,
            creditsState.value.isAlbumSaved,
            creditsState.value.followedArtistIds,
            credits::toggleFollow,
            credits::toggleSaveAlbum,
            { artistId ->
                credits.close()
                // Credits and Now Playing close before the artist opens, so the page is not
                // covered.
                nav.closeNowPlaying()
                nav.openArtist(artistId)
            },
            {
                credits.close()
                // The song was captured when the sheet was composed, so it is shared even after
                // close clears the credits state.
                shareSong(context, song)
            },
            { albumId ->
                credits.close()
                // Same order as for the artist: both overlays close before the album is opened.
                nav.closeNowPlaying()
                nav.openAlbum(albumId)
            },
            {
                credits.close()
                // The credits state holds no liked set, so the liked flag comes from LikeStore.
                songMenu.open(song, LikeStore.isLiked(song.id))
                // The picker is shown only after open, so it applies to the song just handed to
                // the menu.
                songMenu.showPlaylistPicker()
            },
            credits::close,
            label,
        )
    }
}

/** The story maker and the code card, each while its subject is set. */
@Composable
internal fun SongShareOverlays(storySubject: MutableState<StorySubject?>, castSubject: MutableState<StorySubject?>) {
    // The subject is passed in once; dismissing sets the holder to null, which removes the screen
    // on the next composition.
    storySubject.value?.let { subject -> StoryMakerScreen(subject, onDismiss = { storySubject.value = null }) }
    // The code card works the same way, through its own holder, so both can be set at the same
    // time.
    castSubject.value?.let { subject -> CastCodeScreen(subject, onDismiss = { castSubject.value = null }) }
}

/**
 * Opens the page of a shared link that [PendingLink] holds (from the intent that started or
 * reached MainActivity), then consumes it.
 */
@Composable
internal fun OpenSharedLink(nav: NavigationViewModel) {
    // PendingLink.target is collected, so a link that arrives while the app is running also
    // triggers navigation.
    val target by PendingLink.target.collectAsState()
    // Keyed on the target, so each new link restarts the effect.
    LaunchedEffect(target) {
        // A null target returns here, before consume, so nothing is pushed or consumed.
        when (val shared = target ?: return@LaunchedEffect) {
            is SharedLinks.Target.Song -> nav.push(Destination.SongPage(shared.id))
            is SharedLinks.Target.Artist -> nav.openArtist(shared.id)
            is SharedLinks.Target.Album -> nav.openAlbum(shared.id)
            is SharedLinks.Target.Playlist -> nav.push(Destination.PlaylistPage(shared.id))
        }
        // The link is consumed only after its page has been opened, so a later target change does
        // not reopen it.
        PendingLink.consume()
    }
}

// ── Song page ──

@Composable
internal fun SongPageDestination(
    viewModel: SongPageViewModel,
    songId: String,
    playingSongId: String?,
    isPlaying: Boolean,
    playerViewModel: PlayerViewModel,
    songMenuViewModel: SongMenuViewModel,
    creditsViewModel: CreditsViewModel,
    navigation: NavigationViewModel,
) {
    // The State is kept, so the helpers below read the page as it is when tapped.
    val uiState = viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Each new songId loads that song; recompositions with the same id do not reload it.
    LaunchedEffect(songId) { viewModel.open(songId) }
    // One play lambda serves both the main play button, through the toggle, and the songs listed
    // below it.
    val play = { song: SongWithArtist -> songPageDestinationPlay(playerViewModel, viewModel, song) }
    // The URL lambdas take a nullable path and give null for a missing one, instead of calling the
    // view model with null.
    SongPageScreen(
        state = uiState.value,
        playingSongId = playingSongId,
        isPlaying = isPlaying,
        artworkUrlFor = { path -> path?.let(viewModel::artworkUrl) },
        artistImageUrlFor = { path -> path?.let(viewModel::artistImageUrl) },
        onPlay = { songPageDestinationToggle(playingSongId, playerViewModel, play, uiState) },
        onPlayMore = play,
        onToggleLike = viewModel::toggleLike,
        onShare = { songPageDestinationShare(uiState, context) },
        onOpenLink = { url -> songPageDestinationOpenLink(context, url) },
        onOpenArtist = navigation::openArtist,
        onOpenAlbum = navigation::openAlbum,
        onOpenMenu = { song -> songPageDestinationOpenMenu(songMenuViewModel, uiState, song) },
        onOpenCredits = creditsViewModel::open,
        onRetry = viewModel::retry,
        onBack = { songPageDestinationBack(navigation) },
        modifier = Modifier.fillMaxSize(),
    )
}

/** Plays the song page's song with its credit line and artwork. */
private fun songPageDestinationPlay(
    playerViewModel: PlayerViewModel,
    songPage: SongPageViewModel,
    song: SongWithArtist,
) {
    // Playing a single song goes through play, not playQueue, so only this song is started.
    playerViewModel.play(song.toSong(), song.creditLine, song.artworkPath?.let { songPage.artworkUrl(it) })
}

/** Toggles playback when the page's song is the current track, otherwise starts it. */
private fun songPageDestinationToggle(
    currentSongId: String?,
    playerViewModel: PlayerViewModel,
    play: (SongWithArtist) -> Unit,
    state: State<SongPageUiState>,
) {
    // With no loaded song, the play button does nothing.
    val song = state.value.song ?: return
    // Example: current "s1" and page song "s1" pauses or resumes; current "s2" or null starts "s1"
    // from the beginning.
    if (song.id == currentSongId) {
        playerViewModel.togglePlayPause()
    } else {
        play(song)
    }
}

/**
 * Shares only once the song has loaded; before that, the tap does nothing.
 */
private fun songPageDestinationShare(state: State<SongPageUiState>, context: Context) {
    state.value.song?.let { shareSong(context, it) }
}

private fun songPageDestinationOpenLink(context: Context, url: String) {
    openExternalLink(context, url)
}

/**
 * The liked flag comes from the page's own likedSongIds, not from LikeStore as in the credits
 * sheet.
 */
private fun songPageDestinationOpenMenu(
    songMenuViewModel: SongMenuViewModel,
    state: State<SongPageUiState>,
    song: SongWithArtist,
) {
    songMenuViewModel.open(song, state.value.likedSongIds.contains(song.id))
}

private fun songPageDestinationBack(navigationViewModel: NavigationViewModel) {
    navigationViewModel.back()
}

// ── Sharing ──

private fun storyFor(song: SongWithArtist): StorySubject = StorySubject(
    kind = StorySubject.Kind.SONG,
    id = song.id,
    title = song.title,
    by = song.creditLine,
    label = if (song.albumId == null) "Single" else "Song",
    artworkUrl = song.artworkPath?.let { ImageStorage("song-artwork").publicUrl(it) },
    link = SharedLinks.forSong(song.id),
    shareText = buildString {
        // Artwork comes from the "song-artwork" image storage, and the label is "Single" when the
        // song has no album.
        append(song.title)
        // The " by" part is left out when the artist or its name is null. Example: "Title by Name
        // — on Torrador" followed by the link on its own line, or just "Title — on Torrador".
        song.artist?.artistName?.let { append(" by $it") }
        append(" — on Torrador")
        // The link line is added only when forSong returns one. link above is null in the same
        // case.
        SharedLinks.forSong(song.id)?.let { append("\n$it") }
    },
)

/**
 * Builds the same text as storyFor's shareText, then tries a cover-art card before plain text.
 */
private fun shareSong(context: Context, song: SongWithArtist) {
    // The message plus the track's public link, when one is available.
    val text = buildString {
        append(song.title)
        song.artist?.artistName?.let { append(" by $it") }
        append(" — on Torrador")
        SharedLinks.forSong(song.id)?.let { append('\n').append(it) }
    }
    // Send the cover-art card on the Activity's lifecycle scope; fall back to plain text if no
    // Activity is reachable.
    val activity = context.findActivity() as? ComponentActivity
    // Without a ComponentActivity there is no lifecycle scope to run the card share in, so plain
    // text is sent at once.
    if (activity == null) {
        shareText(context, text, "Share track")
        return
    }
    // The card share runs in the Activity's lifecycleScope, so it is cancelled if the Activity is
    // destroyed first.
    activity.lifecycleScope.launch {
        val cover = song.artworkPath?.let {
            // The cover URL is built the same way as the story artwork; a song without artwork
            // sends a null cover.
            ImageStorage("song-artwork").publicUrl(it)
        }
        // ShareCard.share reports with a Boolean whether the card went out; false leads to the
        // text share below.
        val shared = ShareCard.share(activity, song.title, song.creditLine, cover, text)
        if (!shared) {
            shareText(context, text, "Share track") // card not shared → text share
        }
    }
}

private fun copySongLink(context: Context, song: SongWithArtist) {
    // Without a link, nothing is copied; a missing clipboard service is passed over by the safe
    // cast.
    SharedLinks.forSong(song.id)?.let { link ->
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)
            ?.setPrimaryClip(ClipData.newPlainText("Torrador track", link))
    }
}

/** Share a track directly to the app with [packageName]; without one, the regular track share. */
private fun shareSongTo(context: Context, song: SongWithArtist, packageName: String?) {
    // The text is built before the package check; without a package, shareSong builds its own copy
    // of the same text.
    val text = buildString {
        append(song.title)
        song.artist?.artistName?.let { append(" by $it") }
        append(" — on Torrador")
        SharedLinks.forSong(song.id)?.let { append('\n').append(it) }
    }
    // No package means the regular track share, which tries the card first.
    if (packageName == null) {
        shareSong(context, song)
        return
    }
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, text)
        // setPackage restricts the send to that one app, so no chooser appears when it accepts.
        setPackage(packageName)
    }
    // Any exception, such as the app not being installed, is caught and turns into the chooser
    // with the same text.
    runCatching { context.startActivity(intent) }.onFailure { shareText(context, text, "Share track") }
}

/**
 * The chooser lists the apps that accept plain text, under the given title.
 */
private fun shareText(context: Context, text: String, title: String) {
    val intent = Intent(Intent.ACTION_SEND).apply { type = "text/plain"; putExtra(Intent.EXTRA_TEXT, text) }
    context.startActivity(Intent.createChooser(intent, title))
}

/**
 * A URL with no app to handle it throws from startActivity; the error is logged under "Torrador"
 * and the tap has no further effect.
 */
private fun openExternalLink(context: Context, url: String) {
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }.onFailure { e -> android.util.Log.w("Torrador", "could not open $url", e) }
}
