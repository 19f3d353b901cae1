/*
 * Renders the edit form for an existing song from an EditSongUiState and passes every change out
 * through callbacks, so the screen keeps no drafts of its own. Its only local state is the picked
 * artwork URI and the flag for the discard dialog. Picking an image replaces the whole form with a
 * square cropper, and the cropped bytes go to onArtworkCropped before the form comes back. Both
 * the system back gesture and the header arrow go through one handler. That handler ignores
 * presses while busy and asks before leaving when there are unsaved changes. A private sub-form
 * chooses between a failure note, a spinner and a chip grid for featured artists.
 */
package com.torrador.app.ui.song

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.torrador.app.song.EditSongUiState
import com.torrador.app.song.TagSuggestion
import com.torrador.app.ui.components.AddCreditButton
import com.torrador.app.ui.components.AiToggle
import com.torrador.app.ui.components.AppLoader
import com.torrador.app.ui.components.CompactGenrePicker
import com.torrador.app.ui.components.CreditChip
import com.torrador.app.ui.components.CropShape
import com.torrador.app.ui.components.DiscardChangesDialog
import com.torrador.app.ui.components.ExplicitToggle
import com.torrador.app.ui.components.FIELD_HEIGHT
import com.torrador.app.ui.components.FormTextField
import com.torrador.app.ui.components.ImageCropper
import com.torrador.app.ui.components.LabelledField
import com.torrador.app.ui.components.TagField
import com.torrador.app.ui.listen.AlsoOnEditor
import com.torrador.app.ui.listen.AlsoOnTarget
import com.torrador.app.ui.theme.AppShapes

/**
 * Description input is cut to this many characters before onDescriptionChange sees it, and the
 * counter shows the draft against it, for example "12/300".
 */
private const val DESCRIPTION_LIMIT = 300

/**
 * Title input is cut with take(), so pasting 150 characters hands only the first 120 to
 * onTitleChange.
 */
private const val TITLE_LIMIT = 120

/**
 * Edit form for an existing song: cover, details, credits, toggles and lyrics.
 */
@Composable
fun EditSongScreen(
    state: EditSongUiState,
    artworkUrlFor: (String) -> String,
    onTitleChange: (String) -> Unit,
    onDescriptionChange: (String) -> Unit,
    onGenreSelected: (String?) -> Unit,
    onTagsChange: (List<String>) -> Unit,
    onAddFeature: () -> Unit,
    onRemoveFeature: (String) -> Unit,
    featureImageUrlFor: (String) -> String,
    onSuggestTags: suspend (String) -> List<TagSuggestion>,
    onExplicitChange: (Boolean) -> Unit,
    onAiChange: (Boolean) -> Unit,
    onArtworkCropped: (ByteArray) -> Unit,
    onEditLyrics: () -> Unit,
    onSave: () -> Unit,
    onDiscard: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Holds the URI returned by the photo picker until it is cropped or cancelled; while it is
    // non-null the cropper is shown instead of the form.
    val pickedArtwork = remember { mutableStateOf<Uri?>(null) }
    // A null result, when the picker is dismissed without a choice, leaves any pending pick
    // untouched rather than clearing it.
    val artworkPicker =
        rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            if (uri != null) pickedArtwork.value = uri
        }
    // Both cancel and crop reset the pick to null, which brings the form back on the next
    // composition; on crop the reset happens before the bytes are handed on.
    pickedArtwork.value?.let { uri ->
        ImageCropper(
            imageUri = uri,
            shape = CropShape.SQUARE,
            onCancel = { pickedArtwork.value = null },
            onCropped = { bytes ->
                pickedArtwork.value = null
                onArtworkCropped(bytes)
            },
            modifier = modifier,
        )
        // Returning here skips the rest of the screen, so this screen's BackHandler and discard
        // dialog are not composed while the cropper is up.
        return
    }
    // Set by handleBack when leaving would lose edits; cleared by either dialog button.
    val showDiscard = remember { mutableStateOf(false) }
    // Back is ignored while busy; with unsaved changes it asks first.
    val handleBack: () -> Unit = remember(state, onBack) {
        {
            // The lambda is remembered with state and onBack as keys, so it is rebuilt when either
            // changes and these checks read the current isBusy and hasChanges, not the values from
            // the first composition.
            if (!state.isBusy) {
                if (state.hasChanges) {
                    showDiscard.value = true
                } else {
                    onBack()
                }
            }
        }
    }
    // Always enabled, so system back is intercepted even while busy, where the handler then does
    // nothing.
    BackHandler(enabled = true) { handleBack() }
    if (showDiscard.value) {
        // Discarding hides the dialog, calls onDiscard and only then onBack, so the drafts are
        // dropped before the screen is left.
        DiscardChangesDialog(
            onKeepEditing = { showDiscard.value = false },
            onDiscard = {
                showDiscard.value = false
                onDiscard()
                onBack()
            },
        )
    }

    // The whole form scrolls as one column, including the header row.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
    ) {
        // Header: back · title + subtitle · Save
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 4.dp, end = 16.dp, top = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Shares handleBack with system back; the button is also disabled while busy, which
            // matches the handler's own busy check.
            IconButton(onClick = handleBack, enabled = !state.isBusy) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Back",
                    tint = MaterialTheme.colorScheme.onBackground,
                )
            }
            Column(Modifier.weight(1f)) {
                Text(
                    "Edit song",
                    color = MaterialTheme.colorScheme.onBackground,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge,
                )
                Text(
                    "Make changes to your song.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // While busy, a spinner takes the Save button's place, so a save cannot be started
            // again until the current one ends.
            if (state.isBusy) {
                AppLoader(
                    Modifier.size(20.dp),
                    MaterialTheme.colorScheme.primary,
                    strokeWidth = 2.dp,
                )
            } else {
                // Save is gated only on the title: a title of "   " is blank and disables it,
                // while the other fields never block saving.
                TextButton(
                    onClick = onSave,
                    enabled = state.titleDraft.isNotBlank(),
                ) {
                    Text("Save", color = MaterialTheme.colorScheme.onBackground, fontWeight = FontWeight.SemiBold)
                }
            }
        }

        Spacer(Modifier.height(14.dp))

        // Square cover + Change cover.
        Row(
            Modifier.padding(horizontal = 20.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // A 96dp square with a surfaceVariant fill that stays empty when artworkPath is null;
            // otherwise the path goes through artworkUrlFor and the image is center-cropped to
            // fill it.
            Box(
                modifier = Modifier
                    .size(96.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant),
            ) {
                state.artworkPath?.let { path ->
                    AsyncImage(
                        model = artworkUrlFor(path),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                }
            }
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    "Cover",
                    color = MaterialTheme.colorScheme.onBackground,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleSmall,
                )
                Text(
                    "JPG, PNG or WebP. Square looks best.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.height(10.dp))
                // The label switches to "Change cover" once artwork exists; the picker is limited
                // to images and cannot be opened while busy.
                OutlineAction(
                    label = if (state.artworkPath == null) "Choose image" else "Change cover",
                    color = MaterialTheme.colorScheme.onBackground,
                    enabled = !state.isBusy,
                    onClick = {
                        artworkPicker.launch(
                            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
                        )
                    },
                )
            }
        }

        Spacer(Modifier.height(22.dp))

        // Fields: Title, Genre, Tags, Featured, Description + toggles.
        LabelledField(
            "Title",
            Modifier.padding(horizontal = 20.dp),
            required = true,
            counter = "${state.titleDraft.length}/$TITLE_LIMIT",
        ) {
            // Disabled while busy, like the description field and the lyrics row.
            FormTextField(
                value = state.titleDraft,
                onValueChange = { onTitleChange(it.take(TITLE_LIMIT)) },
                placeholder = "What is it called?",
                enabled = !state.isBusy,
            )
        }

        Spacer(Modifier.height(20.dp))
        // Passes the selected genre straight through; the callback type allows null.
        CompactGenrePicker(
            selected = state.genreDraft,
            onSelected = onGenreSelected,
            modifier = Modifier.padding(horizontal = 20.dp),
        )

        Spacer(Modifier.height(20.dp))
        // onSuggestTags is a suspend function from a query string to suggestions, so the tag field
        // runs it from its own coroutine.
        TagField(
            tags = state.tagsDraft,
            onTagsChange = onTagsChange,
            onSuggest = onSuggestTags,
            modifier = Modifier.padding(horizontal = 20.dp),
        )

        Spacer(Modifier.height(20.dp))
        // Gets the whole state because the credits view needs the load flags, the drafts, the
        // status map and the new-id set together.
        EditCredits(
            state = state,
            artistImageUrlFor = featureImageUrlFor,
            onAdd = onAddFeature,
            onRemove = onRemoveFeature,
            modifier = Modifier.padding(horizontal = 20.dp),
        )

        Spacer(Modifier.height(20.dp))
        LabelledField(
            "Description",
            Modifier.padding(horizontal = 20.dp),
            counter = "${state.descriptionDraft.length}/$DESCRIPTION_LIMIT",
        ) {
            FormTextField(
                value = state.descriptionDraft,
                onValueChange = { onDescriptionChange(it.take(DESCRIPTION_LIMIT)) },
                placeholder = "Optional.",
                enabled = !state.isBusy,
                singleLine = false,
                minLines = 3,
            )
        }

        Spacer(Modifier.height(20.dp))
        Column(Modifier.padding(horizontal = 20.dp)) {
            ExplicitToggle(state.isExplicitDraft, onExplicitChange)
            AiToggle(state.isAiDraft, onAiChange)
        }

        Spacer(Modifier.height(20.dp))
        // This row is not an input; tapping it hands off to onEditLyrics, and it uses FIELD_HEIGHT
        // to line up with the text fields above.
        LabelledField("Lyrics", Modifier.padding(horizontal = 20.dp)) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .clip(AppShapes.button)
                    .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f))
                    .clickable(enabled = !state.isBusy, onClick = onEditLyrics)
                    .height(FIELD_HEIGHT)
                    .padding(horizontal = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "Write or time the words",
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.bodyMedium,
                )
                Text(
                    "Edit lyrics",
                    color = MaterialTheme.colorScheme.onBackground,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.labelMedium,
                )
                Icon(
                    Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }

        // Hidden until the song id resolves.
        state.song?.id?.let { songId ->
            Spacer(Modifier.height(20.dp))
            // Targets the song by id and is disabled while busy like the other actions.
            AlsoOnEditor(
                target = AlsoOnTarget.Song(songId),
                what = "this song",
                modifier = Modifier.padding(horizontal = 20.dp),
                enabled = !state.isBusy,
            )
        }

        // Error and saved messages are independent, so both can show at once, with the error
        // first.
        state.errorMessage?.let {
            Text(
                it,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
            )
        }
        // Shown in the muted colour rather than the error colour.
        state.savedMessage?.let {
            Text(
                it,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
            )
        }

        // Leaves room below the last item so it is not flush with the bottom edge when scrolled to
        // the end.
        Spacer(Modifier.height(40.dp))
    }
}

/** Editable feature-artist chip grid + Add. */
@Composable
private fun EditCredits(
    state: EditSongUiState,
    artistImageUrlFor: (String) -> String,
    onAdd: () -> Unit,
    onRemove: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // featuresFailed is checked first, so a failure wins even if featuresLoaded is also set; the
    // spinner shows only when it has not failed and has not loaded.
    LabelledField("Featured artists", modifier) {
        if (state.featuresFailed) {
            // Failed: never render as if there are no features; nothing here
            // offers add/remove.
            Text(
                "Couldn't load the featured artists. Reopen the song to try again.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        } else if (!state.featuresLoaded) {
            // A fixed 32dp box keeps the small spinner at the start of the field while the list
            // loads.
            Box(Modifier.height(32.dp), contentAlignment = Alignment.CenterStart) {
                AppLoader(Modifier.size(16.dp), strokeWidth = 2.dp)
            }
        } else {
            // The chip list size-animates and a note fades in while there are
            // newly added features.
            Column(
                modifier = Modifier.animateContentSize(tween(200)),
            ) {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // key(a.id) ties each chip's composition to its artist id, so removing one
                    // chip does not shift remembered state onto its neighbours.
                    state.featureDrafts.forEach { a ->
                        key(a.id) {
                            // Saved rows show their request status from the
                            // featureStatus map; newly added ones show none.
                            val status = state.featureStatus[a.id]
                            CreditChip(
                                artist = a,
                                artistImageUrlFor = artistImageUrlFor,
                                onRemove = { onRemove(a.id) },
                                statusLabel = when {
                                    // Membership in newFeatureIds takes precedence: a new id whose
                                    // status is "declined" gets no label and is not red, and any
                                    // status other than the two strings below shows no label.
                                    a.id in state.newFeatureIds -> null
                                    status == "pending" -> "Pending"
                                    status == "declined" -> "Declined"
                                    else -> null
                                },
                                // Red only for declined rows that aren't newly added.
                                declined = status == "declined" && a.id !in state.newFeatureIds,
                            )
                        }
                    }
                    // The add button always sits last in the flow row and reads "Add artist" only
                    // when there are no drafts.
                    AddCreditButton(
                        label = if (state.featureDrafts.isEmpty()) "Add artist" else "Add",
                        onClick = onAdd,
                    )
                }
                // Shown only while there are newly added features.
                AnimatedVisibility(
                    visible = state.newFeatureIds.isNotEmpty(),
                    enter = fadeIn(tween(180)) + expandVertically(tween(200)),
                    exit = fadeOut(tween(120)) + shrinkVertically(tween(160)),
                ) {
                    Text(
                        "New features go out as invites. Creators' own edits stay pending until they approve.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.padding(top = 10.dp),
                    )
                }
            }
        }
    }
}

/**
 * A pill-shaped text action; its border alpha is 0.32 of the content colour, so enabled gives 0.32
 * and disabled gives 0.40 × 0.32 ≈ 0.13.
 */
@Composable
private fun OutlineAction(
    label: String,
    color: androidx.compose.ui.graphics.Color,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    val shape = AppShapes.chip
    // Disabled actions fade their text and border.
    val contentColor = if (enabled) color else color.copy(alpha = 0.40f)
    // clip comes before background and clickable so both the fill and the ripple follow the chip
    // shape, and padding comes after clickable so the whole padded area takes taps.
    Box(
        modifier = Modifier
            .clip(shape)
            // Faint fill under the translucent border.
            .background(MaterialTheme.colorScheme.onBackground.copy(alpha = 0.06f))
            .border(1.dp, contentColor.copy(alpha = 0.32f), shape)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The label uses contentColor, so disabled text fades to 40% of the given colour along
        // with the border.
        Text(
            text = label,
            color = contentColor,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}
