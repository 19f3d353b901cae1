/*
 * Supplies Compose content for a message list screen: icons for header and request actions, and
 * spacer items for a lazy list. Each value is a val on a singleton object, built once on first
 * access and reused by every caller. Some take a tint, or a tint and a modifier, so the call site
 * decides color and size; the rest fix both and read theme colors from MaterialTheme when
 * composed.
 */
@file:Suppress("RedundantVisibilityModifier", "MemberVisibilityCanBePrivate")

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

internal object `ComposableSingletons$MessagesScreenKt` {
  /**
   * Passes the caller's tint and modifier straight to EnvelopeIcon, so this slot sets neither
   * color nor size itself.
   */
  internal val `lambda$_1797359670`: @Composable (tint: Color, iconModifier: Modifier) -> Unit =
      { tint: Color, iconModifier: Modifier ->
    EnvelopeIcon(tint, iconModifier)
  }

  /**
   * Same forwarding as the envelope slot above, here for PeopleIcon.
   */
  internal val `lambda$_1929631679`: @Composable (tint: Color, iconModifier: Modifier) -> Unit =
      { tint: Color, iconModifier: Modifier ->
    PeopleIcon(tint, iconModifier)
  }

  /**
   * The caller controls only the color here, while the size stays fixed at 17 dp.
   */
  internal val `lambda$_1059853555`: @Composable (tint: Color) -> Unit = { tint: Color ->
    PinIcon(tint, Modifier.size(17.dp))
  }

  /**
   * The LazyItemScope receiver means this is used as a lazy list item; it adds 6 dp of vertical
   * space, unlike the 32 dp spacer below.
   */
  internal val `lambda$_1000572340`: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(6.dp))
  }

  internal val `lambda$1445917661`: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(32.dp))
  }

  internal val `lambda$_929127579`: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Add,
        contentDescription = "New message",
        modifier = Modifier.size(18.dp),
        tint = MaterialTheme.colorScheme.onBackground,
    )
  }

  internal val `lambda$573529436`: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Settings,
        contentDescription = "Message settings",
        modifier = Modifier.size(17.dp),
        tint = MaterialTheme.colorScheme.onBackground,
    )
  }

  /**
   * The onPrimary tint suits an icon drawn on a primary-colored container, whereas the Decline
   * icon uses onSurfaceVariant instead.
   */
  internal val `lambda$924295472`: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Check,
        contentDescription = "Accept",
        modifier = Modifier.size(16.dp),
        tint = MaterialTheme.colorScheme.onPrimary,
    )
  }

  /**
   * A null content description leaves the icon out of accessibility text, and the tint comes from
   * the caller, so its color can change with state.
   */
  internal val `lambda$_415534538`: @Composable (tint: Color) -> Unit = { tint: Color ->
    Icon(
        imageVector = Icons.Outlined.Delete,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
        tint = tint,
    )
  }

  internal val `lambda$_1550641895`: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Close,
        contentDescription = "Decline",
        modifier = Modifier.size(16.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
  }

  internal val `lambda$353505167`: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Back",
        modifier = Modifier.size(21.dp),
        tint = MaterialTheme.colorScheme.onBackground,
    )
  }
}
