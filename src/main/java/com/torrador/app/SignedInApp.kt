/*
 * Hosts the whole signed-in app as one composable. It obtains the screen-level view models,
 * collects their state flows, and runs start-up effects keyed on userId, so a change of user
 * cancels and restarts them. NavigationViewModel's current destination picks the page that
 * AnimatedContent shows above the mini player and the bottom bar, and the last navigation move
 * picks the slide or fade. Layers composed after that Column (Now Playing, lyrics, comments, the
 * full-screen cover, sheets, dialogs and prompts) stack on top in call order. Shared lambdas such
 * as signOut, openChat and openNotification make every screen run the same steps in the same
 * order.
 */
package com.torrador.app

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import coil3.compose.AsyncImage
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.torrador.app.album.AlbumUploadViewModel
import com.torrador.app.artist.ArtistPageViewModel
import com.torrador.app.auth.AccountSwitcherViewModel
import com.torrador.app.auth.ChangePasswordViewModel
import com.torrador.app.auth.DeleteAccountViewModel
import com.torrador.app.auth.SavedAccount
import com.torrador.app.library.LibraryViewModel
import com.torrador.app.messaging.ChatViewModel
import com.torrador.app.messaging.DiscoverPeopleViewModel
import com.torrador.app.ui.messages.DiscoverPeopleScreen
import com.torrador.app.messaging.CollabTrustViewModel
import com.torrador.app.messaging.ConversationSummary
import com.torrador.app.messaging.MessagesViewModel
import com.torrador.app.push.ChatPresence
import com.torrador.app.push.PushTap
import com.torrador.app.changelog.WhatsNewViewModel
import com.torrador.app.feedback.FeedbackPromptStore
import com.torrador.app.feedback.FeedbackViewModel
import com.torrador.app.feedback.IdeaViewModel
import com.torrador.app.browse.BrowseViewModel
import com.torrador.app.browse.FeaturedRotation
import com.torrador.app.browse.GeneratedPlaylistStore
import com.torrador.app.browse.RecentSearchKind
import com.torrador.app.browse.RecentSearches
import com.torrador.app.feed.FeedViewModel
import com.torrador.app.data.storage.ImageStorage
import com.torrador.app.moderation.RestrictionViewModel
import com.torrador.app.notifications.AppNotification
import com.torrador.app.notifications.NotificationPreferences
import com.torrador.app.notifications.NotificationsViewModel
import com.torrador.app.playback.AutoplayStore
import com.torrador.app.playback.NowPlayingViewModel
import com.torrador.app.playback.PlayerViewModel
import com.torrador.app.playback.PlayCountStore
import com.torrador.app.share.SharedLinks
import com.torrador.app.share.StorySubject
import com.torrador.app.social.BlockedAccountsViewModel
import com.torrador.app.social.FollowListKind
import com.torrador.app.song.CreditsViewModel
import com.torrador.app.song.MySongsViewModel
import com.torrador.app.song.SongMenuViewModel
import com.torrador.app.song.SongPageViewModel
import com.torrador.app.ui.changelog.WhatsNewScreen
import com.torrador.app.ui.components.HapticsStore
import com.torrador.app.ui.library.LibraryTab
import com.torrador.app.ui.library.LikedSongsScreen
import com.torrador.app.ui.library.ListeningHistoryScreen
import com.torrador.app.ui.library.PlaylistsScreen
import com.torrador.app.ui.library.SavedAlbumsScreen
import com.torrador.app.ui.messages.CollabTrustScreen
import com.torrador.app.ui.messages.MessagesScreen
import com.torrador.app.ui.feedback.FeedbackDialog
import com.torrador.app.ui.feedback.HowFoundPrompt
import com.torrador.app.ui.help.HelpScreen
import com.torrador.app.ui.home.FeedScreen
import com.torrador.app.ui.home.HomeTab
import com.torrador.app.report.ReportStep
import com.torrador.app.report.ReportViewModel
import com.torrador.app.ui.moderation.RestrictedScreen
import com.torrador.app.ui.navigation.BottomBar
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.ui.navigation.MainTab
import com.torrador.app.ui.navigation.NavMove
import com.torrador.app.ui.navigation.NavigationViewModel
import com.torrador.app.ui.profile.BlockedAccountsScreen
import com.torrador.app.ui.player.CommentsScreen
import com.torrador.app.ui.player.LyricsScreen
import com.torrador.app.ui.player.NowPlayingScreen
import com.torrador.app.ui.player.PlayerBar
import com.torrador.app.ui.player.ViewedCover
import com.torrador.app.ui.notifications.NotificationBannerHost
import com.torrador.app.ui.notifications.NotificationSettingsScreen
import com.torrador.app.ui.notifications.NotificationsScreen
import com.torrador.app.ui.profile.ChangePasswordDialog
import com.torrador.app.ui.profile.DeleteAccountScreen
import com.torrador.app.ui.profile.IdeaScreen
import com.torrador.app.ui.profile.SettingsScreen
import com.torrador.app.ui.profile.SwitchAccountScreen
import com.torrador.app.ui.update.UpdatePrompt
import com.torrador.app.update.UpdateManifestStore
import com.torrador.app.update.UpdateState
import com.torrador.app.ui.search.SearchTab
import com.torrador.app.ui.song.UploadKind
import com.torrador.app.ui.song.UploadTypeSheet
import com.torrador.app.artist.AboutEditorViewModel
import com.torrador.app.artist.ArtistUiState
import com.torrador.app.artist.ArtistViewModel
import com.torrador.app.backgrounds.BackgroundsViewModel
import com.torrador.app.profile.AccountType
import com.torrador.app.profile.FavouritesViewModel
import com.torrador.app.profile.ProfileViewModel
import com.torrador.app.ui.artist.AboutEditorScreen
import com.torrador.app.ui.artist.ArtistProfileScreen
import com.torrador.app.ui.backgrounds.BackgroundsScreen
import com.torrador.app.ui.components.GreetingScreen
import com.torrador.app.ui.profile.EditProfileScreen
import com.torrador.app.ui.profile.FavouritesScreen
import com.torrador.app.ui.profile.SpotlightPicker
import com.torrador.app.ui.profile.TastePickerScreen
import kotlinx.coroutines.delay
import com.torrador.app.ui.report.ReportScreen
import com.torrador.app.update.UpdateChecker
import kotlinx.coroutines.launch

/**
 * The signed-in app: the page of the current destination above the bottom bar, the
 * change-password dialog, and Back. [onSignOut] ends the session; [onAccountChange] only forgets
 * the last user, before an account switch or "add another account" replaces the session.
 */
@Composable
fun SignedInApp(
    userId: String?,
    email: String?,
    isLightTheme: Boolean,
    onLightThemeChange: (Boolean) -> Unit,
    onSignOut: () -> Unit,
    onAccountChange: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The Activity's context from composition. It is used for the permission check, the on-device
    // stores and the share intents. The two update paths pass its applicationContext instead.
    val context = LocalContext.current
    // A viewModel() call without a key resolves one instance per class in the current
    // ViewModelStoreOwner. Each model here therefore survives recomposition and changes of
    // destination, and stays the same object while the user navigates between pages.
    val navigationViewModel: NavigationViewModel = viewModel()
    val accountSwitcherViewModel: AccountSwitcherViewModel = viewModel()
    val changePasswordViewModel: ChangePasswordViewModel = viewModel()
    val deleteAccountViewModel: DeleteAccountViewModel = viewModel()
    val restrictionViewModel: RestrictionViewModel = viewModel()
    val libraryViewModel: LibraryViewModel = viewModel()
    // One page model for artist pages, another for the own Profile tab, so each keeps its state.
    val artistPageViewModel: ArtistPageViewModel = viewModel(key = "artist-page")
    // The string keys are what separate these two instances. Without them, both calls would return
    // the same ArtistPageViewModel, and the Profile tab would show whichever artist page was
    // opened last.
    val profilePageViewModel: ArtistPageViewModel = viewModel(key = "profile-page")
    val ideaViewModel: IdeaViewModel = viewModel()
    val feedbackViewModel: FeedbackViewModel = viewModel()
    val playerViewModel: PlayerViewModel = viewModel()
    val nowPlayingViewModel: NowPlayingViewModel = viewModel()
    val browseViewModel: BrowseViewModel = viewModel()
    val feedViewModel: FeedViewModel = viewModel()
    val notificationsViewModel: NotificationsViewModel = viewModel()
    val reportViewModel: ReportViewModel = viewModel()
    val profileViewModel: ProfileViewModel = viewModel()
    val artistViewModel: ArtistViewModel = viewModel()
    val messagesViewModel: MessagesViewModel = viewModel()
    val chatViewModel: ChatViewModel = viewModel()
    val songPageViewModel: SongPageViewModel = viewModel()
    val songMenuViewModel: SongMenuViewModel = viewModel()
    val creditsViewModel: CreditsViewModel = viewModel()
    val whatsNewViewModel: WhatsNewViewModel = viewModel()

    // Drives the AnimatedContent below. mainTab only feeds the bottom bar and the Back rules,
    // because the tab actually shown comes from a Destination.Tab value here.
    val destination by navigationViewModel.current.collectAsState()
    val mainTab by navigationViewModel.selectedTab.collectAsState()
    // While this is true, the mini player is left out of the Column and NowPlayingScreen is
    // composed over the whole app. Back closes it before it pops any page.
    val nowPlayingOpen by navigationViewModel.isNowPlayingOpen.collectAsState()
    val accountSwitcherState by accountSwitcherViewModel.uiState.collectAsState()
    val changePasswordState by changePasswordViewModel.uiState.collectAsState()
    val deleteAccountState by deleteAccountViewModel.uiState.collectAsState()
    val libraryState by libraryViewModel.uiState.collectAsState()
    // AutoplayStore and HapticsStore are objects read by name, not view models. Their switches in
    // Settings read and write the same flows for whichever account is signed in.
    val autoplay by AutoplayStore.enabled.collectAsState()
    val haptics by HapticsStore.enabled.collectAsState()
    val ideaState by ideaViewModel.uiState.collectAsState()
    val feedbackState by feedbackViewModel.uiState.collectAsState()
    // Lives in this composition rather than in a view model. The start-up check and the manual
    // check from Home fill it, and the update prompt at the end clears it on dismissal, or on
    // update when the release is not required.
    val updateState = remember { mutableStateOf<UpdateState>(UpdateState.None) }
    // Bound to this composition. A manual update check launched in it is cancelled if SignedInApp
    // leaves composition before the check returns.
    val scope = rememberCoroutineScope()
    // The answer is only logged; nothing else depends on it.
    val notificationPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        Log.d("Torrador", "notification permission granted=$granted")
    }
    // The position is not taken from this state. Wherever a screen needs both, WithPosition
    // supplies the live position and the state is copied with it, as for PlayerBar and
    // NowPlayingScreen.
    val playback by playerViewModel.steadyPlaybackState.collectAsState()
    val currentTrack by playerViewModel.currentTrack.collectAsState()
    // Holds the song shown in Now Playing, its artist name, artwork, like and follow flags, lyrics
    // and comments. The mini player, the lyrics and the comments panel all read it.
    val nowPlayingState by nowPlayingViewModel.uiState.collectAsState()
    // The layers over Now Playing: comments, lyrics and the cover full screen.
    var commentsOpen by remember { mutableStateOf(false) }
    var lyricsOpen by remember { mutableStateOf(false) }
    // Non-null shows the black full-screen cover, composed after lyrics and comments so it sits
    // above them. It is set from Now Playing and from album pages.
    var viewedCover by remember { mutableStateOf<ViewedCover?>(null) }
    val browseState by browseViewModel.uiState.collectAsState()
    val feedState by feedViewModel.uiState.collectAsState()
    val restrictionState by restrictionViewModel.uiState.collectAsState()
    val notificationsState by notificationsViewModel.uiState.collectAsState()
    val reportState by reportViewModel.uiState.collectAsState()
    val profileState by profileViewModel.uiState.collectAsState()
    val artistState by artistViewModel.uiState.collectAsState()
    val profilePageState by profilePageViewModel.uiState.collectAsState()
    // True right after onboarding finishes. It makes the welcome greeting visible until the
    // delayed effect near the end consumes it.
    val justOnboarded by profileViewModel.justOnboarded.collectAsState()
    val whatsNewState by whatsNewViewModel.uiState.collectAsState()
    // Compared with whatsNewState.latestId to decide the dot on What's New. A null latest id never
    // shows the dot.
    val seenReleaseId by whatsNewViewModel.seenId.collectAsState()
    // The Artist Pick sheet over the edit page, and the artist page form in its place.
    var spotlightPickerOpen by remember { mutableStateOf(false) }
    var editingArtistProfile by remember { mutableStateOf(false) }
    // The platform notice read in place, and whether the settings show instead of the list.
    var selectedNotification by remember { mutableStateOf<AppNotification?>(null) }
    var notificationSettingsVisible by remember { mutableStateOf(false) }
    // The upload-type sheet, opened by the studio's upload button.
    var uploadTypeSheetOpen by remember { mutableStateOf(false) }
    // Left as a State object rather than a delegated value, because SongCreditsSheet receives the
    // State itself.
    val creditsState = creditsViewModel.uiState.collectAsState()
    // The story maker and the code card of a shared song or artist, each open while its subject is set.
    val storySubject = remember { mutableStateOf<StorySubject?>(null) }
    // Both are plain MutableState holders passed down to page and overlay helpers. Any of them can
    // open or close a card by setting the value, and SongShareOverlays draws whichever is set.
    val castSubject = remember { mutableStateOf<StorySubject?>(null) }

    // Start-up for each signed-in user: the session joins the saved accounts.
    LaunchedEffect(userId) {
        // This effect and the other LaunchedEffect(userId) blocks below are cancelled and
        // relaunched when the signed-in user changes. attach runs even for a null id, while every
        // other step here needs a real user.
        accountSwitcherViewModel.attach(context, userId)
        userId?.let(libraryViewModel::start)
        // The player resumes this user's last song; plays recorded offline are sent now.
        if (userId != null) {
            // Both the player and Now Playing get the user before pending plays are flushed. The
            // flush therefore runs with this user already set on the player.
            playerViewModel.setUser(userId)
            nowPlayingViewModel.setUser(userId)
            playerViewModel.flushPendingPlays()
        }
    }
    // The signed-in user's own profile and artist identity.
    LaunchedEffect(userId) {
        if (userId == null) return@LaunchedEffect
        // The effect reruns only on a change of userId, so these loads are asked for once per
        // signed-in user while this composition lives. The artist identity loaded here also
        // decides whether the Profile tab shows the create form.
        profileViewModel.loadOnce(userId)
        artistViewModel.loadOnce(userId)
    }
    // The update check runs beside the rest of the start-up, so a slow manifest host holds up
    // nothing.
    LaunchedEffect(userId) {
        // Runs inside this effect's coroutine, so signing out or switching account cancels a check
        // still in flight. Its result goes into updateState, which the prompt at the end of
        // SignedInApp reads.
        if (userId != null) SignedInAppUpdateCheck(context.applicationContext, updateState)
    }
    // Start-up for each signed-in user: the notification permission, this open counted for the
    // feedback prompt, then the activity heartbeat every five minutes.
    LaunchedEffect(userId) {
        if (userId == null) return@LaunchedEffect
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU) on. Below
        // that, nothing is asked. While it stays denied, the request is launched again at each
        // start of this effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        // The store gets the context before the open is recorded, and the open is recorded before
        // maybeAsk reads the count. maybeAsk then decides whether FeedbackDialog, composed near
        // the end, shows.
        FeedbackPromptStore.init(context)
        FeedbackPromptStore.recordOpen()
        feedbackViewModel.maybeAsk(context)
        // Kept last because it loops. Nothing placed after it in this block would run until the
        // effect is cancelled by a new userId or by leaving composition.
        TouchActivityLoop(userId, userId)
    }
    // The song menu and the credits act for the signed-in user.
    LaunchedEffect(userId) {
        // Both models get the same user. A null userId leaves them as they were.
        userId?.let(songMenuViewModel::setUser)
        userId?.let(creditsViewModel::setUser)
    }
    // A shared link opens its page once signed in.
    OpenSharedLink(navigationViewModel)
    // Now Playing follows the player's current song.
    LaunchedEffect(currentTrack) {
        // Runs on each change of the current track, including a change to null. In that case null
        // song, artist and artwork are passed on.
        nowPlayingViewModel.onSongChanged(currentTrack?.song, currentTrack?.artistName, currentTrack?.artworkUrl)
        // The listener's own artist profile (made at any time in the studio) marks their own songs.
        if (userId != null && currentTrack != null) {
            // Looked up on each song change, so an artist profile created in the studio
            // mid-session is picked up from the next song on. A failed lookup passes null through
            // getOrNull.
            nowPlayingViewModel.setOwnArtistId(com.torrador.app.song.FeedRepository().artistByUserId(userId).getOrNull()?.id)
        }
    }
    // Home and search load for the signed-in listener, with their stores on this device.
    LaunchedEffect(userId) {
        if (userId == null) return@LaunchedEffect
        // FeaturedRotation gets its context before browse starts. RecentSearches is built per
        // userId, so each account keeps its own list, while GeneratedPlaylistStore takes only the
        // context.
        FeaturedRotation.init(context)
        browseViewModel.start(userId)
        browseViewModel.attachRecentSearches(RecentSearches(context, userId))
        browseViewModel.attachPlaylistStore(GeneratedPlaylistStore(context))
        feedViewModel.start(userId, context)
        // Its result fills restrictionState. A blocked account is then replaced with
        // RestrictedScreen at the next recomposition.
        restrictionViewModel.check(userId)
        if (userId != null) {
            // The preferences are attached before start, so the notification model starts with
            // this user's settings.
            notificationsViewModel.attachPreferences(NotificationPreferences(context, userId))
            notificationsViewModel.start(userId)
            reportViewModel.setUser(userId)
        }
    }

    // The inbox loads and stays live for the signed-in user.
    LaunchedEffect(userId) { userId?.let(messagesViewModel::start) }
    // A chat opens on its summary: read locally at once, then the thread.
    val openChat: (ConversationSummary) -> Unit = { summary ->
        userId?.let { uid ->
            chatViewModel.open(uid, summary)
            // Runs after chatViewModel.open and before the push. By the time the Chat destination
            // composes, the model already holds this summary, and the inbox row already shows as
            // read.
            messagesViewModel.markReadLocally(summary.id)
            navigationViewModel.push(Destination.Chat(summary.id))
        }
    }
    // A tapped chat notification or shortcut opens its chat once the inbox lists it.
    LaunchedEffect(userId) {
        if (userId == null) return@LaunchedEffect
        // Collected for as long as this user is signed in. A null value means no tap is waiting
        // and is skipped.
        PushTap.target.collect { tap ->
            if (tap == null) return@collect
            if (tap.target == "chat") {
                // When the list returned for the tap has no conversation with the tapped id,
                // nothing opens. The tap is still consumed below.
                findTapConversation(messagesViewModel, tap).conversations.firstOrNull { it.id == tap.id }?.let(openChat)
            }
            // Consumed for every non-null tap, chat or not, so the same tap is not acted on again.
            PushTap.consume()
        }
    }

    // Full sign-out: the account is forgotten and the play counts cleared before onSignOut runs,
    // so the next session starts empty.
    val signOut = {
        accountSwitcherViewModel.forgetCurrent()
        playerViewModel.stopAndForget()
        PlayCountStore.clear()
        navigationViewModel.reset()
        restrictionViewModel.reset()
        onSignOut()
    }
    // Drops the previous account's cached state; the same steps after a switch and after "add
    // another account".
    val resetAfterAccountSwitch = {
        playerViewModel.stopButRemember()
        PlayCountStore.clear()
        navigationViewModel.reset()
    }

    // Platform notices are read in place; an album opens its page; a comment on a song shows it in
    // the comments panel, the song loaded without playing; a song plays alone in Now Playing; a
    // person opens their artist page.
    val openNotification: (AppNotification) -> Unit = { notification ->
        val albumId = notification.albumId
        val actorId = notification.actorId
        val songId = notification.songId
        val commentId = notification.commentId
        when {
            // The branches are tried in order. A platform notice is never routed by its ids, and a
            // notification carrying both an album and a song opens the album.
            notification.isFromPlatform -> selectedNotification = notification
            albumId != null -> {
                // The sheet closes before navigating, since it is composed over the pages and
                // would otherwise cover the album.
                notificationsViewModel.close()
                navigationViewModel.openAlbum(albumId)
            }
            songId != null -> {
                notificationsViewModel.close()
                // openSong loads the song and hands it to the callback. Both branches below act
                // only once the song has arrived.
                notificationsViewModel.openSong(songId) { song ->
                    if (commentId != null) {
                        // These calls load the song into the Now Playing model only. The player
                        // keeps its queue, so the comments panel can show a song that is not the
                        // one playing.
                        userId?.let(nowPlayingViewModel::setUser)
                        nowPlayingViewModel.setOwnArtistId(artistState.profile?.id)
                        nowPlayingViewModel.onSongChanged(song.toSong(), song.creditLine, song.artworkPath?.let(browseViewModel::artworkUrl))
                        // The comment is focused only once its song is in nowPlayingViewModel.
                        nowPlayingViewModel.focusComment(commentId)
                        commentsOpen = true
                    } else {
                        // Without a comment id, the song replaces the queue as a one-song list,
                        // and Now Playing opens over it.
                        playQueue(playerViewModel, listOf(song), browseViewModel::artworkUrl)
                        navigationViewModel.openNowPlaying()
                    }
                }
            }
            actorId != null -> {
                notificationsViewModel.close()
                // openActor turns the actor into an artist id and passes it to openArtist.
                notificationsViewModel.openActor(actorId, navigationViewModel::openArtist)
            }
        }
    }

    // A restricted account sees only the restriction, with a way out.
    if (restrictionState.isBlocked) {
        // Switch-account here runs the signOut steps minus forgetCurrent, the player stop and the
        // play-count clear. The saved account therefore stays listed at sign-in.
        RestrictedScreen(
            restriction = restrictionState.restriction,
            onSignOut = signOut,
            // Keeps the saved account, so another one can be picked at sign-in.
            onSwitchAccount = {
                navigationViewModel.reset()
                restrictionViewModel.reset()
                onSignOut()
            },
            modifier = modifier.statusBarsPadding().navigationBarsPadding(),
        )
        // Returning here means none of the pages, layers, sheets or Back handlers below are
        // composed for a blocked account. The LaunchedEffects declared above were already set up
        // before this point and keep running.
        return
    }

    // Back closes the topmost open layer first, then falls back to navigation.
    BackHandler(enabled = viewedCover != null || commentsOpen || lyricsOpen || nowPlayingOpen || navigationViewModel.canGoBack || mainTab != MainTab.HOME) {
        // Example: with comments open over Now Playing, the first Back closes comments, the second
        // closes Now Playing and the third pops the stack. When none of these hold, the handler is
        // disabled and Back reaches the system. Handlers composed later, such as those of the
        // notifications and report sheets, take precedence over this one.
        when {
            viewedCover != null -> viewedCover = null
            commentsOpen -> commentsOpen = false
            lyricsOpen -> lyricsOpen = false
            nowPlayingOpen -> navigationViewModel.closeNowPlaying()
            navigationViewModel.canGoBack -> navigationViewModel.back()
            // On a tab other than Home with nothing to pop, Back returns to Home before the app
            // can be left.
            mainTab != MainTab.HOME -> navigationViewModel.selectTab(MainTab.HOME)
            else -> navigationViewModel.back()
        }
    }

    // The page area takes the remaining height through weight(1f). The mini player and the bottom
    // bar then keep their own heights below it.
    Column(modifier.fillMaxSize()) {
        // During a transition, the outgoing and incoming destinations are composed at the same
        // time, each with its own shown value. Effects inside a branch start when its page enters,
        // even while the old page is still animating out.
        AnimatedContent(
            targetState = destination,
            modifier = Modifier.weight(1f).fillMaxWidth(),
            transitionSpec = navigationTransition(navigationViewModel),
            label = "destination",
        ) { shown ->
            Box(Modifier.fillMaxSize()) {
                // One branch per destination; each area puts its screen in its own branches.
                when (shown) {
                    is Destination.Tab -> when (shown.tab) {
                        // Following opens with the own user id and an empty name. Song menus get
                        // the liked flag from likedSongIds, so the menu's like action starts from
                        // the current state.
                        MainTab.LIBRARY -> LibraryTab(
                            state = libraryState,
                            artworkUrlFor = { path -> path?.let(libraryViewModel::artworkUrl) },
                            artistImageUrlFor = { path -> path?.let(libraryViewModel::artistImageUrl) },
                            playingSongId = playback.songId,
                            isPlaying = playback.isPlaying,
                            hasUnreadNotifications = notificationsState.hasUnread,
                            onQueryChange = libraryViewModel::onLibraryQueryChange,
                            onOpenLikes = { navigationViewModel.push(Destination.LikedSongs) },
                            onOpenPlaylists = { navigationViewModel.push(Destination.Playlists) },
                            onOpenAlbums = { navigationViewModel.push(Destination.SavedAlbums) },
                            onOpenFollowing = { userId?.let { navigationViewModel.push(Destination.Following(it, "")) } },
                            onOpenAlbum = { navigationViewModel.openAlbum(it.id) },
                            onOpenArtist = navigationViewModel::openArtist,
                            onOpenPlaylist = { navigationViewModel.push(Destination.PlaylistPage(it.id)) },
                            onPlaySong = { song ->
                                playSong(playerViewModel, libraryState.recentlyPlayed, libraryViewModel::artworkUrl, song, "Listening history")
                            },
                            onOpenSongMenu = { songMenuViewModel.open(it, it.id in libraryState.likedSongIds) },
                            onOpenPlaylistMenu = { navigationViewModel.push(Destination.PlaylistPage(it.id)) },
                            onToggleLike = libraryViewModel::toggleLike,
                            onOpenHistory = { navigationViewModel.push(Destination.ListeningHistory) },
                            onOpenNotifications = notificationsViewModel::open,
                            onOpenSettings = { navigationViewModel.push(Destination.Settings) },
                            // The dialog hands over whether the playlist is public.
                            onCreatePlaylist = { title, isPublic -> libraryViewModel.createPlaylist(title, !isPublic) },
                            onRetry = libraryViewModel::refresh,
                        )
                        // HomeTab and SearchTab share browseState. A like toggled in one is
                        // reflected in the other through the same BrowseViewModel.
                        MainTab.HOME -> HomeTab(
                            state = browseState,
                            username = profileState.profile?.username,
                            email = email,
                            avatarUrl = profileState.profile?.avatarPath?.let(profileViewModel::avatarUrl),
                            playingSongId = currentTrack?.song?.id,
                            isPlaying = playback.isPlaying,
                            artworkUrlFor = browseViewModel::artworkUrl,
                            artistImageUrlFor = browseViewModel::artistImageUrl,
                            onPlay = { song -> playFromHomeShelf(playerViewModel, browseViewModel, browseState, song) },
                            onShuffleAll = { shuffleHomeSongs(browseViewModel, playerViewModel) },
                            onOpenMenu = { songMenuViewModel.open(it, it.id in browseState.likedSongIds) },
                            onToggleLike = { song -> browseViewModel.toggleLike(song.id) },
                            // A suggested artist is remembered among the recent searches; the
                            // page opens either way.
                            onOpenArtist = { artistId ->
                                browseState.suggestedArtists.artists.firstOrNull { it.id == artistId }
                                    ?.let(browseViewModel::rememberOpenedArtist)
                                navigationViewModel.openArtist(artistId)
                            },
                            onToggleFollowArtist = browseViewModel::toggleFollowSuggested,
                            onOpenAlbum = { album -> navigationViewModel.openAlbum(album.id) },
                            onOpenAlbumId = navigationViewModel::openAlbum,
                            onTogglePresave = { album -> browseViewModel.togglePresave(album.id) },
                            onOpenGeneratedPlaylist = { playlist -> navigationViewModel.push(Destination.MadeForYou(playlist.id)) },
                            onOpenPublicPlaylist = { playlist -> navigationViewModel.push(Destination.PlaylistPage(playlist.id)) },
                            onOpenTopCharts = { navigationViewModel.push(Destination.TopCharts) },
                            onOpenNewReleases = { navigationViewModel.push(Destination.NewReleases) },
                            onOpenMessages = {
                                // The sync is requested before the page is pushed.
                                messagesViewModel.syncQuietly()
                                navigationViewModel.push(Destination.Messages)
                            },
                            onOpenFeed = { navigationViewModel.push(Destination.Feed) },
                            onOpenNotifications = notificationsViewModel::open,
                            onRefresh = {
                                browseViewModel.refresh()
                                notificationsViewModel.refresh()
                                feedViewModel.refresh()
                            },
                            onOpenProfile = { navigationViewModel.selectTab(MainTab.PROFILE) },
                            onEditProfile = { navigationViewModel.push(Destination.EditProfile) },
                            onOpenBackgrounds = { navigationViewModel.push(Destination.Backgrounds) },
                            canUseBackgrounds = profileState.canUseBackgrounds,
                            onOpenSettings = { navigationViewModel.push(Destination.Settings) },
                            onOpenHelp = { navigationViewModel.push(Destination.Help) },
                            onOpenWhatsNew = { navigationViewModel.push(Destination.WhatsNew) },
                            // A newer release than the one last seen puts a dot on What's New.
                            hasNewRelease = whatsNewState.latestId.let { it != null && it != seenReleaseId },
                            onCheckForUpdate = {
                                scope.launch {
                                    // Unlike the start-up check, only an Available result is kept.
                                    // Any other result leaves updateState as it was, so an open
                                    // prompt is not cleared.
                                    val state = UpdateChecker(manifestUrl = BuildConfig.UPDATE_MANIFEST_URL).check(context.applicationContext, force = true)
                                    if (state is UpdateState.Available) updateState.value = state
                                }
                            },
                            onSwitchAccount = { navigationViewModel.push(Destination.SwitchAccount) },
                            onLogOut = signOut,
                            onOpenYourMusic = { navigationViewModel.push(Destination.ManageMusic) },
                            onOpenHistory = { navigationViewModel.push(Destination.ListeningHistory) },
                        )
                        // Results, recent searches and explore filters all live in
                        // browseViewModel. The pages pushed from here read the same state through
                        // BrowseDestination.
                        MainTab.SEARCH -> SearchTab(
                            state = browseState,
                            playingSongId = currentTrack?.song?.id,
                            isPlaying = playback.isPlaying,
                            artworkUrlFor = browseViewModel::artworkUrl,
                            artistImageUrlFor = browseViewModel::artistImageUrl,
                            onQueryChange = browseViewModel::onQueryChange,
                            // A song played from search is remembered among the recent searches.
                            onPlay = { song ->
                                browseViewModel.rememberOpenedSong(song)
                                playBrowseSongs(playerViewModel, listOf(song), browseViewModel)
                            },
                            onToggleLike = { song -> browseViewModel.toggleLike(song.id) },
                            onOpenMenu = { songMenuViewModel.open(it, it.id in browseState.likedSongIds) },
                            onOpenArtist = { artistId ->
                                // Remembered only when it is among the loaded results; the page
                                // opens either way.
                                browseState.artists.firstOrNull { it.id == artistId }
                                    ?.let(browseViewModel::rememberOpenedArtist)
                                navigationViewModel.openArtist(artistId)
                            },
                            onOpenAlbum = { album -> navigationViewModel.openAlbum(album.id) },
                            onOpenPlaylist = { playlist -> navigationViewModel.push(Destination.PlaylistPage(playlist.id)) },
                            onOpenRecentSearch = { entry ->
                                // An artist entry opens the artist; the rest re-run the query.
                                if (entry.kind == RecentSearchKind.ARTIST && entry.targetId != null) {
                                    // Only artist entries that carry a target id open a page. An
                                    // artist entry without one falls to the else branch and
                                    // re-runs its query text.
                                    navigationViewModel.openArtist(entry.targetId)
                                } else {
                                    browseViewModel.onQueryChange(entry.query)
                                }
                            },
                            onRemoveRecentSearch = browseViewModel::onRecentSearchRemoved,
                            onClearRecentSearches = browseViewModel::clearRecentSearches,
                            onOpenExplore = { filter ->
                                browseViewModel.onExploreFilterChange(filter)
                                navigationViewModel.push(Destination.ExploreDoor(filter))
                            },
                            onOpenGenreGrid = { navigationViewModel.push(Destination.GenreGrid) },
                            onOpenResults = { navigationViewModel.push(Destination.SearchResults(browseState.query)) },
                        )
                        // Without an artist page yet, the tab offers to create one.
                        MainTab.PROFILE -> if (!artistState.isLoading && !artistState.hasProfile) {
                            // While artistState is loading, the else branch shows the own page, so
                            // the create form appears only once loading has finished with no
                            // profile.
                            ArtistProfileForm(artistViewModel, artistState, navigationViewModel, onBack = { navigationViewModel.selectTab(MainTab.HOME) })
                        } else {
                            // The second argument is null here, where the ArtistPage branch passes
                            // shown.artistId, and there is no back action because this page is a
                            // tab root. The separate profilePageViewModel keeps this page apart
                            // from other artist pages.
                            ArtistPageDestination(profilePageViewModel, null, userId, navigationViewModel, playerViewModel, reportViewModel, storySubject, castSubject, onBack = null)
                        }
                    }
                    is Destination.SearchResults, is Destination.ExploreDoor, Destination.TopCharts, Destination.NewReleases,
                    Destination.GenreGrid, is Destination.GenrePage, is Destination.TagPage, is Destination.MadeForYou,
                    -> BrowseDestination(
                        shown, browseState, currentTrack?.song?.id, playback.isPlaying, browseViewModel, playerViewModel, navigationViewModel,
                    )
                    // userId is passed through as it is, including a null.
                    Destination.Upload -> UploadDestination(userId, navigationViewModel)
                    // New playlists made here pass false as the second argument. The Library
                    // dialog passes the negation of its isPublic choice, so a public playlist
                    // there also passes false.
                    Destination.Playlists -> PlaylistsScreen(
                        playlists = libraryState.playlists,
                        coverUrlFor = { playlist -> playlist.displayCoverPath?.let(libraryViewModel::artworkUrl) },
                        onOpenPlaylist = { navigationViewModel.push(Destination.PlaylistPage(it.id)) },
                        onCreate = { title -> libraryViewModel.createPlaylist(title, false) },
                        onBack = { navigationViewModel.back() },
                    )
                    // LaunchedEffect(Unit) runs each time this branch enters composition, so every
                    // visit to the feed marks it seen again.
                    Destination.Feed -> {
                        // Opening the feed marks everything in it as seen.
                        LaunchedEffect(Unit) { feedViewModel.markSeen() }
                        FeedScreen(
                            state = feedState,
                            artworkUrlFor = feedViewModel::artworkUrl,
                            artistImageUrlFor = feedViewModel::artistImageUrl,
                            onSelectTab = feedViewModel::selectTab,
                            onDiscoverPeople = { navigationViewModel.push(Destination.DiscoverPeople) },
                            // An album id wins over a song: it opens the album; a song plays alone
                            // and Now Playing opens.
                            onOpenItem = { item ->
                                when {
                                    // The album check comes first, so an item with both an album
                                    // and a song opens the album. An item with neither does
                                    // nothing.
                                    item.albumId != null -> navigationViewModel.openAlbum(item.albumId)
                                    item.song != null -> {
                                        // Played through playBrowseSongs with "Your Feed" as the
                                        // source, as a one-song queue.
                                        playBrowseSongs(playerViewModel, listOf(item.song), browseViewModel, source = "Your Feed")
                                        navigationViewModel.openNowPlaying()
                                    }
                                }
                            },
                            onOpenArtist = navigationViewModel::openArtist,
                            onClearAll = feedViewModel::clearAll,
                            onBack = { navigationViewModel.back() },
                        )
                    }
                    is Destination.SongPage -> SongPageDestination(
                        songPageViewModel, shown.songId, playback.songId, playback.showsPause,
                        playerViewModel, songMenuViewModel, creditsViewModel, navigationViewModel,
                    )
                    is Destination.ArtistPage -> ArtistPageDestination(
                        artistPageViewModel, shown.artistId, userId, navigationViewModel, playerViewModel, reportViewModel,
                        storySubject, castSubject, onBack = { navigationViewModel.back() },
                    )
                    is Destination.AlbumPage -> AlbumPageDestination(
                        shown.albumId, userId, playerViewModel, libraryViewModel, navigationViewModel, storySubject, onViewCover = { viewedCover = it },
                    )
                    is Destination.PlaylistPage -> PlaylistPageDestination(
                        shown.playlistId, userId, playerViewModel, libraryViewModel, navigationViewModel, storySubject,
                    )
                    // Play and Play all use visibleLikedSongs, the filtered list, so the queue
                    // matches what the query and the genre filter show. The full likedSongIds set
                    // is used only for the menu's liked flag.
                    Destination.LikedSongs -> LikedSongsScreen(
                        state = libraryState,
                        playingSongId = playback.songId,
                        isPlaying = playback.isPlaying,
                        artworkUrlFor = libraryViewModel::artworkUrl,
                        onQueryChange = libraryViewModel::onLikedQueryChange,
                        onGenreSelected = libraryViewModel::onLikedGenreSelected,
                        onPlay = { song ->
                            playSong(playerViewModel, libraryState.visibleLikedSongs, libraryViewModel::artworkUrl, song, "Liked songs")
                        },
                        onPlayAll = { playQueue(playerViewModel, libraryState.visibleLikedSongs, libraryViewModel::artworkUrl, source = "Liked songs") },
                        onToggleLike = libraryViewModel::toggleLike,
                        onOpenMenu = { songMenuViewModel.open(it, it.id in libraryState.likedSongIds) },
                        onOpenCredits = creditsViewModel::open,
                        onBack = { navigationViewModel.back() },
                    )
                    Destination.Favourites -> {
                        // A default-key viewModel() in the same owner as the others, so the
                        // instance and its isDone flag can outlive this page.
                        val favouritesViewModel: FavouritesViewModel = viewModel()
                        val favouritesState by favouritesViewModel.uiState.collectAsState()
                        // Runs on each entry to the page, loading the current choices for this
                        // user.
                        LaunchedEffect(Unit) { openFavourites(userId, favouritesViewModel) }
                        // Once saved, the own page reloads and the screen closes.
                        LaunchedEffect(favouritesState.isDone) {
                            if (favouritesState.isDone) {
                                profilePageViewModel.refresh()
                                navigationViewModel.back()
                            }
                        }
                        FavouritesScreen(
                            state = favouritesState,
                            artworkUrlFor = favouritesViewModel::artworkUrl,
                            artistImageUrlFor = favouritesViewModel::artistImageUrl,
                            onToggleArtist = favouritesViewModel::toggleArtist,
                            onToggleSong = favouritesViewModel::toggleSong,
                            onSave = favouritesViewModel::save,
                            onBack = { navigationViewModel.back() },
                        )
                    }
                    Destination.SavedAlbums -> SavedAlbumsScreen(
                        albums = libraryState.savedAlbums,
                        artworkUrlFor = libraryViewModel::artworkUrl,
                        onOpenAlbum = { navigationViewModel.openAlbum(it.id) },
                        onBack = { navigationViewModel.back() },
                    )
                    // Collected inside the branch, so the inbox state is observed here only while
                    // the Messages page is composed. The inbox itself keeps syncing from the
                    // start-up effect.
                    Destination.Messages -> {
                        val messagesState by messagesViewModel.uiState.collectAsState()
                        MessagesScreen(
                            state = messagesState,
                            avatarUrlFor = messagesViewModel::avatarUrl,
                            onQueryChange = messagesViewModel::onQueryChange,
                            onSelectTab = messagesViewModel::selectTab,
                            onOpen = openChat,
                            onHideChat = messagesViewModel::hideChat,
                            onTogglePin = messagesViewModel::togglePin,
                            onAccept = messagesViewModel::accept,
                            onDecline = messagesViewModel::decline,
                            onMarkRequestsSeen = messagesViewModel::markRequestsSeen,
                            onRefresh = messagesViewModel::refresh,
                            onNewMessage = { navigationViewModel.push(Destination.DiscoverPeople) },
                            onInviteFriend = { shareInvite(context) },
                            onOpenSettings = { navigationViewModel.push(Destination.CollabTrust) },
                            onBack = { navigationViewModel.back() },
                        )
                    }
                    // Until the profile loads, showsListening reads as true and showsRecentPlays
                    // as false. isListener compares the stored account type with the LISTENER wire
                    // value.
                    Destination.Settings -> SettingsScreen(
                        isLightTheme = isLightTheme,
                        email = email,
                        onLightThemeChange = onLightThemeChange,
                        autoplay = autoplay,
                        onAutoplayChange = AutoplayStore::setEnabled,
                        haptics = haptics,
                        onHapticsChange = HapticsStore::setEnabled,
                        isListener = profileState.profile?.accountType == AccountType.LISTENER.wire,
                        showsListening = profileState.profile?.showsListening ?: true,
                        showsRecentPlays = profileState.profile?.showsRecentPlays ?: false,
                        onShowsListeningChange = { profileViewModel.setListeningVisibility(showsListening = it) },
                        onShowsRecentPlaysChange = { profileViewModel.setListeningVisibility(showsRecentPlays = it) },
                        onSignOut = signOut,
                        onChangePassword = changePasswordViewModel::open,
                        onDeleteAccount = {
                            // Reset before the push, so an earlier code or error is not shown again.
                            deleteAccountViewModel.reset()
                            navigationViewModel.push(Destination.DeleteAccount)
                        },
                        onOpenIdea = {
                            // Reset before the push, so input from an earlier visit is not shown.
                            ideaViewModel.reset()
                            navigationViewModel.push(Destination.Idea)
                        },
                        onOpenBlocked = { navigationViewModel.push(Destination.BlockedAccounts) },
                        onBack = { navigationViewModel.back() },
                    )
                    // The form replaces the edit page without a navigation push. Its back action
                    // clears the flag and reloads both artist page models, so they show the edited
                    // artist.
                    Destination.EditProfile -> if (editingArtistProfile) {
                        ArtistProfileForm(artistViewModel, artistState, navigationViewModel, onBack = {
                            editingArtistProfile = false
                            artistPageViewModel.refresh()
                            profilePageViewModel.refresh()
                        })
                    } else {
                        // The listener switch waits for the own release count, read from the own page.
                        LaunchedEffect(artistState.isLoading, artistState.profile?.id, profilePageState.isLoading) {
                            // Keyed on the artist's loading flag, its id and the own page's
                            // loading flag. The effect reruns as each of them settles, so it
                            // reaches the counting branch once the right page has loaded.
                            val uid = userId ?: return@LaunchedEffect
                            // Nothing is set while the artist identity is still loading, so an
                            // artist not yet known is not counted as zero.
                            if (artistState.isLoading) return@LaunchedEffect
                            val artistId = artistState.profile?.id
                            when {
                                // Example: an own page holding 4 songs and 2 albums sets the count
                                // to 6. With no artist profile, it is 0. When the own page shows
                                // another artist, open is called first, and the count follows once
                                // that load finishes.
                                artistId == null -> profileViewModel.setOwnReleaseCount(0)
                                profilePageState.artist?.id != artistId -> profilePageViewModel.open(uid, artistId)
                                !profilePageState.isLoading ->
                                    profileViewModel.setOwnReleaseCount(profilePageState.ownSongs.size + profilePageState.albums.size)
                            }
                        }
                        EditProfileScreen(
                            state = profileState,
                            userId = userId.orEmpty(),
                            hasArtistProfile = artistState.hasProfile,
                            imageUrlFor = profileViewModel::avatarUrl,
                            onUsernameChange = profileViewModel::onUsernameDraftChange,
                            onBioChange = profileViewModel::onBioDraftChange,
                            onSocialHandleChange = profileViewModel::onSocialHandleChange,
                            onAddCustomLink = profileViewModel::onAddCustomLink,
                            onRemoveCustomLink = profileViewModel::onRemoveCustomLink,
                            onAccountTypeChange = profileViewModel::onAccountTypeChange,
                            onAiDeclarationChange = profileViewModel::onAiDeclarationChange,
                            onImageCropped = profileViewModel::onImageCropped,
                            onGifPicked = profileViewModel::onGifPicked,
                            onApplyForVerification = profileViewModel::applyForVerification,
                            onOpenSpotlight = { spotlightPickerOpen = true },
                            onOpenFavourites = { navigationViewModel.push(Destination.Favourites) },
                            onOpenBackgrounds = { navigationViewModel.push(Destination.Backgrounds) },
                            onEditArtistProfile = { editingArtistProfile = true },
                            onSave = {
                                profileViewModel.saveProfile()
                                profilePageViewModel.refresh()
                            },
                            onBack = {
                                profileViewModel.discardEdits()
                                navigationViewModel.back()
                            },
                        )
                    }
                    // AboutEditorViewModel comes from a default-key viewModel(), so its state
                    // stays in the same owner between visits.
                    Destination.EditAbout -> {
                        val aboutEditorViewModel: AboutEditorViewModel = viewModel()
                        val aboutState by aboutEditorViewModel.uiState.collectAsState()
                        // The editor starts from the own artist as the Profile tab shows it.
                        LaunchedEffect(Unit) {
                            // profilePageState is read once when the effect starts. With no artist
                            // on the own page at entry, start is skipped for this visit.
                            val artist = profilePageState.artist
                            if (userId != null && artist != null) aboutEditorViewModel.start(userId, artist)
                        }
                        AboutEditorScreen(
                            state = aboutState,
                            photoUrlFor = aboutEditorViewModel::photoUrl,
                            onPhotoCropped = aboutEditorViewModel::onPhotoCropped,
                            onRemovePhoto = aboutEditorViewModel::removePhoto,
                            onLocationChange = aboutEditorViewModel::onLocationChange,
                            onAboutChange = aboutEditorViewModel::onAboutChange,
                            onShowCollaboratorsChange = aboutEditorViewModel::onShowCollaboratorsChange,
                            onShowSocialLinksChange = aboutEditorViewModel::onShowSocialLinksChange,
                            onShowLocationChange = aboutEditorViewModel::onShowLocationChange,
                            onSave = aboutEditorViewModel::save,
                            // Both artist pages and the artist form reload before leaving.
                            onDone = {
                                artistPageViewModel.refresh()
                                profilePageViewModel.refresh()
                                artistViewModel.refresh()
                                navigationViewModel.back()
                            },
                            onBack = { navigationViewModel.back() },
                        )
                    }
                    // The DiscoverPeople model is obtained here by default key, and its start is
                    // keyed on userId.
                    Destination.DiscoverPeople -> {
                        val discover: DiscoverPeopleViewModel = viewModel()
                        val discoverState by discover.uiState.collectAsState()
                        LaunchedEffect(userId) { userId?.let(discover::start) }
                        DiscoverPeopleScreen(
                            discoverState, discover::avatarUrl, discover::onQueryChange,
                            // A chat with the picked person opens in place of this page.
                            onPick = { person ->
                                messagesViewModel.openWith(person.id) { id ->
                                    userId?.let { chatViewModel.openNew(it, id, person) }
                                    // back then push replaces DiscoverPeople with the chat on the
                                    // stack, so Back from the chat returns to the page before
                                    // DiscoverPeople.
                                    navigationViewModel.back()
                                    navigationViewModel.push(Destination.Chat(id))
                                }
                            },
                            onBack = { navigationViewModel.back() },
                        )
                    }
                    is Destination.Followers -> FollowListDestination(
                        FollowListKind.FOLLOWERS, shown.artistId, shown.userId, shown.name, userId, navigationViewModel,
                    )
                    is Destination.Following -> FollowListDestination(
                        FollowListKind.FOLLOWING, null, shown.userId, shown.name, userId, navigationViewModel,
                    )
                    // The stats page receives the user id and the navigation model only.
                    Destination.MusicStats -> MusicStatsDestination(userId, navigationViewModel)
                    Destination.BlockedAccounts -> {
                        val blocked: BlockedAccountsViewModel = viewModel()
                        val blockedState by blocked.uiState.collectAsState()
                        // open runs on each entry to the page, so the list is reloaded at every
                        // visit.
                        LaunchedEffect(Unit) { blocked.open() }
                        BlockedAccountsScreen(
                            state = blockedState,
                            avatarUrl = blocked::avatarUrl,
                            onUnblock = blocked::toggle,
                            onOpenProfile = navigationViewModel::openArtist,
                            onBack = { navigationViewModel.back() },
                        )
                    }
                    Destination.Backgrounds -> {
                        val backgroundsViewModel: BackgroundsViewModel = viewModel()
                        val backgroundsState by backgroundsViewModel.uiState.collectAsState()
                        // Keyed on canUseBackgrounds, so start runs again with the current
                        // background id if that permission changes while the page is open.
                        LaunchedEffect(profileState.canUseBackgrounds) {
                            if (userId != null) {
                                backgroundsViewModel.start(userId, profileState.profile?.backgroundId, profileState.canUseBackgrounds)
                            }
                        }
                        BackgroundsScreen(
                            state = backgroundsState,
                            imageUrlFor = backgroundsViewModel::imageUrl,
                            onSelectTab = backgroundsViewModel::selectTab,
                            // The profile and the own page reload once the choice is saved.
                            onChoose = { background ->
                                backgroundsViewModel.choose(background) {
                                    // Called only after the choice is saved, so both the profile
                                    // and the own page reload with the new background.
                                    profileViewModel.refresh()
                                    profilePageViewModel.refresh()
                                }
                            },
                            onBack = { navigationViewModel.back() },
                        )
                    }
                    // Static help page with only a back action.
                    Destination.Help -> HelpScreen(onBack = { navigationViewModel.back() })
                    // The local reset runs only when the switch reports success, so a failed
                    // switch leaves the player and the navigation as they were.
                    Destination.SwitchAccount -> SwitchAccountScreen(
                        state = accountSwitcherState,
                        onSwitch = { account: SavedAccount ->
                            // The caller's hook runs before the switch starts; the local reset
                            // only once the switch has succeeded.
                            onAccountChange()
                            accountSwitcherViewModel.switchTo(account) { resetAfterAccountSwitch() }
                        },
                        onAddAccount = {
                            onAccountChange()
                            accountSwitcherViewModel.addAnotherAccount { resetAfterAccountSwitch() }
                        },
                        onForget = accountSwitcherViewModel::forget,
                        onBack = { navigationViewModel.back() },
                    )
                    // The code is sent to the signed-in email and the submit uses the same email.
                    // On success, the full signOut runs, including forgetting the saved account.
                    Destination.DeleteAccount -> DeleteAccountScreen(
                        state = deleteAccountState,
                        email = email,
                        onUnderstoodChange = deleteAccountViewModel::onUnderstoodChange,
                        onCodeChange = deleteAccountViewModel::onCodeChange,
                        onSendCode = { deleteAccountViewModel.sendCode(email) },
                        // The local sign-out steps run only once the account is gone.
                        onSubmit = { deleteAccountViewModel.submit(email) { signOut() } },
                        onBack = { navigationViewModel.back() },
                    )
                    Destination.CollabTrust -> {
                        val collabTrust: CollabTrustViewModel = viewModel()
                        val collabTrustState by collabTrust.uiState.collectAsState()
                        // Keyed on userId, so the trust list opens again if the user changes while
                        // the page is shown.
                        LaunchedEffect(userId) { userId?.let(collabTrust::open) }
                        CollabTrustScreen(
                            state = collabTrustState,
                            avatarUrlFor = collabTrust::avatarUrl,
                            onQueryChange = collabTrust::onQueryChange,
                            onClearSearch = collabTrust::clearSearch,
                            onAdd = collabTrust::add,
                            onRemove = collabTrust::remove,
                            onBack = { navigationViewModel.back() },
                        )
                    }
                    // The trailing lambda opens the upload-type sheet composed near the end of
                    // this function.
                    Destination.ManageMusic -> ManageMusicDestination(userId, navigationViewModel, playerViewModel) { uploadTypeSheetOpen = true }
                    // These studio pages get the user id and the navigation model. MySongs also
                    // gets the player so songs can be played from the list.
                    Destination.MyAlbums -> MyAlbumsDestination(userId, navigationViewModel)
                    Destination.MySongs -> MySongsDestination(userId, navigationViewModel, playerViewModel)
                    Destination.AlbumEditor -> AlbumEditorDestination(userId, navigationViewModel)
                    is Destination.EditSong -> EditSongDestination(shown.songId, userId, navigationViewModel)
                    is Destination.EditLyrics -> EditLyricsDestination(shown, userId, navigationViewModel, playerViewModel)
                    is Destination.AlbumUpload -> AlbumUploadDestination(userId, navigationViewModel)
                    // whatsNewState is shared with Home's dot, so after the release is marked
                    // seen, the dot clears there too.
                    Destination.WhatsNew -> {
                        // Loading the notes marks the release as seen.
                        LaunchedEffect(Unit) { whatsNewViewModel.open() }
                        WhatsNewScreen(
                            state = whatsNewState,
                            imageUrl = whatsNewViewModel::imageUrl,
                            onBack = { navigationViewModel.back() },
                        )
                    }
                    // The idea form's state was reset on the way in from Settings, so it shows a
                    // fresh message.
                    Destination.Idea -> IdeaScreen(
                        state = ideaState,
                        onMessageChange = ideaViewModel::onMessageChange,
                        onSend = ideaViewModel::send,
                        onBack = { navigationViewModel.back() },
                    )
                    is Destination.Chat -> {
                        // While the chat is open its pushes stay quiet.
                        DisposableEffect(shown.conversationId) {
                            // Keyed on the conversation id, so moving from one chat to another
                            // sets the new id. The block must end with a DisposableEffectResult,
                            // which ChatDestinationDisposable supplies. Its cleanup runs when the
                            // chat leaves composition or the id changes.
                            ChatPresence.openConversationId = shown.conversationId
                            ChatDestinationDisposable(shown.conversationId)
                        }
                        // The chat reads profilePageViewModel and libraryViewModel next to the
                        // chat and inbox models, all shared with the rest of the app.
                        ChatDestination(chatViewModel, messagesViewModel, profilePageViewModel, libraryViewModel, playerViewModel, navigationViewModel)
                    }
                    // Same callbacks as the Library tab's history row. Play and Play all queue
                    // recentlyPlayed with the source "Listening history".
                    Destination.ListeningHistory -> ListeningHistoryScreen(
                        state = libraryState,
                        playingSongId = playback.songId,
                        isPlaying = playback.isPlaying,
                        artworkUrlFor = libraryViewModel::artworkUrl,
                        onPlay = { song ->
                            playSong(playerViewModel, libraryState.recentlyPlayed, libraryViewModel::artworkUrl, song, "Listening history")
                        },
                        onPlayAll = { playQueue(playerViewModel, libraryState.recentlyPlayed, libraryViewModel::artworkUrl, source = "Listening history") },
                        onToggleLike = libraryViewModel::toggleLike,
                        onOpenCredits = creditsViewModel::open,
                        onOpenMenu = { songMenuViewModel.open(it, it.id in libraryState.likedSongIds) },
                        onClear = libraryViewModel::clearHistory,
                        onBack = { navigationViewModel.back() },
                    )
                }
            }
        }
        // The mini player stands above the bottom bar while a song is loaded.
        if (playback.hasSong && !nowPlayingOpen) {
            // WithPosition keeps position ticks from recomposing SignedInApp. The title falls back
            // to the Now Playing song title and then to an empty string. Follow is offered only
            // for songs that are not the listener's own.
            WithPosition(playerViewModel) { position ->
                PlayerBar(
                    title = playback.title ?: nowPlayingState.song?.title.orEmpty(),
                    subtitle = nowPlayingState.artistName,
                    artworkUrl = nowPlayingState.artworkUrl,
                    isLiked = nowPlayingState.isLiked,
                    isFollowingArtist = nowPlayingState.isFollowingArtist,
                    canFollowArtist = !nowPlayingState.isOwnSong,
                    state = playback.copy(positionMs = position),
                    onExpand = navigationViewModel::openNowPlaying,
                    onTogglePlayPause = playerViewModel::togglePlayPause,
                    onToggleLike = nowPlayingViewModel::toggleLike,
                    onToggleFollow = nowPlayingViewModel::toggleFollow,
                )
            }
        }
        // The bar stays below the page and the mini player and is always composed, even while Now
        // Playing covers it.
        BottomBar(selected = mainTab, onSelect = navigationViewModel::tapTab)
    }

    // Composed after the Column in the same parent, so it draws over the pages, the mini player
    // and the bottom bar. blockTouchesBelow keeps taps from reaching them.
    if (nowPlayingOpen) {
        WithPosition(playerViewModel) { position ->
            NowPlayingScreen(
                uiState = nowPlayingState,
                playback = playback.copy(positionMs = position),
                artistName = currentTrack?.artistName,
                onClose = navigationViewModel::closeNowPlaying,
                onTogglePlayPause = playerViewModel::togglePlayPause,
                onSeek = playerViewModel::seekTo,
                onPrevious = playerViewModel::previous,
                onNext = playerViewModel::next,
                onToggleShuffle = playerViewModel::toggleShuffle,
                onCycleRepeat = playerViewModel::cycleRepeatMode,
                onPlayQueueIndex = playerViewModel::playQueueIndex,
                onRemoveQueueItem = playerViewModel::removeQueueItem,
                onMoveQueueItem = playerViewModel::moveQueueItem,
                onToggleLike = nowPlayingViewModel::toggleLike,
                onToggleFollow = nowPlayingViewModel::toggleFollow,
                onOpenComments = { commentsOpen = true },
                onOpenLyrics = { lyricsOpen = true },
                onOpenMenu = { nowPlayingState.songWithArtist?.let { songMenuViewModel.open(it, nowPlayingState.isLiked) } },
                onAddToPlaylist = {
                    nowPlayingState.songWithArtist?.let { song ->
                        songMenuViewModel.open(song, nowPlayingState.isLiked)
                        // The menu is opened for this song first, so the playlist picker adds this
                        // song.
                        songMenuViewModel.showPlaylistPicker()
                    }
                },
                onOpenArtist = { artistId ->
                    navigationViewModel.closeNowPlaying()
                    navigationViewModel.openArtist(artistId)
                },
                onViewCover = {
                    viewedCover = ViewedCover(nowPlayingState.artworkUrl, nowPlayingState.song?.title.orEmpty(), nowPlayingState.artistName)
                },
                onOpenAlbum = nowPlayingState.song?.albumId?.let { albumId ->
                    {
                        // Now Playing closes before the album opens, otherwise the album page
                        // would sit under the open player. When the song has no album id, a null
                        // lambda is passed instead.
                        navigationViewModel.closeNowPlaying()
                        navigationViewModel.openAlbum(albumId)
                    }
                },
                modifier = Modifier.fillMaxSize().blockTouchesBelow(),
            )
        }
    }
    // Copied to a local so the null check smart-casts. While lyricsOpen is true and no lyrics are
    // loaded, nothing is drawn but the flag stays set.
    val lyrics = nowPlayingState.lyrics
    if (lyricsOpen && lyrics != null) {
        WithPosition(playerViewModel) { position ->
            // Tapping a line seeks only when the lyrics are synced.
            LyricsScreen(
                lyrics = lyrics,
                title = nowPlayingState.song?.title.orEmpty(),
                artistName = nowPlayingState.artistName,
                artworkUrl = nowPlayingState.artworkUrl,
                positionMs = position,
                onSeek = if (lyrics.isSynced) playerViewModel::seekTo else null,
                onClose = { lyricsOpen = false },
                modifier = Modifier.fillMaxSize().blockTouchesBelow(),
            )
        }
    }
    // Drawn after lyrics, so comments cover lyrics when both are open. Back closes comments first,
    // matching this order.
    if (commentsOpen) {
        WithPosition(playerViewModel) { position ->
            CommentsScreen(
                state = nowPlayingState,
                currentUserId = userId,
                currentUserAvatarUrl = profileState.profile?.avatarPath?.let(profileViewModel::avatarUrl),
                playbackPositionMs = position,
                avatarUrlFor = nowPlayingViewModel::authorAvatarUrl,
                isTrackOwner = nowPlayingState.isOwnSong,
                onCommentDraftChange = nowPlayingViewModel::onCommentDraftChange,
                onPostComment = nowPlayingViewModel::postComment,
                onDeleteComment = nowPlayingViewModel::deleteComment,
                onToggleCommentLike = nowPlayingViewModel::toggleCommentLike,
                onReplyTo = nowPlayingViewModel::replyTo,
                onTogglePin = nowPlayingViewModel::togglePin,
                // A commenter's page opens through NotificationsViewModel.openActor (area K).
                onOpenAuthor = { authorId ->
                    notificationsViewModel.openActor(authorId) { artistId ->
                        commentsOpen = false
                        // The layers close before the artist opens: comments first, then Now
                        // Playing, so the artist page is not hidden under them.
                        navigationViewModel.closeNowPlaying()
                        navigationViewModel.openArtist(artistId)
                    }
                },
                onSeekTo = playerViewModel::seekTo,
                isTrackPlaying = playback.isPlaying,
                onTogglePlay = playerViewModel::togglePlayPause,
                onClose = {
                    commentsOpen = false
                    nowPlayingViewModel.clearFocusedComment()
                },
                modifier = Modifier.fillMaxSize().blockTouchesBelow(),
            )
        }
    }
    // Tapping anywhere on the cover closes it, and Back does the same through the first branch of
    // the main handler.
    viewedCover?.let { cover ->
        Box(
            Modifier.fillMaxSize().background(Color.Black).clickable { viewedCover = null },
            contentAlignment = androidx.compose.ui.Alignment.Center,
        ) {
            // ContentScale.Fit at full width shows the whole cover without cropping, centred on
            // the black background.
            AsyncImage(cover.artworkUrl, contentDescription = cover.title, contentScale = ContentScale.Fit, modifier = Modifier.fillMaxWidth())
        }
    }
    // The Artist Pick sheet: a song or a release of the own page; every choice closes it.
    if (spotlightPickerOpen) {
        // Songs and releases come from the own page's state, so an own page that has not loaded
        // gives empty lists.
        SpotlightPicker(
            songs = profilePageState.ownSongs.map { it.toSong() },
            albums = profilePageState.albums,
            currentSongId = profileState.profile?.spotlightSongId,
            currentAlbumId = profileState.profile?.spotlightAlbumId,
            artworkUrlFor = profilePageViewModel::artworkUrl,
            onChooseSong = { song ->
                profileViewModel.setSpotlight(songId = song.id, albumId = null)
                spotlightPickerOpen = false
            },
            onChooseAlbum = { album ->
                profileViewModel.setSpotlight(songId = null, albumId = album.id)
                spotlightPickerOpen = false
            },
            onClear = {
                profileViewModel.setSpotlight(songId = null, albumId = null)
                spotlightPickerOpen = false
            },
            onDismiss = { spotlightPickerOpen = false },
        )
    }
    // Onboarding: a profile that has not picked its taste yet gets the picker over the app.
    val ownProfile = profileState.profile
    // Shown only after the profile has loaded, so a slow load does not flash the picker.
    // finishOnboarding is expected to set tastePickedAt, which removes the picker.
    if (ownProfile != null && !profileState.isLoading && ownProfile.tastePickedAt == null) {
        TastePickerScreen(
            state = profileState,
            imageUrlFor = profileViewModel::avatarUrl,
            onImageCropped = profileViewModel::onImageCropped,
            onGifPicked = profileViewModel::onGifPicked,
            onFinish = profileViewModel::finishOnboarding,
            modifier = Modifier.fillMaxSize().blockTouchesBelow().statusBarsPadding().navigationBarsPadding(),
        )
    }
    // The welcome after onboarding, shown for a moment.
    LaunchedEffect(justOnboarded) {
        // Example: the greeting becomes visible when justOnboarded turns true, and 1,500 ms later
        // consumeJustOnboarded is called, after which the greeting's visible flag reads false.
        if (justOnboarded) {
            delay(1_500)
            profileViewModel.consumeJustOnboarded()
        }
    }
    // Always composed, with visibility driven by justOnboarded, so it can animate in and out
    // rather than appear and vanish.
    GreetingScreen(
        greeting = "Welcome",
        username = ownProfile?.username,
        visible = justOnboarded,
        avatarUrl = ownProfile?.avatarPath?.let(profileViewModel::avatarUrl),
    )

    // The song menu, the credits, and the story and code cards of a shared song.
    SongMenuOverlay(
        songMenuViewModel, userId, navigationViewModel, playerViewModel, browseViewModel, libraryViewModel,
        reportViewModel, storySubject, castSubject, messagesViewModel,
    )
    // Shown over the pages whenever creditsState has a song open, and reads the song menu model as
    // well.
    SongCreditsSheet(creditsState, creditsViewModel, songMenuViewModel, navigationViewModel, "Credits")
    // Draws the story card or the code card while storySubject or castSubject is set.
    SongShareOverlays(storySubject, castSubject)
    // The notifications sheet over the app: a notice, then settings, then the sheet close on Back.
    if (notificationsState.isOpen) {
        // Composed after the main handler, so while the sheet is open it receives Back before the
        // main one does.
        BackHandler {
            when {
                selectedNotification != null -> selectedNotification = null
                notificationSettingsVisible -> notificationSettingsVisible = false
                else -> notificationsViewModel.close()
            }
        }
        // The sheet fills the screen inside the system bars. The settings page and the list share
        // this modifier.
        val sheetModifier = Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding()
        if (notificationSettingsVisible) {
            NotificationSettingsScreen(
                settings = notificationsState.settings,
                onAllEnabledChange = notificationsViewModel::setAllEnabled,
                onBannersEnabledChange = notificationsViewModel::setBannersEnabled,
                onSettingChange = notificationsViewModel::setSettingEnabled,
                onBack = { notificationSettingsVisible = false },
                modifier = sheetModifier,
            )
        } else {
            // The artwork lambda builds an ImageStorage for the song-artwork bucket on each call.
            NotificationsScreen(
                state = notificationsState,
                selected = selectedNotification,
                onSelectFilter = notificationsViewModel::selectFilter,
                avatarUrl = notificationsViewModel::actorAvatarUrl,
                artworkUrl = { path -> ImageStorage("song-artwork").publicUrl(path) },
                onOpenSettings = { notificationSettingsVisible = true },
                onOpenNotification = openNotification,
                onOpenActor = { actorId ->
                    notificationsViewModel.close()
                    notificationsViewModel.openActor(actorId, navigationViewModel::openArtist)
                },
                onOpenNotice = { selectedNotification = it },
                onCloseNotice = { selectedNotification = null },
                onBack = notificationsViewModel::close,
                modifier = sheetModifier,
            )
        }
    }

    // Composed after the sheet, so banners appear over it.
    NotificationBannerHost(
        banners = notificationsViewModel.banners,
        avatarUrlFor = notificationsViewModel::actorAvatarUrl,
        onOpen = { notification ->
            // A banner opens the sheet when what it is about is read there.
            if (notification.isFromPlatform) notificationsViewModel.open()
            openNotification(notification)
        },
        modifier = Modifier.statusBarsPadding(),
    )

    // What to upload: a single opens a fresh upload page, an EP or album the release upload ("ep" or
    // "album") started for the own artist.
    if (uploadTypeSheetOpen) {
        // Both models are obtained only while the sheet is open, from the same owner as the other
        // view models.
        val mySongsViewModel: MySongsViewModel = viewModel()
        val albumUploadViewModel: AlbumUploadViewModel = viewModel()
        UploadTypeSheet(
            onPick = { kind ->
                uploadTypeSheetOpen = false
                when (kind) {
                    // startNewUpload runs before the push, so the upload page opens on a fresh
                    // upload.
                    UploadKind.SINGLE -> {
                        mySongsViewModel.startNewUpload()
                        navigationViewModel.push(Destination.Upload)
                    }
                    UploadKind.ALBUM, UploadKind.EP -> {
                        // The own artist id comes from artistState, loaded by the start-up effect.
                        val artistId = artistState.profile?.id
                        // Without the own artist loaded nothing starts; the tap only closes the sheet.
                        if (userId != null && artistId != null) {
                            // Example: picking EP gives "ep", and the release upload starts and
                            // the AlbumUpload destination is pushed with "ep". Picking ALBUM gives
                            // "album".
                            val type = if (kind == UploadKind.EP) "ep" else "album"
                            albumUploadViewModel.start(userId, artistId, type)
                            navigationViewModel.push(Destination.AlbumUpload(type))
                        }
                    }
                }
            },
            onDismiss = { uploadTypeSheetOpen = false },
        )
    }

    // The report sheet over everything; Back steps from the details to the reasons, then closes.
    if (reportState.isOpen) {
        // Composed late in the function, so while the report sheet is open it takes Back ahead of
        // the notifications handler and the main handler.
        BackHandler {
            if (reportState.step == ReportStep.DETAILS) reportViewModel.backToReasons() else reportViewModel.close()
        }
        // The reasons step and the details step share one screen. reportState.step picks which one
        // shows.
        ReportScreen(
            state = reportState,
            onSelectReason = reportViewModel::selectReason,
            onContinue = reportViewModel::continueToDetails,
            onBackToReasons = reportViewModel::backToReasons,
            onSelectArea = reportViewModel::selectArea,
            onDetailsChange = reportViewModel::onDetailsChange,
            onNameChange = reportViewModel::onNameChange,
            onGoodFaithChange = reportViewModel::setGoodFaith,
            onSubmit = reportViewModel::submit,
            onClose = reportViewModel::close,
            modifier = Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding(),
        )
    }

    // Always composed, with its visibility and fields taken from changePasswordState. Settings
    // opens it through changePasswordViewModel.open. The code is sent to, and checked against, the
    // signed-in email.
    ChangePasswordDialog(
        state = changePasswordState,
        email = email,
        onCodeChange = changePasswordViewModel::onCodeChange,
        onNewPasswordChange = changePasswordViewModel::onNewPasswordChange,
        onSendCode = { changePasswordViewModel.sendCode(email) },
        onSubmit = { changePasswordViewModel.submit(email) },
        onDismiss = changePasswordViewModel::dismiss,
    )

    // Shows whatever feedbackState holds. The start-up effect's maybeAsk decides whether it opens.
    // Submit and never pass the user id, which may be null.
    FeedbackDialog(
        state = feedbackState,
        onRatingChange = feedbackViewModel::onRatingChange,
        onMessageChange = feedbackViewModel::onMessageChange,
        onSubmit = { feedbackViewModel.submit(userId) },
        onSnooze = feedbackViewModel::snooze,
        onNever = { feedbackViewModel.never(userId) },
        onDismiss = feedbackViewModel::dismiss,
        onClose = feedbackViewModel::close,
    )
    // Receives the user id, which may be null.
    HowFoundPrompt(userId)

    (updateState.value as? UpdateState.Available)?.let { available ->
        UpdatePrompt(
            state = available,
            onUpdate = {
                // A failed launch (nothing can open the link) is swallowed. A required update
                // stays on screen.
                runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(available.apkUrl))) }
                if (!available.required) updateState.value = UpdateState.None
            },
            onDismiss = {
                UpdateManifestStore.dismiss(available.versionCode)
                updateState.value = UpdateState.None
            },
        )
    }
}

/** Reads the player's position here, so its ticks recompose only [content]. */
@Composable
private fun WithPosition(playerViewModel: PlayerViewModel, content: @Composable (positionMs: Long) -> Unit) {
    // Collected here, so each position tick recomposes only this small function and its content,
    // not the caller that holds every page.
    val positionMs by playerViewModel.positionMs.collectAsState()
    content(positionMs)
}

/**
 * Generic over S so one builder serves any AnimatedContent state type.
 */
private fun <S> navigationTransition(nav: NavigationViewModel): AnimatedContentTransitionScope<S>.() -> ContentTransform {
    // AnimatedContent calls the returned lambda at the start of each transition. The when is the
    // lambda's result, so the compiler requires it to cover every NavMove case.
    return {
        // lastMove is read each time a transition is built, so it has to be set before the
        // navigation state changes.
        when (nav.lastMove) {
            // Back mirrors push. The incoming page enters from the left by 1/12 of the width and
            // the outgoing one leaves right by 1/6, e.g. at 1080 px width: from -90 and to 180.
            NavMove.BACK ->
                (
                    slideInHorizontally(
                        animationSpec = tween(240, easing = FastOutSlowInEasing),
                        initialOffsetX = { fullWidth -> -fullWidth / 12 },
                    ) + fadeIn(animationSpec = tween(200))
                ) togetherWith
                    (
                        slideOutHorizontally(
                            animationSpec = tween(240, easing = FastOutSlowInEasing),
                            targetOffsetX = { fullWidth -> fullWidth / 6 },
                        ) + fadeOut(animationSpec = tween(150))
                    )
            // Tab switches only cross-fade with no slide, so they don't read as forward or back
            // moves.
            NavMove.TAB ->
                fadeIn(animationSpec = tween(170)) togetherWith
                    // Example: the new page fades in over 170 ms while the old one fades out over
                    // 120 ms, with no horizontal offset.
                    fadeOut(animationSpec = tween(120))
            // Push enters from the right by 1/6 of the width and moves the old page left by 1/12,
            // e.g. at 1080 px: from 180 and to -90. The slide lasts 260 ms against 240 ms for
            // back.
            NavMove.PUSH ->
                (
                    slideInHorizontally(
                        animationSpec = tween(260, easing = FastOutSlowInEasing),
                        initialOffsetX = { fullWidth -> fullWidth / 6 },
                    ) + fadeIn(animationSpec = tween(200))
                ) togetherWith
                    (
                        slideOutHorizontally(
                            animationSpec = tween(260, easing = FastOutSlowInEasing),
                            targetOffsetX = { fullWidth -> -fullWidth / 12 },
                        ) + fadeOut(animationSpec = tween(160))
                    )
        }
    }
}

/** The own artist page form (create or edit); My songs opens the studio's song list. */
@Composable
private fun ArtistProfileForm(
    artistViewModel: ArtistViewModel,
    state: ArtistUiState,
    navigationViewModel: NavigationViewModel,
    onBack: () -> Unit,
) {
    // Every field and the save action go to the one ArtistViewModel. Creating and editing share
    // this form, and the Profile tab and the edit page differ only in onBack.
    ArtistProfileScreen(
        state = state,
        imageUrlFor = artistViewModel::publicUrl,
        cropShapeFor = artistViewModel::cropShapeFor,
        onArtistNameChange = artistViewModel::onArtistNameChange,
        onBiographyChange = artistViewModel::onBiographyChange,
        onImageCropped = artistViewModel::onImageCropped,
        onSave = artistViewModel::save,
        onOpenSongs = { navigationViewModel.push(Destination.MySongs) },
        onBack = onBack,
    )
}

/** Invite a friend to Torrador: shares a link to the site when configured. */
private fun shareInvite(context: Context) {
    // The message text is fixed, and only the link line depends on SharedLinks.
    val text = buildString {
        append("Come find me on Torrador — free music from independent artists.")
        // The link is appended only when shared links are configured; otherwise only the message
        // is sent.
        if (SharedLinks.isConfigured()) append("\nhttps://invite.example")
    }
    // Shared through a chooser titled "Invite a friend".
    shareText(context, text, "Invite a friend")
}

/**
 * Wraps the text in a plain-text ACTION_SEND intent inside a chooser, so the receiving app is
 * picked at each share.
 */
private fun shareText(context: Context, text: String, title: String) {
    val intent = Intent(Intent.ACTION_SEND).apply { type = "text/plain"; putExtra(Intent.EXTRA_TEXT, text) }
    // Started from the given context, so the call needs a context that can start activities, as
    // the Activity context from LocalContext can.
    context.startActivity(Intent.createChooser(intent, title))
}
