/*
 * Supplies fixed Compose content for a chat screen: labels for row-scoped action buttons, text
 * entries for a message menu, and sized icons for a top bar. Each value is a val on a singleton
 * object, created once on first access, so every caller passing one gets the same lambda instance.
 * None takes arguments, so only colors and type styles vary, read from MaterialTheme wherever the
 * lambda is composed.
 */
@file:Suppress("RedundantVisibilityModifier", "MemberVisibilityCanBePrivate")

package com.torrador.app.ui.messages

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object `ComposableSingletons$ChatScreenKt` {
  /**
   * The RowScope receiver lets this go where a button-style slot expects row content, and the
   * label keeps the color that slot supplies.
   */
  internal val `lambda$1585101230`: @Composable RowScope.() -> Unit = {
    Text(text = "Unblock")
  }

  /**
   * Unlike the Unblock label, this sets the primary color itself, overriding whatever color the
   * enclosing slot would give.
   */
  internal val `lambda$_1533662110`: @Composable RowScope.() -> Unit = {
    Text(
        text = "Block",
        color = MaterialTheme.colorScheme.primary,
    )
  }

  internal val `lambda$_1886460581`: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.MoreVert,
        contentDescription = "More",
        modifier = Modifier.size(20.dp),
        tint = MaterialTheme.colorScheme.onBackground,
    )
  }

  internal val `lambda$_1467920939`: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Back",
        modifier = Modifier.size(21.dp),
        tint = MaterialTheme.colorScheme.onBackground,
    )
  }

  internal val `lambda$_2034136262`: @Composable () -> Unit = {
    Text(
        text = "Copy",
        style = MaterialTheme.typography.bodyMedium,
    )
  }

  /**
   * The error color sets this destructive choice apart from Copy and View profile, which keep the
   * default text color.
   */
  internal val `lambda$_824174799`: @Composable () -> Unit = {
    Text(
        text = "Delete for everyone",
        color = MaterialTheme.colorScheme.error,
        style = MaterialTheme.typography.bodyMedium,
    )
  }

  internal val `lambda$_1599829038`: @Composable () -> Unit = {
    Text(
        text = "View profile",
        style = MaterialTheme.typography.bodyMedium,
    )
  }

  internal val `lambda$_830691239`: @Composable RowScope.() -> Unit = {
    Text(text = "Delete")
  }

  internal val `lambda$_2087255968`: @Composable RowScope.() -> Unit = {
    Text(text = "Accept")
  }
}
