/*
 * Renders the form for building an EP or album from the hoisted AlbumUploadUiState and sends every
 * edit out through callbacks. Locally it keeps only passing UI state: the image waiting to be
 * cropped, which name dialog is open, and whether the released-songs sheet is showing. The
 * composable returns early in a fixed order. A pending cover crop replaces everything, then a
 * published record replaces the form, and only otherwise are the dialogs, the sheet and the
 * scrolling form drawn. TrackCard reports each track change keyed by that track's local id, and
 * ReleasedSongsSheet gets only singles not yet on the record plus the room left under the cap.
 */
package com.torrador.app.ui.album

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torrador.app.album.AlbumUploadUiState
import com.torrador.app.album.DraftTrack
import com.torrador.app.song.Song
import com.torrador.app.ui.components.AddCreditButton
import com.torrador.app.ui.components.AiToggle
import com.torrador.app.ui.components.AppSwitch
import com.torrador.app.ui.components.Artwork
import com.torrador.app.ui.components.CompactGenrePicker
import com.torrador.app.ui.components.CreditChip
import com.torrador.app.ui.components.CropShape
import com.torrador.app.ui.components.ExplicitToggle
import com.torrador.app.ui.components.FormSection
import com.torrador.app.ui.components.ImageCropper
import com.torrador.app.ui.components.LabelledField
import com.torrador.app.ui.components.NameDialog
import com.torrador.app.ui.components.NameFieldRow
import com.torrador.app.ui.components.PublishChecklist
import com.torrador.app.ui.components.ReleaseWhen
import com.torrador.app.ui.components.UploadTopBar
import com.torrador.app.ui.components.formatDuration
import com.torrador.app.ui.listen.AlsoOnDraftEditor
import com.torrador.app.ui.song.AUDIO_MIME_FILTER

/**
 * The upload form of an EP or album: its tracks (picked files and released singles, in order,
 * each with its own title, flags and credits), its cover and details, and when it comes out.
 * It can be saved as a draft and finished later.
 */
@Composable
fun AlbumUploadScreen(
    state: AlbumUploadUiState,
    releasedSingles: List<Song>,
    coverUrlFor: (String) -> String,
    featureImageUrlFor: (String) -> String,
    onTitleChange: (String) -> Unit,
    onGenreChange: (String) -> Unit,
    onExplicitChange: (Boolean) -> Unit,
    onAiChange: (Boolean) -> Unit,
    onReleaseAtChange: (String?) -> Unit,
    onHideTrackNamesChange: (Boolean) -> Unit,
    onAlsoOnChange: (Map<String, String>) -> Unit,
    onCoverCropped: (ByteArray) -> Unit,
    onTracksPicked: (List<Uri>) -> Unit,
    onAddReleasedSongs: (List<Song>) -> Unit,
    onTrackTitleChange: (String, String) -> Unit,
    onTrackExplicitChange: (String, Boolean) -> Unit,
    onTrackAvailableEarlyChange: (String, Boolean) -> Unit,
    onAddTrackFeature: (String) -> Unit,
    onRemoveTrackFeature: (String, String) -> Unit,
    onMoveTrack: (String, Int) -> Unit,
    onRemoveTrack: (String) -> Unit,
    onSaveDraft: () -> Unit,
    onPublish: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Set by the cover picker. While it is non-null the cropper takes over the whole screen, and
    // both the cancel path and the crop path clear it so the form comes back.
    var pendingCoverUri by remember { mutableStateOf<Uri?>(null) }
    // Whether the record-title dialog is open. Together with editingTrack, it also decides whether
    // the form below gets imePadding.
    var editingTitle by remember { mutableStateOf(false) }
    // The local id of the track whose title is being edited.
    var editingTrack by remember { mutableStateOf<String?>(null) }
    // Opens ReleasedSongsSheet. It is cleared both after an add and on dismiss.
    var releasedSheetOpen by remember { mutableStateOf(false) }
    // Read once and reused in the top bar, the dialog title, the cap hint, the published message
    // and the also-on editor.
    val label = state.label
    // OpenMultipleDocuments hands back an empty list when the user backs out, so only a real pick
    // reaches onTracksPicked.
    val tracksPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        if (uris.isNotEmpty()) onTracksPicked(uris)
    }
    // PickVisualMedia yields null on cancel. A chosen image is not sent upward directly; it goes
    // through the square cropper first, and only the cropped bytes reach onCoverCropped.
    val coverPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) pendingCoverUri = uri
    }

    // Crop mode returns before anything else composes, including the published view, the dialogs
    // and the form. Clearing pendingCoverUri before onCoverCropped closes the cropper whatever the
    // callback does next.
    pendingCoverUri?.let { uri ->
        ImageCropper(
            imageUri = uri,
            shape = CropShape.SQUARE,
            onCancel = { pendingCoverUri = null },
            onCropped = { bytes ->
                pendingCoverUri = null
                onCoverCropped(bytes)
            },
            modifier = modifier,
        )
        return
    }

    // Once the state carries a published album, a confirmation replaces the form. The album's own
    // releaseAt picks the wording, so a set date reads "scheduled" and none reads "published".
    state.published?.let { album ->
        Column(modifier.fillMaxSize().padding(32.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                if (album.releaseAt != null) "$label scheduled" else "$label published",
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
            )
            Text(album.title, color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(top = 6.dp))
            Spacer(Modifier.height(20.dp))
            // The confirmation offers no way out other than onBack.
            Button(onClick = onBack, content = albumUploadDoneLabelLambda)
        }
        return
    }
    // Saving a draft leaves the screen.
    if (state.draftSaved) {
        // Keyed on Unit, so onBack fires once when draftSaved first becomes true, not on every
        // recomposition. The rest of the form still composes below until navigation happens.
        LaunchedEffect(Unit) { onBack() }
    }

    // The 120-character cap here matches the "/120" counter shown beside the Title field.
    if (editingTitle) {
        NameDialog(
            title = "$label title",
            initial = state.titleDraft,
            maxLength = 120,
            onDismiss = { editingTitle = false },
            onConfirm = {
                onTitleChange(it)
                editingTitle = false
            },
        )
    }
    // The dialog's starting text is looked up by local id. If that track was removed in the
    // meantime, orEmpty makes the dialog open blank instead of failing.
    editingTrack?.let { localId ->
        NameDialog(
            title = "Track title",
            initial = state.tracks.firstOrNull { it.localId == localId }?.titleDraft.orEmpty(),
            maxLength = 120,
            onDismiss = { editingTrack = null },
            onConfirm = {
                onTrackTitleChange(localId, it)
                editingTrack = null
            },
        )
    }
    if (releasedSheetOpen) {
        // These are the ids of singles already on the record, taken from tracks that carry an
        // existingSongId. Filtering on them keeps a single from being added twice.
        val taken = state.tracks.mapNotNull { it.existingSongId }.toSet()
        // Room left is maxTracks minus the current track count. For example, a cap of 7 with 5
        // tracks gives 2. With no cap, null is passed and the sheet allows any number.
        ReleasedSongsSheet(
            releasedSingles.filter { it.id !in taken },
            coverUrlFor,
            state.maxTracks?.let { it - state.tracks.size },
            { picked ->
                onAddReleasedSongs(picked)
                // Closing the sheet removes it from composition, so its remembered picks are
                // dropped and the next opening starts empty.
                releasedSheetOpen = false
            },
            { releasedSheetOpen = false },
        )
    }

    Column(modifier.fillMaxSize()) {
        // The title says "Draft" only when the state has a draftId. The draft action is passed as
        // null whenever canSaveDraft is false.
        UploadTopBar(
            title = if (state.draftId != null) "Draft ${label.lowercase()}" else "New ${label.lowercase()}",
            onClose = onBack,
            onDraft = if (state.canSaveDraft) onSaveDraft else null,
            isDrafting = state.isSavingDraft,
            publishLabel = when {
                // A set releaseAt turns Publish into Schedule. Each label takes its -ing form
                // while isPublishing is true.
                state.releaseAt != null -> if (state.isPublishing) "Scheduling" else "Schedule"
                else -> if (state.isPublishing) "Publishing" else "Publish"
            },
            canPublish = state.canPublish,
            isPublishing = state.isPublishing,
            onPublish = onPublish,
        )
        // imePadding is left off while either name dialog is open, so the form behind the dialog
        // does not shift when the keyboard rises for it.
        Column(
            Modifier.fillMaxSize().then(if (editingTitle || editingTrack != null) Modifier else Modifier.imePadding())
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
        ) {
            FormSection(title = "Tracks") {
                // Position is 1-based for display. isFirst and isLast switch off Up and Down at
                // the ends. Every callback closes over this track's localId, so actions follow the
                // track rather than its index after a reorder.
                state.tracks.forEachIndexed { index, track ->
                    TrackCard(
                        track = track,
                        position = index + 1,
                        isFirst = index == 0,
                        isLast = index == state.tracks.lastIndex,
                        featureImageUrlFor = featureImageUrlFor,
                        onEditTitle = { editingTrack = track.localId },
                        onExplicitChange = { onTrackExplicitChange(track.localId, it) },
                        onAvailableEarlyChange = { onTrackAvailableEarlyChange(track.localId, it) },
                        showAvailableEarly = state.releaseAt != null,
                        onAddFeature = { onAddTrackFeature(track.localId) },
                        onRemoveFeature = { onRemoveTrackFeature(track.localId, it) },
                        onMove = { onMoveTrack(track.localId, it) },
                        onRemove = { onRemoveTrack(track.localId) },
                    )
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The button stays visible but disabled at the track limit. AUDIO_MIME_FILTER
                    // is the MIME type array handed to the document picker.
                    OutlinedButton(onClick = { tracksPicker.launch(AUDIO_MIME_FILTER) }, enabled = !state.isAtTrackLimit) {
                        Text("Add tracks")
                    }
                    // The released-song button is hidden, not disabled, when there are no singles
                    // or the limit has been reached.
                    if (releasedSingles.isNotEmpty() && !state.isAtTrackLimit) {
                        AddReleasedSongButton({ releasedSheetOpen = true })
                    }
                }
                // For example, 3 ready tracks with a cap of 6 read "3 ready · an $label holds at
                // most 6". With no cap, only the ready count shows.
                Text(
                    "${state.readyTrackCount} ready" + (state.maxTracks?.let { " · an $label holds at most $it" } ?: ""),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(top = 6.dp),
                )
            }

            FormSection(title = "Details") {
                Row(verticalAlignment = Alignment.Top) {
                    Column(
                        Modifier.clickable {
                            // Image-only pick. The result lands in pendingCoverUri, which brings
                            // up the cropper at the top of this function.
                            coverPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                        },
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The cover shown is the uploaded path run through coverUrlFor. While
                        // pendingCoverPath is null, null artwork is shown.
                        Artwork(state.pendingCoverPath?.let(coverUrlFor), 96.dp, contentDescription = "Cover art")
                        // Upload progress takes priority over the add and change wording.
                        Text(
                            if (state.isUploadingCover) "Uploading…" else if (state.pendingCoverPath == null) "Add cover" else "Change cover",
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                    Spacer(Modifier.padding(start = 14.dp))
                    // The title is changed only through the dialog; NameFieldRow here is just a
                    // tap target. The counter counts the draft's characters against the dialog's
                    // cap.
                    LabelledField(label = "Title", required = true, counter = "${state.titleDraft.length}/120") {
                        NameFieldRow(value = state.titleDraft, placeholder = "What is it called?", onClick = { editingTitle = true })
                    }
                }
                Spacer(Modifier.height(16.dp))
                CompactGenrePicker(selected = state.genreDraft, onSelected = onGenreChange)
                Spacer(Modifier.height(16.dp))
                ExplicitToggle(explicit = state.isExplicitDraft, onChange = onExplicitChange)
                AiToggle(aiGenerated = state.isAiDraft, onChange = onAiChange)
            }

            FormSection(title = "Release") {
                ReleaseWhen(releaseAt = state.releaseAt, onChange = onReleaseAtChange)
                // The switch is offered only when a release date is set, since it concerns names
                // before that date.
                if (state.releaseAt != null) {
                    Row(Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text("Hide track names until release", color = MaterialTheme.colorScheme.onBackground, modifier = Modifier.weight(1f))
                        AppSwitch(checked = state.hideTrackNames, onCheckedChange = onHideTrackNamesChange)
                    }
                }
            }

            // Editing is turned off while a publish is in flight, so the links cannot change
            // mid-request.
            AlsoOnDraftEditor(
                links = state.alsoOn,
                onChange = onAlsoOnChange,
                what = "this ${label.lowercase()}",
                modifier = Modifier.padding(bottom = 12.dp),
                enabled = !state.isPublishing,
            )

            FormSection(title = "Before you publish") {
                // Each pair is a label and whether that requirement is met right now. Whether the
                // button is enabled comes separately from state.canPublish.
                PublishChecklist(
                    items = listOf(
                        "At least ${state.minTracks} tracks" to state.hasEnoughTracks,
                        "Title" to state.titleDraft.isNotBlank(),
                        "Genre" to !state.genreDraft.isNullOrBlank(),
                        "Cover art" to (state.pendingCoverPath != null),
                    ),
                )
                // A failure message from the state appears under the checklist, right by the
                // publish requirements.
                state.errorMessage?.let { error ->
                    Text(error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 14.dp))
                }
            }
            Spacer(Modifier.height(32.dp))
        }
    }
}

/** One track of the release: its number, title, file, flags and credits, and its moves. */
@Composable
private fun TrackCard(
    track: DraftTrack,
    position: Int,
    isFirst: Boolean,
    isLast: Boolean,
    featureImageUrlFor: (String) -> String,
    onEditTitle: () -> Unit,
    onExplicitChange: (Boolean) -> Unit,
    onAvailableEarlyChange: (Boolean) -> Unit,
    showAvailableEarly: Boolean,
    onAddFeature: () -> Unit,
    onRemoveFeature: (String) -> Unit,
    onMove: (Int) -> Unit,
    onRemove: () -> Unit,
) {
    // The number, title and status come first; flags and credits follow only when the track is not
    // uploading; the move and remove buttons always show.
    Column(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("$position", color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(end = 10.dp))
            Column(Modifier.weight(1f)) {
                NameFieldRow(value = track.titleDraft, placeholder = "Track title", onClick = onEditTitle)
                // Uploading outranks the single label, which outranks file details. The last
                // branch joins whichever of file name and formatted duration exist. A track with a
                // name but no duration shows the name alone, and one with neither shows an empty
                // line.
                Text(
                    when {
                        track.isUploading -> "Uploading…"
                        track.isReleasedSingle -> "Released single"
                        else -> listOfNotNull(track.fileName, track.durationMs?.let { formatDuration(it) }).joinToString(" · ")
                    },
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        // Flags and credits are hidden during upload. Reordering and removal below stay available
        // throughout.
        if (!track.isUploading) {
            ExplicitToggle(explicit = track.isExplicit, onChange = onExplicitChange)
            // This follows state.releaseAt from the caller, so the switch appears only for a
            // scheduled record.
            if (showAvailableEarly) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("Available early", color = MaterialTheme.colorScheme.onBackground, modifier = Modifier.weight(1f))
                    AppSwitch(checked = track.availableEarly, onCheckedChange = onAvailableEarlyChange)
                }
            }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Each chip removes its artist by id. Adding a feature passes only the track's
                // local id upward through onAddFeature.
                track.features.forEach { artist ->
                    CreditChip(artist = artist, artistImageUrlFor = featureImageUrlFor, onRemove = { onRemoveFeature(artist.id) })
                }
                AddCreditButton("Add a featured artist", onAddFeature)
            }
        }
        Row {
            // onMove gets a step of -1 or +1. Because the ends are disabled, this card never asks
            // to move past either end.
            TextButton(onClick = { onMove(-1) }, enabled = !isFirst) { Text("Up") }
            TextButton(onClick = { onMove(1) }, enabled = !isLast) { Text("Down") }
            // Removal happens at once, with no confirmation.
            TextButton(onClick = onRemove) { Text("Remove", color = MaterialTheme.colorScheme.error) }
        }
    }
}
