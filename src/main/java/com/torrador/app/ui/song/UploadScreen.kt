/*
 * Renders the publish form for one track from a MySongsUiState and sends every edit back out
 * through the callbacks, so the caller owns all form data. Only two values live here: the image
 * URI waiting to be cropped and whether the title dialog is open. Each composition picks one view
 * in a fixed order: the square cropper while a URI is pending, then the success notice once
 * state.justPublished is set, otherwise the scrolling form. Audio goes from the document picker
 * straight to onPickAudio, while artwork goes from the photo picker through the cropper and leaves
 * as bytes via onArtworkCropped. A saved draft closes the screen through onBack.
 */
package com.torrador.app.ui.song

import android.net.Uri
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.torrador.app.song.ArtistSummary
import com.torrador.app.song.MySongsUiState
import com.torrador.app.song.TagSuggestion
import com.torrador.app.ui.album.releaseDateLine
import com.torrador.app.ui.components.AddCreditButton
import com.torrador.app.ui.components.AiToggle
import com.torrador.app.ui.components.AppLoader
import com.torrador.app.ui.components.CreditChip
import com.torrador.app.ui.components.CompactGenrePicker
import com.torrador.app.ui.components.CropShape
import com.torrador.app.ui.components.ExplicitToggle
import com.torrador.app.ui.components.FormSection
import com.torrador.app.ui.components.ImageCropper
import com.torrador.app.ui.components.LabelledField
import com.torrador.app.ui.components.MusicNoteIcon
import com.torrador.app.ui.components.NameDialog
import com.torrador.app.ui.components.NameFieldRow
import com.torrador.app.ui.components.PublishChecklist
import com.torrador.app.ui.components.ReleaseWhen
import com.torrador.app.ui.components.TagField
import com.torrador.app.ui.components.UploadTopBar
import com.torrador.app.ui.components.formWell
import com.torrador.app.ui.components.formatDuration
import com.torrador.app.ui.listen.AlsoOnDraftEditor
import com.torrador.app.ui.theme.AppShapes

/**
 * Caps the title dialog's input and is the denominator of the title counter, so a 12-character
 * title reads "12/120".
 */
private const val MAX_TITLE = 120

/** MIME types the audio picker filters to. */
val AUDIO_MIME_FILTER = arrayOf("audio/mpeg", "audio/mp4", "audio/x-m4a", "audio/aac", "audio/ogg")

/**
 * The publish form for a single track, on one screen. It can be saved as a
 * draft and finished later.
 */
@Composable
fun UploadScreen(
    state: MySongsUiState,
    artistName: String,
    artworkUrlFor: (String) -> String,
    onTitleChange: (String) -> Unit,
    onGenreSelected: (String) -> Unit,
    onTagsChange: (List<String>) -> Unit,
    onSuggestTags: suspend (String) -> List<TagSuggestion>,
    onAddFeature: () -> Unit,
    onRemoveFeature: (String) -> Unit,
    featureImageUrlFor: (String) -> String,
    onExplicitChange: (Boolean) -> Unit,
    onAiChange: (Boolean) -> Unit,
    onReleaseAtChange: (String?) -> Unit,
    onAlsoOnChange: (Map<String, String>) -> Unit,
    onPickAudio: (Uri) -> Unit,
    onArtworkCropped: (ByteArray) -> Unit,
    onPublish: () -> Unit,
    onSaveDraft: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The artwork image, once picked, goes through a crop before it's uploaded.
    // `null` = no pick in progress, which is the normal state of this screen.
    var pendingArtworkUri by remember { mutableStateOf<Uri?>(null) }

    // The title is edited in a dialog.
    var editingTitle by remember { mutableStateOf(false) }
    // Once the draft is saved, leave the screen.
    LaunchedEffect(state.draftSaved) {
        // The effect is keyed on draftSaved, so it runs again only when that flag changes. A false
        // value does nothing, so the screen leaves only once the flag is true.
        if (state.draftSaved) onBack()
    }
    // OpenDocument is launched with the MIME array and returns null when the user backs out. A
    // null result is dropped, so onPickAudio only ever gets a real URI.
    val audioPicker = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocument(),
    ) { uri ->
        Log.d("Torrador", "audio picker returned: $uri")
        if (uri != null) onPickAudio(uri)
    }
    // Artwork picks through Android's photo picker, then goes through a square
    // crop before upload.
    val artworkPicker = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia(),
    ) { uri ->
        if (uri != null) pendingArtworkUri = uri
    }

    // A square crop for the cover art.
    pendingArtworkUri?.let { uri ->
        ImageCropper(
            imageUri = uri,
            shape = CropShape.SQUARE,
            onCancel = { pendingArtworkUri = null },
            onCropped = { bytes ->
                pendingArtworkUri = null
                onArtworkCropped(bytes)
            },
            modifier = modifier,
        )
        // Returning here means the form is not composed at all while cropping. Cancelling and
        // cropping both clear pendingArtworkUri, and the form comes back on the next composition.
        return
    }

    // This check comes after the cropper, so a pending crop still wins. Once published, the notice
    // replaces the whole form, and its Done button leads to onBack.
    if (state.justPublished) {
        PublishedNotice(state = state, onDone = onBack, modifier = modifier)
        return
    }

    // The dialog is composed on top of the form, not instead of it. It starts from
    // state.titleDraft and only reports through onTitleChange on confirm. Dismissing it just
    // closes it, and the draft stays as it was.
    if (editingTitle) {
        NameDialog(
            title = "Track title",
            initial = state.titleDraft,
            maxLength = MAX_TITLE,
            onDismiss = { editingTitle = false },
            onConfirm = {
                onTitleChange(it)
                editingTitle = false
            },
        )
    }

    Column(modifier = modifier.fillMaxSize()) {
        // The label depends on the release date first and the saving flag second. With
        // releaseAtDraft set it reads "Schedule", or "Scheduling" while saving. Without one it
        // reads "Publish" or "Publishing". When canSaveDraft is false, null is passed instead of
        // the draft callback.
        UploadTopBar(
            title = if (state.draftId != null) "Draft track" else "New track",
            onClose = onBack,
            onDraft = if (state.canSaveDraft) onSaveDraft else null,
            isDrafting = state.isSavingDraft,
            publishLabel = when {
                state.releaseAtDraft != null -> if (state.isSaving) "Scheduling" else "Schedule"
                else -> if (state.isSaving) "Publishing" else "Publish"
            },
            canPublish = state.canPublish,
            isPublishing = state.isSaving,
            onPublish = onPublish,
        )
        // Scrolling content; no keyboard padding while the title dialog is open.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .then(if (editingTitle) Modifier else Modifier.imePadding())
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
        ) {
            // Tapping the card launches the document picker with AUDIO_MIME_FILTER. The card
            // itself decides from state whether the tap is allowed.
            FormSection(title = "Track") {
                AudioCard(
                    state = state,
                    onPick = { audioPicker.launch(AUDIO_MIME_FILTER) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            FormSection(title = "Details") {
                Row(
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // The shown URL is built only from state.pendingArtworkPath through
                    // artworkUrlFor, so the tile shows the uploaded art rather than the local
                    // pick. The photo picker request is limited to images.
                    ArtworkPicker(
                        artworkUrl = state.pendingArtworkPath?.let(artworkUrlFor),
                        isUploading = state.isUploadingArtwork,
                        onPick = {
                            artworkPicker.launch(
                                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
                            )
                        },
                    )
                    Spacer(Modifier.width(14.dp))
                    // weight(1f) gives this column whatever width is left after the fixed 148dp
                    // artwork column and the 14dp spacer.
                    Column(modifier = Modifier.weight(1f)) {
                        // The counter is computed from the current draft, so it updates only after
                        // the dialog confirms a new title through onTitleChange.
                        LabelledField(
                            label = "Title",
                            required = true,
                            counter = "${state.titleDraft.length}/$MAX_TITLE",
                        ) {
                            // The row is not an in-place text field. Tapping it sets editingTitle,
                            // which opens NameDialog on the next composition and drops the IME
                            // padding below.
                            NameFieldRow(
                                value = state.titleDraft,
                                placeholder = "What is it called?",
                                onClick = { editingTitle = true },
                            )
                        }
                        Spacer(Modifier.height(8.dp))
                        // The artist is display-only: it comes from artistName, and no callback
                        // exists to change it.
                        LabelledField(label = "Artist") {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .formWell()
                                    .padding(horizontal = 14.dp),
                                contentAlignment = Alignment.CenterStart,
                            ) {
                                // One line; a long name is cut off with an ellipsis.
                                Text(
                                    artistName,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodyMedium,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                            }
                        }
                    }
                }
                Spacer(Modifier.height(16.dp))
                CompactGenrePicker(
                    selected = state.genreDraft,
                    onSelected = onGenreSelected,
                )
                Spacer(Modifier.height(18.dp))
                TagField(
                    tags = state.tagDrafts,
                    onTagsChange = onTagsChange,
                    onSuggest = onSuggestTags,
                )
                Spacer(Modifier.height(18.dp))
                // Chips come from state.featureDrafts. Adding is left to the caller through
                // onAddFeature, and removing passes the artist id.
                FeaturedArtists(
                    artists = state.featureDrafts,
                    artistImageUrlFor = featureImageUrlFor,
                    onAdd = onAddFeature,
                    onRemove = onRemoveFeature,
                )
                Spacer(Modifier.height(16.dp))
                // Both toggles only show the state flags and report taps. They hold no value of
                // their own.
                ExplicitToggle(
                    explicit = state.isExplicitDraft,
                    onChange = onExplicitChange,
                )
                AiToggle(
                    aiGenerated = state.isAiDraft,
                    onChange = onAiChange,
                )
            }

            FormSection(title = "Release") {
                // A null releaseAtDraft and a set one are the two cases here. Setting a date
                // through onReleaseAtChange also turns the top bar's action into "Schedule".
                ReleaseWhen(
                    releaseAt = state.releaseAtDraft,
                    onChange = onReleaseAtChange,
                )
            }

            val alsoOnScope = "this single"
            // The links editor is disabled while state.isSaving, so the map can't change during a
            // publish.
            AlsoOnDraftEditor(
                links = state.alsoOnDraft,
                onChange = onAlsoOnChange,
                what = alsoOnScope,
                modifier = Modifier.padding(bottom = 12.dp),
                enabled = !state.isSaving,
            )

            FormSection(
                title = "Before you publish",
            ) {
                // Each item pairs a label with a check computed from state here. For example, no
                // genre chosen yields "Genre" to false. Whether publishing is allowed comes
                // separately from state.canPublish, not from this list.
                PublishChecklist(
                    items = listOf(
                        "Track uploaded" to (state.pendingAudioPath != null),
                        "Title" to state.titleDraft.isNotBlank(),
                        "Genre" to (state.genreDraft != null),
                        "Cover art" to (state.pendingArtworkPath != null),
                    ),
                )
                // The error text appears only when the state carries a message. A null message
                // adds nothing to the layout.
                state.formErrorMessage?.let { err ->
                    Text(err, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 14.dp))
                }
                Text(
                    "Published audio can't be swapped later; everything else you can edit.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(top = 14.dp),
                )
            }
            Spacer(Modifier.height(40.dp))
        }
    }
}

/**
 * The square cover picker, with a "Required, square" caption beneath. Once
 * artwork is set, an edit badge lets it be replaced.
 */
@Composable
private fun ArtworkPicker(
    artworkUrl: String?,
    isUploading: Boolean,
    onPick: () -> Unit,
) {
    // The column is pinned to the tile's 148dp, so the label and caption line up with the artwork.
    // It also leaves the rest of the row for the title column.
    Column(modifier = Modifier.width(148.dp)) {
        Text(
            "Artwork",
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(bottom = 6.dp),
        )
        Box {
            // The tile stops taking taps while an upload runs, so a second pick can't start over
            // an unfinished one.
            Box(
                modifier = Modifier
                    .size(148.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .clickable(enabled = !isUploading, onClick = onPick),
                contentAlignment = Alignment.Center,
            ) {
                if (artworkUrl != null) {
                    AsyncImage(
                        model = artworkUrl,
                        contentDescription = "Artwork",
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.size(148.dp),
                    )
                }
                // The loader outranks the add icon. With artwork present and no upload running,
                // neither is drawn, leaving the image and the edit badge.
                if (isUploading) {
                    AppLoader(modifier = Modifier.size(22.dp), strokeWidth = 2.dp)
                } else if (artworkUrl == null) {
                    Icon(
                        Icons.Filled.Add,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.size(26.dp),
                    )
                }
            }
            // Edit badge over existing artwork, so a wrong crop or photo can be replaced.
            if (!isUploading && artworkUrl != null) {
                // The badge sits in the outer Box so it overlaps the tile's top-right corner. It
                // calls the same onPick as the tile, so replacing the art takes the same picker
                // and crop path.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(6.dp)
                        .size(28.dp)
                        .clip(RoundedCornerShape(7.dp))
                        .background(MaterialTheme.colorScheme.background.copy(alpha = 0.75f))
                        .clickable(onClick = onPick),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        Icons.Filled.Edit,
                        contentDescription = "Change artwork",
                        tint = MaterialTheme.colorScheme.onBackground,
                        modifier = Modifier.size(14.dp),
                    )
                }
            }
        }
        Text(
            "Required, square",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
            modifier = Modifier.padding(top = 5.dp),
        )
    }
}

/** The audio well: a tappable card that doubles as the picker and the readout. */
@Composable
private fun AudioCard(
    state: MySongsUiState,
    onPick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Audio counts as present only when the state holds an uploaded path. The file name alone does
    // not count.
    val hasAudio = state.pendingAudioPath != null
    // The whole card is one tap target, disabled whenever state.isBusy is set, not just during an
    // audio upload.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .clickable(enabled = !state.isBusy, onClick = onPick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(9.dp))
                .background(
                    if (hasAudio) MaterialTheme.colorScheme.primary
                    else MaterialTheme.colorScheme.surface,
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The upload check comes first, so replacing an existing file shows the loader even
            // though hasAudio is still true.
            when {
                state.isUploadingAudio -> AppLoader(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                hasAudio -> Icon(
                    Icons.Filled.Check,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onPrimary,
                    modifier = Modifier.size(20.dp),
                )
                else -> MusicNoteIcon(
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.size(20.dp),
                )
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                when {
                    state.isUploadingAudio -> "Uploading…"
                    // When the upload left no file name, the card falls back to "Audio ready"
                    // rather than showing nothing.
                    hasAudio -> state.audioFileName ?: "Audio ready"
                    else -> "Choose an audio file"
                },
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                when {
                    state.isUploadingAudio -> "This can take a moment"
                    // With audio present, the second line is the file type, length and size joined
                    // by audioSummary.
                    hasAudio -> audioSummary(state)
                    else -> "MP3, M4A, AAC or OGG · up to 15 MB"
                },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The "Choose"/"Replace" action text is hidden during an upload, matching the loader in
        // the icon box.
        if (!state.isUploadingAudio) {
            Spacer(Modifier.width(10.dp))
            Text(
                if (hasAudio) "Replace" else "Choose",
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/** e.g. "MP3 · 3:42 · 8.3 MB", built from whichever facts the upload reported. */
private fun audioSummary(state: MySongsUiState): String {
    // substringAfterLast returns "" when there is no dot, and that blank result becomes null. So
    // "song.m4a" gives "M4A", while "song" gives no extension at all.
    val extension = state.audioFileName?.substringAfterLast('.', "")
        ?.uppercase()
        ?.takeIf { it.isNotBlank() }
    // formatDuration is called even when durationMs is null, but takeIf throws that result away,
    // so only a reported duration is kept.
    val duration = formatDuration(state.durationMs).takeIf { state.durationMs != null }
    // Bytes are divided by 1,048,576 and shown with one decimal, so 8,703,180 bytes gives "8.3
    // MB". String.format uses the default locale, so the decimal mark follows the device.
    val size = state.audioSizeBytes?.let {
        "%.1f MB".format(it / (1024.0 * 1024.0))
    }
    // Missing facts are simply dropped. A file with only a size reads "8.3 MB", and one with none
    // of the three yields an empty string.
    return listOfNotNull(extension, duration, size)
        .joinToString(" · ")
}

/**
 * Lists credited artists as removable chips with a trailing add button, all in one wrapping row
 * under a labelled field.
 */
@Composable
private fun FeaturedArtists(
    artists: List<ArtistSummary>,
    artistImageUrlFor: (String) -> String,
    onAdd: () -> Unit,
    onRemove: (String) -> Unit,
) {
    LabelledField(label = "Featured artists") {
        Column {
            Text(
                "Optional. Their name shows once they confirm.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(bottom = 8.dp),
            )
            // Animating the content size over 180ms smooths the height change when an added or
            // removed chip makes the row wrap onto more or fewer lines.
            FlowRow(
                modifier = Modifier.fillMaxWidth().animateContentSize(tween(180)),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Each chip removes by artist id, so the caller decides which entry in
                // featureDrafts goes.
                artists.forEach { artist ->
                    CreditChip(
                        artist = artist,
                        artistImageUrlFor = artistImageUrlFor,
                        onRemove = { onRemove(artist.id) },
                    )
                }
                // The button is the row's last item, so it always follows the chips. Its label is
                // "Add artist" only while the list is empty and "Add" otherwise.
                AddCreditButton(
                    label = if (artists.isEmpty()) "Add artist" else "Add",
                    onClick = onAdd,
                )
            }
        }
    }
}

/** Shown once the track has been published, scheduled or sent for approval. */
@Composable
private fun PublishedNotice(
    state: MySongsUiState,
    onDone: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The column fills the space and centres its content both ways, so the badge, texts and Done
    // button sit together in the middle of the screen.
    Column(
        modifier = modifier.fillMaxSize().padding(horizontal = 32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(66.dp)
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.primary),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.Filled.Check,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onPrimary,
                modifier = Modifier.size(30.dp),
            )
        }
        Spacer(Modifier.height(18.dp))
        Text(
            when {
                // A scheduled release is checked before awaiting approval, so a scheduled track
                // that also needs collaborator approval reads "Single scheduled".
                state.publishedReleaseAt != null -> "Single scheduled"
                state.publishedAwaitingCollab -> "Waiting on approval"
                else -> "Track published"
            },
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        Text(
            when {
                state.publishedReleaseAt != null -> {
                    // releaseDateLine may return null. In that case the sentence falls back to "It
                    // comes out at the time you picked" before the pre-save text is appended.
                    val dateLine = releaseDateLine(state.publishedReleaseAt)
                    (dateLine ?: "It comes out at the time you picked") +
                        ". Until then it has a countdown page your followers can pre-save."
                }
                state.publishedAwaitingCollab ->
                    "It goes out as soon as everyone you credited accepts. You can follow it in Manage music."
                else -> "It's live now."
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = 6.dp),
        )
        Spacer(Modifier.height(26.dp))
        // Done only calls onDone, which UploadScreen wires to onBack. This view clears no state
        // itself.
        Button(
            onClick = onDone,
            shape = AppShapes.button,
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Done") }
    }
}
