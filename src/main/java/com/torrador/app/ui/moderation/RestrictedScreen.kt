/*
 * Renders a centered notice for an account that is either closed or suspended, driven only by one
 * Restriction value and two callbacks. The remaining time is derived once from
 * restriction.suspendedUntil. The isPermanent flag built from it picks the heading and gates both
 * the return-time line and the closing reassurance text. An optional note appears in a card when
 * present. Both buttons hand control straight back to the caller, and the screen holds no state of
 * its own.
 */
package com.torrador.app.ui.moderation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.torrador.app.moderation.Restriction
import com.torrador.app.moderation.suspensionRemaining
import com.torrador.app.ui.components.FlagIcon
import com.torrador.app.ui.theme.AppShapes

/**
 * Screen for a restricted account: either permanently closed, or suspended
 * with time still remaining.
 */
@Composable
fun RestrictedScreen(
    restriction: Restriction,
    onSignOut: () -> Unit,
    onSwitchAccount: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Evaluated on each recomposition; nothing here schedules a refresh, so the shown time only
    // changes when the caller recomposes this screen.
    val remaining = suspensionRemaining(restriction.suspendedUntil)
    // Without a known remaining time the restriction is presented as permanent.
    val isPermanent = restriction.isPermanent || remaining == null

    // Only horizontal padding is applied, so Arrangement.Center places the whole block in the
    // vertical middle of the available height.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 28.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The clip comes before the background so the error-container fill follows the 16dp
        // rounded corners; with the order reversed the fill would be drawn square.
        Box(
            modifier = Modifier
                .size(56.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(MaterialTheme.colorScheme.errorContainer),
            contentAlignment = Alignment.Center,
        ) {
            FlagIcon(
                tint = MaterialTheme.colorScheme.error,
                modifier = Modifier.size(26.dp),
            )
        }

        Spacer(Modifier.height(22.dp))

        Text(
            text = if (isPermanent) "This account is closed" else "This account is suspended",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
        )

        // For example, with isPermanent false and a non-null remaining value, this line appears
        // and interpolates remaining through its string form.
        if (!isPermanent) {
            Spacer(Modifier.height(8.dp))
            Text(
                text = "You can use Torrador again in $remaining.",
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
        }

        // The note is nullable; when it is null both the card and its 18dp spacer are skipped, so
        // no empty gap is left above the buttons.
        restriction.note?.let { note ->
            Spacer(Modifier.height(18.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(AppShapes.card)
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .padding(16.dp),
            ) {
                Text(
                    text = note,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                )
            }
        }

        Spacer(Modifier.height(28.dp))

        // The switch-account callback is passed directly as onClick, with no confirmation step in
        // between.
        Button(
            onClick = onSwitchAccount,
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            shape = AppShapes.button,
        ) { Text("Use a different account") }

        Spacer(Modifier.height(4.dp))

        TextButton(
            onClick = onSignOut,
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Sign out") }

        // Uses the same condition as the return-time line, so a closed account never sees the
        // promise that its data stays in place.
        if (!isPermanent) {
            Spacer(Modifier.height(16.dp))
            Text(
                text = "Nothing is deleted. Your music, playlists and followers " +
                    "are all still here when the suspension ends.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
        }
    }
}
