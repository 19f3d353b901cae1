/*
 * Draws the invite-people screen as one lazy list: a header with back and invite buttons, a search
 * field, an optional error line, a list of people that can be ticked, a search hint, and the
 * people already on the playlist. All data is read from PlaylistUiState and every action leaves
 * through the callbacks, so the screen keeps no state of its own. Ticks come from
 * state.selectedInvitees, and the invite button passes that selection on. The fixed icon and
 * list-item lambdas are top-level vals, so each recomposition reuses the same lambda instances.
 */
package com.torrador.app.ui.library

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import com.torrador.app.messaging.ChatPerson
import com.torrador.app.playlist.PlaylistUiState
import com.torrador.app.ui.components.PersonFace
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torrador.app.ui.components.AppLoader

private val arrowBackIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", Modifier.size(22.dp), MaterialTheme.colorScheme.onBackground) }
private val clearIcon: @Composable () -> Unit = { Icon(Icons.Filled.Close, "Clear", Modifier.size(16.dp), MaterialTheme.colorScheme.onSurfaceVariant) }
/**
 * The receiver is AnimatedVisibilityScope because this lambda is passed straight as the content of
 * AnimatedVisibility in PersonRow.
 */
private val selectedCheckIcon: @Composable AnimatedVisibilityScope.() -> Unit = {
    Icon(
        Icons.Filled.Check, "Selected", Modifier.size(14.dp),
        MaterialTheme.colorScheme.onPrimary
    )
}
/**
 * LazyItemScope lambdas like this one can be handed directly to item(content = ...) in the list
 * below.
 */
private val loadingIndicator: @Composable LazyItemScope.() -> Unit = {
    Box(Modifier.fillMaxWidth().padding(24.dp), Alignment.Center) {
        AppLoader(Modifier.size(22.dp), MaterialTheme.colorScheme.primary, 2.dp)
    }
}
private val captionArtists: @Composable LazyItemScope.() -> Unit = { Caption("Artists you follow") }
private val hintSearch: @Composable LazyItemScope.() -> Unit = { Hint("Search for anyone on Torrador by their name.") }
private val captionOnPlaylist: @Composable LazyItemScope.() -> Unit = { Caption("On this playlist") }

/** A small muted heading above a group of people. */
@Composable
private fun Caption(text: String) {
    // The bottom padding is small so the caption sits close to the rows it heads.
    Text(
        text,
        modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 16.dp, bottom = 4.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelLarge,
        fontWeight = FontWeight.SemiBold,
    )
}

/** A line of guidance in the list. */
@Composable
private fun Hint(text: String) {
    Text(
        text,
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
}

/**
 * Picks people to invite to the playlist: the artists the user follows before anything is typed,
 * then search results; ticked people are invited together with [onInvite].
 */
@Composable
fun InviteCollaboratorsScreen(
    state: PlaylistUiState,
    avatarUrlFor: (String) -> String?,
    onQueryChange: (String) -> Unit,
    onToggle: (String) -> Unit,
    onInvite: (List<String>) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Search mode needs at least two characters after trimming: " a " trims to "a" (length 1), so
    // suggestions stay on screen, while "ab" switches to results.
    val searching = state.inviteQuery.trim().length >= 2
    // In search mode the results are shown even when they are empty, so suggestions never mix with
    // search output.
    val people = if (searching) state.inviteResults else state.inviteSuggestions
    LazyColumn(modifier.fillMaxSize()) {
        item {
            Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack, content = arrowBackIcon)
                Text("Invite people", Modifier.weight(1f), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                // The button is disabled while nothing is ticked or invites are being sent, which
                // blocks empty or repeated sends; with three people ticked the label reads "Invite
                // (3)".
                TextButton(
                    onClick = { onInvite(state.selectedInvitees.toList()) },
                    enabled = state.selectedInvitees.isNotEmpty() && !state.isSendingInvites,
                ) { Text(if (state.selectedInvitees.isEmpty()) "Invite" else "Invite (${state.selectedInvitees.size})") }
            }
        }
        item {
            OutlinedTextField(
                value = state.inviteQuery,
                onValueChange = onQueryChange,
                placeholder = { Text("Search people") },
                singleLine = true,
                trailingIcon = if (state.inviteQuery.isEmpty()) null else { { IconButton(onClick = { onQueryChange("") }, content = clearIcon) } },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            )
        }
        // The error row is added only when errorMessage is non-null.
        state.errorMessage?.let { message ->
            item { Text(message, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(horizontal = 20.dp, vertical = 6.dp)) }
        }
        // The "Artists you follow" caption is shown only in suggestion mode and only when there is
        // someone under it.
        if (!searching && people.isNotEmpty()) item(content = captionArtists)
        // The loader depends on isSearchingPeople alone, not on search mode, and sits above
        // whatever people are currently listed.
        if (state.isSearchingPeople) item(content = loadingIndicator)
        // Lazy list keys must be unique, so each person's id must appear only once in people;
        // selection is checked by membership of that id in selectedInvitees.
        items(people, key = { it.id }) { person ->
            PersonRow(person, avatarUrlFor, person.id in state.selectedInvitees, TogglePerson1(onToggle, person))
        }
        if (!searching) item(content = hintSearch)
        if (state.collaborators.isNotEmpty()) {
            item(content = captionOnPlaylist)
            // The "member-" prefix keeps collaborator keys apart from the person-id keys above,
            // because both groups share one list and the same user can appear in both.
            items(state.collaborators, key = { "member-" + it.userId }) { collaborator ->
                Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    // A null username falls back to "Someone", and avatarUrlFor is called only
                    // when avatarPath is non-null.
                    PersonFace(name = collaborator.username ?: "Someone", avatarUrl = collaborator.avatarPath?.let(avatarUrlFor), size = 36.dp)
                    Spacer(Modifier.width(12.dp))
                    Text(collaborator.username ?: "Someone", Modifier.weight(1f))
                    // Pending members are shown as "Invited", and accepted ones as "Collaborator".
                    Text(if (collaborator.isPending) "Invited" else "Collaborator", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

/** One person to tick; a check shows on the avatar once ticked. */
@Composable
internal fun PersonRow(person: ChatPerson, avatarUrlFor: (String) -> String?, selected: Boolean, onToggle: () -> Unit) {
    // clickable comes before padding, so taps anywhere in the padded area also toggle the person.
    Row(Modifier.fillMaxWidth().clickable(onClick = onToggle).padding(horizontal = 20.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Box {
            PersonFace(name = person.username, avatarUrl = person.avatarPath?.let(avatarUrlFor), size = 40.dp)
            // The check badge fades in and out with selected at the avatar's bottom-end corner,
            // clipped to a circle on the primary color.
            androidx.compose.animation.AnimatedVisibility(
                visible = selected,
                modifier = Modifier.align(Alignment.BottomEnd).clip(CircleShape).background(MaterialTheme.colorScheme.primary),
                content = selectedCheckIcon,
            )
        }
        Spacer(Modifier.width(12.dp))
        Text(person.username, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.onBackground)
    }
}
