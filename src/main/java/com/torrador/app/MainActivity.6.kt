/*
 * Private top-level handlers that connect screen actions to view models and the navigation stack.
 * Most either push a Destination or pop the current screen; the rest call a view model first and
 * navigate afterwards, in several cases from inside the callback they pass to that view model.
 * Switching accounts, adding an account, signing out and deleting an account all clear LikeStore
 * and PlayCountStore, stop the player and reset navigation, so none of the old account's state
 * carries over. Chart and collaboration playback take the current list from UI state and pass it,
 * with a stream URL resolver, to playQueue or playSong.
 */
package com.torrador.app

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.torrador.app.album.AlbumEditorUiState
import com.torrador.app.album.AlbumUploadViewModel
import com.torrador.app.album.ArtistAlbumsViewModel
import com.torrador.app.artist.ArtistPageViewModel
import com.torrador.app.artist.ArtistUiState
import com.torrador.app.artist.ArtistViewModel
import com.torrador.app.auth.AccountSwitcherViewModel
import com.torrador.app.auth.ChangePasswordViewModel
import com.torrador.app.auth.DeleteAccountViewModel
import com.torrador.app.auth.SavedAccount
import com.torrador.app.backgrounds.AppBackground
import com.torrador.app.backgrounds.BackgroundsViewModel
import com.torrador.app.browse.BrowseUiState
import com.torrador.app.browse.BrowseViewModel
import com.torrador.app.feedback.IdeaViewModel
import com.torrador.app.messaging.ChatPerson
import com.torrador.app.messaging.ChatViewModel
import com.torrador.app.messaging.MessagesViewModel
import com.torrador.app.playback.PlayCountStore
import com.torrador.app.playback.PlayerViewModel
import com.torrador.app.profile.ProfileViewModel
import com.torrador.app.social.FollowPerson
import com.torrador.app.social.LikeStore
import com.torrador.app.song.FeatureSearchViewModel
import com.torrador.app.song.MySongsViewModel
import com.torrador.app.song.SongMenuViewModel
import com.torrador.app.song.SongWithArtist
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.ui.navigation.NavigationViewModel
import com.torrador.app.upload.ManageMusicUiState
import com.torrador.app.upload.ManageMusicViewModel
import com.torrador.app.upload.ManagedRelease
import com.torrador.app.upload.UploadDraft

private fun shareInviteClicked(context: Context) {
    shareInvite(context)
}

private fun openDiscoverPeople(navigation: NavigationViewModel) {
    navigation.push(Destination.DiscoverPeople)
}

private fun openCollabTrust(navigation: NavigationViewModel) {
    navigation.push(Destination.CollabTrust)
}

private fun navigateBack1(navigation: NavigationViewModel) {
    navigation.back()
}

private fun navigateBack2(navigation: NavigationViewModel) {
    navigation.back()
}

private fun openChatWithPerson(
    messages: MessagesViewModel,
    myUserId: String?,
    chat: ChatViewModel,
    navigation: NavigationViewModel,
    person: ChatPerson
) {
    // Everything below runs only when openWith invokes the callback with a conversation id; if
    // myUserId is null, the callback does nothing and the picker stays open.
    messages.openWith(person.id) { conversationId: String ->
        if (myUserId != null) {
            // The chat view model is given the conversation before Destination.Chat is pushed, so
            // the chat screen already has its conversation and person when it appears.
            chat.openNew(myUserId, conversationId, person)
            // Replace the person picker with the opened conversation
            navigation.back()
            navigation.push(Destination.Chat(conversationId))
        }
    }
}

private fun navigateBack3(navigation: NavigationViewModel) {
    navigation.back()
}

private fun refreshArtistsAndBack(
    artistPage: ArtistPageViewModel,
    artistPage2: ArtistPageViewModel,
    artist: ArtistViewModel,
    navigation: NavigationViewModel
) {
    // Both ArtistPageViewModel instances and the ArtistViewModel are refreshed before popping, so
    // whichever of them backs the screen underneath has been asked to reload.
    artistPage.refresh()
    artistPage2.refresh()
    artist.refresh()
    navigation.back()
}

private fun navigateBack4(navigation: NavigationViewModel) {
    navigation.back()
}

private fun requestVerification(profile: ProfileViewModel) {
    profile.applyForVerification(null)
}

private fun navigateBack5(navigation: NavigationViewModel) {
    navigation.back()
}

private fun navigateBack6(navigation: NavigationViewModel) {
    navigation.back()
}

private fun navigateBack7(navigation: NavigationViewModel) {
    navigation.back()
}

private fun navigateBack8(navigation: NavigationViewModel) {
    navigation.back()
}

private fun chooseBackground(
    backgrounds: BackgroundsViewModel,
    profile: ProfileViewModel,
    artistPage: ArtistPageViewModel,
    background: AppBackground?
) {
    // The refreshes sit in the callback passed to choose, so the profile and artist page reload
    // only after the choice is handled; a null background is forwarded unchanged.
    backgrounds.choose(background) {
        profile.refresh()
        artistPage.refresh()
    }
}

private fun navigateBack9(navigation: NavigationViewModel) {
    navigation.back()
}

private fun switchAccount(
    onBeforeSwitch: () -> Unit,
    switcher: AccountSwitcherViewModel,
    player: PlayerViewModel,
    navigation: NavigationViewModel,
    account: SavedAccount
) {
    // The caller's hook runs before switchTo starts, while the reset waits for switchTo's
    // callback.
    onBeforeSwitch()
    switcher.switchTo(account) {
        resetAfterAccountSwitch(player, navigation)
    }
}

// Drops the previous account's cached state while keeping the player's queue
private fun resetAfterAccountSwitch(player: PlayerViewModel, navigation: NavigationViewModel) {
    LikeStore.clear()
    PlayCountStore.clear()
    // stopButRemember is used on switch and add paths, while sign-out and deletion use
    // stopAndForget.
    player.stopButRemember()
    navigation.reset()
}

private fun addAccount(
    onBeforeAdd: () -> Unit,
    switcher: AccountSwitcherViewModel,
    player: PlayerViewModel,
    navigation: NavigationViewModel
) {
    onBeforeAdd()
    // This callback repeats the steps of resetAfterAccountSwitch inline, so a change to one reset
    // sequence should be made in both.
    switcher.addAnotherAccount {
        LikeStore.clear()
        PlayCountStore.clear()
        player.stopButRemember()
        navigation.reset()
    }
}

private fun navigateBack10(navigation: NavigationViewModel) {
    navigation.back()
}

private fun sendChangePasswordCode(changePassword: ChangePasswordViewModel, code: String) {
    changePassword.sendCode(code)
}

private fun submitChangePassword(changePassword: ChangePasswordViewModel, code: String) {
    changePassword.submit(code)
}

/**
 * visible is passed by position to the first parameter, while the next function names
 * showToEveryone explicitly.
 */
private fun setListeningVisibleToFollowers(profile: ProfileViewModel, visible: Boolean) {
    profile.setListeningVisibility(visible)
}

private fun setListeningVisibleToEveryone(profile: ProfileViewModel, visible: Boolean) {
    profile.setListeningVisibility(showToEveryone = visible)
}

private fun forgetAndSignOut(
    switcher: AccountSwitcherViewModel,
    player: PlayerViewModel,
    navigation: NavigationViewModel,
    onDone: () -> Unit
) {
    // Unlike the deletion path, the account is forgotten and state cleared at once rather than in
    // a callback; onDone runs last, after navigation has been reset.
    switcher.forgetCurrent()
    LikeStore.clear()
    PlayCountStore.clear()
    player.stopAndForget()
    navigation.reset()
    onDone()
}

private fun openBlockedAccounts(navigation: NavigationViewModel) {
    navigation.push(Destination.BlockedAccounts)
}

private fun openIdea(idea: IdeaViewModel, navigation: NavigationViewModel) {
    // The idea form is reset before the screen is pushed, so it opens empty, not with the last
    // entry.
    idea.reset()
    navigation.push(Destination.Idea)
}

private fun openDeleteAccount(deleteAccount: DeleteAccountViewModel, navigation: NavigationViewModel) {
    // Same reset-before-push order as openIdea, so the deletion flow starts from its initial
    // state.
    deleteAccount.reset()
    navigation.push(Destination.DeleteAccount)
}

private fun navigateBack11(navigation: NavigationViewModel) {
    navigation.back()
}

private fun sendDeleteCode(deleteAccount: DeleteAccountViewModel, code: String) {
    deleteAccount.sendCode(code)
}

private fun submitDeleteAccount(
    deleteAccount: DeleteAccountViewModel,
    password: String,
    switcher: AccountSwitcherViewModel,
    player: PlayerViewModel,
    navigation: NavigationViewModel,
    onDone: () -> Unit
) {
    // Cleanup runs only if submit invokes this callback; if it never does, the current account,
    // stores, player and navigation stack are left as they were.
    deleteAccount.submit(password) {
        switcher.forgetCurrent()
        LikeStore.clear()
        PlayCountStore.clear()
        player.stopAndForget()
        navigation.reset()
        onDone()
    }
}

private fun navigateBack12(navigation: NavigationViewModel) {
    navigation.back()
}

private fun playChartSong(
    player: PlayerViewModel,
    browse: BrowseViewModel,
    browseUiState: State<BrowseUiState>,
    song: SongWithArtist
) {
    val weeklyChart = browseState(browseUiState).weeklyChart
    // indexOfFirst returns -1 when the song is not in the chart. For chart [a, b, c], tapping b
    // gives 1 and playback starts at b; a song missing from the chart gives -1, which
    // coerceAtLeast(0) turns into 0, the first chart song.
    val index = browseState(browseUiState).weeklyChart.indexOfFirst { it.id == song.id }
    playQueue(player, weeklyChart, browse::streamUrlFor, index.coerceAtLeast(0))
}

private fun playChart(player: PlayerViewModel, browse: BrowseViewModel, browseUiState: State<BrowseUiState>) {
    // The whole weekly chart is queued as it stands in the current browse state, with no start
    // index given.
    playQueue(player, browseState(browseUiState).weeklyChart, browse::streamUrlFor)
}

private fun shuffleChart(player: PlayerViewModel, browse: BrowseViewModel, browseUiState: State<BrowseUiState>) {
    playQueue(player, browseState(browseUiState).weeklyChart, browse::streamUrlFor, shuffle = true)
}

private fun openSongMenu(songMenu: SongMenuViewModel, browseUiState: State<BrowseUiState>, song: SongWithArtist) {
    // The liked flag comes from likedSongIds in the current browse state, so the menu shows
    // whether the song was liked as of the last state update.
    songMenu.open(song, browseState(browseUiState).likedSongIds.contains(song.id))
}

private fun navigateBack13(navigation: NavigationViewModel) {
    navigation.back()
}

private fun openSingleFeature(featureSearch: FeatureSearchViewModel, token: String) {
    // The literal "single" is passed where openFeatureTrack passes a track id.
    featureSearch.open("single", token)
}

private fun onAudioPicked(mySongs: MySongsViewModel, context: Context, uri: Uri) {
    mySongs.onAudioPicked(uri, context)
}

private fun navigateBack14(navigation: NavigationViewModel) {
    navigation.back()
}

private fun onTracksPicked(albumUpload: AlbumUploadViewModel, context: Context, uris: List<Uri>) {
    albumUpload.onTracksPicked(uris, context)
}

private fun openFeatureTrack(featureSearch: FeatureSearchViewModel, token: String, trackId: String) {
    featureSearch.open(trackId, token)
}

private fun refreshSongsAndBack(
    mySongs: MySongsViewModel,
    artistAlbums: ArtistAlbumsViewModel,
    navigation: NavigationViewModel
) {
    // Both song lists are refreshed before popping, so the previous screen's data is reloaded
    // after an edit.
    mySongs.refresh()
    artistAlbums.refresh()
    navigation.back()
}

private fun navigateBack15(navigation: NavigationViewModel) {
    navigation.back()
}

private fun openFollowerArtist(navigation: NavigationViewModel, person: FollowPerson) {
    // Navigation goes by the person's artistId; openFollowingArtist does the same for the other
    // list.
    navigation.openArtist(person.artistId)
}

private fun navigateBack16(navigation: NavigationViewModel) {
    navigation.back()
}

private fun openFollowingArtist(navigation: NavigationViewModel, person: FollowPerson) {
    navigation.openArtist(person.artistId)
}

private fun navigateBack17(navigation: NavigationViewModel) {
    navigation.back()
}

private fun enableFlag(state: MutableState<Boolean>) {
    // Sets the given flag to true through setFlag.
    setFlag(state, true)
}

private fun openMySongs(navigation: NavigationViewModel) {
    navigation.push(Destination.MySongs)
}

private fun openMusicStats(navigation: NavigationViewModel) {
    navigation.push(Destination.MusicStats)
}

// Albums already loaded in the editor open there; other albums open their page, songs their editor
private fun editRelease(
    artistAlbums: ArtistAlbumsViewModel,
    navigation: NavigationViewModel,
    albumEditorUiState: State<AlbumEditorUiState>,
    release: ManagedRelease
) {
    // Albums are first looked up by id in the editor's loaded list. For example, a release with id
    // "x" that is in that list is loaded with startEditing and the editor is pushed; if "x" is not
    // there, its album page opens instead.
    if (release.isAlbum) {
        val album = albumEditorState(albumEditorUiState).albums.firstOrNull { it.id == release.id }
        if (album != null) {
            artistAlbums.startEditing(album)
            navigation.push(Destination.AlbumEditor)
        } else {
            navigation.openAlbum(release.id)
        }
    } else {
        // Non-album releases always open the song editor by their id.
        navigation.push(Destination.EditSong(release.id))
    }
}

private fun resumeUpload(
    userId: String?,
    mySongs: MySongsViewModel,
    navigation: NavigationViewModel,
    albumUpload: AlbumUploadViewModel,
    artistUiState: State<ArtistUiState>,
    draft: UploadDraft
) {
    // Both the user id and the loaded artist profile id must be present; if either is null the tap
    // does nothing and no screen opens.
    val artistId = artistState(artistUiState).profile?.id
    if (userId != null && artistId != null) {
        // Single drafts resume in MySongsViewModel; every other draft resumes in the album upload
        // flow, whose destination carries draft.kind.
        if (draft.isSingle) {
            mySongs.resumeDraft(draft)
            navigation.push(Destination.Upload)
        } else {
            albumUpload.resume(userId, artistId, draft)
            navigation.push(Destination.AlbumUpload(draft.kind))
        }
    }
}

private fun playCollaboration(
    player: PlayerViewModel,
    manageMusic: ManageMusicViewModel,
    manageMusicUiState: State<ManageMusicUiState>,
    song: SongWithArtist
) {
    // The collaboration list from the current manage-music state is handed to playSong along with
    // the tapped song and manageMusic's stream URL resolver.
    playSong(player, manageMusicState(manageMusicUiState).collaborations, manageMusic::streamUrlFor, song)
}

private fun navigateBack18(navigation: NavigationViewModel) {
    navigation.back()
}

private fun navigateBack19(navigation: NavigationViewModel) {
    navigation.back()
}
