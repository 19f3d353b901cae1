/*
 * Shows the artist's studio as one scrolling list with tabs for releases, drafts and credited
 * songs. ManageMusicScreen builds a row renderer for each list up front, and each renderer turns
 * an optional artwork path into a URL through artworkUrlFor. ReleaseRow, DraftRow and
 * CollaborationRow all draw through StudioRow, differing only in subtitle and trailing content.
 * StudioEmpty fills a tab that has nothing to show. Loading overrides every tab, and every action
 * leaves the screen through a callback.
 */
package com.torrador.app.ui.upload

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.torrador.app.song.SongWithArtist
import com.torrador.app.song.formatPlayCount
import com.torrador.app.ui.components.AppLoader
import com.torrador.app.ui.components.Artwork
import com.torrador.app.ui.components.MoreHorizIcon
import com.torrador.app.ui.components.SubTabs
import com.torrador.app.upload.ManageMusicUiState
import com.torrador.app.upload.ManagedRelease
import com.torrador.app.upload.UploadDraft

/**
 * The artist's studio: their releases, saved drafts and the songs they are credited on, with
 * the way to a new upload and to their songs, albums and insights.
 */
@Composable
fun ManageMusicScreen(
    state: ManageMusicUiState,
    artworkUrlFor: (String) -> String,
    onOpenRelease: (ManagedRelease) -> Unit,
    onContinueDraft: (UploadDraft) -> Unit,
    onDeleteDraft: (UploadDraft) -> Unit,
    onPlayCollaboration: (SongWithArtist) -> Unit,
    onUpload: () -> Unit,
    onOpenSongs: () -> Unit,
    onOpenAlbums: () -> Unit,
    onOpenStats: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Saveable, so the chosen tab survives recreation.
    var tab by rememberSaveable { mutableStateOf(StudioTab.RELEASES) }
    // A missing artwork or cover path gives a null URL without calling artworkUrlFor.
    val releaseItem = ReleaseItem(state.releases, { it.artworkPath?.let(artworkUrlFor) }, onOpenRelease)
    val draftItem = DraftItem(state.drafts, { it.coverPath?.let(artworkUrlFor) }, onContinueDraft, onDeleteDraft)
    val collaborationItem = CollaborationItem(state.collaborations, { it.artworkPath?.let(artworkUrlFor) }, onPlayCollaboration)

    LazyColumn(modifier.fillMaxSize()) {
        item {
            Row(
                Modifier.fillMaxWidth().padding(start = 4.dp, end = 8.dp, top = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back",
                        Modifier.size(20.dp), tint = MaterialTheme.colorScheme.onBackground)
                }
                Text(
                    "Your music",
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f),
                )
                TextButton(onClick = onUpload) { Text("Upload") }
            }
            // These shortcuts sit above the tabs, so they stay available whatever tab is open.
            Row(Modifier.padding(horizontal = 12.dp)) {
                TextButton(onClick = onOpenSongs) { Text("Songs") }
                TextButton(onClick = onOpenAlbums) { Text("Albums") }
                TextButton(onClick = onOpenStats) { Text("Insights") }
            }
        }
        // The banner appears only while the state holds a pause end, which is printed through its
        // string form.
        state.uploadsPausedUntil?.let { until ->
            item {
                Text(
                    "Uploads are paused until $until.",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 6.dp),
                )
            }
        }
        state.errorMessage?.let { message ->
            item {
                Text(message, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(horizontal = 20.dp))
            }
        }
        item {
            // The selection maps by position to StudioTab.entries, so the labels must keep the
            // enum's declaration order.
            SubTabs(
                tabs = listOf("Releases", "Drafts", "Features"),
                selected = tab.ordinal,
                onSelect = { tab = StudioTab.entries[it] },
            )
        }
        when {
            // Loading is checked first, so while it lasts the loader replaces whichever tab is
            // chosen.
            state.isLoading -> item {
                Box(Modifier.fillMaxWidth().height(160.dp), contentAlignment = Alignment.Center) { AppLoader(Modifier.size(24.dp)) }
            }
            tab == StudioTab.RELEASES -> {
                if (state.releases.isEmpty()) {
                    item { StudioEmpty("No releases yet", "Songs and records you publish show up here.") }
                }
                // Each list's keys carry their own prefix, so a release, a draft and a feature
                // that share an id still get distinct keys.
                items(state.releases.size, key = { "release-" + state.releases[it].id }) { releaseItem(this, it) }
            }
            tab == StudioTab.DRAFTS -> {
                if (state.drafts.isEmpty()) {
                    item { StudioEmpty("No drafts", "Save an upload as a draft and finish it later, here or on the website.") }
                }
                items(state.drafts.size, key = { "draft-" + state.drafts[it].id }) { draftItem(this, it) }
            }
            else -> {
                // The ownership note appears only when there is at least one credited song; an
                // empty list shows the empty state instead.
                if (state.collaborations.isEmpty()) {
                    item { StudioEmpty("No features yet", "Songs by other artists that credit you show up here.") }
                } else {
                    item {
                        Text(
                            "Released by other artists. You are credited on these; only the artist " +
                                "who published them can make changes.",
                            Modifier.padding(start = 20.dp, end = 20.dp, bottom = 6.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                items(state.collaborations.size, key = { "feature-" + state.collaborations[it].id }) { collaborationItem(this, it) }
            }
        }
        // Bottom space so the last row does not end flush with the screen edge.
        item { Spacer(Modifier.height(32.dp)) }
    }
}

/** A titled empty state for one of the studio's tabs. */
@Composable
internal fun StudioEmpty(title: String, body: String) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 32.dp, vertical = 40.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(title, color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        Text(body, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 6.dp))
    }
}

/** A one-line note where a list has nothing to show. */
@Composable
internal fun EmptyNote(text: String) {
    Text(
        text,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
    )
}

/** One release: cover, title, kind and status, and its plays; a tap opens it. */
@Composable
internal fun ReleaseRow(
    release: ManagedRelease,
    artworkUrlFor: (ManagedRelease) -> String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The subtitle joins the release's subtitle and its status label with a middle dot.
    StudioRow(artworkUrlFor(release), release.title, "${release.subtitle} · ${release.statusLabel}", onClick, modifier) {
        Text(formatPlayCount(release.plays), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
    }
}

/** One saved draft: a tap continues it; its menu deletes it. */
@Composable
internal fun DraftRow(
    draft: UploadDraft,
    artworkUrlFor: (UploadDraft) -> String?,
    onContinue: () -> Unit,
    onDelete: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Menu state lives in each row, so opening one draft's menu leaves the others closed.
    var menuOpen by remember { mutableStateOf(false) }
    StudioRow(artworkUrlFor(draft), draft.displayTitle, draft.subtitle, onContinue, modifier) {
        Box {
            // The menu button takes its own click, so opening the menu does not continue the
            // draft.
            IconButton(onClick = { menuOpen = true }) {
                MoreHorizIcon(MaterialTheme.colorScheme.onSurfaceVariant, Modifier.size(16.dp), "Draft options")
            }
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                // The menu is shut before onDelete runs, whatever the callback does.
                DropdownMenuItem(
                    text = { Text("Delete draft", color = MaterialTheme.colorScheme.error) },
                    onClick = {
                        menuOpen = false
                        onDelete()
                    },
                )
            }
        }
    }
}

/** A song by another artist that credits this one; a tap plays it. */
@Composable
internal fun CollaborationRow(
    song: SongWithArtist,
    artworkUrlFor: (SongWithArtist) -> String?,
    onPlay: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // There is no trailing content: a credited song offers only playback.
    StudioRow(artworkUrlFor(song), song.title, song.creditLine, onPlay, modifier) {}
}

/**
 * Shared row layout: the text column takes the remaining width, so the trailing slot stays at the
 * end. The title and subtitle each keep to one line, ending in an ellipsis.
 */
@Composable
private fun StudioRow(
    artworkUrl: String?,
    title: String,
    subtitle: String,
    onClick: () -> Unit,
    modifier: Modifier,
    trailing: @Composable () -> Unit,
) {
    Row(modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Artwork(artworkUrl, 52.dp)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(title, color = MaterialTheme.colorScheme.onBackground, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        trailing()
    }
}
