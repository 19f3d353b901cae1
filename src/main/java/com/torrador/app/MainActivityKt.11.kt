/*
 * Private helpers for the app's root composables: they share artist and release links, build story
 * cards and read or write Compose state. The share helpers build a "Name — on Torrador" headline
 * and add a line with the link when SharedLinks returns one. The body then goes to a named app
 * through ACTION_SEND, to shareText, or to the clipboard. profileSubject and storyFor turn a
 * profile share or an Album into a StorySubject using that same headline-plus-link text. The many
 * one-line accessors read a State's current value, or write a MutableState, at the moment they are
 * called. Reads made during composition subscribe the reading scope, so later writes through the
 * setters recompose it.
 */
package com.torrador.app

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

import com.torrador.app.album.Album
import com.torrador.app.album.AlbumEditorUiState
import com.torrador.app.album.AlbumPageUiState
import com.torrador.app.album.AlbumUploadUiState
import com.torrador.app.album.releaseKindLabel
import com.torrador.app.artist.AboutEditorUiState
import com.torrador.app.artist.ArtistPageUiState
import com.torrador.app.artist.ArtistUiState
import com.torrador.app.auth.AccountSwitcherUiState
import com.torrador.app.auth.AuthUiState
import com.torrador.app.auth.ChangePasswordUiState
import com.torrador.app.auth.DeleteAccountUiState
import com.torrador.app.auth.SavedAccount
import com.torrador.app.backgrounds.BackgroundsUiState
import com.torrador.app.browse.BrowseUiState
import com.torrador.app.changelog.WhatsNewUiState
import com.torrador.app.data.playback.PlaybackState
import com.torrador.app.data.storage.ImageStorage
import com.torrador.app.feed.FeedUiState
import com.torrador.app.feedback.FeedbackUiState
import com.torrador.app.feedback.IdeaUiState
import com.torrador.app.library.LibraryUiState
import com.torrador.app.lyrics.LyricsEditorUiState
import com.torrador.app.messaging.ChatUiState
import com.torrador.app.messaging.CollabTrustUiState
import com.torrador.app.messaging.DiscoverPeopleUiState
import com.torrador.app.messaging.MessagesUiState
import com.torrador.app.moderation.RestrictionUiState
import com.torrador.app.notifications.AppNotification
import com.torrador.app.notifications.NotificationsUiState
import com.torrador.app.playback.CurrentTrack
import com.torrador.app.playback.NowPlayingUiState
import com.torrador.app.playback.PlayerViewModel
import com.torrador.app.playlist.PlaylistUiState
import com.torrador.app.profile.FavouritesUiState
import com.torrador.app.profile.ProfileUiState
import com.torrador.app.report.ReportUiState
import com.torrador.app.share.SharedLinks
import com.torrador.app.share.StorySubject
import com.torrador.app.social.BlockedAccountsUiState
import com.torrador.app.social.FollowListUiState
import com.torrador.app.song.CreditsUiState
import com.torrador.app.song.EditSongUiState
import com.torrador.app.song.FeatureSearchUiState
import com.torrador.app.song.MySongsUiState
import com.torrador.app.song.SongMenuUiState
import com.torrador.app.song.SongMenuViewModel
import com.torrador.app.song.SongPageUiState
import com.torrador.app.song.SongPageViewModel
import com.torrador.app.song.SongWithArtist
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.ui.navigation.MainTab
import com.torrador.app.ui.navigation.NavigationViewModel
import com.torrador.app.ui.player.ViewedCover
import com.torrador.app.update.UpdateState
import com.torrador.app.upload.ManageMusicUiState

import io.github.jan.supabase.auth.status.SessionStatus

/** Copies the artist's share link to the clipboard, if the artist has one. */
private fun copyArtistLink(context: Context, artistId: String?) {
    // Returns without touching the clipboard in two cases: artistId is null, or forArtist yields
    // null for that id.
    val link = artistId?.let(SharedLinks::forArtist) ?: return
    // The safe cast leaves clipboard null if the service is not a ClipboardManager, and then
    // nothing is copied.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    // "Torrador artist" is only the clip's description label; the copied text is the link alone,
    // with no headline.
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
    // With no target package, the body goes to shareText with "Share artist" as its title, and the
    // targeted intent below is never built.
    if (packageName == null) {
        shareText(context, body, "Share artist")
        return
    }
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, body)
        // setPackage limits resolution to that one app, so startActivity throws
        // ActivityNotFoundException when the app is missing or does not take text/plain.
        setPackage(packageName)
    }
    // Any throw from startActivity is caught here and sends the same body to shareText, so a bad
    // package still reaches a share path.
    runCatching { context.startActivity(intent) }
        .onFailure { shareText(context, body, "Share artist") }
}

// ── Story subjects ──

private fun profileSubject(
    sharing: ProfileShare,
): StorySubject {
    // Without an artistId, songId is an empty string, shareUrl is null and the share text is the
    // headline alone. Example: "Name — on Torrador".
    return StorySubject(
        kind = StorySubject.Kind.PROFILE,
        songId = sharing.artistId ?: "",
        name = sharing.profile.name,
        artist = "",
        // Listener profiles are labelled as profiles, everyone else as an artist.
        label = if (sharing.profile.subtitle.startsWith("Listener")) "Profile" else "Artist",
        imageUrl = sharing.profile.imageUrl,
        shareUrl = sharing.artistId?.let(SharedLinks::forArtist),
        shareText = buildString {
            // This text matches the body shareArtistTo builds, so a profile story and a direct
            // artist share carry the same words.
            append("${sharing.profile.name} — on Torrador")
            sharing.artistId?.let(SharedLinks::forArtist)?.let { append("\n$it") }
        },
        isArtist = true,
    )
}

/**
 * The album id goes into songId, so story code that reads songId gets the release's id for a
 * RELEASE subject.
 */
private fun storyFor(album: Album): StorySubject = StorySubject(
    kind = StorySubject.Kind.RELEASE,
    songId = album.id,
    name = album.title,
    artist = album.artist?.artistName.orEmpty(),
    label = releaseKindLabel(album.releaseKind),
    imageUrl = album.coverPath?.let { ImageStorage("song-artwork").publicUrl(it) },
    shareUrl = SharedLinks.forAlbum(album.id),
    shareText = buildString {
        // Built like shareAlbum's body, with the release link on a second line only when forAlbum
        // returns one; with no link, shareUrl above is null too.
        append("${album.title} — on Torrador")
        SharedLinks.forAlbum(album.id)?.let { append("\n$it") }
    },
    // Only an upcoming release carries its date.
    releaseAt = album.releaseAt.takeIf { album.isUpcoming },
)

/** Shares a release's headline and link through the system sheet. */
private fun shareAlbum(context: Context, title: String, albumId: String) {
    // Example: "Title — on Torrador", then the release link on a new line when forAlbum returns
    // one.
    val body = buildString {
        append("$title — on Torrador")
        SharedLinks.forAlbum(albumId)?.let { append("\n$it") }
    }
    // shareText receives "Share release" as its title; unlike shareArtistTo, this helper has no
    // targeted-app path.
    shareText(context, body, "Share release")
}

/** Hands the player's current position to [content]. */
@Composable
private fun WithPosition(
    playerViewModel: PlayerViewModel,
    content: @Composable (positionMs: Long) -> Unit,
) {
    // Collecting positionMs here means each position update recomposes only this scope and
    // content, not the composable that calls WithPosition.
    val positionMs by playerViewModel.positionMs.collectAsState()
    content(positionMs)
}

// ── Session → state conversions ──
private fun torradorRootSessionStatus(sessionStatus: State<SessionStatus>): SessionStatus {
    // Reads State.value at call time with no caching, so every call sees the latest value and,
    // during composition, subscribes the caller to changes.
    return sessionStatus.value
}

private fun torradorRootAuthState(authState: State<AuthUiState>): AuthUiState {
    return authState.value
}

private fun torradorRootAccountSwitcher(accountSwitcher: State<AccountSwitcherUiState>): AccountSwitcherUiState {
    return accountSwitcher.value
}

private fun torradorRootSetUser(user: MutableState<SignedInUser?>, signedIn: SignedInUser?) {
    // Writing null records a signed-out user; any scope that read user.value recomposes after the
    // write.
    user.value = signedIn
}

/**
 * Returns the incognito flag's current value; signedInAppFlagFourth below reads a Boolean state
 * the same way.
 */
private fun torradorRootFlag(incognitoFlag: State<Boolean>): Boolean {
    return incognitoFlag.value
}

/**
 * Despite its parameter name, this is a plain read of the given Boolean state with no extra logic.
 */
private fun signedInAppFlagFirst(enlined: State<Boolean>): Boolean {
    return enlined.value
}

private fun signedInAppFlagSecond(livePresence: State<Boolean>): Boolean {
    return livePresence.value
}

private fun signedInAppRestriction(restriction: State<RestrictionUiState>): RestrictionUiState {
    return restriction.value
}

private fun signedInAppFeedback(feedback: State<FeedbackUiState>): FeedbackUiState {
    return feedback.value
}

private fun signedInAppIdea(idea: State<IdeaUiState>): IdeaUiState {
    return idea.value
}

private fun signedInAppChangePassword(changePassword: State<ChangePasswordUiState>): ChangePasswordUiState {
    return changePassword.value
}

private fun signedInAppDeleteAccount(deleteAccount: State<DeleteAccountUiState>): DeleteAccountUiState {
    return deleteAccount.value
}

/**
 * Replaces the whole UpdateState value; the old value is not merged into the new one.
 */
private fun signedInAppSetUpdate(state: MutableState<UpdateState>, update: UpdateState) {
    state.value = update
}

/**
 * Null means there is no shared link target to act on.
 */
private fun signedInAppSharedTarget(sharedTarget: State<SharedLinks.Target?>): SharedLinks.Target? {
    return sharedTarget.value
}

private fun signedInAppDestination(destination: State<Destination>): Destination {
    return destination.value
}

private fun signedInAppMainTab(mainTab: State<MainTab>): MainTab {
    return mainTab.value
}

/**
 * The third flag is the player-expanded state; as with the other flags, the value is read fresh on
 * every call.
 */
private fun signedInAppFlagThird(playerExpanded: State<Boolean>): Boolean {
    return playerExpanded.value
}

private fun signedInAppCurrentTrack(current: State<CurrentTrack?>): CurrentTrack? {
    return current.value
}

private fun signedInAppNowPlaying(nowPlaying: State<NowPlayingUiState>): NowPlayingUiState {
    return nowPlaying.value
}

/**
 * Works exactly like signedInAppNowPlaying; both return the same state's current value.
 */
private fun signedInAppNowPlayingAlt(nowPlaying: State<NowPlayingUiState>): NowPlayingUiState {
    return nowPlaying.value
}

private fun signedInAppProfile(profile: State<ProfileUiState>): ProfileUiState {
    return profile.value
}

private fun signedInAppArtist(artist: State<ArtistUiState>): ArtistUiState {
    return artist.value
}

private fun signedInAppMySongs(mySongs: State<MySongsUiState>): MySongsUiState {
    return mySongs.value
}

private fun signedInAppBrowse(browse: State<BrowseUiState>): BrowseUiState {
    return browse.value
}

private fun signedInAppLibrary(library: State<LibraryUiState>): LibraryUiState {
    return library.value
}

private fun signedInAppArtistPage(artistPage: State<ArtistPageUiState>): ArtistPageUiState {
    return artistPage.value
}

/**
 * Same read as signedInAppArtistPage; the two can be used in place of each other.
 */
private fun signedInAppArtistPageAlt(artistPage: State<ArtistPageUiState>): ArtistPageUiState {
    return artistPage.value
}

private fun signedInAppMessages(messages: State<MessagesUiState>): MessagesUiState {
    return messages.value
}

private fun signedInAppFeatureSearch(featureSearch: State<FeatureSearchUiState>): FeatureSearchUiState {
    return featureSearch.value
}

private fun signedInAppCredits(credits: State<CreditsUiState>): CreditsUiState {
    return credits.value
}

private fun signedInAppDiscoverPeople(discoverPeople: State<DiscoverPeopleUiState>): DiscoverPeopleUiState {
    return discoverPeople.value
}

private fun signedInAppFeed(feed: State<FeedUiState>): FeedUiState {
    return feed.value
}

private fun signedInAppAlbumPage(albumPage: State<AlbumPageUiState>): AlbumPageUiState {
    return albumPage.value
}

private fun signedInAppAlbumEditor(albumEditor: State<AlbumEditorUiState>): AlbumEditorUiState {
    return albumEditor.value
}

private fun signedInAppAlbumUpload(albumUpload: State<AlbumUploadUiState>): AlbumUploadUiState {
    return albumUpload.value
}

private fun signedInAppEditSong(editSong: State<EditSongUiState>): EditSongUiState {
    return editSong.value
}

private fun signedInAppLyricsEditor(lyricsEditor: State<LyricsEditorUiState>): LyricsEditorUiState {
    return lyricsEditor.value
}

/**
 * Same read as torradorRootAccountSwitcher and accountSwitchCoverSwitcher; all three return
 * accountSwitcher.value.
 */
private fun signedInAppAccountSwitcher(accountSwitcher: State<AccountSwitcherUiState>): AccountSwitcherUiState {
    return accountSwitcher.value
}

private fun signedInAppBackgrounds(backgrounds: State<BackgroundsUiState>): BackgroundsUiState {
    return backgrounds.value
}

private fun signedInAppWhatsNew(whatsNew: State<WhatsNewUiState>): WhatsNewUiState {
    return whatsNew.value
}

private fun signedInAppFavourites(favourites: State<FavouritesUiState>): FavouritesUiState {
    return favourites.value
}

/**
 * signedInAppTextSecond and signedInAppTextThird below are identical reads of a String state.
 */
private fun signedInAppText(text: State<String>): String {
    return text.value
}

private fun signedInAppFollowList(followList: State<FollowListUiState>): FollowListUiState {
    return followList.value
}

private fun signedInAppNotifications(notifications: State<NotificationsUiState>): NotificationsUiState {
    return notifications.value
}

private fun signedInAppSongMenu(songMenu: State<SongMenuUiState>): SongMenuUiState {
    return songMenu.value
}

private fun signedInAppPlaylist(playlist: State<PlaylistUiState>): PlaylistUiState {
    return playlist.value
}

private fun signedInAppManageMusic(manageMusic: State<ManageMusicUiState>): ManageMusicUiState {
    return manageMusic.value
}

private fun signedInAppAboutEditor(aboutEditor: State<AboutEditorUiState>): AboutEditorUiState {
    return aboutEditor.value
}

private fun signedInAppCollabTrust(collabTrust: State<CollabTrustUiState>): CollabTrustUiState {
    return collabTrust.value
}

private fun signedInAppReport(report: State<ReportUiState>): ReportUiState {
    return report.value
}

private fun signedInAppPlayback(playback: State<PlaybackState>): PlaybackState {
    return playback.value
}

/**
 * Writes through intValue, so the index is stored as a primitive Int without boxing.
 */
private fun signedInAppSetIndex(state: MutableIntState, index: Int) {
    state.intValue = index
}

private fun signedInAppTextSecond(text: State<String>): String {
    return text.value
}

private fun signedInAppTextThird(text: State<String>): String {
    return text.value
}

/**
 * Passing null clears the viewed cover; a non-null ViewedCover replaces any earlier one.
 */
private fun signedInAppSetViewedCover(state: MutableState<ViewedCover?>, cover: ViewedCover?) {
    state.value = cover
}

private fun signedInAppFlagFourth(incognito: State<Boolean>): Boolean {
    return incognito.value
}

/**
 * Null clears the pending profile share; when set, the value is the ProfileShare that
 * profileSubject turns into a story.
 */
private fun signedInAppSetProfileShare(state: MutableState<ProfileShare?>, share: ProfileShare?) {
    state.value = share
}

/**
 * signedInAppSetStorySubjectAlt below does the same write; null clears the story subject.
 */
private fun signedInAppSetStorySubject(state: MutableState<StorySubject?>, subject: StorySubject?) {
    state.value = subject
}

private fun signedInAppSetStorySubjectAlt(state: MutableState<StorySubject?>, subject: StorySubject?) {
    state.value = subject
}

/**
 * Null clears the report state held in this MutableState.
 */
private fun signedInAppSetReportState(state: MutableState<ReportUiState?>, report: ReportUiState?) {
    state.value = report
}

/**
 * signedInAppSetNotificationAlt below is identical; null clears the shown notification.
 */
private fun signedInAppSetNotification(state: MutableState<AppNotification?>, notification: AppNotification?) {
    state.value = notification
}

private fun signedInAppSetNotificationAlt(state: MutableState<AppNotification?>, notification: AppNotification?) {
    state.value = notification
}

private fun accountSwitchCoverSwitcher(accountSwitcher: State<AccountSwitcherUiState>): AccountSwitcherUiState {
    return accountSwitcher.value
}

/**
 * Records the SavedAccount being switched to; null means no switch is in progress.
 */
private fun accountSwitchCoverSetAccount(switchingTo: MutableState<SavedAccount?>, account: SavedAccount?) {
    switchingTo.value = account
}

/**
 * Reads the chat screen's current state at call time.
 */
private fun chatDestinationChat(chat: State<ChatUiState>): ChatUiState {
    return chat.value
}

/**
 * Works like signedInAppPlayback, reading the given PlaybackState holder.
 */
private fun chatDestinationPlayback(playback: State<PlaybackState>): PlaybackState {
    return playback.value
}

/**
 * Returns the blocked-accounts list state as it is now.
 */
private fun blockedAccountsState(state: State<BlockedAccountsUiState>): BlockedAccountsUiState {
    return state.value
}

/**
 * Reads the song page state at call time, like every other accessor here.
 */
private fun songPageState(state: State<SongPageUiState>): SongPageUiState {
    return state.value
}
