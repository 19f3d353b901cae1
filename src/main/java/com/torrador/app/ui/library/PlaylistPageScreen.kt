/*
 * Renders one playlist page from PlaylistUiState and sends every action back through callbacks;
 * the only local state is the cropper's picked image and the delete and leave confirmation flags.
 * Composition goes in order: a picked cover takes over the whole page, a missing playlist shows a
 * failure or nothing, and otherwise a lazy column draws header, details, tracks, members and
 * suggestions, followed by whichever dialogs are up. Edit drafts for title and privacy live in
 * state and change only through onTitleChange and onPrivacyChange, so the caller owns them. Track
 * rows can be dragged only when the user may edit and there are at least two songs.
 */
package com.torrador.app.ui.library

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.torrador.app.playlist.PlaylistMember
import com.torrador.app.playlist.PlaylistUiState
import com.torrador.app.song.SongWithArtist
import com.torrador.app.ui.components.Artwork
import com.torrador.app.ui.components.CropShape
import com.torrador.app.ui.components.DragHandleIcon
import com.torrador.app.ui.components.ImageCropper
import com.torrador.app.ui.components.LikeHeart
import com.torrador.app.ui.components.LoadFailure
import com.torrador.app.ui.components.MoreHorizIcon
import com.torrador.app.ui.components.PersonFace
import com.torrador.app.ui.components.ReorderableColumn
import com.torrador.app.ui.components.ShareMenuButton
import com.torrador.app.ui.components.ShuffleIcon

/**
 * One playlist: its cover and details, play and shuffle, its tracks, its members and, for those
 * who may add songs, recommended songs. The owner edits, invites and deletes; a member leaves.
 */
@Composable
fun PlaylistPageScreen(
    state: PlaylistUiState,
    coverUrlFor: (String) -> String?,
    avatarUrlFor: (String) -> String?,
    playingSongId: String?,
    isPlaying: Boolean,
    likedSongIds: Set<String>,
    onPlay: (SongWithArtist) -> Unit,
    onPlayAll: () -> Unit,
    onShuffle: () -> Unit,
    onToggleLike: (SongWithArtist) -> Unit,
    onOpenMenu: (SongWithArtist) -> Unit,
    onRemoveSong: (SongWithArtist) -> Unit,
    onPlaySuggestion: (SongWithArtist) -> Unit,
    onAddSuggestion: (SongWithArtist) -> Unit,
    onToggleSave: () -> Unit,
    onStartEditing: () -> Unit,
    onTitleChange: (String) -> Unit,
    onPrivacyChange: (Boolean) -> Unit,
    onSaveDetails: () -> Unit,
    onCancelEditing: () -> Unit,
    onCoverCropped: (ByteArray) -> Unit,
    onMoveTrack: (Int, Int) -> Unit,
    onCommitTrackOrder: () -> Unit,
    onDelete: () -> Unit,
    onStartInviting: () -> Unit,
    onRemoveCollaborator: (String) -> Unit,
    onLeave: () -> Unit,
    onOpenMember: (String) -> Unit,
    onShare: () -> Unit,
    onShareStory: () -> Unit,
    onRetry: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val playlist = state.playlist
    var confirmingDelete by remember { mutableStateOf(false) }
    var confirmingLeave by remember { mutableStateOf(false) }
    // The picked image is cropped over the whole page; the crop becomes the cover.
    var pickedCover by remember { mutableStateOf<Uri?>(null) }
    // The photo picker gives back null when the user backs out, which leaves pickedCover and the
    // page unchanged.
    val coverPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri -> if (uri != null) pickedCover = uri }
    // The early return means nothing else, not even the edit dialog, is composed while cropping;
    // clearing pickedCover on cancel or after the crop brings the page back, and onCoverCropped
    // receives the cropped image bytes.
    pickedCover?.let { uri ->
        ImageCropper(
            imageUri = uri,
            shape = CropShape.SQUARE,
            onCancel = { pickedCover = null },
            onCropped = { bytes ->
                pickedCover = null
                onCoverCropped(bytes)
            },
            modifier = modifier,
        )
        return
    }

    if (playlist == null) {
        // While loading with no playlist nothing is drawn; once loading stops, the error message,
        // or a default line when there is none, is shown with a retry.
        if (!state.isLoading) LoadFailure(message = state.errorMessage ?: "This playlist is not available.", onRetry = onRetry, modifier = modifier.fillMaxSize())
        return
    }
    // Built once per composition from the current state, then called per index for the
    // non-draggable track list below.
    val songs = SongItemContent(
        state.songs, state, playlist, playingSongId, isPlaying, likedSongIds, coverUrlFor,
        onPlay, onToggleLike, onOpenMenu, onRemoveSong, avatarUrlFor,
    )

    LazyColumn(modifier.fillMaxSize()) {
        item {
            Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", Modifier.size(22.dp)) }
                Spacer(Modifier.weight(1f))
                // Invite and edit are for the owner only; the share button is shown to everyone.
                if (state.isOwner) {
                    IconButton(onClick = onStartInviting) { Icon(Icons.Filled.Add, "Invite people", Modifier.size(21.dp)) }
                    IconButton(onClick = onStartEditing) { Icon(Icons.Filled.Edit, "Edit playlist", Modifier.size(22.dp)) }
                }
                ShareMenuButton("Share playlist", onShare, onShareStory)
            }
        }
        item {
            Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Artwork(url = playlist.displayCoverPath?.let(coverUrlFor), size = 200.dp, shape = RoundedCornerShape(12.dp))
                Spacer(Modifier.height(14.dp))
                Text(playlist.title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onBackground)
                // Integer division drops the remainder: 125000 ms gives 2 min, and anything under
                // 60000 ms gives 0, which hides the minutes part.
                val minutes = state.totalDurationMs / 60000
                // Null parts drop out before the join, so an owner name, 12 songs, 41 minutes, no
                // saves and a private flag read "owner · 12 songs · 41 min · Private"; one song
                // reads "1 song" and none reads "0 songs". Tapping the line opens the playlist
                // owner through userId.
                Text(
                    listOfNotNull(
                        state.ownerName,
                        if (state.songs.size == 1) "1 song" else "${state.songs.size} songs",
                        if (minutes > 0) "$minutes min" else null,
                        if (state.saveCount > 0) "${state.saveCount} saves" else null,
                        if (playlist.isPrivate) "Private" else null,
                    ).joinToString(" · "),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.clickable { playlist.userId.let(onOpenMember) },
                )
                Spacer(Modifier.height(12.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Only non-owners can save or unsave the playlist.
                    if (!state.isOwner) {
                        TextButton(onClick = onToggleSave) { Text(if (state.isSaved) "Saved" else "Save") }
                    }
                    // Comparing with true also covers a null collaboration, so only an accepted
                    // collaborator sees Leave, and it only raises the local flag.
                    if (state.myCollaboration?.isAccepted == true) {
                        TextButton(onClick = { confirmingLeave = true }) { Text("Leave") }
                    }
                    // Shuffle and Play need at least one track.
                    if (state.songs.isNotEmpty()) {
                        IconButton(onClick = onShuffle) { ShuffleIcon(MaterialTheme.colorScheme.onBackground, Modifier.size(24.dp), "Shuffle") }
                        IconButton(onClick = onPlayAll) { Icon(Icons.Filled.PlayArrow, "Play", tint = MaterialTheme.colorScheme.primary) }
                    }
                }
                state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            }
        }
        // With zero or one song there is nothing to reorder, so the plain keyed list below is
        // used. Here the whole draggable column is a single lazy item, so its rows are not keyed
        // or recycled one by one.
        if (state.canEdit && state.songs.size > 1) {
            // The owner holds a track's grip to move it; the order is written on release.
            item(key = "songs") {
                ReorderableColumn(
                    items = state.songs,
                    key = { it.id },
                    rowHeight = 60.dp,
                    onMove = onMoveTrack,
                    onDragEnd = onCommitTrackOrder,
                ) { song, _, _, grip ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The handle is built on the grip modifier given for this row, so it is
                        // the part that starts a drag.
                        DragHandleIcon(MaterialTheme.colorScheme.onSurfaceVariant, grip.padding(start = 12.dp).size(20.dp), "Move ${song.title}")
                        // canRemove is false and no member is passed, so while rows can be dragged
                        // a track can't be removed from its row and the "Added by" part is left
                        // out.
                        PlaylistTrackRow(
                            song, coverUrlFor, song.id == playingSongId, song.id == playingSongId && isPlaying, song.id in likedSongIds, false,
                            { onPlay(song) }, { onToggleLike(song) }, { onOpenMenu(song) }, { onRemoveSong(song) }, Modifier.height(60.dp),
                        )
                    }
                }
            }
        } else {
            // The "song-" prefix, like "member-" and "suggestion-" below, keeps keys apart between
            // sections, since keys in one lazy column must be unique; song ids must still be
            // unique within the playlist.
            items(state.songs.size, key = { "song-" + state.songs[it].id }) { index -> songs(this, index) }
        }
        // The members section also shows for a playlist that is not collaborative but has pending
        // invitations.
        if (state.isCollaborative || state.pendingCollaborators.isNotEmpty()) {
            item { SectionTitle("On this playlist") }
            // Accepted members come before invited ones; a user id may appear only once across
            // both lists, because it forms the key.
            items(state.acceptedCollaborators + state.pendingCollaborators, key = { "member-" + it.userId }) { collaborator ->
                MemberRow(
                    name = collaborator.username ?: "Someone",
                    avatarUrl = collaborator.avatarPath?.let(avatarUrlFor),
                    caption = if (collaborator.isPending) "Invited" else "Collaborator",
                    onClick = { onOpenMember(collaborator.userId) },
                    onRemove = if (state.isOwner) RemoveCollaboratorAction(onRemoveCollaborator, collaborator) else null,
                )
            }
        }
        // Suggestions show only to those allowed to add songs, and only when there are some.
        if (state.canAddSongs && state.suggestions.isNotEmpty()) {
            item { SectionTitle("Recommended Songs") }
            items(state.suggestions, key = { "suggestion-" + it.id }) { song ->
                SuggestedTrackRow(
                    song = song,
                    artworkUrlFor = coverUrlFor,
                    isCurrent = song.id == playingSongId,
                    isPlaying = song.id == playingSongId && isPlaying,
                    onPlay = { onPlaySuggestion(song) },
                    onAdd = { onAddSuggestion(song) },
                )
            }
        }
        item { Spacer(Modifier.height(32.dp)) }
    }

    // The dialog edits drafts held in state; Save is disabled while isSaving, so a save in
    // progress can't be sent twice.
    if (state.isEditing) {
        AlertDialog(
            onDismissRequest = onCancelEditing,
            title = { Text("Edit playlist") },
            text = {
                Column {
                    OutlinedTextField(value = state.titleDraft, onValueChange = onTitleChange, singleLine = true, modifier = Modifier.fillMaxWidth())
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Private", Modifier.weight(1f))
                        Switch(checked = state.isPrivateDraft, onCheckedChange = onPrivacyChange)
                    }
                    // Once an image is chosen, the picker's result brings up the cropper at the
                    // top of this function.
                    TextButton(onClick = { coverPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }) { Text("Change cover") }
                    // Raises the delete confirmation, which is drawn over the edit dialog because
                    // isEditing stays true.
                    TextButton(onClick = { confirmingDelete = true }) { Text("Delete playlist", color = MaterialTheme.colorScheme.error) }
                }
            },
            confirmButton = { TextButton(onClick = onSaveDetails, enabled = !state.isSaving) { Text("Save") } },
            dismissButton = { TextButton(onClick = onCancelEditing) { Text("Cancel") } },
        )
    }
    // Each confirmation drops its own flag before calling onDelete or onLeave; dismissing only
    // drops the flag.
    if (confirmingDelete) {
        AlertDialog(
            onDismissRequest = { confirmingDelete = false },
            title = { Text("Delete playlist?") },
            text = { Text("The playlist goes; the tracks on it stay where they are.") },
            confirmButton = {
                TextButton(onClick = { confirmingDelete = false; onDelete() }) { Text("Delete", color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = { TextButton(onClick = { confirmingDelete = false }) { Text("Cancel") } },
        )
    }
    if (confirmingLeave) {
        AlertDialog(
            onDismissRequest = { confirmingLeave = false },
            title = { Text("Leave this playlist?") },
            text = { Text("You will not be able to add songs to it any more. The tracks you added stay on the playlist.") },
            confirmButton = { TextButton(onClick = { confirmingLeave = false; onLeave() }) { Text("Leave", color = MaterialTheme.colorScheme.primary) } },
            dismissButton = { TextButton(onClick = { confirmingLeave = false }) { Text("Stay") } },
        )
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(
        text,
        modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 28.dp, bottom = 6.dp),
        color = MaterialTheme.colorScheme.onBackground,
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold,
    )
}

/** A member of the playlist; the owner may remove them. */
@Composable
private fun MemberRow(name: String, avatarUrl: String?, caption: String, onClick: () -> Unit, onRemove: (() -> Unit)?) {
    // A tap anywhere on the row opens the member, except on the remove button.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        PersonFace(name = name, avatarUrl = avatarUrl, size = 36.dp)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(name, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.onBackground)
            Text(caption, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // The button appears only when onRemove is given, which the page does only for the owner.
        if (onRemove != null) IconButton(onClick = onRemove) { Icon(Icons.Filled.Close, "Remove $name", Modifier.size(18.dp)) }
    }
}

/** A track of the playlist, with who added it when the playlist is shared. */
@Composable
internal fun PlaylistTrackRow(
    song: SongWithArtist,
    artworkUrlFor: (String) -> String?,
    isCurrent: Boolean,
    isPlaying: Boolean,
    isLiked: Boolean,
    canRemove: Boolean,
    onPlay: () -> Unit,
    onToggleLike: () -> Unit,
    onOpenMenu: () -> Unit,
    onRemoveSong: () -> Unit,
    modifier: Modifier = Modifier,
    member: PlaylistMember? = null,
    avatarUrlFor: (String) -> String? = { null },
) {
    // A tap anywhere on the row outside its buttons plays the song.
    Row(modifier.fillMaxWidth().clickable(onClick = onPlay).padding(horizontal = 16.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Artwork(url = song.artworkPath?.let(artworkUrlFor), size = 48.dp)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            // The current song's title uses the primary colour and a playing one is also bold, so
            // a paused current song is coloured but not bold.
            Text(
                song.title,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleSmall,
                color = if (isCurrent) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onBackground,
                fontWeight = if (isPlaying) FontWeight.Bold else null,
            )
            // Missing parts are dropped: an artist and a member who is you read "Artist · Added by
            // you", and with neither the line is empty.
            Text(
                listOfNotNull(song.artist?.artistName, member?.let { "Added by " + if (it.isYou) "you" else it.name }).joinToString(" · "),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // The small avatar shows only when a member is given.
        member?.let { PersonFace(name = it.name, avatarUrl = it.avatarPath?.let(avatarUrlFor), size = 20.dp) }
        IconButton(onClick = onToggleLike) { LikeHeart(isLiked = isLiked, contentDescription = if (isLiked) "Unlike" else "Like", modifier = Modifier.size(20.dp)) }
        // Shown only when canRemove is true.
        if (canRemove) IconButton(onClick = onRemoveSong) { Icon(Icons.Filled.Close, "Remove from playlist", Modifier.size(18.dp)) }
        IconButton(onClick = onOpenMenu) { MoreHorizIcon(tint = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.size(18.dp), contentDescription = "More options") }
    }
}

/** A recommended song: play it, or add it to the playlist. */
@Composable
internal fun SuggestedTrackRow(
    song: SongWithArtist,
    artworkUrlFor: (String) -> String?,
    isCurrent: Boolean,
    isPlaying: Boolean,
    onPlay: () -> Unit,
    onAdd: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(modifier.fillMaxWidth().clickable(onClick = onPlay).padding(horizontal = 16.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Artwork(url = song.artworkPath?.let(artworkUrlFor), size = 48.dp)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(
                song.title,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleSmall,
                color = if (isCurrent) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onBackground,
                fontWeight = if (isPlaying) FontWeight.Bold else null,
            )
            // A song with no artist shows an empty second line.
            Text(song.artist?.artistName.orEmpty(), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // Add is a separate target from the row, so tapping it doesn't play the song.
        TextButton(onClick = onAdd) { Text("Add") }
    }
}
