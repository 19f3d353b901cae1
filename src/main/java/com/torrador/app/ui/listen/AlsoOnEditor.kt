/*
 * Shows and edits a map of per-platform listening links, keyed by platform key, for a song, album
 * or artist. AlsoOnEditor loads the map from AlsoOnRepository and writes each change back through
 * it, while AlsoOnDraftEditor keeps no copy and passes each new map to its caller. Both send typed
 * or pasted text through readLink, which merges a recognised link into the current map and writes
 * the status note. Both render through AlsoOnPanel, which holds no state of its own and reports
 * toggles, text edits, adds and removals back through callbacks.
 */
package com.torrador.app.ui.listen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.torrador.app.listen.AlsoOnRepository
import com.torrador.app.listen.ListenPlatforms
import com.torrador.app.ui.components.FormTextField
import com.torrador.app.ui.components.LinkIcon
import com.torrador.app.ui.theme.deepRedBright
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Editor for the “Also on other platforms” links of a saved target:
 *  - resting it's one row: logos + “N links added”, expanding to a
 *    list of platform rows (remove) plus an add field;
 *  - a pasted URL that reads as a link is added at once, anything typed
 *    waits for Add;
 *  - changes save immediately, with an inline status line.
 *
 * `what` is the noun woven into the copy.
 */
@Composable
fun AlsoOnEditor(
    target: AlsoOnTarget,
    what: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // Remembered without keys, so the same repository instance serves every target this composable
    // is given.
    val repository = remember { AlsoOnRepository() }
    val scope = rememberCoroutineScope()
    // Every save runs inside this lock, so writes reach the repository one at a time and in the
    // order they were launched, even when removals are tapped quickly.
    val gate = remember { Mutex() }

    // Keyed on target, so switching target drops the old map and the loaded flag until the effect
    // below reads the new one.
    var links by remember(target) { mutableStateOf<Map<String, String>>(emptyMap()) }
    var loaded by remember(target) { mutableStateOf(false) }
    // Saveable, so expansion and the half-typed draft survive configuration changes; keying on the
    // target's string form resets them when the target changes.
    var expanded by rememberSaveable(target.toString()) { mutableStateOf(false) }
    var draft by rememberSaveable(target.toString()) { mutableStateOf("") }
    // Not keyed on target, so an error or status note can stay visible after the target changes,
    // until the next edit clears it.
    var error by remember { mutableStateOf<String?>(null) }
    var status by remember { mutableStateOf<String?>(null) }

    // Restarts whenever target changes, which cancels a read still in flight for the previous
    // target.
    LaunchedEffect(target) {
        val read = when (target) {
            is AlsoOnTarget.Song -> repository.ownForSong(target.id)
            is AlsoOnTarget.Album -> repository.forAlbum(target.id)
            is AlsoOnTarget.Artist -> repository.forOwner(target.userId)
        }
        // A null from tidy is treated as no links at all.
        links = ListenPlatforms.tidy(read) ?: emptyMap()
        loaded = true
        // Only ever opens the panel here; a target with no links keeps whatever expansion state
        // was saved.
        if (links.isNotEmpty()) expanded = true
    }

    /** Optimistically reflect the new map, persist it, revert on failure. */
    fun save(next: Map<String, String>, done: String) {
        // Kept so a failed write can put the previous map back.
        val before = links
        links = next
        status = null
        // Runs in the composition's scope, so leaving the screen cancels any save not yet
        // finished.
        scope.launch {
            gate.withLock {
                // Songs and albums are written by collection name and id; the artist case passes
                // no id.
                val result = when (target) {
                    is AlsoOnTarget.Song -> repository.setFor("songs", target.id, next)
                    is AlsoOnTarget.Album -> repository.setFor("albums", target.id, next)
                    is AlsoOnTarget.Artist -> repository.setForArtist(next)
                }
                if (result.isSuccess) {
                    status = done
                    error = null
                } else {
                    // Reverts only if nothing has changed the map since. Example: links {A,B,C};
                    // remove A gives {B,C}; remove B gives {C}; if the first write fails, links is
                    // {C}, not {B,C}, so it stays and only the error appears.
                    if (links == next) links = before
                    error = "Couldn't save that link. Check your connection and try again."
                }
            }
        }
    }

    /** Read `text` as a link and fold it in, or surface why it isn't one. */
    fun add(text: String) {
        // Text that reads as nothing makes readLink return null, and the function returns without
        // touching draft, error or the map.
        when (val added = readLink(text, links) ?: return) {
            is Added.Problem -> error = added.message
            is Added.Links -> {
                // The field is cleared before the write starts, so it stays empty even if the save
                // later fails and the map is reverted.
                draft = ""
                error = null
                save(added.links, added.note)
            }
        }
    }

    AlsoOnPanel(
        links = links,
        what = what,
        open = expanded,
        onToggle = { expanded = !expanded },
        ready = loaded,
        enabled = enabled,
        text = draft,
        onText = { typed ->
            error = null
            status = null
            // A paste (more than 8 new characters that read as a link)
            // is added at once; typing waits for the explicit Add.
            if (
                typed.length - draft.length > 8 &&
                ListenPlatforms.read(typed) is ListenPlatforms.Read.Link
            ) {
                // Example: draft is empty and a 30-character URL arrives at once; 30 minus 0 is
                // more than 8 and it reads as a link, so it is added and never stored as the
                // draft. Exactly 8 new characters takes the else branch.
                add(typed)
            } else {
                // Ordinary typing, and any large change that doesn't read as a link, is only
                // stored until Add or Done.
                draft = typed
            }
        },
        onAdd = { add(draft) },
        onRemove = { key ->
            val next = links - key
            val name = ListenPlatforms.byKey(key)?.title ?: "Link"
            save(next, "$name removed.")
        },
        error = error,
        note = status,
        modifier = modifier,
    )
}

/**
 * The same editor for links that aren't saved yet: every change goes
 * straight to [onChange] instead of the repository.
 */
@Composable
fun AlsoOnDraftEditor(
    links: Map<String, String>,
    onChange: (Map<String, String>) -> Unit,
    what: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // Starts open when the caller already has links; saveable so it survives configuration
    // changes.
    var expanded by rememberSaveable { mutableStateOf(links.isNotEmpty()) }
    var draft by rememberSaveable { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var status by remember { mutableStateOf<String?>(null) }

    // Keyed on emptiness rather than on the map, so the effect reruns only when the map flips
    // between empty and non-empty, opening the panel when the caller first fills it.
    LaunchedEffect(links.isNotEmpty()) {
        if (links.isNotEmpty()) expanded = true
    }

    /** Read `text` as a link and hand the new map on, or surface why it isn't one. */
    fun add(text: String) {
        when (val added = readLink(text, links) ?: return) {
            is Added.Problem -> error = added.message
            is Added.Links -> {
                draft = ""
                error = null
                // With nothing to persist, the note is shown at once and the caller is trusted to
                // pass the new map back in.
                status = added.note
                onChange(added.links)
            }
        }
    }

    AlsoOnPanel(
        links = links,
        what = what,
        open = expanded,
        onToggle = { expanded = !expanded },
        ready = true,
        enabled = enabled,
        text = draft,
        onText = { typed ->
            error = null
            status = null
            // A paste (more than 8 new characters that read as a link)
            // is added at once; typing waits for the explicit Add.
            if (
                typed.length - draft.length > 8 &&
                ListenPlatforms.read(typed) is ListenPlatforms.Read.Link
            ) {
                add(typed)
            } else {
                draft = typed
            }
        },
        onAdd = { add(draft) },
        onRemove = { key ->
            val name = ListenPlatforms.byKey(key)?.title ?: "Link"
            status = "$name removed."
            onChange(links - key)
        },
        error = error,
        note = status,
        modifier = modifier,
    )
}

/** Reads `raw` against the current `links`; null when it reads as nothing. */
private fun readLink(raw: String, links: Map<String, String>): Added? {
    // A null read means the text is not a link and not an error either; the callers then do
    // nothing.
    val read = ListenPlatforms.read(raw) ?: return null
    return when (read) {
        is ListenPlatforms.Read.Problem -> Added.Problem(read.message)
        is ListenPlatforms.Read.Link -> {
            val platform = ListenPlatforms.byKey(read.key)
            // The fallback makes the note read "That added." or "Replaced your That link." when
            // the key has no known platform.
            val name = platform?.title ?: "That"
            // Map plus pair overwrites any existing entry for the same key, so a second link for a
            // platform replaces the first rather than adding to it.
            val next = ListenPlatforms.tidy(links + (read.key to read.url)) ?: emptyMap()
            // The note is chosen from the map before the merge: an existing key gives "Replaced
            // your … link.", a new one gives "… added."
            Added.Links(
                next,
                if (links.containsKey(read.key)) "Replaced your $name link." else "$name added.",
            )
        }
    }
}

/**
 * Draws the editor from the values passed in and reports each user action through the callbacks;
 * it keeps only the chevron animation as local state.
 */
@Composable
private fun AlsoOnPanel(
    links: Map<String, String>,
    what: String,
    open: Boolean,
    onToggle: () -> Unit,
    ready: Boolean,
    enabled: Boolean,
    text: String,
    onText: (String) -> Unit,
    onAdd: () -> Unit,
    onRemove: (String) -> Unit,
    error: String?,
    note: String?,
    modifier: Modifier,
) {
    // Only the number of entries is used for the header summary.
    val count = links.size
    // Turns the arrow from 0 to 180 degrees as the panel opens, and back when it closes.
    val chevronAngle by animateFloatAsState(
        targetValue = if (open) 180f else 0f,
        label = "also-on-editor",
    )
    // animateContentSize smooths the height change as rows are added or removed and as the body
    // opens or closes. The header below accepts taps only once ready is true, so a panel still
    // loading cannot be opened.
    Column(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(8.dp))
            .animateContentSize(),
    ) {
        // Header row, the only part shown while closed.
        Row(
            Modifier
                .fillMaxWidth()
                .clickable(enabled = ready, onClick = onToggle)
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(
                    "Also on other platforms",
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.onBackground,
                )
                // Example: a count of 1 gives "1 link added", 3 gives "3 links added", and 0 shows
                // the invitation with `what` filled in.
                val summary =
                    if (count > 0) "$count link${if (count == 1) "" else "s"} added"
                    else "Optional. Already on Spotify or Apple Music? Link $what so listeners can find it there too."
                Text(
                    summary,
                    Modifier.padding(top = 2.dp),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The logo preview appears only while closed, because the open body has its own full
            // row of logos.
            if (!open) {
                Row(
                    Modifier.padding(start = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                ) {
                    // Shows the first four platforms in ListenPlatforms.ALL order, whichever of
                    // them are linked.
                    ListenPlatforms.ALL.take(4).forEach { PlatformLogo(it, 15.dp) }
                }
            }
            Icon(
                Icons.Filled.KeyboardArrowDown,
                contentDescription = if (open) "Close" else "Open",
                modifier = Modifier
                    .padding(start = 8.dp)
                    .size(20.dp)
                    .rotate(chevronAngle),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        AnimatedVisibility(
            visible = open,
            enter = fadeIn() + expandVertically(),
            exit = fadeOut() + shrinkVertically(),
        ) {
            // Rows follow the order of ListenPlatforms.ALL, not the order of the map; an entry
            // whose key is not in ALL gets no row. getValue below cannot fail because the filter
            // already checked the key.
            Column(Modifier.padding(start = 14.dp, end = 14.dp, bottom = 14.dp)) {
                // Linked platforms — clean rows, × to remove.
                ListenPlatforms.ALL.filter { links.containsKey(it.key) }.forEach { platform ->
                    val url = links.getValue(platform.key)
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(vertical = 5.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Box(
                            Modifier
                                .size(34.dp)
                                .clip(RoundedCornerShape(7.dp))
                                .background(platformTint(platform).copy(alpha = 0.14f)),
                            contentAlignment = Alignment.Center,
                        ) { PlatformLogo(platform, 19.dp) }
                        Spacer(Modifier.width(11.dp))
                        Column(Modifier.weight(1f)) {
                            Text(
                                platform.title,
                                style = MaterialTheme.typography.bodyMedium,
                                fontWeight = FontWeight.SemiBold,
                                color = MaterialTheme.colorScheme.onBackground,
                            )
                            // Only the display is shortened; the stored URL keeps its scheme and
                            // host.
                            Text(
                                url.removePrefix("https://").removePrefix("www."),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                            )
                        }
                        // Removal is gated by enabled alone, not by ready.
                        Box(
                            Modifier
                                .size(40.dp)
                                .clip(CircleShape)
                                .clickable(enabled = enabled) { onRemove(platform.key) },
                            contentAlignment = Alignment.Center,
                        ) {
                            Icon(
                                Icons.Filled.Close,
                                contentDescription = "Remove the ${platform.title} link",
                                modifier = Modifier.size(18.dp),
                                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                }

                // Add a link; the icon follows the platform the text reads as.
                val draftRead = text.let { ListenPlatforms.read(it) as? ListenPlatforms.Read.Link }
                // Parses the draft on every recomposition so the leading icon switches to a
                // platform logo as soon as the text reads as a link.
                val draftPlatform = draftRead?.let { ListenPlatforms.byKey(it.key) }
                Row(
                    Modifier.padding(top = if (links.isEmpty()) 0.dp else 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(Modifier.size(24.dp), contentAlignment = Alignment.Center) {
                        if (draftPlatform != null) {
                            PlatformLogo(draftPlatform, 19.dp)
                        } else {
                            LinkIcon(
                                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                                modifier = Modifier.size(19.dp),
                            )
                        }
                    }
                    Spacer(Modifier.width(8.dp))
                    // Editing needs both enabled and ready. The Done key calls onAdd without the
                    // non-blank check that the Add button applies.
                    FormTextField(
                        value = text,
                        onValueChange = onText,
                        label = "Paste a link to $what",
                        modifier = Modifier.weight(1f),
                        enabled = enabled && ready,
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Uri,
                            imeAction = ImeAction.Done,
                        ),
                        keyboardActions = KeyboardActions(onDone = { onAdd() }),
                        trailingIcon = {
                            Box(
                                Modifier
                                    .height(32.dp)
                                    .clip(RoundedCornerShape(6.dp))
                                    .clickable(enabled = enabled && ready && text.isNotBlank(), onClick = onAdd)
                                    .padding(horizontal = 10.dp)
                                    .alpha(if (text.isNotBlank()) 1f else 0.4f),
                                contentAlignment = Alignment.Center,
                            ) {
                                // The Add label dims to 0.4 opacity while the text is blank,
                                // matching its clickable being turned off then.
                                Text(
                                    "Add",
                                    style = MaterialTheme.typography.labelLarge,
                                    fontWeight = FontWeight.Bold,
                                    color = MaterialTheme.colorScheme.onBackground,
                                )
                            }
                        },
                    )
                }

                // Status line — an error wins over the note.
                val statusLine = error ?: note
                // Shows at most one line: when both are set, the error is shown in red and the
                // note is hidden.
                if (statusLine != null) {
                    Text(
                        statusLine,
                        Modifier.padding(start = 32.dp, top = 8.dp),
                        style = MaterialTheme.typography.bodySmall,
                        color = if (error != null) deepRedBright
                        else MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }

                // All supported platforms; linked ones at full opacity.
                Row(
                    Modifier.padding(start = 32.dp, top = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Covers every supported platform, with unlinked ones faded to 0.35 opacity so
                    // linked ones stand out.
                    ListenPlatforms.ALL.forEach { platform ->
                        val has = links.containsKey(platform.key)
                        PlatformLogo(
                            platform,
                            15.dp,
                            modifier = Modifier.alpha(if (has) 1f else 0.35f),
                        )
                    }
                }
            }
        }
    }
}
