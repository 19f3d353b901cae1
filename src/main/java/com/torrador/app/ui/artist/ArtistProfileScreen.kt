/*
 * Shows an artist profile form that takes all of its data from ArtistUiState and reports every
 * edit, image and button press through callbacks. The only state it keeps itself is for choosing
 * images. Tapping the banner or the picture records which image is being changed and opens the
 * system photo picker. A returned Uri is paired with that target in pendingCrop, which swaps the
 * whole screen for ImageCropper; the cropped bytes then go to onImageCropped together with the
 * target. While the profile loads, only a loader is shown, and state.isBusy disables the inputs
 * and action buttons.
 */
package com.torrador.app.ui.artist

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.torrador.app.artist.ArtistUiState
import com.torrador.app.ui.components.AppLoader
import com.torrador.app.ui.components.ImageCropper
import com.torrador.app.ui.theme.AppShapes

/**
 * Artist profile form: banner, picture, stage name and biography. Once the
 * profile exists, [onOpenSongs] is offered as well.
 */
@Composable
fun ArtistProfileScreen(
    state: ArtistUiState,
    imageUrlFor: (String) -> String,
    cropShapeFor: (com.torrador.app.artist.ImageTarget) -> com.torrador.app.ui.components.CropShape,
    onArtistNameChange: (String) -> Unit,
    onBiographyChange: (String) -> Unit,
    onImageCropped: (com.torrador.app.artist.ImageTarget, ByteArray) -> Unit,
    onSave: () -> Unit,
    onOpenSongs: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The picked image, waiting for the user to crop it before it is sent up.
    var pendingCrop by remember {
        // This is held with remember, not rememberSaveable, so a picked image waiting to be
        // cropped is dropped if the activity is recreated, and the user has to pick it again.
        mutableStateOf<Pair<com.torrador.app.artist.ImageTarget, android.net.Uri>?>(null)
    }
    // Which image the photo picker is choosing.
    var pickTarget by rememberSaveable { mutableStateOf(com.torrador.app.artist.ImageTarget.AVATAR) }
    // The result callback reads pickTarget when the picker returns rather than receiving it as an
    // argument. pickTarget uses rememberSaveable so it survives if the activity is recreated while
    // the picker is open. A null Uri means the picker was dismissed, which leaves pendingCrop
    // unchanged and keeps the form on screen.
    val picker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
    ) { uri -> uri?.let { pendingCrop = pickTarget to it } }
    // The target must be stored before launching, because the picker result carries only a Uri and
    // relies on pickTarget to know which image it belongs to.
    fun openPicker(target: com.torrador.app.artist.ImageTarget) {
        pickTarget = target
        // ImageOnly limits the picker to still images, so the cropper never receives a video Uri.
        picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }

    // Once a photo is picked, crop it before handing it to onImageCropped.
    pendingCrop?.let { (target, uri) ->
        ImageCropper(
            imageUri = uri,
            shape = cropShapeFor(target),
            onCancel = { pendingCrop = null },
            onCropped = { bytes ->
                pendingCrop = null
                onImageCropped(target, bytes)
            },
            modifier = modifier,
        )
        // Returning early means none of the form is composed while cropping. Setting pendingCrop
        // back to null on cancel or on a finished crop recomposes this function into the form
        // again.
        return
    }

    // While the profile is loading, cover the screen with the shared loader rather
    // than flashing an empty (or leftover) form.
    if (state.isLoading) {
        // The loader uses the caller's modifier, so it fills the same space the form would.
        Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            AppLoader()
        }
        return
    }

    // The column scrolls so the lower fields and buttons stay reachable on short screens or when
    // the keyboard is open.
    Column(modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        // Banner strip with the picture circle on its bottom-left corner.
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            // Banner — tap to pick, shows the loader while it uploads, or a "+ Add"
            // hint when there isn't one yet.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(200.dp)
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .clickable { openPicker(com.torrador.app.artist.ImageTarget.BANNER) },
                contentAlignment = Alignment.Center,
            ) {
                // A stored path is turned into an image address by imageUrlFor. When bannerPath is
                // null, no image is drawn and only the background and gradient remain.
                state.bannerPath?.let { path ->
                    AsyncImage(
                        model = imageUrlFor(path),
                        contentDescription = "Banner",
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
                // Gradient over the banner so what sits on top of it stays readable.
                Box(
                    Modifier.fillMaxSize().background(
                        Brush.verticalGradient(
                            0f to Color.Black.copy(alpha = 0.25f),
                            1f to MaterialTheme.colorScheme.background.copy(alpha = 0.9f),
                        ),
                    ),
                )
                // An upload in progress takes precedence over the hint. For example, during a
                // first banner upload, uploadingTarget is BANNER and bannerPath is still null, so
                // the loader shows instead of "Add a banner".
                if (state.uploadingTarget == com.torrador.app.artist.ImageTarget.BANNER) {
                    AppLoader()
                } else if (state.bannerPath == null) {
                    // The hint appears only when no banner exists and none is uploading.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            Icons.Filled.Add,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        Text(
                            "Add a banner",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
            }

            // Picture — a big circle on the banner's bottom-left.
            // Icon centered, loader while it uploads.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(start = 16.dp)
                    .size(112.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.surface)
                    .clickable { openPicker(com.torrador.app.artist.ImageTarget.AVATAR) },
                contentAlignment = Alignment.Center,
            ) {
                // The picture circle clips its image to CircleShape, so any cropped shape is shown
                // as a circle here.
                state.avatarPath?.let { path ->
                    AsyncImage(
                        model = imageUrlFor(path),
                        contentDescription = "Artist picture",
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
                // The loader or the icon is drawn over the picture, if there is one, rather than
                // replacing it.
                if (state.uploadingTarget == com.torrador.app.artist.ImageTarget.AVATAR) {
                    AppLoader()
                } else {
                    // Filled person before there's a photo; a pencil once there is one.
                    Icon(
                        imageVector = if (state.avatarPath == null) Icons.Filled.Person else Icons.Filled.Edit,
                        contentDescription = null,
                        modifier = Modifier.size(if (state.avatarPath == null) 40.dp else 20.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }

        Column(Modifier.padding(horizontal = 20.dp)) {
            Spacer(Modifier.height(20.dp))
            // The heading, like the save button label and the songs button below, switches on
            // state.hasProfile.
            Text(
                text = if (state.hasProfile) "Your artist page" else "Become an artist",
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.headlineMedium,
            )
            Text(
                text = "Tap the banner or picture to change them.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            Spacer(Modifier.height(20.dp))

            // The text comes only from state.artistNameDraft, so typing changes the field only
            // once the callback updates that state.
            OutlinedTextField(
                value = state.artistNameDraft,
                onValueChange = onArtistNameChange,
                label = { Text("Stage name") },
                enabled = !state.isBusy,
                singleLine = true,
                shape = RoundedCornerShape(14.dp),
                colors = artistFieldColors(),
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(12.dp))
            // Without singleLine, the biography field wraps and grows within its fixed 160 dp
            // height.
            OutlinedTextField(
                value = state.biographyDraft,
                onValueChange = onBiographyChange,
                label = { Text("About") },
                placeholder = { Text("Who are you, what do you sing?") },
                enabled = !state.isBusy,
                shape = RoundedCornerShape(14.dp),
                colors = artistFieldColors(),
                modifier = Modifier.fillMaxWidth().height(160.dp),
            )

            // The error and saved messages are independent, so both can appear at once. Each
            // brings its own spacer, so an absent message leaves no gap.
            state.errorMessage?.let {
                Spacer(Modifier.height(12.dp))
                Text(text = it, color = MaterialTheme.colorScheme.error)
            }
            state.savedMessage?.let {
                Spacer(Modifier.height(12.dp))
                Text(text = it, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }

            Spacer(Modifier.height(20.dp))
            // Save is disabled while isBusy, which prevents a second onSave from being sent during
            // a save or upload.
            Button(
                onClick = onSave,
                enabled = !state.isBusy,
                shape = AppShapes.button,
                modifier = Modifier.fillMaxWidth().height(52.dp),
            ) {
                // The order of the checks matters: isSaving is tested first. With hasProfile true
                // and isSaving true, the label reads "Saving...", not "Save changes".
                Text(
                    when {
                        state.isSaving -> "Saving..."
                        state.hasProfile -> "Save changes"
                        else -> "Create artist page"
                    },
                )
            }

            // Songs are offered only once a profile exists, which is when hasProfile is true.
            if (state.hasProfile) {
                Spacer(Modifier.height(10.dp))
                OutlinedButton(
                    onClick = onOpenSongs,
                    enabled = !state.isBusy,
                    shape = AppShapes.button,
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = MaterialTheme.colorScheme.onBackground,
                    ),
                    modifier = Modifier.fillMaxWidth().height(52.dp),
                ) { Text("My songs") }
            }
            // Back stays enabled even while isBusy, so the user can leave during a save or upload.
            TextButton(onClick = onBack, modifier = Modifier.padding(vertical = 8.dp)) {
                Text("Back")
            }
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * The same surfaceVariant container color is used for the focused, unfocused and disabled states.
 * This keeps the fields' background unchanged while isBusy disables them.
 */
@Composable
private fun artistFieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedContainerColor = MaterialTheme.colorScheme.surfaceVariant,
    unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant,
    disabledContainerColor = MaterialTheme.colorScheme.surfaceVariant,
    focusedBorderColor = MaterialTheme.colorScheme.primary,
    unfocusedBorderColor = MaterialTheme.colorScheme.outline,
)
