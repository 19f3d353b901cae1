/*
 * Draws the blocked-accounts list from a BlockedAccountsUiState: a title row, then a loader or a
 * single note, then a lazy list with one row per account. The screen keeps no state of its own.
 * Every tap goes out through the callbacks. Each row's button label follows unblockedIds and every
 * button's enabled flag follows busyId, both read from the state passed in, so those changes show
 * on the next recomposition.
 */
package com.torrador.app.ui.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.torrador.app.social.BlockedAccount
import com.torrador.app.social.BlockedAccountsUiState
import com.torrador.app.ui.components.AppLoader
import com.torrador.app.ui.components.PersonFace

/**
 * The accounts the viewer blocked. Unblocking keeps the row, with "Block" to undo it; an artist's
 * row opens their page.
 */
@Composable
fun BlockedAccountsScreen(
    state: BlockedAccountsUiState,
    avatarUrl: (String) -> String,
    onUnblock: (BlockedAccount) -> Unit,
    onOpenProfile: (String) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier.fillMaxSize()) {
        BackTitleRow("Blocked accounts", onBack)
        // Only one note shows, chosen in this order: nothing while loading, then the error, then
        // the empty message. So a failed load with no accounts shows the error, not "You haven't
        // blocked anyone."
        val note = when {
            state.isLoading -> null
            state.errorMessage != null -> state.errorMessage
            state.accounts.isEmpty() -> "You haven't blocked anyone."
            else -> null
        }
        if (state.isLoading) {
            AppLoader(Modifier.padding(24.dp).size(24.dp))
        }
        // The colour is checked against errorMessage again, so only the error note is red.
        note?.let {
            Text(
                it,
                modifier = Modifier.padding(24.dp),
                style = MaterialTheme.typography.bodyMedium,
                color = if (state.errorMessage != null) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        LazyColumn(Modifier.fillMaxSize()) {
            // Rows are keyed by userId, so a row keeps its identity when the list changes. A lazy
            // list does not allow two items with the same key.
            items(state.accounts, key = { it.userId }) { account ->
                val unblocked = account.userId in state.unblockedIds
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clickable(enabled = account.artistId != null) { account.artistId?.let(onOpenProfile) }
                        .padding(horizontal = 20.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // avatarUrl is called only when avatarPath is set; otherwise PersonFace gets a
                    // null URL.
                    PersonFace(name = account.name, avatarUrl = account.avatarPath?.let(avatarUrl), size = 44.dp)
                    Column(Modifier.weight(1f)) {
                        Text(
                            account.name,
                            color = MaterialTheme.colorScheme.onBackground,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        account.username?.let {
                            Text(
                                "@$it",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                maxLines = 1,
                            )
                        }
                    }
                    Spacer(Modifier.width(4.dp))
                    // While any account is busy (busyId not null), the button on every row is
                    // disabled, so one change at a time can be started from here. The same
                    // onUnblock fires whether the label reads Block or Unblock.
                    OutlinedButton(onClick = { onUnblock(account) }, enabled = state.busyId == null) {
                        Text(if (unblocked) "Block" else "Unblock")
                    }
                }
            }
        }
    }
}
