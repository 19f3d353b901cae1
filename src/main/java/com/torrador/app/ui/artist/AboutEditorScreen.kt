/*
 * Renders the artist's About editor from an AboutEditorUiState that the caller owns, and sends
 * every edit, toggle and button press back out through callbacks instead of storing it here.
 * Picking a photo hands the chosen image to a full-screen square cropper, and the cropped bytes go
 * to onPhotoCropped. The About text is edited as an intro plus one answer per prompt. AboutPrompts
 * joins them into one string, capped at 1000 characters, for onAboutChange, and splits the draft
 * apart again only when it changes from outside. Save calls onSave, and once the state reports
 * isSaved the screen calls onDone.
 */
package com.torrador.app.ui.artist

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.torrador.app.artist.AboutEditorUiState
import com.torrador.app.ui.components.AppLoader
import com.torrador.app.ui.components.AppSwitch
import com.torrador.app.ui.components.CropShape
import com.torrador.app.ui.components.ImageCropper
import com.torrador.app.ui.components.PlaceholderArtwork
import com.torrador.app.ui.theme.AppShapes

/**
 * About editor: a top bar, a square portrait photo with an edit pencil, grouped cards for
 * Location, About (with a live character count) and prompts, and rounded visibility toggle rows.
 */
@Composable
fun AboutEditorScreen(
    state: AboutEditorUiState,
    photoUrlFor: (String) -> String,
    onPhotoCropped: (ByteArray) -> Unit,
    onRemovePhoto: () -> Unit,
    onLocationChange: (String) -> Unit,
    onAboutChange: (String) -> Unit,
    onShowCollaboratorsChange: (Boolean) -> Unit,
    onShowSocialLinksChange: (Boolean) -> Unit,
    onShowLocationChange: (Boolean) -> Unit,
    onSave: () -> Unit,
    onDone: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Holds the image picked from the system photo picker while it waits to be cropped. While it
    // is non-null the cropper is shown instead of the editor. It is cleared on both dismiss and
    // crop, so the editor comes back either way.
    var pendingCropUri by remember { mutableStateOf<Uri?>(null) }

    // Keyed on isSaved, so the effect reruns only when that flag changes. onDone fires once each
    // time the flag becomes true, including when the screen opens with it already true, and not on
    // every recomposition.
    LaunchedEffect(state.isSaved) {
        if (state.isSaved) onDone()
    }

    // A cancelled pick delivers a null Uri, which is ignored so the editor stays as it was.
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) pendingCropUri = uri
    }

    val pendingUri = pendingCropUri
    // Copied into a local val first, because a delegated local var can't be smart-cast to
    // non-null.
    if (pendingUri != null) {
        ImageCropper(
            imageUri = pendingUri,
            shape = CropShape.SQUARE,
            onCancel = { pendingCropUri = null },
            onCropped = {
                pendingCropUri = null
                onPhotoCropped(it)
            },
            modifier = modifier,
        )
        // Returning here skips the whole editor for this composition, so the cropper is the only
        // thing on screen until it reports back.
        return
    }

    // Edit a structured view so each prompt gets its own field; everything else stays free text.
    var promptIntro by remember { mutableStateOf("") }
    var answers by remember { mutableStateOf(emptyMap<String, String>()) }
    // Tracks the last value we wrote outward so we don't clobber local edits on our own updates.
    var lastPublished by remember { mutableStateOf<String?>(null) }
    // Rebuilds the intro and answers whenever the draft differs from what this screen last sent.
    // That covers the first composition, since lastPublished starts as null, and any different
    // string the caller supplies. Example: typing makes compose return "X", which is stored in
    // lastPublished and sent out. When the state comes back with aboutDraft "X", this check fails
    // and the local fields are left alone. If the caller hands back any other string, the fields
    // are re-parsed from it.
    if (state.aboutDraft != lastPublished) {
        val parsed = AboutPrompts.parse(state.aboutDraft)
        // The first part of the parse is a list of free-text blocks, shown in the single intro
        // field separated by blank lines. The second part becomes the answers map handed to
        // AboutPromptsEditor.
        promptIntro = parsed.first.joinToString("\n\n")
        answers = parsed.second.toMap()
        lastPublished = state.aboutDraft
    }

    Column(
        modifier = modifier.fillMaxSize(),
    ) {
        // Top bar
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            contentAlignment = Alignment.Center,
        ) {
            TextButton(onClick = onBack, modifier = Modifier.align(Alignment.CenterStart)) { Text("Cancel") }
            Text(
                text = "Edit About",
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onBackground,
                fontWeight = FontWeight.Bold,
            )
            // Disabled whenever canSave is false. The label reads "Saving" while a save is in
            // flight and uses the muted colour when disabled.
            TextButton(onClick = onSave, modifier = Modifier.align(Alignment.CenterEnd), enabled = state.canSave) {
                Text(
                    if (state.isSaving) "Saving" else "Save",
                    color = if (state.canSave) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = FontWeight.Bold,
                )
            }
        }

        // imePadding keeps the scrollable content above the on-screen keyboard. The top bar sits
        // outside this column and never scrolls.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
        ) {
            Spacer(Modifier.height(8.dp))
            // Both the photo and its edit badge launch the picker limited to still images. The
            // result arrives in the launcher callback above.
            PhotoPicker(
                state = state,
                photoUrlFor = photoUrlFor,
                onPick = {
                    photoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                },
                onRemove = onRemovePhoto,
            )

            Spacer(Modifier.height(22.dp))

            EditorCard(
                icon = Icons.Filled.Place,
                title = "Location",
                subtitle = "Let fans know where you're based.",
            ) {
                // Location edits go straight to the caller. Like the other inputs, the field is
                // disabled while isBusy is true.
                OutlinedTextField(
                    value = state.locationDraft,
                    onValueChange = onLocationChange,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !state.isBusy,
                    placeholder = { Text("City, country") },
                    singleLine = true,
                    shape = AppShapes.input,
                    colors = aboutFieldColors(),
                )
            }

            Spacer(Modifier.height(12.dp))

            // The counter turns the primary colour once fewer than 50 characters remain:
            // aboutRemaining 49 is highlighted, 50 is not.
            val countColor = if (state.aboutRemaining < 50) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
            EditorCard(
                icon = Icons.AutoMirrored.Filled.List,
                title = "About you",
                subtitle = "Tell your story. This is what your About tab shows.",
                trailing = {
                    Box(contentAlignment = Alignment.CenterEnd) {
                        // Invisible template fixes the width so Compose reserves it before the number changes.
                        Text(
                            "1000/1000",
                            color = Color.Transparent,
                            maxLines = 1,
                            style = MaterialTheme.typography.labelSmall,
                        )
                        // Counts the full composed draft, prompt answers included, not just the
                        // intro field, so answering a prompt raises the count too.
                        Text(
                            "${state.aboutDraft.length}/1000",
                            color = countColor,
                            maxLines = 1,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                },
            ) {
                // Shows only the intro. Each edit joins intro and answers through AboutPrompts, and
                // a lengthening edit that would pass 1000 characters is refused. The result is recorded in lastPublished
                // before it is sent, so the resync check above does not re-parse this screen's own
                // update.
                OutlinedTextField(
                    value = promptIntro,
                    onValueChange = { v ->
                        val composed = AboutPrompts.compose(v, answers)
                        if (composed.length <= 1000 || v.length < promptIntro.length) {
                            promptIntro = v
                            lastPublished = composed.take(1000)
                            onAboutChange(lastPublished ?: "")
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(150.dp),
                    enabled = !state.isBusy,
                    placeholder = { Text("Write a little about yourself") },
                    shape = AppShapes.input,
                    colors = aboutFieldColors(),
                )
                Text(
                    "Separate from the short line under your name.",
                    modifier = Modifier.padding(top = 6.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }

            Spacer(Modifier.height(12.dp))

            EditorCard(
                icon = Icons.Filled.Star,
                title = "Prompts",
                subtitle = "Optional. Each answer shows as a card on your About tab.",
            ) {
                // Prompt answers follow the same path as the intro: the new map is kept locally,
                // joined with the intro, refused when it lengthens past 1000 characters, remembered
                // in lastPublished and sent out.
                AboutPromptsEditor(
                    answers = answers,
                    enabled = !state.isBusy,
                    onChange = { updated ->
                        val composed = AboutPrompts.compose(promptIntro, updated)
                        if (composed.length <= 1000 || composed.length < AboutPrompts.compose(promptIntro, answers).length) {
                            answers = updated
                            lastPublished = composed.take(1000)
                            onAboutChange(lastPublished ?: "")
                        }
                    },
                )
            }

            Spacer(Modifier.height(12.dp))

            // Toggles are passed out unchanged. Their checked values come straight from state, so
            // a switch only moves once the caller updates it.
            VisibilityCard(
                state = state,
                onShowSocialLinksChange = onShowSocialLinksChange,
                onShowLocationChange = onShowLocationChange,
                onShowCollaboratorsChange = onShowCollaboratorsChange,
            )

            // Animates the error line in and out. orEmpty gives the Text a non-null string while
            // it fades out after the message is cleared.
            AnimatedVisibility(visible = state.errorMessage != null) {
                Text(
                    text = state.errorMessage.orEmpty(),
                    modifier = Modifier.padding(top = 14.dp),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            Spacer(Modifier.height(20.dp))
            Text(
                "Your About page is how fans get to know you.",
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(40.dp))
        }
    }
}

/**
 * Shows the 200dp portrait clipped to PortraitShape, with an edit badge at its bottom-end corner
 * and a caption below. A remove button appears when the artist has a photo of their own.
 */
@Composable
private fun PhotoPicker(
    state: AboutEditorUiState,
    photoUrlFor: (String) -> String,
    onPick: () -> Unit,
    onRemove: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        Box(contentAlignment = Alignment.BottomEnd) {
            Box(
                modifier = Modifier
                    .size(200.dp)
                    .clip(PortraitShape)
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .clickable(enabled = !state.isBusy, onClick = onPick),
                contentAlignment = Alignment.Center,
            ) {
                // visiblePhotoPath is turned into a loadable URL by the caller's photoUrlFor. With
                // no path, the placeholder artwork fills the square instead.
                val url = state.visiblePhotoPath?.let(photoUrlFor)
                if (url != null) {
                    AsyncImage(
                        model = url,
                        contentDescription = "Your photo",
                        modifier = Modifier.size(200.dp),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    PlaceholderArtwork(200.dp)
                }
                // The loader is drawn on top of the current image. The badge below is hidden at
                // the same time, so upload progress replaces the edit control.
                if (state.isUploadingPhoto) {
                    AppLoader(Modifier.size(26.dp), strokeWidth = 2.dp)
                }
            }
            if (!state.isUploadingPhoto) {
                Box(
                    modifier = Modifier
                        .padding(6.dp)
                        .size(38.dp)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.primary)
                        .clickable(enabled = !state.isBusy, onClick = onPick),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Filled.Edit, contentDescription = "Change photo", modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.onPrimary)
                }
            }
        }
        Spacer(Modifier.height(10.dp))
        // photoPath is checked before fallbackPhotoPath, so the artist's own About photo wins over
        // the profile picture. The placeholder text appears only when both are null.
        Text(
            text = when {
                state.photoPath != null -> "This is the photo on your About page"
                state.fallbackPhotoPath != null -> "Using your profile picture"
                else -> "Add a photo of yourself"
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
            textAlign = TextAlign.Center,
        )
        // Only the artist's own About photo can be removed here. When the fallback profile picture
        // is showing, no remove button is offered.
        if (state.photoPath != null) {
            TextButton(onClick = onRemove, enabled = !state.isBusy) {
                Text("Remove photo", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
            }
        }
    }
}

/**
 * Shared card frame: a tinted icon circle, a title and subtitle, an optional trailing slot at the
 * end of the header row, then the card's content 12dp below.
 */
@Composable
private fun EditorCard(
    icon: ImageVector,
    title: String,
    subtitle: String,
    trailing: (@Composable () -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppShapes.card)
            .background(MaterialTheme.colorScheme.surface)
            .padding(14.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(34.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.14f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(icon, contentDescription = null, modifier = Modifier.size(17.dp), tint = MaterialTheme.colorScheme.primary)
            }
            Spacer(Modifier.width(11.dp))
            // weight(1f) gives the title column all leftover width. This keeps the trailing slot
            // pinned to the right edge and lets long subtitles wrap instead of pushing it out.
            Column(modifier = Modifier.weight(1f)) {
                Text(title, color = MaterialTheme.colorScheme.onBackground, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
                Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            if (trailing != null) {
                Spacer(Modifier.width(8.dp))
                trailing()
            }
        }
        Spacer(Modifier.height(12.dp))
        content()
    }
}

/**
 * Groups the three visibility switches in one card, separated by dividers, with the Featured on
 * subtitle built from the collaborator list.
 */
@Composable
private fun VisibilityCard(
    state: AboutEditorUiState,
    onShowSocialLinksChange: (Boolean) -> Unit,
    onShowLocationChange: (Boolean) -> Unit,
    onShowCollaboratorsChange: (Boolean) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppShapes.card)
            .background(MaterialTheme.colorScheme.surface)
            .padding(vertical = 14.dp),
    ) {
        Column(modifier = Modifier.padding(horizontal = 14.dp)) {
            Text("Show on profile", color = MaterialTheme.colorScheme.onBackground, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
            Text("Choose what fans see on your page.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        Spacer(Modifier.height(6.dp))
        ToggleRow(title = "Social links", subtitle = "Where else people can find you", checked = state.showSocialLinks, onChange = onShowSocialLinksChange)
        RowDivider()
        ToggleRow(title = "Location", subtitle = "Where you're based", checked = state.showLocation, onChange = onShowLocationChange)
        RowDivider()
        // The loading check comes first, so an empty list during loading shows neutral text
        // instead of the empty-state hint. With collaborators named A, B and C the subtitle reads
        // "Releases with A · B and more"; with only A it reads "Releases with A".
        val featuredSub = when {
            state.isLoadingCollaborators -> "The releases you guest on"
            state.collaborators.isEmpty() -> "Fills in once you appear on someone else's release"
            else -> "Releases with " + state.collaborators.take(2).joinToString(" · ") { it.artistName } +
                if (state.collaborators.size > 2) " and more" else ""
        }
        // The subtitle uses the stronger onBackground colour only when there are collaborators to
        // name.
        ToggleRow(
            title = "Featured on",
            subtitle = featuredSub,
            checked = state.showCollaborators,
            onChange = onShowCollaboratorsChange,
            highlightSubtitle = state.collaborators.isNotEmpty(),
        )
    }
}

/**
 * One labelled switch row. The text column takes the spare width, so the switch keeps its place at
 * the end of the row.
 */
@Composable
private fun ToggleRow(
    title: String,
    subtitle: String,
    checked: Boolean,
    onChange: (Boolean) -> Unit,
    highlightSubtitle: Boolean = false,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = MaterialTheme.colorScheme.onBackground, maxLines = 1, style = MaterialTheme.typography.bodyMedium)
            // Subtitles are capped at two lines and end with an ellipsis, so a long collaborator
            // list can't make the row grow.
            Text(
                subtitle,
                color = if (highlightSubtitle) MaterialTheme.colorScheme.onBackground else MaterialTheme.colorScheme.onSurfaceVariant,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Spacer(Modifier.width(12.dp))
        AppSwitch(checked = checked, onCheckedChange = onChange)
    }
}

@Composable
private fun RowDivider() {
    // Inset by 14dp on each side to line up with the ToggleRow text padding.
    HorizontalDivider(
        modifier = Modifier.padding(horizontal = 14.dp),
        color = MaterialTheme.colorScheme.outline.copy(alpha = 0.4f),
    )
}

/**
 * Uses the same container colour when focused, unfocused and disabled, so fields greyed out while
 * busy keep their background and only the border marks focus. It has to be composable because it
 * reads MaterialTheme colours.
 */
@Composable
private fun aboutFieldColors() = OutlinedTextFieldDefaults.colors(
    focusedContainerColor = MaterialTheme.colorScheme.surfaceVariant,
    unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant,
    disabledContainerColor = MaterialTheme.colorScheme.surfaceVariant,
    focusedBorderColor = MaterialTheme.colorScheme.primary,
    unfocusedBorderColor = MaterialTheme.colorScheme.outline,
)
