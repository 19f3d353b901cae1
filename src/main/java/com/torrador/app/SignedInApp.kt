package com.torrador.app

import androidx.activity.compose.BackHandler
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
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.torrador.app.auth.AccountSwitcherViewModel
import com.torrador.app.auth.ChangePasswordViewModel
import com.torrador.app.auth.DeleteAccountViewModel
import com.torrador.app.auth.SavedAccount
import com.torrador.app.browse.BrowseViewModel
import com.torrador.app.browse.FeaturedRotation
import com.torrador.app.browse.GeneratedPlaylistStore
import com.torrador.app.browse.RecentSearchKind
import com.torrador.app.browse.RecentSearches
import com.torrador.app.feed.FeedViewModel
import com.torrador.app.moderation.RestrictionViewModel
import com.torrador.app.playback.AutoplayStore
import com.torrador.app.playback.PlayCountStore
import com.torrador.app.ui.components.HapticsStore
import com.torrador.app.ui.home.FeedScreen
import com.torrador.app.ui.home.HomeTab
import com.torrador.app.ui.navigation.BottomBar
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.ui.navigation.MainTab
import com.torrador.app.ui.navigation.NavMove
import com.torrador.app.ui.navigation.NavigationViewModel
import com.torrador.app.ui.profile.ChangePasswordDialog
import com.torrador.app.ui.profile.DeleteAccountScreen
import com.torrador.app.ui.profile.SettingsScreen
import com.torrador.app.ui.profile.SwitchAccountScreen
import com.torrador.app.ui.search.SearchTab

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
    val context = LocalContext.current
    val navigationViewModel: NavigationViewModel = viewModel()
    val accountSwitcherViewModel: AccountSwitcherViewModel = viewModel()
    val changePasswordViewModel: ChangePasswordViewModel = viewModel()
    val deleteAccountViewModel: DeleteAccountViewModel = viewModel()
    val restrictionViewModel: RestrictionViewModel = viewModel()
    val browseViewModel: BrowseViewModel = viewModel()
    val feedViewModel: FeedViewModel = viewModel()

    val destination by navigationViewModel.current.collectAsState()
    val mainTab by navigationViewModel.selectedTab.collectAsState()
    val nowPlayingOpen by navigationViewModel.isNowPlayingOpen.collectAsState()
    val accountSwitcherState by accountSwitcherViewModel.uiState.collectAsState()
    val changePasswordState by changePasswordViewModel.uiState.collectAsState()
    val deleteAccountState by deleteAccountViewModel.uiState.collectAsState()
    val autoplay by AutoplayStore.enabled.collectAsState()
    val haptics by HapticsStore.enabled.collectAsState()
    val browseState by browseViewModel.uiState.collectAsState()
    val feedState by feedViewModel.uiState.collectAsState()

    // Start-up for each signed-in user: the session joins the saved accounts.
    LaunchedEffect(userId) {
        accountSwitcherViewModel.attach(context, userId)
    }
    // Home and search load for the signed-in listener, with their stores on this device.
    LaunchedEffect(userId) {
        if (userId == null) return@LaunchedEffect
        FeaturedRotation.init(context)
        browseViewModel.start(userId)
        browseViewModel.attachRecentSearches(RecentSearches(context, userId))
        browseViewModel.attachPlaylistStore(GeneratedPlaylistStore(context))
        feedViewModel.start(userId, context)
    }

    // Full sign-out: the account is forgotten and the play counts cleared before onSignOut runs,
    // so the next session starts empty.
    val signOut = {
        accountSwitcherViewModel.forgetCurrent()
        PlayCountStore.clear()
        navigationViewModel.reset()
        restrictionViewModel.reset()
        onSignOut()
    }
    // Drops the previous account's cached state; the same steps after a switch and after "add
    // another account".
    val resetAfterAccountSwitch = {
        PlayCountStore.clear()
        navigationViewModel.reset()
    }

    // Back closes the topmost open layer first, then falls back to navigation.
    BackHandler(enabled = nowPlayingOpen || navigationViewModel.canGoBack || mainTab != MainTab.HOME) {
        when {
            nowPlayingOpen -> navigationViewModel.closeNowPlaying()
            navigationViewModel.canGoBack -> navigationViewModel.back()
            mainTab != MainTab.HOME -> navigationViewModel.selectTab(MainTab.HOME)
            else -> navigationViewModel.back()
        }
    }

    Column(modifier.fillMaxSize()) {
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
                        MainTab.HOME -> HomeTab(
                            state = browseState,
                            username = null,
                            email = email,
                            // Playback joins with PlayerViewModel (area J); until then nothing
                            // shows as playing and a tap records the song as opened.
                            playingSongId = null,
                            isPlaying = false,
                            artworkUrlFor = browseViewModel::artworkUrl,
                            artistImageUrlFor = browseViewModel::artistImageUrl,
                            onPlay = browseViewModel::rememberOpenedSong,
                            onShuffleAll = { browseViewModel.allSongsForShuffle() },
                            onOpenMenu = {},
                            onToggleLike = { song -> browseViewModel.toggleLike(song.id) },
                            onOpenArtist = navigationViewModel::openArtist,
                            onToggleFollowArtist = browseViewModel::toggleFollowSuggested,
                            onOpenAlbum = { album -> navigationViewModel.openAlbum(album.id) },
                            onOpenAlbumId = navigationViewModel::openAlbum,
                            onTogglePresave = { album -> browseViewModel.togglePresave(album.id) },
                            onOpenGeneratedPlaylist = { playlist -> navigationViewModel.push(Destination.MadeForYou(playlist.id)) },
                            onOpenPublicPlaylist = { playlist -> navigationViewModel.push(Destination.PlaylistPage(playlist.id)) },
                            onOpenTopCharts = { navigationViewModel.push(Destination.TopCharts) },
                            onOpenNewReleases = { navigationViewModel.push(Destination.NewReleases) },
                            onOpenMessages = { navigationViewModel.push(Destination.Messages) },
                            onOpenFeed = { navigationViewModel.push(Destination.Feed) },
                            onRefresh = browseViewModel::refresh,
                            onOpenProfile = { navigationViewModel.selectTab(MainTab.PROFILE) },
                            onEditProfile = { navigationViewModel.push(Destination.EditProfile) },
                            onOpenBackgrounds = { navigationViewModel.push(Destination.Backgrounds) },
                            onOpenSettings = { navigationViewModel.push(Destination.Settings) },
                            onOpenHelp = { navigationViewModel.push(Destination.Help) },
                            onOpenWhatsNew = { navigationViewModel.push(Destination.WhatsNew) },
                            onSwitchAccount = { navigationViewModel.push(Destination.SwitchAccount) },
                            onLogOut = signOut,
                            onOpenYourMusic = { navigationViewModel.push(Destination.ManageMusic) },
                            onOpenHistory = { navigationViewModel.push(Destination.ListeningHistory) },
                        )
                        MainTab.SEARCH -> SearchTab(
                            state = browseState,
                            playingSongId = null,
                            isPlaying = false,
                            artworkUrlFor = browseViewModel::artworkUrl,
                            artistImageUrlFor = browseViewModel::artistImageUrl,
                            onQueryChange = browseViewModel::onQueryChange,
                            onPlay = browseViewModel::rememberOpenedSong,
                            onToggleLike = { song -> browseViewModel.toggleLike(song.id) },
                            onOpenMenu = {},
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
                        MainTab.LIBRARY -> Unit
                        MainTab.PROFILE -> Unit
                    }
                    is Destination.SearchResults -> Unit
                    Destination.Upload -> Unit
                    Destination.Feed -> {
                        // Opening the feed marks everything in it as seen.
                        LaunchedEffect(Unit) { feedViewModel.markSeen() }
                        FeedScreen(
                            state = feedState,
                            artworkUrlFor = feedViewModel::artworkUrl,
                            artistImageUrlFor = feedViewModel::artistImageUrl,
                            onSelectTab = feedViewModel::selectTab,
                            onDiscoverPeople = { navigationViewModel.push(Destination.DiscoverPeople) },
                            // An album opens its page; playing a song joins with PlayerViewModel.
                            onOpenItem = { item -> item.albumId?.let(navigationViewModel::openAlbum) },
                            onOpenArtist = navigationViewModel::openArtist,
                            onClearAll = feedViewModel::clearAll,
                            onBack = { navigationViewModel.back() },
                        )
                    }
                    Destination.Playlists -> Unit
                    is Destination.SongPage -> Unit
                    is Destination.ArtistPage -> Unit
                    is Destination.AlbumPage -> Unit
                    is Destination.PlaylistPage -> Unit
                    is Destination.ExploreDoor -> Unit
                    Destination.TopCharts -> Unit
                    Destination.NewReleases -> Unit
                    Destination.GenreGrid -> Unit
                    is Destination.GenrePage -> Unit
                    is Destination.TagPage -> Unit
                    is Destination.MadeForYou -> Unit
                    Destination.LikedSongs -> Unit
                    Destination.Favourites -> Unit
                    Destination.SavedAlbums -> Unit
                    Destination.Messages -> Unit
                    Destination.Settings -> SettingsScreen(
                        isLightTheme = isLightTheme,
                        email = email,
                        onLightThemeChange = onLightThemeChange,
                        autoplay = autoplay,
                        onAutoplayChange = AutoplayStore::setEnabled,
                        haptics = haptics,
                        onHapticsChange = HapticsStore::setEnabled,
                        // The profile's listening settings join with ProfileViewModel (area L);
                        // until then the rows show the profile defaults and change nothing.
                        isListener = false,
                        showsListening = true,
                        showsRecentPlays = false,
                        onShowsListeningChange = {},
                        onShowsRecentPlaysChange = {},
                        onSignOut = signOut,
                        onChangePassword = changePasswordViewModel::open,
                        onDeleteAccount = {
                            // Reset before the push, so an earlier code or error is not shown again.
                            deleteAccountViewModel.reset()
                            navigationViewModel.push(Destination.DeleteAccount)
                        },
                        onOpenIdea = {},
                        onBack = { navigationViewModel.back() },
                    )
                    Destination.EditProfile -> Unit
                    Destination.EditAbout -> Unit
                    Destination.MusicStats -> Unit
                    Destination.DiscoverPeople -> Unit
                    is Destination.Followers -> Unit
                    is Destination.Following -> Unit
                    Destination.BlockedAccounts -> Unit
                    Destination.Backgrounds -> Unit
                    Destination.Help -> Unit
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
                    Destination.ManageMusic -> Unit
                    Destination.MyAlbums -> Unit
                    Destination.MySongs -> Unit
                    Destination.AlbumEditor -> Unit
                    is Destination.EditSong -> Unit
                    is Destination.EditLyrics -> Unit
                    Destination.CollabTrust -> Unit
                    is Destination.AlbumUpload -> Unit
                    Destination.WhatsNew -> Unit
                    Destination.Idea -> Unit
                    is Destination.Chat -> Unit
                    Destination.ListeningHistory -> Unit
                }
            }
        }
        BottomBar(selected = mainTab, onSelect = navigationViewModel::tapTab)
    }

    ChangePasswordDialog(
        state = changePasswordState,
        email = email,
        onCodeChange = changePasswordViewModel::onCodeChange,
        onNewPasswordChange = changePasswordViewModel::onNewPasswordChange,
        onSendCode = { changePasswordViewModel.sendCode(email) },
        onSubmit = { changePasswordViewModel.submit(email) },
        onDismiss = changePasswordViewModel::dismiss,
    )
}

/**
 * Generic over S so one builder serves any AnimatedContent state type.
 */
private fun <S> navigationTransition(nav: NavigationViewModel): AnimatedContentTransitionScope<S>.() -> ContentTransform {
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
