/*
 * Builds the edit-profile screen from ProfileUiState and a set of callbacks. The draft fields
 * (username, bio, social links, account type and artist role) live in the state, and every edit is
 * sent out rather than kept here. ProfileImagePicker wraps the whole page and gives the sections a
 * pick function. Once an image is chosen, the picker's GIF preview or cropper replaces the page
 * until the user cancels or finishes, and the bytes leave through onImageCropped or onGifPicked.
 * The only local UI state is the chosen tab, the add-link form, the typed verification message and
 * the picker's pending image.
 */
package com.torrador.app.ui.profile

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.torrador.app.profile.AccountType
import com.torrador.app.profile.ProfileImage
import com.torrador.app.profile.ProfileUiState
import com.torrador.app.profile.SocialPlatform
import com.torrador.app.ui.components.AppLoader
import com.torrador.app.ui.components.ArtistRole
import com.torrador.app.ui.components.ChoiceChip
import com.torrador.app.ui.components.CropShape
import com.torrador.app.ui.components.FormTextField
import com.torrador.app.ui.components.ImageCropper
import com.torrador.app.ui.components.LinkIcon
import com.torrador.app.ui.components.Segmented
import com.torrador.app.ui.listen.AlsoOnEditor
import com.torrador.app.ui.listen.AlsoOnTarget

/**
 * Edit profile, in three sections: Profile (pictures, name, bio, link, pick, favourites,
 * background, artist page), Links (social handles, extra links, "also on") and Account (account
 * type, AI declaration, verification). Done saves; Back drops the unsaved edits.
 */
@Composable
fun EditProfileScreen(
    state: ProfileUiState,
    userId: String,
    hasArtistProfile: Boolean,
    imageUrlFor: (String) -> String,
    onUsernameChange: (String) -> Unit,
    onBioChange: (String) -> Unit,
    onSocialHandleChange: (SocialPlatform, String) -> Unit,
    onAddCustomLink: (label: String, url: String) -> Unit,
    onRemoveCustomLink: (Int) -> Unit,
    onAccountTypeChange: (AccountType) -> Unit,
    onAiDeclarationChange: (Boolean) -> Unit,
    onImageCropped: (ProfileImage, ByteArray) -> Unit,
    onGifPicked: (ProfileImage, ByteArray) -> Unit,
    onApplyForVerification: (String) -> Unit,
    onOpenSpotlight: () -> Unit,
    onOpenFavourites: () -> Unit,
    onOpenBackgrounds: () -> Unit,
    onEditArtistProfile: () -> Unit,
    onSave: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // rememberSaveable keeps the chosen tab across configuration changes. The enum value can be
    // stored because enums are Serializable.
    var section by rememberSaveable { mutableStateOf(EditSection.PROFILE) }
    // The picker is told an upload is running whenever uploadingImage is non-null. Everything
    // below is the picker's content, so it disappears while a picked image waits for its crop or
    // GIF preview.
    ProfileImagePicker(state.uploadingImage != null, onImageCropped, onGifPicked, modifier) { pick ->
        Column(modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 40.dp)) {
            Row(Modifier.padding(start = 4.dp, top = 4.dp, end = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack, content = `lambda-1655169380`)
                Text(
                    "Edit profile",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Black,
                    color = MaterialTheme.colorScheme.onBackground,
                )
                // Done stays locked while isBusy or isLoading is set.
                TextButton(onClick = onSave, enabled = !state.isBusy && !state.isLoading, content = `lambda-251241233`)
            }
            // Tabs are matched by position: the selected index is section.ordinal, and a tap maps
            // back through EditSection.entries. Labels and sections always line up, and reordering
            // the enum reorders the tabs.
            Segmented(EditSection.entries.map { it.label }, section.ordinal, Modifier.padding(horizontal = 20.dp)) {
                section = EditSection.entries[it]
            }
            Column(Modifier.padding(horizontal = 20.dp)) {
                // The error note and the saved note are independent, so both can show at once.
                state.errorMessage?.let { Note(it, isError = true) }
                state.savedMessage?.let { Note(it, isError = false) }
                Spacer(Modifier.height(12.dp))
                // Only the chosen section is composed. Local state inside LinksSection and
                // AccountSection, such as an open add-link form or a typed verification message,
                // is dropped when the user switches tabs.
                when (section) {
                    EditSection.PROFILE -> ProfileSection(
                        state, imageUrlFor, pick, onUsernameChange, onBioChange, hasArtistProfile,
                        onOpenSpotlight, onOpenFavourites, onOpenBackgrounds, onEditArtistProfile,
                    )
                    EditSection.LINKS -> LinksSection(state, userId, hasArtistProfile, onSocialHandleChange, onAddCustomLink, onRemoveCustomLink)
                    EditSection.ACCOUNT -> AccountSection(state, onAccountTypeChange, onAiDeclarationChange, onApplyForVerification)
                }
            }
        }
    }
}

@Composable
private fun ProfileSection(
    state: ProfileUiState,
    imageUrlFor: (String) -> String,
    pick: (ProfileImage) -> Unit,
    onUsernameChange: (String) -> Unit,
    onBioChange: (String) -> Unit,
    hasArtistProfile: Boolean,
    onOpenSpotlight: () -> Unit,
    onOpenFavourites: () -> Unit,
    onOpenBackgrounds: () -> Unit,
    onEditArtistProfile: () -> Unit,
) {
    // The whole banner box is the tap target, and it is disabled while busy. A present banner
    // fills the 140dp box and is cropped to it.
    Box(
        Modifier.fillMaxWidth().height(140.dp).clip(MaterialTheme.shapes.medium)
            .background(MaterialTheme.colorScheme.surfaceVariant).clickable(enabled = !state.isBusy) { pick(ProfileImage.BANNER) },
        contentAlignment = Alignment.Center,
    ) {
        state.bannerPath?.let { AsyncImage(imageUrlFor(it), "Banner", Modifier.fillMaxSize(), contentScale = ContentScale.Crop) }
        // During a banner upload the loader shows over any existing banner. The "Add a banner"
        // hint shows only when there is no banner and none is uploading.
        if (state.uploadingImage == ProfileImage.BANNER) AppLoader() else if (state.bannerPath == null) Text("Add a banner")
    }
    Spacer(Modifier.height(12.dp))
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            Modifier.size(88.dp).clip(CircleShape).background(MaterialTheme.colorScheme.surfaceVariant)
                .clickable(enabled = !state.isBusy) { pick(ProfileImage.AVATAR) },
            contentAlignment = Alignment.Center,
        ) {
            state.avatarPath?.let { AsyncImage(imageUrlFor(it), "Profile picture", Modifier.fillMaxSize(), contentScale = ContentScale.Crop) }
            // The avatar circle has no empty-state text. The "Change picture" link beside it opens
            // the same AVATAR pick.
            if (state.uploadingImage == ProfileImage.AVATAR) AppLoader()
        }
        Spacer(Modifier.width(16.dp))
        Text("Change picture", color = MaterialTheme.colorScheme.primary, modifier = Modifier.clickable(enabled = !state.isBusy) { pick(ProfileImage.AVATAR) })
    }
    Spacer(Modifier.height(16.dp))
    FormTextField(state.usernameDraft, onUsernameChange, label = "Username", enabled = !state.isBusy)
    Spacer(Modifier.height(12.dp))
    FormTextField(state.bioDraft, onBioChange, label = "Bio", enabled = !state.isBusy, singleLine = false, minLines = 3)
    Spacer(Modifier.height(20.dp))
    ProfileLinkCard()
    Spacer(Modifier.height(8.dp))
    // The artist rows follow the account-type draft, not the saved profile, so choosing Artist in
    // the Account tab shows them before saving.
    if (state.accountTypeDraft.isArtist) {
        // With no spotlight the subtitle reads "Nothing picked". The artist-page subtitle invites
        // the user to create a page when hasArtistProfile is false.
        NavRow("Artist Pick", state.spotlight?.title ?: "Nothing picked", onOpenSpotlight)
        NavRow("Artist page", if (hasArtistProfile) "Stage name, bio and pictures" else "Create your artist page", onEditArtistProfile)
    }
    NavRow("Favourites", "Artists and songs on your profile", onOpenFavourites)
    NavRow("Background", "Behind your profile", onOpenBackgrounds)
}

@Composable
private fun LinksSection(
    state: ProfileUiState,
    userId: String,
    hasArtistProfile: Boolean,
    onSocialHandleChange: (SocialPlatform, String) -> Unit,
    onAddCustomLink: (String, String) -> Unit,
    onRemoveCustomLink: (Int) -> Unit,
) {
    // adding uses plain remember, so the add-link form closes when the activity is recreated or
    // the Links tab is left.
    var adding by remember { mutableStateOf(false) }
    // There is one field per SocialPlatform entry, in enum order. A platform with no handle shows
    // as an empty field, and each change is sent along with its platform.
    SocialPlatform.entries.forEach { platform ->
        FormTextField(
            state.socialLinksDraft.handleFor(platform).orEmpty(),
            { onSocialHandleChange(platform, it) },
            label = platform.label,
            enabled = !state.isBusy,
        )
        Spacer(Modifier.height(10.dp))
    }
    // Custom links are removed by their index in the draft list as drawn, so the index given to
    // onRemoveCustomLink refers to this composition's list.
    state.socialLinksDraft.custom.forEachIndexed { index, link ->
        Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            LinkIcon(MaterialTheme.colorScheme.onSurfaceVariant, Modifier.size(18.dp))
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(link.label, color = MaterialTheme.colorScheme.onBackground)
                Text(link.url, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            TextButton(onClick = { onRemoveCustomLink(index) }, content = `lambda-661851599`)
        }
    }
    if (adding) {
        // onAdd closes the form before it passes the label and address out. Nothing here checks
        // them, so blank values reach onAddCustomLink.
        AddLinkForm(onAdd = { label, url -> adding = false; onAddCustomLink(label, url) }, onCancel = { adding = false })
    } else {
        // Add link is disabled while busy, but a form that is already open stays usable.
        TextButton(onClick = { adding = true }, enabled = !state.isBusy) {
            LinkIcon(MaterialTheme.colorScheme.primary, Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
            Text("Add link", color = MaterialTheme.colorScheme.primary)
        }
    }
    // The also-on editor appears only for users with an artist page, and it targets the artist by
    // the same userId.
    if (hasArtistProfile) {
        Spacer(Modifier.height(16.dp))
        AlsoOnEditor(target = AlsoOnTarget.Artist(userId), what = "your music")
    }
}

/** An extra link's label and address, added with Add. */
@Composable
private fun AddLinkForm(onAdd: (String, String) -> Unit, onCancel: () -> Unit) {
    // The label and address live only in this form, so Cancel, or anything that removes the form,
    // discards what was typed.
    var label by remember { mutableStateOf("") }
    var url by remember { mutableStateOf("") }
    Column(Modifier.padding(vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        `lambda-772083255`()
        FormTextField(label, { label = it }, label = "Label")
        FormTextField(url, { url = it }, label = "Address")
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            TextButton(onClick = onCancel, content = `lambda-208384228`)
            TextButton(onClick = { onAdd(label, url) }, content = `lambda-1842024670`)
        }
    }
}

@Composable
private fun AccountSection(
    state: ProfileUiState,
    onAccountTypeChange: (AccountType) -> Unit,
    onAiDeclarationChange: (Boolean) -> Unit,
    onApplyForVerification: (String) -> Unit,
) {
    Text("Account type", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
    Row(Modifier.padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The chips call onAccountTypeChange even when already selected; the draft decides which
        // chip is highlighted.
        ChoiceChip("Artist", state.accountTypeDraft == AccountType.ARTIST, { onAccountTypeChange(AccountType.ARTIST) })
        ChoiceChip("Listener", state.accountTypeDraft == AccountType.LISTENER, { onAccountTypeChange(AccountType.LISTENER) })
    }
    // The AI switch appears only for artist accounts. It is on when artistRoleDraft is AI, and its
    // change goes out as a plain Boolean.
    if (state.accountTypeDraft.isArtist) {
        Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("AI artist", color = MaterialTheme.colorScheme.onBackground)
                Text(
                    "Say so if your music is made with AI.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Switch(checked = state.artistRoleDraft == ArtistRole.AI, onCheckedChange = onAiDeclarationChange, enabled = !state.isBusy)
        }
    }
    Spacer(Modifier.height(16.dp))
    Text("Verification", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
    val request = state.verification
    // The branches are checked in order. A verified profile wins over a pending request, and only
    // when neither holds does the application form show, with a note above it if the last request
    // was declined.
    when {
        state.profile?.isVerified == true -> Note("Your account is verified.", isError = false)
        request?.isPending == true -> Note("Your application is being reviewed.", isError = false)
        else -> {
            // The decision note is added after a space when present. For example, a note "Add
            // links." gives "Not approved this time. Add links."; without a note the first
            // sentence stands alone.
            if (request?.isDeclined == true) Note("Not approved this time." + (request.decisionNote?.let { " $it" } ?: ""), isError = false)
            // The message is remembered inside this branch, so it is lost once the request turns
            // pending or the profile is verified and the branch leaves composition.
            var message by remember { mutableStateOf("") }
            FormTextField(message, { message = it }, label = "Why should we verify you?", singleLine = false, minLines = 2)
            Spacer(Modifier.height(8.dp))
            // Only an application in progress disables the button. The message field is not
            // locked, and an empty message is sent as it is.
            Button(onClick = { onApplyForVerification(message) }, enabled = !state.isApplyingForVerification) {
                Text("Apply for verification")
            }
        }
    }
}

@Composable
private fun NavRow(title: String, subtitle: String, onClick: () -> Unit) {
    // The whole row is one tap target with no enabled flag, so these links still work while busy.
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 10.dp)) {
        Text(title, color = MaterialTheme.colorScheme.onBackground)
        Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
private fun Note(text: String, isError: Boolean) {
    // Used for both errors and status lines; only the colour differs.
    Text(
        text,
        modifier = Modifier.padding(top = 8.dp),
        style = MaterialTheme.typography.bodySmall,
        color = if (isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/** A picked image waiting for its crop or its GIF preview, with the slot it is for. */
private data class PickedImage(val target: ProfileImage, val uri: Uri, val isGif: Boolean)

/**
 * The system photo picker for the profile's pictures: a GIF goes to [GifPreviewScreen] uncropped,
 * anything else to the cropper; while one waits it stands in place of [content].
 */
@Composable
internal fun ProfileImagePicker(
    isUploading: Boolean,
    onImageCropped: (ProfileImage, ByteArray) -> Unit,
    onGifPicked: (ProfileImage, ByteArray) -> Unit,
    modifier: Modifier,
    content: @Composable (pick: (ProfileImage) -> Unit) -> Unit,
) {
    val context = LocalContext.current
    /**
     * target is saveable, so it still names the right slot if the activity is recreated while the
     * system picker is open. picked uses plain remember, so recreation clears it.
     */
    var target by rememberSaveable { mutableStateOf(ProfileImage.AVATAR) }
    var picked by remember { mutableStateOf<PickedImage?>(null) }
    // The result reads target when the picker returns, so it must be set before launch.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        uri?.let { picked = PickedImage(target, it, isGif(context, it)) }
    }
    /**
     * If the picker returns a null uri (nothing chosen), picked stays unset. The local copy lets
     * the smart cast work, since a delegated state property cannot be smart-cast.
     */
    val current = picked
    /**
     * The banner slot crops with CropShape.BANNER and every other slot with CropShape.AVATAR. Only
     * the GIF preview is passed isUploading.
     */
    when {
        // With nothing pending the page shows. Its pick function records the slot and then opens
        // the picker limited to images.
        current == null -> content { slot ->
            target = slot
            picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }
        // Both exits clear picked before calling out, so the page returns at once. The upload
        // callback receives the slot captured at pick time, not the current target.
        current.isGif -> GifPreviewScreen(
            uri = current.uri,
            target = current.target,
            isUploading = isUploading,
            onCancel = { picked = null },
            onUse = { bytes ->
                picked = null
                onGifPicked(current.target, bytes)
            },
            modifier = modifier,
        )
        else -> ImageCropper(
            imageUri = current.uri,
            shape = if (current.target == ProfileImage.BANNER) CropShape.BANNER else CropShape.AVATAR,
            onCancel = { picked = null },
            onCropped = { bytes ->
                picked = null
                onImageCropped(current.target, bytes)
            },
            modifier = modifier,
        )
    }
}

/** A GIF by its reported type, else by its first bytes ("GIF8"). */
private fun isGif(context: Context, uri: Uri): Boolean =
    context.contentResolver.getType(uri) == "image/gif" || runCatching {
        // This runs only when the reported type is not image/gif: it reads the first four bytes. A
        // missing stream gives null, runCatching catches any thrown exception, and both count as
        // not a GIF.
        context.contentResolver.openInputStream(uri)?.use { stream ->
            val head = ByteArray(4)
            // A read that returns fewer than four bytes counts as not a GIF. The bytes are
            // compared as ASCII.
            stream.read(head) == 4 && String(head, Charsets.US_ASCII) == "GIF8"
        }
    }.getOrNull() == true
