/*
 * Shows a feedback form or a thank-you notice, chosen by the FeedbackUiState passed in, and sends
 * every user action back through the callback lambdas. Nothing here changes the state, so the
 * stars, the message and the sending flags update only when the caller passes a new state. The
 * flow is in three steps: closed renders nothing, sent shows the notice, and anything else shows
 * the form. StarRow turns a tap into a rating from 1 to 5, and the caller is expected to write
 * that into state.rating.
 */
package com.torrador.app.ui.feedback

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.torrador.app.R
import com.torrador.app.feedback.FeedbackUiState
import com.torrador.app.ui.components.AppLoader

/**
 * Feedback dialog: rating, optional message, send — or a notice once
 * sent. Renders nothing while [FeedbackUiState.isOpen] is false.
 */
@Composable
fun FeedbackDialog(
    state: FeedbackUiState,
    onRatingChange: (Int) -> Unit,
    onMessageChange: (String) -> Unit,
    onSubmit: () -> Unit,
    onSnooze: () -> Unit,
    onNever: () -> Unit,
    onDismiss: () -> Unit,
    onClose: () -> Unit,
) {
    // Returning before any AlertDialog is built removes the dialog from the composition, so the
    // close is immediate.
    if (!state.isOpen) return

    // The sent check wins over every other flag, so a state that is still sending or has an error
    // still shows only the notice here.
    if (state.isSent) {
        // Already sent: show the acknowledgement only.
        AlertDialog(
            onDismissRequest = onClose,
            title = { Text(stringResource(R.string.feedback_thanks_title)) },
            text = { Text(stringResource(R.string.feedback_thanks_body)) },
            confirmButton = {
                TextButton(onClick = onClose) {
                    Text(stringResource(R.string.action_ok))
                }
            },
            containerColor = MaterialTheme.colorScheme.surface
        )
        // Without this return the form dialog below would also be composed, and two dialogs would
        // stack.
        return
    }

    // Back or an outside tap calls onDismiss here, while the notice above calls onClose, so the
    // caller can treat leaving the form differently from closing the notice.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.feedback_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                Text(
                    "There's no app store to leave a review on, so this is the only way we hear it.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )

                // A rating of 0 lights no stars, and the form treats 0 as meaning nothing has been
                // chosen yet.
                StarRow(
                    rating = state.rating,
                    onRatingChange = onRatingChange,
                )

                // Message field appears only once there's a rating. The label
                // adapts to the score: a rating of 3 or less asks what's not
                // working.
                if (state.rating > 0) {
                    // The field is disabled while sending, so the message cannot change while a
                    // submit is in progress.
                    OutlinedTextField(
                        value = state.message,
                        onValueChange = onMessageChange,
                        modifier = Modifier.fillMaxWidth(),
                        label = {
                            Text(
                                if (state.rating <= 3) {
                                    "What's not working?"
                                } else {
                                    "Anything you'd add?"
                                }
                            )
                        },
                        supportingText = { Text("Optional") },
                        minLines = 2,
                        enabled = !state.isSending,
                    )
                }

                // The error shows inside the form, next to the still-enabled Send button, so the
                // user can try again.
                state.errorMessage?.let { message ->
                    Text(
                        message,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }
        },
        // Secondary exits sit in the dismiss slot, disabled while sending.
        dismissButton = {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Both exits are disabled together with the message field while isSending is true,
                // so no other callback can fire during a send.
                TextButton(
                    onClick = onNever,
                    enabled = !state.isSending,
                ) { Text(stringResource(R.string.feedback_never)) }
                TextButton(
                    onClick = onSnooze,
                    enabled = !state.isSending,
                ) { Text(stringResource(R.string.feedback_snooze)) }
            }
        },
        confirmButton = {
            TextButton(
                // Sending needs a rating; a blank message is allowed.
                onClick = onSubmit,
                enabled = !state.isSending && state.rating > 0,
            ) {
                // While sending, the button is both disabled and showing the loader, so a second
                // tap cannot call onSubmit again.
                if (state.isSending) {
                    AppLoader(
                        modifier = Modifier.size(16.dp),
                        strokeWidth = 2.dp
                    )
                } else {
                    Text("Send")
                }
            }
        },
        containerColor = MaterialTheme.colorScheme.surface,
    )
}

/**
 * Draws five tappable stars and reports the chosen position through onRatingChange. Stars up to
 * the rating are shown at full size in the primary colour.
 */
@Composable
private fun StarRow(rating: Int, onRatingChange: (Int) -> Unit) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        (1..5).forEach { star ->
            val active = star <= rating
            // The loop always runs five times in the same order, so each star keeps its own
            // animation across recompositions. For example, when the rating goes from 2 to 4, only
            // stars 3 and 4 animate from 0.88 up to 1.
            val scale = animateFloatAsState(
                targetValue = if (active) 1f else 0.88f,
                label = "star-$star",
            ).value
            // Tapping star 4 always sends 4, even if the rating is already 4, and no tap here can
            // set it back to 0. The ripple is turned off, so the scale and tint changes are the
            // only visual response.
            Icon(
                imageVector = Icons.Filled.Star,
                contentDescription = "$star star${if (star == 1) "" else "s"}",
                modifier = Modifier
                    .size(34.dp)
                    .scale(scale)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = { onRatingChange(star) },
                    ),
                tint = if (active) {
                    MaterialTheme.colorScheme.primary
                } else {
                    // Inactive stars use the same outline colour as the intro text at 30% alpha,
                    // so they look faint next to the primary-coloured active stars.
                    MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.3f)
                },
            )
        }
    }
}
