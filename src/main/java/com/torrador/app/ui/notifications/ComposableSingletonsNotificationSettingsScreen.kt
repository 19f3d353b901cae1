/*
 * Supplies a back-arrow icon and seven icon painters that all share the signature (Color,
 * Modifier) -> Unit, so a caller can pass its own tint and modifier to any of them
 * interchangeably. Five draw a Material icon with no content description, and two delegate to
 * EnvelopeIcon and SpeechBubbleIcon from the components package. Every lambda is a val on one
 * object, so each is built once and the same instance is returned on every use.
 */
package com.torrador.app.ui.notifications

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.torrador.app.ui.components.EnvelopeIcon
import com.torrador.app.ui.components.SpeechBubbleIcon

object `ComposableSingletons$NotificationSettingsScreenKt` {
  /**
   * Unlike the painters below, this one fixes its own 22 dp size and the theme's onBackground
   * tint, and it carries a Back description so accessibility services announce it.
   */
  internal val `lambda$273013932`: @Composable () -> Unit = (
    @Composable fun() {
      Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Back",
        modifier = Modifier.size(22.dp),
        tint = MaterialTheme.colorScheme.onBackground
      )
    }
  )

  /**
   * With a null contentDescription, accessibility services skip this icon, and its tint and
   * modifier come from the caller rather than the theme.
   */
  internal val `lambda$-1299218185`: @Composable (Color, Modifier) -> Unit = (
    @Composable fun(tint: Color, mod: Modifier) {
      Icon(
        imageVector = Icons.Filled.Person,
        contentDescription = null,
        modifier = mod,
        tint = tint
      )
    }
  )

  internal val `lambda$-49187467`: @Composable (Color, Modifier) -> Unit = (
    @Composable fun(tint: Color, mod: Modifier) {
      Icon(
        imageVector = Icons.Filled.Notifications,
        contentDescription = null,
        modifier = mod,
        tint = tint
      )
    }
  )

  internal val `lambda$1745081967`: @Composable (Color, Modifier) -> Unit = (
    @Composable fun(tint: Color, mod: Modifier) {
      // Tint and modifier are passed positionally, so SpeechBubbleIcon's first two parameters must
      // accept a Color and a Modifier in that order.
      SpeechBubbleIcon(
        tint,
        mod
      )
    }
  )

  internal val `lambda$2017518254`: @Composable (Color, Modifier) -> Unit = (
    @Composable fun(tint: Color, mod: Modifier) {
      Icon(
        imageVector = Icons.Filled.Favorite,
        contentDescription = null,
        modifier = mod,
        tint = tint
      )
    }
  )

  internal val `lambda$1472645680`: @Composable (Color, Modifier) -> Unit = (
    @Composable fun(tint: Color, mod: Modifier) {
      Icon(
        imageVector = Icons.Filled.Star,
        contentDescription = null,
        modifier = mod,
        tint = tint
      )
    }
  )

  /**
   * Draws the same Notifications icon as the earlier painter, but as a separate lambda instance.
   */
  internal val `lambda$826976930`: @Composable (Color, Modifier) -> Unit = (
    @Composable fun(tint: Color, mod: Modifier) {
      Icon(
        imageVector = Icons.Filled.Notifications,
        contentDescription = null,
        modifier = mod,
        tint = tint
      )
    }
  )

  internal val `lambda$1200209393`: @Composable (Color, Modifier) -> Unit = (
    @Composable fun(tint: Color, mod: Modifier) {
      // Tint and modifier are passed positionally, so EnvelopeIcon's first two parameters must
      // accept a Color and a Modifier in that order.
      EnvelopeIcon(
        tint,
        mod
      )
    }
  )
}
