/*
 * Supplies the edit-album screen's fixed button labels, back icon, empty-tracks hint and gap
 * spacers as top-level composable lambdas. The RowScope labels fit slots that take row content,
 * such as button content. The LazyItemScope pieces can only run as lazy-list item content, and the
 * icon takes no receiver. Text colors read MaterialTheme when composed, so they track the current
 * theme. Several spacers share a height but are kept as separate values, so one gap can change
 * without affecting another.
 */
package com.torrador.app.ui.album

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal val `editAlbumDeleteLabelLambda`: @Composable RowScope.() -> Unit = {
    Text("Delete", color = MaterialTheme.colorScheme.primary)
}

/**
 * Cancel uses onSurfaceVariant rather than primary, so it reads as the quieter choice next to
 * Delete.
 */
internal val `editAlbumCancelLabelLambda`: @Composable RowScope.() -> Unit = {
    Text("Cancel", color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/**
 * No size modifier is set, so the Icon keeps Material3's default 24dp, unlike the album page's
 * 22dp back arrow.
 */
internal val `editAlbumBackIconLambda`: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back",
        tint = MaterialTheme.colorScheme.onBackground)
}

/**
 * Save is the only bold label here and uses labelLarge, while the other labels keep the default
 * text style.
 */
internal val `editAlbumSaveLabelLambda`: @Composable RowScope.() -> Unit = {
    Text(
        "Save",
        color = MaterialTheme.colorScheme.primary,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelLarge,
    )
}

internal val `editAlbumSpacer14Lambda`: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(14.dp))
}

/**
 * Same 22dp height as editAlbumSpacer22BottomLambda, kept separate so the top gap can be tuned on
 * its own.
 */
internal val `editAlbumSpacer22TopLambda`: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(22.dp))
}

internal val `editAlbumSpacer18Lambda`: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(18.dp))
}

/**
 * Same 20dp height as editAlbumSpacer20BottomLambda, split for the same reason.
 */
internal val `editAlbumSpacer20TopLambda`: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(20.dp))
}

internal val `editAlbumSpacer20BottomLambda`: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(20.dp))
}

internal val `editAlbumSpacer22BottomLambda`: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(22.dp))
}

/**
 * Empty-state hint in bodySmall with 20dp horizontal and 8dp vertical padding; its wording tells
 * the user that tracks are added to an album by uploading them to it.
 */
internal val `editAlbumEmptyHintLambda`: @Composable LazyItemScope.() -> Unit = {
    Text(
        "Nothing on this record yet. Tracks join an album when they are uploaded to it.",
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
}

internal val `editAlbumSpacer26Lambda`: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(26.dp))
}
