/*
 * Holds the fixed pieces of a notifications list screen: a notifications icon, a back icon, a
 * settings icon, two section headers and a 28 dp spacer. The three icons take the theme's
 * onBackground tint. The last three lambdas take LazyItemScope as their receiver, so they serve as
 * item content in a lazy list. Each lambda is a val on one object, so it is built once and shared.
 */
package com.torrador.app.ui.notifications

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object `ComposableSingletons$NotificationsScreenKt` {
  internal val `lambda$685052761`: @Composable () -> Unit = (
    @Composable fun() {
      // No modifier is passed, so this icon keeps Icon's default size, while the back and settings
      // icons below fix theirs at 22 dp.
      Icon(
        imageVector = Icons.Filled.Notifications,
        contentDescription = "Notifications",
        tint = MaterialTheme.colorScheme.onBackground
      )
    }
  )

  internal val `lambda$34197274`: @Composable () -> Unit = (
    @Composable fun() {
      Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Back",
        modifier = Modifier.size(22.dp),
        tint = MaterialTheme.colorScheme.onBackground
      )
    }
  )

  internal val `lambda$-1449316797`: @Composable () -> Unit = (
    @Composable fun() {
      Icon(
        imageVector = Icons.Filled.Settings,
        contentDescription = "Notification settings",
        modifier = Modifier.size(22.dp),
        tint = MaterialTheme.colorScheme.onBackground
      )
    }
  )

  internal val `lambda$-1022803412`: @Composable LazyItemScope.() -> Unit = (
    @Composable fun LazyItemScope.() {
      // SectionLabel is called unqualified with no import, so it comes from this package; the two
      // header items differ only in their text.
      SectionLabel("New")
    }
  )

  internal val `lambda$1373829973`: @Composable LazyItemScope.() -> Unit = (
    @Composable fun LazyItemScope.() {
      SectionLabel("Earlier")
    }
  )

  internal val `lambda$-1184138137`: @Composable LazyItemScope.() -> Unit = (
    @Composable fun LazyItemScope.() {
      // Adds 28 dp of vertical gap as a lazy item of its own.
      Spacer(Modifier.height(28.dp))
    }
  )
}
