/*
 * Renders the editor for one album held in AlbumEditorUiState and turns every user action into a
 * callback; the screen itself saves nothing. Only a few pieces of state live here: whether the
 * square cropper, the track manager, the delete prompt or the discard prompt is showing, plus a
 * working copy of the track order used while dragging. The album's tracks are derived on each
 * composition by filtering ownSongs on the album id and sorting by track number, and the working
 * order is reset from that list whenever it changes. A drag reorders the working copy live and
 * reports the final id order through onReorder only when the finger lifts.
 */
package com.torrador.app.ui.album

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import coil3.compose.AsyncImage
import com.torrador.app.R
import com.torrador.app.album.Album
import com.torrador.app.album.AlbumEditorUiState
import com.torrador.app.album.releaseKindLabel
import com.torrador.app.song.Song
import com.torrador.app.song.Timestamps
import com.torrador.app.ui.components.AppLoader
import com.torrador.app.ui.components.CompactGenrePicker
import com.torrador.app.ui.components.CropShape
import com.torrador.app.ui.components.DiscardChangesDialog
import com.torrador.app.ui.components.ExplicitBadge
import com.torrador.app.ui.components.FormTextField
import com.torrador.app.ui.components.ImageCropper
import com.torrador.app.ui.components.LabelledField
import com.torrador.app.ui.listen.AlsoOnEditor
import com.torrador.app.ui.listen.AlsoOnTarget
import com.torrador.app.ui.theme.AppShapes
import kotlin.math.roundToInt

/** Max draft lengths. */
private const val TITLE_LIMIT = 120
/**
 * The drafts are cut to these lengths in their change handlers, so the counters can never pass
 * them.
 */
private const val DESCRIPTION_LIMIT = 300

/** Height of one track row; also the step a drag moves a track by. */
private val ROW_HEIGHT = 52.dp

/**
 * The **Edit album** screen: cover, title, genre, description, links, the
 * track manager and album deletion.
 */
@Composable
fun EditAlbumScreen(
    state: AlbumEditorUiState,
    /** The artist's own songs. */
    ownSongs: List<Song>,
    /** Storage path → image URL. */
    coverUrlFor: (String) -> String,
    artworkUrlFor: (String) -> String,
    onTitleChange: (String) -> Unit,
    onGenreChange: (String) -> Unit,
    onDescriptionChange: (String) -> Unit,
    /** Receives the square-cropped cover bytes. */
    onCoverCropped: (ByteArray) -> Unit,
    /** Called with false to take a track off the album. */
    onToggleSong: (Song, Boolean) -> Unit,
    /** Receives the song ids in their new order. */
    onReorder: (List<String>) -> Unit,
    /** Attach selected released songs to this album. */
    onAddReleasedSongs: (List<Song>) -> Unit = {},
    onSave: () -> Unit,
    onDelete: (Album) -> Unit,
    onDiscard: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // editedAlbum is the album being edited, and it is what onDelete receives.
    val editedAlbum = state.editing ?: run {
        // Nothing is being edited.
        Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // Shown instead of the editor when state.editing is null, so nothing below needs a
            // null check on the album.
            Text(
                "That album is no longer open.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // Returning here skips the whole editor, so none of the state below is created while
        // nothing is being edited.
        return
    }

    // Non-null while a picked image is being cropped; that URI is what the cropper shows.
    var cropUri by remember { mutableStateOf<Uri?>(null) }
    // When true, track rows show a drag handle and a Remove action instead of their number and
    // length, and dragging is enabled.
    var manageTracks by remember { mutableStateOf(false) }
    // Controls the confirmed-delete dialog.
    var deleteOpen by remember { mutableStateOf(false) }

    // Cover picker: a picked image goes to the square cropper first.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        uri?.let { cropUri = it }
    }

    // The cropper replaces the editor until it is cancelled or done.
    cropUri?.let { uri ->
        ImageCropper(
            imageUri = uri,
            shape = CropShape.SQUARE,
            onCancel = { cropUri = null },
            onCropped = {
                cropUri = null
                onCoverCropped(it)
            },
            modifier = modifier,
        )
        // This return comes before the discard flag, back handler and working track order are
        // remembered, so those are out of composition while cropping and start fresh when the
        // editor comes back.
        return
    }

    // Back asks before dropping unsaved changes, and does nothing while busy.
    var discardOpen by remember { mutableStateOf(false) }
    // Keyed on state and onBack so the lambda always reads the current isBusy and hasChanges
    // values; it is shared by the system back gesture and the close button.
    val requestClose: () -> Unit = remember(state, onBack) {
        {
            if (!state.isBusy) {
                // With no unsaved changes back closes at once; otherwise the discard prompt opens
                // and closing waits for the user's choice.
                if (state.hasChanges) discardOpen = true else onBack()
            }
        }
    }
    // Always enabled, so back is taken over even while busy, where requestClose does nothing.
    BackHandler(enabled = true) { requestClose() }
    if (discardOpen) {
        // Discard calls onDiscard before onBack, so the drafts are dropped before the screen is
        // left.
        DiscardChangesDialog(
            onKeepEditing = { discardOpen = false },
            onDiscard = {
                discardOpen = false
                onDiscard()
                onBack()
            },
        )
    }

    // ── Track manager state ─────────────────────────────────────────────────────
    val albumSongs = ownSongs
        .filter { it.albumId == editedAlbum.id }
        .sortedWith(compareBy({ it.trackNumber ?: Int.MAX_VALUE }, { it.createdAt }))
    // The working order follows the album order and changes locally while
    // dragging; it is sent on release.
    var order by remember(albumSongs) { mutableStateOf(albumSongs) }
    // -1 means no row is being dragged; any other value is the dragged row's index in order.
    var dragIndex by remember { mutableIntStateOf(-1) }
    // Vertical pixel offset of the dragged row from its slot in the list; it is kept within about
    // half a row because each whole row crossed is folded into a move.
    var dragOffset by remember { mutableFloatStateOf(0f) }
    // The drag maths works in pixels, so the row height is converted once with the current
    // density.
    val rowHeightPx = with(LocalDensity.current) { ROW_HEIGHT.toPx() }

    // ── Confirmed delete ────────────────────────────────────────────────────────
    if (deleteOpen) {
        // The warning counts albumSongs, so it names the tracks that go with the album, for
        // example "3 tracks", or leaves them out when there are none.
        AlertDialog(
            onDismissRequest = { deleteOpen = false },
            title = {
                Text(
                    "Delete \"${editedAlbum.title}\"?",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
            },
            text = {
                Text(
                    if (albumSongs.isEmpty()) {
                        "The record, its cover and its description go for good. This cannot be undone."
                    } else {
                        "The record and the ${plural(albumSongs.size, "track")} on it go for good -- audio, plays, likes and comments. This cannot be undone."
                    },
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    deleteOpen = false
                    onDelete(editedAlbum)
                }) { Text("Delete", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold) }
            },
            dismissButton = {
                TextButton(onClick = { deleteOpen = false }) {
                    Text("Keep", color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            },
            shape = AppShapes.card,
            containerColor = MaterialTheme.colorScheme.surface,
        )
    }

    // Every section is its own lazy item, so the track rows can be keyed by song id and keep their
    // state while they move.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 40.dp),
    ) {
        // Header: close + Edit album + Save or busy indicator.
        item {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(start = 4.dp, top = 4.dp, end = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Close goes through requestClose, so it follows the same unsaved-changes rule as
                // system back.
                IconButton(
                    onClick = requestClose,
                    enabled = !state.isBusy,
                ) {
                    Icon(
                        painterResource(R.drawable.ic_close),
                        contentDescription = "Close",
                        tint = MaterialTheme.colorScheme.onBackground,
                    )
                }
                Column(Modifier.weight(1f)) {
                    Text(
                        "Edit album",
                        color = MaterialTheme.colorScheme.onBackground,
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        "Make changes to your album.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // While busy, a spinner takes the Save button's place, so a second save cannot
                // start.
                if (state.isBusy) {
                    AppLoader(
                        Modifier.size(20.dp),
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 2.dp,
                    )
                } else {
                    // Save needs a title and unsaved changes.
                    val canSave = state.titleDraft.isNotBlank() && state.hasChanges
                    // For example, a title draft of only spaces keeps Save disabled even when
                    // other fields have changed.
                    TextButton(onClick = onSave, enabled = canSave) {
                        Text(
                            "Save",
                            color = if (canSave) MaterialTheme.colorScheme.primary
                            else MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelLarge,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }
        }

        item { Spacer(Modifier.height(16.dp)) }

        // Cover + replace.
        item {
            Row(
                Modifier.padding(horizontal = 20.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // A fixed 96dp rounded tile; with no coverPath only its background shows.
                Box(
                    Modifier
                        .size(96.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(MaterialTheme.colorScheme.surfaceVariant),
                ) {
                    state.coverPath?.let { path ->
                        AsyncImage(
                            model = coverUrlFor(path),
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
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        "JPG, PNG or WebP. Square looks best.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Spacer(Modifier.height(10.dp))
                    // The label depends on whether a cover exists yet, and the action is disabled
                    // while busy.
                    OutlineAction(
                        if (state.coverPath == null) "Choose image" else "Change cover",
                        MaterialTheme.colorScheme.onBackground,
                        enabled = !state.isBusy,
                    ) {
                        // ImageOnly limits the system picker to images; a cancelled pick returns
                        // null and leaves cropUri as it was.
                        picker.launch(
                            PickVisualMediaRequest(
                                ActivityResultContracts.PickVisualMedia.ImageOnly,
                            ),
                        )
                    }
                }
            }
        }

        item { Spacer(Modifier.height(16.dp)) }

        // Title.
        item {
            LabelledField(
                label = "Title",
                required = true,
                counter = "${state.titleDraft.length}/$TITLE_LIMIT",
                modifier = Modifier.padding(horizontal = 20.dp),
            ) {
                // take keeps the first 120 characters, so pasting 130 characters keeps 120 and the
                // counter shows 120/120.
                FormTextField(
                    value = state.titleDraft,
                    onValueChange = { onTitleChange(it.take(TITLE_LIMIT)) },
                    placeholder = "What is the record called?",
                    enabled = !state.isBusy,
                )
            }
        }

        item { Spacer(Modifier.height(16.dp)) }

        // Genre.
        item {
            // The genre picker reports its choice straight to onGenreChange; no length limit
            // applies here.
            CompactGenrePicker(
                selected = state.genreDraft,
                onSelected = onGenreChange,
                modifier = Modifier.padding(horizontal = 20.dp),
                false,
            )
        }

        item { Spacer(Modifier.height(16.dp)) }

        // Description.
        item {
            LabelledField(
                label = "Description",
                counter = "${state.descriptionDraft.length}/$DESCRIPTION_LIMIT",
                modifier = Modifier.padding(horizontal = 20.dp),
            ) {
                // Multi-line with at least three lines shown, and trimmed to 300 characters the
                // same way as the title.
                FormTextField(
                    value = state.descriptionDraft,
                    onValueChange = { onDescriptionChange(it.take(DESCRIPTION_LIMIT)) },
                    placeholder = "What this record is about.",
                    enabled = !state.isBusy,
                    singleLine = false,
                    minLines = 3,
                )
            }
        }

        // Also on: platform links for this release, once it has an id.
        state.editing?.id?.let { albumId ->
            item { Spacer(Modifier.height(16.dp)) }
            item {
                // The links editor is tied to this album's id through AlsoOnTarget.Album and is
                // disabled while busy.
                AlsoOnEditor(
                    target = AlsoOnTarget.Album(albumId),
                    what = "this release",
                    modifier = Modifier.padding(horizontal = 20.dp),
                    enabled = !state.isBusy,
                )
            }
        }

        item { Spacer(Modifier.height(16.dp)) }

        // Tracks header with the manage toggle.
        item {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The count comes from albumSongs, the list built from ownSongs, not from the
                // working order being dragged.
                Text(
                    "Tracks (${albumSongs.size})",
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                )
                // Only the track manager is toggled; this button stays enabled while busy.
                TextButton(onClick = { manageTracks = !manageTracks }) {
                    Text(
                        if (manageTracks) "Done" else "Manage tracks",
                        color = MaterialTheme.colorScheme.onBackground,
                        style = MaterialTheme.typography.labelMedium,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }

        // With no tracks, this message shows in the error colour above the add button.
        if (albumSongs.isEmpty()) {
            item {
                Text(
                    "No tracks yet.",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
                )
            }
        }

        // Track rows; in manage mode they can be dragged to reorder or removed.
        itemsIndexed(order, key = { _, song -> song.id }) { index, song ->
            val dragging = dragIndex == index
            // position is index + 1 in the working order, so while not managing, rows are numbered
            // in their current order; in manage mode the number gives way to the drag handle.
            TrackRow(
                song = song,
                position = index + 1,
                artworkUrlFor = artworkUrlFor,
                manageable = manageTracks,
                isDragging = dragging,
                onRemove = { onToggleSong(song, false) },
                modifier = Modifier
                    .zIndex(if (dragging) 1f else 0f)
                    .graphicsLayer {
                        // The dragged row follows the finger.
                        translationY = if (dragging) dragOffset else 0f
                    }
                    .pointerInput(manageTracks, order.size) {
                        // Outside manage mode the block returns at once, so rows take no drag
                        // gestures; because manageTracks and order.size are keys, the gesture is
                        // set up again when the mode toggles or a track is added or removed.
                        if (!manageTracks) return@pointerInput
                        // A long press must come first, so ordinary swipes still scroll the list.
                        // onDragStart finds the row by song id rather than by the captured index,
                        // because a move that keeps the size does not restart this block and index
                        // can be stale. onDragEnd reports the full id order once per drag, even
                        // when nothing moved; onDragCancel only clears the drag markers and does
                        // not call onReorder.
                        detectDragGesturesAfterLongPress(
                            onDragStart = {
                                dragIndex = order.indexOfFirst { it.id == song.id }
                                dragOffset = 0f
                            },
                            onDrag = { change, amount ->
                                change.consume()
                                dragOffset += amount.y
                                val from = dragIndex
                                if (from < 0) return@detectDragGesturesAfterLongPress
                                // Crossing a row boundary moves the track and
                                // carries the offset so it stays under the finger.
                                val target = (from + (dragOffset / rowHeightPx).roundToInt())
                                    .coerceIn(0, order.lastIndex)
                                if (target != from) {
                                    // The move works on a copy; assigning it to order below
                                    // recomposes the list with the new sequence.
                                    val next = order.toMutableList()
                                    val moved = next.removeAt(from)
                                    // removeAt then add at target shifts the rows in between by
                                    // one; for example order A,B,C,D with from 0 and target 2
                                    // becomes B,C,A,D.
                                    next.add(target, moved)
                                    order = next
                                    // The dragged song now sits at target, and because items are
                                    // keyed by id, its row keeps its gesture and compares equal to
                                    // dragIndex.
                                    dragIndex = target
                                    // Worked example with a 104px row height: an offset of 60px
                                    // gives 60/104 ≈ 0.58, which rounds to 1, so the track moves
                                    // down one slot and the offset becomes 60 − 104 = −44px. The
                                    // row is redrawn in its new slot shifted up 44px, still under
                                    // the finger. The coerceIn on target keeps a long drag past
                                    // either end at the first or last slot.
                                    dragOffset -= (target - from) * rowHeightPx
                                }
                            },
                            onDragEnd = {
                                dragIndex = -1
                                dragOffset = 0f
                                onReorder(order.map { it.id })
                            },
                            onDragCancel = {
                                dragIndex = -1
                                dragOffset = 0f
                            },
                        )
                    },
            )
        }

        // Add released singles that are not on any album yet.
        item {
            // Released here means the song is not on any album and Timestamps.isFuture reports its
            // release time as not in the future.
            val released = ownSongs.filter { it.albumId == null && !Timestamps.isFuture(it.releaseAt) }
            // An EP holds at most six tracks; other kinds have no cap here.
            val remaining = if (editedAlbum.releaseKind == "ep") 6 - albumSongs.size else null
            // The add sheet's open flag is remembered inside this item and is not part of the
            // screen's other state.
            var addSheetOpen by remember { mutableStateOf(false) }
            if (addSheetOpen) {
                // The sheet gets the candidate songs and the remaining count, which is null when
                // the album kind has no cap.
                ReleasedSongsSheet(
                    released,
                    artworkUrlFor,
                    remaining,
                    { picked ->
                        onAddReleasedSongs(picked)
                        // The sheet closes only after the picked songs are handed on; dismissing
                        // closes it without calling onAddReleasedSongs.
                        addSheetOpen = false
                    },
                    { addSheetOpen = false },
                )
            }
            // The button shows only when there is at least one candidate and room is left; an EP
            // with 6 or more tracks hides it.
            if (released.isNotEmpty() && (remaining == null || remaining > 0)) {
                AddReleasedSongButton(
                    { addSheetOpen = true },
                    Modifier.padding(start = 20.dp, top = 12.dp, end = 20.dp),
                )
            }
        }

        item { Spacer(Modifier.height(16.dp)) }

        // Delete the album.
        item {
            Box(Modifier.padding(horizontal = 20.dp)) {
                // The button label follows the album's kind, for example "Delete EP", or the
                // lower-cased label for other kinds.
                val kindLabel = releaseKindLabel(editedAlbum.releaseKind)
                // "EP" keeps its capitals.
                val kind = if (kindLabel == "EP") kindLabel else kindLabel.lowercase()
                // This only opens the confirmation dialog; onDelete runs from the dialog's Delete
                // button.
                OutlineAction(
                    "Delete $kind",
                    MaterialTheme.colorScheme.primary,
                    enabled = !state.isBusy,
                    fillWidth = true,
                ) { deleteOpen = true }
            }
        }

        // Inline save error.
        state.errorMessage?.let { message ->
            item {
                // The error from state is shown at the bottom of the list, below the delete
                // action.
                Text(
                    message,
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * Draws one fixed-height track row. Outside manage mode it shows the track number and length; in
 * manage mode it shows the drag handle and Remove. The caller's modifier, which carries the drag
 * gesture and offset, goes first in the chain, so those apply to the whole row, padding included.
 */
@Composable
private fun TrackRow(
    song: Song,
    position: Int,
    artworkUrlFor: (String) -> String,
    manageable: Boolean,
    isDragging: Boolean,
    onRemove: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // lift eases between 0 and 1 over 160ms when a drag starts or ends, and only drives the
    // background strength.
    val lift by animateFloatAsState(
        targetValue = if (isDragging) 1f else 0f,
        animationSpec = tween(160),
        label = "trackLift",
    )
    // The height is ROW_HEIGHT, the same value the drag maths uses as one step, so one row's
    // height of finger travel moves the track by one slot. The background alpha is lift × 0.35 +
    // 0.1, which runs from 0.1 at rest to 0.45 while dragged.
    Row(
        modifier
            .fillMaxWidth()
            .height(ROW_HEIGHT)
            .padding(horizontal = 20.dp, vertical = 3.dp)
            .clip(AppShapes.chip)
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = lift * 0.35f + 0.1f))
            .padding(horizontal = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (manageable) {
            DragHandle(MaterialTheme.colorScheme.onSurfaceVariant, Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
        } else {
            // The number column has a fixed 22dp width, so titles line up whether the number has
            // one digit or two.
            Text(
                "$position",
                modifier = Modifier.width(22.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        TrackArtwork(song, artworkUrlFor)
        Spacer(Modifier.width(10.dp))
        // The title takes the leftover width and is cut to one line with an ellipsis, so the badge
        // and the trailing action always fit.
        Text(
            song.title,
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.bodyMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        if (song.isExplicit) {
            Spacer(Modifier.width(6.dp))
            ExplicitBadge()
        }
        Spacer(Modifier.width(8.dp))
        // In manage mode Remove calls onRemove, which the screen passes on as onToggleSong(song,
        // false).
        if (manageable) {
            OutlineAction("Remove", MaterialTheme.colorScheme.primary, onClick = onRemove)
        } else {
            Text(
                formatLength(song.durationMs),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/** Three-bar grip drawn on a canvas. */
@Composable
private fun DragHandle(tint: Color, modifier: Modifier = Modifier) {
    // Draws three pill-shaped horizontal bars, scaled from the canvas size, so the grip fits any
    // square it is given.
    Canvas(modifier) {
        val w = size.width
        val h = size.height
        // Each bar is 9% of the height thick and 62% of the width wide; at 18 units that is about
        // 1.6 thick and 11.2 wide.
        val dotH = h * 0.09f
        val dotW = h * 0.2f
        val barW = w * 0.62f
        val x = (w - barW) / 2f
        // The bars sit at the vertical centre and at 20% of the height above and below it; the
        // corner radius is half the bar thickness, which rounds the ends fully.
        for (dy in listOf(-dotW, 0f, dotW)) {
            val y = h / 2f + dy
            drawRoundRect(
                color = tint,
                topLeft = Offset(x, y - dotH / 2f),
                size = Size(barW, dotH),
                cornerRadius = CornerRadius(dotH / 2f, dotH / 2f),
            )
        }
    }
}

/**
 * A 34dp rounded artwork tile that stays an empty coloured square when the song has no
 * artworkPath.
 */
@Composable
private fun TrackArtwork(song: Song, artworkUrlFor: (String) -> String) {
    Box(
        Modifier
            .size(34.dp)
            .clip(RoundedCornerShape(6.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant),
    ) {
        song.artworkPath?.let { path ->
            AsyncImage(
                model = artworkUrlFor(path),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
    }
}

/** Restrained outline chip action. */
@Composable
private fun OutlineAction(
    label: String,
    color: Color,
    enabled: Boolean = true,
    fillWidth: Boolean = false,
    onClick: () -> Unit,
) {
    // Shared pill-shaped text action used for the cover, remove and delete buttons. When disabled,
    // the text colour drops to 40% alpha and clicks are ignored. The border alpha is set to 0.32
    // in both states, so only the text dims.
    val shown = if (enabled) color else color.copy(alpha = 0.4f)
    Box(
        (if (fillWidth) Modifier.fillMaxWidth() else Modifier)
            .clip(AppShapes.chip)
            .background(MaterialTheme.colorScheme.onBackground.copy(alpha = 0.06f))
            .border(1.dp, shown.copy(alpha = 0.32f), AppShapes.chip)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            label,
            color = shown,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * Formats milliseconds as minutes:seconds, dropping any part of a second. For example, 245000
 * gives 245 seconds, shown as "4:05". Null and negative values give "0:00". Minutes are not split
 * into hours, so 3725000 gives "62:05".
 */
private fun formatLength(ms: Int?): String {
    val total = ((ms ?: 0) / 1000).coerceAtLeast(0)
    return "%d:%02d".format(total / 60, total % 60)
}

/**
 * Adds a plain "s" for any count except 1: 1 gives "1 track", while 0 or 3 give "0 tracks" and "3
 * tracks".
 */
private fun plural(count: Int, noun: String): String = if (count == 1) "1 $noun" else "$count $noun" + "s"
