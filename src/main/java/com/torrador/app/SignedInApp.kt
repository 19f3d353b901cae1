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
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.torrador.app.auth.AccountSwitcherViewModel
import com.torrador.app.auth.ChangePasswordViewModel
import com.torrador.app.auth.DeleteAccountViewModel
import com.torrador.app.auth.SavedAccount
import com.torrador.app.data.storage.ImageStorage
import com.torrador.app.moderation.RestrictionViewModel
import com.torrador.app.notifications.AppNotification
import com.torrador.app.notifications.NotificationPreferences
import com.torrador.app.notifications.NotificationsViewModel
import com.torrador.app.playback.AutoplayStore
import com.torrador.app.playback.PlayCountStore
import com.torrador.app.report.ReportStep
import com.torrador.app.report.ReportViewModel
import com.torrador.app.ui.components.HapticsStore
import com.torrador.app.ui.moderation.RestrictedScreen
import com.torrador.app.ui.navigation.BottomBar
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.ui.navigation.MainTab
import com.torrador.app.ui.navigation.NavMove
import com.torrador.app.ui.navigation.NavigationViewModel
import com.torrador.app.ui.notifications.NotificationBannerHost
import com.torrador.app.ui.notifications.NotificationSettingsScreen
import com.torrador.app.ui.notifications.NotificationsScreen
import com.torrador.app.ui.profile.ChangePasswordDialog
import com.torrador.app.ui.profile.DeleteAccountScreen
import com.torrador.app.ui.profile.SettingsScreen
import com.torrador.app.ui.profile.SwitchAccountScreen
import com.torrador.app.ui.report.ReportScreen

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
    val notificationsViewModel: NotificationsViewModel = viewModel()
    val reportViewModel: ReportViewModel = viewModel()

    val destination by navigationViewModel.current.collectAsState()
    val mainTab by navigationViewModel.selectedTab.collectAsState()
    val nowPlayingOpen by navigationViewModel.isNowPlayingOpen.collectAsState()
    val accountSwitcherState by accountSwitcherViewModel.uiState.collectAsState()
    val changePasswordState by changePasswordViewModel.uiState.collectAsState()
    val deleteAccountState by deleteAccountViewModel.uiState.collectAsState()
    val autoplay by AutoplayStore.enabled.collectAsState()
    val haptics by HapticsStore.enabled.collectAsState()
    val restrictionState by restrictionViewModel.uiState.collectAsState()
    val notificationsState by notificationsViewModel.uiState.collectAsState()
    val reportState by reportViewModel.uiState.collectAsState()
    // The platform notice read in place, and whether the settings show instead of the list.
    var selectedNotification by remember { mutableStateOf<AppNotification?>(null) }
    var notificationSettingsVisible by remember { mutableStateOf(false) }

    // Start-up for each signed-in user: the session joins the saved accounts.
    LaunchedEffect(userId) {
        accountSwitcherViewModel.attach(context, userId)
        restrictionViewModel.check(userId)
        if (userId != null) {
            notificationsViewModel.attachPreferences(NotificationPreferences(context, userId))
            notificationsViewModel.start(userId)
            reportViewModel.setUser(userId)
        }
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

    // Platform notices are read in place; an album opens its page, a person their artist page.
    val openNotification: (AppNotification) -> Unit = { notification ->
        val albumId = notification.albumId
        val actorId = notification.actorId
        when {
            notification.isFromPlatform -> selectedNotification = notification
            albumId != null -> {
                notificationsViewModel.close()
                navigationViewModel.openAlbum(albumId)
            }
            actorId != null -> {
                notificationsViewModel.close()
                notificationsViewModel.openActor(actorId, navigationViewModel::openArtist)
            }
        }
    }

    // A restricted account sees only the restriction, with a way out.
    if (restrictionState.isBlocked) {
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
        return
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
                        MainTab.HOME -> Unit
                        MainTab.SEARCH -> Unit
                        MainTab.LIBRARY -> Unit
                        MainTab.PROFILE -> Unit
                    }
                    is Destination.SearchResults -> Unit
                    Destination.Upload -> Unit
                    Destination.Feed -> Unit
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

    // The notifications sheet over the app: a notice, then settings, then the sheet close on Back.
    if (notificationsState.isOpen) {
        BackHandler {
            when {
                selectedNotification != null -> selectedNotification = null
                notificationSettingsVisible -> notificationSettingsVisible = false
                else -> notificationsViewModel.close()
            }
        }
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

    // The report sheet over everything; Back steps from the details to the reasons, then closes.
    if (reportState.isOpen) {
        BackHandler {
            if (reportState.step == ReportStep.DETAILS) reportViewModel.backToReasons() else reportViewModel.close()
        }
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
