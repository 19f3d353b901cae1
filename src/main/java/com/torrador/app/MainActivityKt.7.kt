/*
 * Connects Compose screens to their view models and to shared MutableState holders for report,
 * profile share, story subject, spotlight and upload pickers. Most handlers run one action, such
 * as sharing, setting a spotlight or starting an upload, and then pass null or false to the state
 * that opened the sheet or picker. The report composable binds ReportViewModel method references
 * once per model and hands them to ReportScreen. Upload handling branches on UploadKind and, where
 * it can start, pushes a navigation destination. The feature toggle goes to exactly one editor,
 * chosen by which one is open.
 */
package com.torrador.app

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.torrador.app.album.Album
import com.torrador.app.album.AlbumUploadViewModel
import com.torrador.app.notifications.AppNotification
import com.torrador.app.profile.ProfileViewModel
import com.torrador.app.report.ReportUiState
import com.torrador.app.report.ReportViewModel
import com.torrador.app.share.StorySubject
import com.torrador.app.song.ArtistSummary
import com.torrador.app.song.EditSongViewModel
import com.torrador.app.song.MySongsViewModel
import com.torrador.app.song.Song
import com.torrador.app.ui.navigation.Destination
import com.torrador.app.ui.navigation.NavigationViewModel
import com.torrador.app.ui.report.ReportScreen
import com.torrador.app.ui.song.UploadKind

/**
 * Builds the report screen from the given state and ViewModel callbacks, and applies
 * blockTouchesBelow on top of full size.
 */
@Composable
private fun AnimatedVisibilityScope.reportScreenContent(
    model: ReportViewModel,
    state: MutableState<ReportUiState>
) {
    val reportState = readReportState(state)
    // A bound reference such as model::onCategorySelected is a new object on each evaluation.
    // Keying remember on model keeps the same instance across recompositions, so ReportScreen sees
    // stable callbacks, and they are rebuilt only when a different model is passed.
    val onCategory = remember(model) { model::onCategorySelected }
    val onBack = remember(model) { model::onBackToTargets }
    val onConfirmBack = remember(model) { model::onBackToRules }
    val onExisting = remember(model) { model::onExistingReportSelected }
    val onDetail = remember(model) { model::onDetailChange }
    val onViewReport = remember(model) { model::onViewExistingReport }
    val onSubmit = remember(model) { model::submit }
    val onConfirm = remember(model) { model::confirm }
    val onDismiss = remember(model) { model::dismiss }
    ReportScreen(
        state = reportState,
        onCategorySelected = onCategory,
        onBackToTargets = onBack,
        onBackToRules = onConfirmBack,
        onExistingReportSelected = onExisting,
        onDetailChange = onDetail,
        onViewExistingReport = onViewReport,
        onSubmitDetail = onSubmit,
        onConfirm = onConfirm,
        onDismiss = onDismiss,
        modifier = Modifier.fillMaxSize().blockTouchesBelow()
    )
}

private fun copyArtistLinkFor(context: Context, profileShare: ProfileShare) {
    copyArtistLink(context, profileShare.artistId)
}

/**
 * Passes the profile name and artist id to shareArtistTo for the chosen package, then passes null
 * to setProfileShare for the same state.
 */
private fun shareArtistAndClose(
    context: Context,
    profileShare: ProfileShare,
    profileShareState: MutableState<ProfileShare?>,
    packageName: String
) {
    shareArtistTo(context, profileShare.profile.name, profileShare.artistId, packageName)
    setProfileShare(profileShareState, null)
}

private fun clearProfileShare(profileShareState: MutableState<ProfileShare?>) {
    setProfileShare(profileShareState, null)
}

/**
 * The subject is built from the profileShare parameter, so passing null to the state afterwards
 * does not affect it.
 */
private fun setStoryFromProfile(
    profileShare: ProfileShare,
    storySubjectState: MutableState<StorySubject?>,
    profileShareState: MutableState<ProfileShare?>
) {
    setStorySubject(storySubjectState, profileSubject(profileShare))
    setProfileShare(profileShareState, null)
}

private fun setOtherStoryFromProfile(
    profileShare: ProfileShare,
    otherStorySubjectState: MutableState<StorySubject?>,
    profileShareState: MutableState<ProfileShare?>
) {
    setOtherStorySubject(otherStorySubjectState, profileSubject(profileShare))
    setProfileShare(profileShareState, null)
}

private fun clearStorySubject(storySubjectState: MutableState<StorySubject?>) {
    setStorySubject(storySubjectState, null)
}

private fun clearOtherStorySubject(otherStorySubjectState: MutableState<StorySubject?>) {
    setOtherStorySubject(otherStorySubjectState, null)
}

/**
 * The spotlight takes one target: a song id with a null album id, an album id with a null song id,
 * or both null as in clearSpotlight. Each of these then sets the picker flag to false.
 */
private fun spotlightSong(model: ProfileViewModel, spotlightPickerState: MutableState<Boolean>, song: Song) {
    model.setSpotlight(songId = song.id, albumId = null)
    setFlag(spotlightPickerState, false)
}

private fun spotlightAlbum(model: ProfileViewModel, spotlightPickerState: MutableState<Boolean>, album: Album) {
    model.setSpotlight(songId = null, albumId = album.id)
    setFlag(spotlightPickerState, false)
}

private fun clearSpotlight(model: ProfileViewModel, spotlightPickerState: MutableState<Boolean>) {
    model.setSpotlight(songId = null, albumId = null)
    setFlag(spotlightPickerState, false)
}

private fun hideSpotlightPicker(spotlightPickerState: MutableState<Boolean>) {
    setFlag(spotlightPickerState, false)
}

private fun hideOtherPicker(otherPickerState: MutableState<Boolean>) {
    setOtherFlag(otherPickerState, false)
}

private fun handleUploadKind(
    model: MySongsViewModel,
    navModel: NavigationViewModel,
    downloadsDir: String?,
    albumUploadModel: AlbumUploadViewModel,
    otherPickerState: MutableState<Boolean>,
    artistState: State<ArtistUiState>,
    kind: UploadKind
) {
    // The picker flag is set to false before the branch, even when the album path below starts
    // nothing.
    setOtherFlag(otherPickerState, false)
    when (kind) {
        UploadKind.SINGLE -> {
            model.startNewUpload()
            navModel.push(Destination.Upload)
        }
        UploadKind.ALBUM, UploadKind.EP -> {
            // This is null when the artist state has no profile.
            val artistId = readArtistState(artistState).profile?.id
            // If either value is null, the call ends after the picker flag is set, with no upload
            // started and no navigation.
            if (downloadsDir != null && artistId != null) {
                // EP gives "ep" and ALBUM gives "album". The same string goes to start and to the
                // AlbumUpload destination.
                val type = if (kind == UploadKind.EP) "ep" else "album"
                albumUploadModel.start(downloadsDir, artistId, type)
                navModel.push(Destination.AlbumUpload(type))
            }
        }
    }
}

// Routes the feature toggle to whichever editor is currently active.
private fun toggleArtistFeature(
    isEditOpen: Boolean,
    editSongModel: EditSongViewModel,
    isPickerOpen: Boolean,
    pickerModel: MySongsViewModel,
    albumUploadModel: AlbumUploadViewModel,
    openShareKey: String?,
    artist: ArtistSummary
) {
    // An open edit screen takes precedence over an open picker. When neither is open, the album
    // upload model gets the toggle along with openShareKey, which may be null.
    when {
        isEditOpen -> editSongModel.onFeatureToggle(artist)
        isPickerOpen -> pickerModel.onFeatureToggle(artist)
        else -> albumUploadModel.onTrackFeatureToggle(openShareKey, artist)
    }
}

private fun readFlag(state: MutableState<Boolean>): Boolean = state.value

/**
 * Writing value replaces the state's contents, and composables that read this state recompose.
 */
private fun writeFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Returns null when the state holds no notification.
 */
private fun readNotification(state: MutableState<AppNotification?>): AppNotification? = state.value
