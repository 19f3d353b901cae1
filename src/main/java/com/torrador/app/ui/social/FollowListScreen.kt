package com.torrador.app.ui.social

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.torrador.app.social.FollowListKind
import com.torrador.app.social.FollowListUiState
import com.torrador.app.social.FollowPerson
import com.torrador.app.ui.components.PersonFace

/**
 * The followers or the following of [name]: one row per artist, followed ones first. On the
 * artist's own followers list each row can be removed.
 */
@Composable
fun FollowListScreen(
    state: FollowListUiState,
    name: String,
    avatarUrlFor: (String) -> String?,
    onOpenPerson: (FollowPerson) -> Unit,
    onRemoveFollower: (FollowPerson) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    LazyColumn(modifier.fillMaxSize()) {
        item {
            Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack, content = ComposableSingletons.backIcon)
                Column(Modifier.weight(1f)) {
                    Text(state.title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onBackground)
                    if (name.isNotBlank()) Text(name, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
        state.errorMessage?.let { message ->
            item { Text(message, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp)) }
        }
        if (!state.isLoading && state.errorMessage == null && state.people.isEmpty()) {
            item {
                Text(
                    if (state.kind == FollowListKind.FOLLOWERS) "No followers yet." else "Not following anyone yet.",
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        items(state.people, key = { it.userId + "-" + it.artistId }) { person ->
            Row(
                Modifier.fillMaxWidth().clickable { onOpenPerson(person) }.padding(horizontal = 20.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                PersonFace(name = person.name, avatarUrl = person.avatarPath?.let(avatarUrlFor), size = 44.dp)
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(person.name, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.onBackground)
                    Text(
                        listOfNotNull(
                            if (person.followerCount == 1L) "1 follower" else "${person.followerCount} followers",
                            if (person.artistId in state.followedByViewer) "Following" else null,
                        ).joinToString(" · "),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                if (state.canRemoveFollowers) TextButton(onClick = { onRemoveFollower(person) }) { Text("Remove") }
            }
        }
        item(content = ComposableSingletons.listBottomSpacer)
    }
}
