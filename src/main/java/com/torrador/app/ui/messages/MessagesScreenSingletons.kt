/*
 * Gathers the messages screen's icons and list gap as composable lambdas kept in one object, so
 * each is built once and keeps its identity across recompositions. Icons without parameters read
 * their tint from the MaterialTheme in effect where they are shown. Those taking a Color let the
 * caller pick the tint, and those also taking a Modifier leave size and placement to the caller.
 */
package com.torrador.app.ui.messages

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.torrador.app.ui.components.EnvelopeIcon
import com.torrador.app.ui.components.PeopleIcon
import com.torrador.app.ui.components.PinIcon

internal object MessagesScreenSingletons {
    /**
     * 32 dp here, larger than the 24 dp gaps used on the trust and discover screens.
     */
    internal val spacer: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(32.dp)) }

    internal val backIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            modifier = Modifier.size(21.dp),
            tint = MaterialTheme.colorScheme.onBackground,
        )
    }

    internal val newMessageIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Add,
            contentDescription = "New message",
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
    }

    internal val messageSettingsIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Settings,
            contentDescription = "Message settings",
            modifier = Modifier.size(17.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    internal val acceptIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Check,
            contentDescription = "Accept",
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.onPrimary,
        )
    }

    internal val declineIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Close,
            contentDescription = "Decline",
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    /**
     * Both tint and modifier are forwarded unchanged, so the caller decides the icon's size and
     * placement.
     */
    internal val envelopeIcon: @Composable (Color, Modifier) -> Unit = { tint, iconModifier ->
        EnvelopeIcon(tint, iconModifier)
    }

    /**
     * Only the tint varies; the size is fixed at 17 dp here rather than taken from the caller.
     */
    internal val pinIcon: @Composable (Color) -> Unit = { tint ->
        PinIcon(tint, Modifier.size(17.dp))
    }

    /**
     * A null contentDescription marks the icon as decorative, so accessibility services skip it;
     * the caller's tint replaces a theme color.
     */
    internal val deleteIcon: @Composable (Color) -> Unit = { tint ->
        Icon(
            Icons.Outlined.Delete,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = tint,
        )
    }

    /**
     * Like envelopeIcon, it passes the caller's tint and modifier through untouched, so the size
     * is set wherever it is used.
     */
    internal val peopleIcon: @Composable (Color, Modifier) -> Unit = { tint, iconModifier ->
        PeopleIcon(tint, iconModifier)
    }
}
