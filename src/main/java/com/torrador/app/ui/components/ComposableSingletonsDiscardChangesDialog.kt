/*
 * The button labels are RowScope extensions, so they fit a Material button's row content, while
 * the title and body are plain composables. All are built once as top-level values, so callers
 * always pass stable instances.
 */
package com.torrador.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * Content of [DiscardChangesDialog]: its button labels and the title/body texts.
 */
internal val discardButtonLambda: @Composable RowScope.() -> Unit = {
        Text("Discard", color = MaterialTheme.colorScheme.primary)
    }

/**
 * The muted onSurfaceVariant colour sets it apart from the primary-coloured Discard label.
 */
internal val keepEditingButtonLambda: @Composable RowScope.() -> Unit = {
        Text("Keep editing", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }

internal val leaveTitleLambda = @Composable {
        Text(
            text = "Leave without saving?",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
        )
    }

/**
 * The body uses onSurfaceVariant, which sets it visually below the bold title.
 */
internal val leaveBodyLambda = @Composable {
        Text(
            text = "Your changes have not been saved yet, and leaving now will undo them.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
