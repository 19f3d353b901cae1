/*
 * Shows a confirmation dialog for blocking a user. BlockDialog builds an AlertDialog whose buttons
 * and outside dismissal all depend on isBusy. Its body lists the effects of blocking in rows drawn
 * by the private BlockPoint helper. The dialog keeps no state of its own: the caller supplies name
 * and isBusy and handles the onBlock and onCancel callbacks.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torrador.app.ui.theme.AppShapes

/** Confirmation for blocking someone. Spells out what blocking does — and that
 *  they're *not* told. The dialog can't be dismissed while the block is in progress. */
@Composable
fun BlockDialog(
    name: String,
    isBusy: Boolean,
    onBlock: () -> Unit,
    onCancel: () -> Unit,
) {
    // While isBusy is true, both buttons are disabled and onDismissRequest ignores back presses
    // and outside taps, so neither callback can run again until the caller clears isBusy.
    AlertDialog(
        onDismissRequest = { if (!isBusy) onCancel() },
        confirmButton = {
            TextButton(onClick = onBlock, enabled = !isBusy) {
                // The confirm label changes to progress text while busy, so the disabled button
                // still shows why it can't be tapped.
                Text(
                    if (isBusy) "Blocking…" else "Block",
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold,
                )
            }
        },
        dismissButton = {
            TextButton(onClick = onCancel, enabled = !isBusy) {
                Text("Cancel", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        },
        title = { Text("Block $name?", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium) },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    "They won't be able to:",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Each icon lambda gets the colour that BlockPoint passes in, so the icons are
                // tinted to match their row's text.
                BlockPoint("Message you") { envelopeIconLambda(it) }
                BlockPoint("Follow you") { peopleIconLambda(it) }
                BlockPoint("Comment on your tracks or reply to you") { speechBubbleIconLambda(it) }
                // This 2dp spacer adds to the column's 10dp spacing, leaving a 12dp gap between
                // the list and the closing summary.
                Spacer(Modifier.height(2.dp))
                Text(
                    "You'll stop following each other, and their comments on your tracks are " +
                        "removed. They won't be told. You can unblock them anytime in Settings.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        },
        shape = AppShapes.card,
        containerColor = MaterialTheme.colorScheme.surface,
    )
}

/**
 * Puts an icon, a 12dp gap and a label in one vertically centred row. The caller chooses what icon
 * to draw, and the row chooses its tint.
 */
@Composable
private fun BlockPoint(text: String, icon: @Composable (Color) -> Unit) {
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        icon(MaterialTheme.colorScheme.onSurface)
        Spacer(Modifier.width(12.dp))
        Text(text, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium)
    }
}
