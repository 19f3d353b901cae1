/*
 * Renders a follow toggle that follows at once on tap but asks for confirmation before
 * unfollowing. The caller owns the following state and passes it in as isFollowing, and the button
 * only reports intent through onFollow or onUnfollow. A local flag decides whether the
 * confirmation dialog is shown. A haptic cue fires just before each callback.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.unit.dp

/**
 * Both variants use this shape and the same 44dp height, so the button keeps its size and outline
 * when isFollowing flips.
 */
private val ButtonShape = RoundedCornerShape(10.dp)

@Composable
fun FollowButton(
    isFollowing: Boolean,
    name: String,
    onFollow: () -> Unit,
    onUnfollow: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Kept across recompositions by remember. Every way out of the dialog (confirm, Cancel,
    // outside dismiss) sets it back to false, so the dialog does not reappear unless Following is
    // tapped again.
    var showConfirm by remember { mutableStateOf(false) }
    val feedback = rememberAppHaptics()

    if (showConfirm) {
        AlertDialog(
            onDismissRequest = { showConfirm = false },
            title = { Text("Unfollow $name?") },
            confirmButton = {
                TextButton(onClick = {
                    showConfirm = false
                    feedback.performHapticFeedback(HapticFeedbackType.ToggleOff)
                    onUnfollow()
                }) { Text("Unfollow") }
            },
            dismissButton = {
                TextButton(onClick = { showConfirm = false }) { Text("Cancel") }
            },
            text = { Text("You can follow again at any time.") },
            containerColor = MaterialTheme.colorScheme.surface,
        )
    }

    // In this branch a tap only opens the dialog. onUnfollow runs only from the dialog's confirm
    // button, so a single stray tap cannot unfollow.
    if (isFollowing) {
        OutlinedButton(
            onClick = { showConfirm = true },
            modifier = modifier.height(44.dp),
            shape = ButtonShape,
            colors = ButtonDefaults.outlinedButtonColors(
                contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
            ),
        ) {
            Text("Following", style = MaterialTheme.typography.labelMedium)
        }
    } else {
        // Following has no confirmation step, so the haptic cue and onFollow both run within the
        // same click.
        Button(
            onClick = {
                feedback.performHapticFeedback(HapticFeedbackType.ToggleOn)
                onFollow()
            },
            modifier = modifier.height(44.dp),
            shape = ButtonShape,
        ) {
            Text("Follow", style = MaterialTheme.typography.labelMedium)
        }
    }
}
