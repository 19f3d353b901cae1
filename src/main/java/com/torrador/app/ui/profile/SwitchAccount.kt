package com.torrador.app.ui.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.unit.dp
import com.torrador.app.auth.AccountSwitcherUiState
import com.torrador.app.auth.SavedAccount

/*
 * This file is not named SwitchAccountScreen.kt: the compiler would give its cached lambdas the
 * class name that ComposableSingletonsSwitchAccountScreen.kt already declares.
 */

/**
 * The saved accounts on this phone: the current one, the others to switch to (each can be
 * removed from the phone), and "Add another account".
 */
@Composable
fun SwitchAccountScreen(
    state: AccountSwitcherUiState,
    onSwitch: (SavedAccount) -> Unit,
    onAddAccount: () -> Unit,
    onForget: (SavedAccount) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The account whose removal waits for the Remove/Keep answer.
    var forgetting by remember { mutableStateOf<SavedAccount?>(null) }
    Column(
        modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
    ) {
        Row(
            modifier = Modifier.padding(start = 4.dp, top = 4.dp, end = 20.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack, content = `ComposableSingletons$SwitchAccountScreenKt`.`lambda$2131066297`)
            Text(
                "Switch account",
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Black,
                color = MaterialTheme.colorScheme.onBackground,
            )
        }
        Spacer(Modifier.height(20.dp))
        state.current?.let { current ->
            AccountRow(current, subtitle = "Signed in", enabled = false, onClick = {})
        }
        state.others.forEach { account ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                AccountRow(
                    account,
                    subtitle = if (state.switchingTo == account.userId) "Switching…" else null,
                    enabled = !state.isBusy,
                    onClick = { onSwitch(account) },
                    modifier = Modifier.weight(1f),
                )
                TextButton(onClick = { forgetting = account }, enabled = !state.isBusy) {
                    Text("Remove", color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
        TextButton(
            onClick = onAddAccount,
            enabled = !state.isBusy,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
        ) {
            Text("Add another account")
        }
        state.errorMessage?.let {
            Text(
                it,
                modifier = Modifier.padding(horizontal = 24.dp),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }

    forgetting?.let { account ->
        AlertDialog(
            onDismissRequest = { forgetting = null },
            containerColor = MaterialTheme.colorScheme.surface,
            title = { Text("Remove ${account.username ?: account.email ?: "this account"}?") },
            text = `ComposableSingletons$SwitchAccountScreenKt`.`lambda$61272613`,
            confirmButton = {
                TextButton(
                    onClick = {
                        onForget(account)
                        forgetting = null
                    },
                    content = `ComposableSingletons$SwitchAccountScreenKt`.`lambda$_40431203`,
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { forgetting = null },
                    content = `ComposableSingletons$SwitchAccountScreenKt`.`lambda$1341709983`,
                )
            },
        )
    }
}

/** One saved account: its username (else its email) over a short status line. */
@Composable
private fun AccountRow(
    account: SavedAccount,
    subtitle: String?,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier
            .fillMaxWidth()
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 24.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Text(
            account.username ?: account.email ?: account.userId,
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.onBackground,
        )
        if (account.username != null && account.email != null) {
            Text(account.email, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        subtitle?.let {
            Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
        }
    }
}
