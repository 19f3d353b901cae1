/*
 * Holds ready-made composable lambdas for the artist page: section headers, hint texts, spacers,
 * empty-list messages and top-bar icons. Each one is stored as a val inside an object, so callers
 * get the same lambda instance every time they pass it as slot content. The receiver type of each
 * lambda decides where it can go.
 */
package com.torrador.app.ui.artist

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torrador.app.ui.components.FlagIcon
import com.torrador.app.ui.components.SectionHeader
import com.torrador.app.ui.components.shareBoxIcon

internal object ArtistPageScreenLambdas {
  internal val reportLabel: @Composable () -> Unit = { Text("Report", style = MaterialTheme.typography.bodyMedium) }

  internal val reportIcon: @Composable () -> Unit = { FlagIcon(MaterialTheme.colorScheme.onSurface, Modifier.size(16.dp)) }

  /**
   * The LazyItemScope receiver lets this go straight into a lazy list's item block, and it leaves
   * a 32.dp gap after the last row.
   */
  internal val bottomSpacer: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(32.dp)) }

  internal val tasteHeader: @Composable () -> Unit = { SectionHeader("Taste") }

  internal val topArtistsHeader: @Composable () -> Unit = { SectionHeader("Top artists") }

  /**
   * The 20.dp horizontal padding is the same as pinnedReleaseHint's, so both hints line up under
   * their section headers.
   */
  internal val pinnedSongsHint: @Composable () -> Unit = { Text("Pick up to 5 songs to lead your profile.", modifier =
      Modifier.padding(horizontal = 20.dp, vertical = 2.dp), color = MaterialTheme.colorScheme.onSurfaceVariant,
      style = MaterialTheme.typography.bodySmall) }

  internal val recentPlaysHeader: @Composable () -> Unit = { SectionHeader("Recent plays") }

  internal val pinnedReleaseHint: @Composable () -> Unit = { Text("Pick a release to lead your page.", modifier =
      Modifier.padding(horizontal = 20.dp, vertical = 2.dp), color = MaterialTheme.colorScheme.onSurfaceVariant,
      style = MaterialTheme.typography.bodySmall) }

  internal val albumsHeader: @Composable () -> Unit = { SectionHeader("Albums and EPs") }

  internal val allTracksHeader: @Composable () -> Unit = { SectionHeader("All tracks") }

  internal val smallSpacer: @Composable () -> Unit = { Spacer(Modifier.height(12.dp)) }

  /**
   * Unlike noPlaylistsMessage, this has a LazyItemScope receiver, so it can only be used as
   * lazy-list item content.
   */
  internal val noAlbumsMessage: @Composable LazyItemScope.() -> Unit = { EmptyTabMessage("No albums or EPs yet.") }

  internal val albumsBottomSpacer: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(12.dp)) }

  internal val noPlaylistsMessage: @Composable () -> Unit = { EmptyTabMessage("No public playlists yet.") }

  internal val playlistsHeader: @Composable () -> Unit = { SectionHeader("Playlists") }

  /**
   * The RowScope receiver fits the content slot of Material3 buttons, which lay out their children
   * in a Row.
   */
  internal val uploadMusicLabel: @Composable RowScope.() -> Unit = { Text("Upload music", fontWeight = FontWeight.Bold) }

  /**
   * The positional arguments are image vector, content description, modifier and tint, in that
   * order. "Back" is the label accessibility services announce.
   */
  internal val backIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", Modifier.size(22.dp),
      MaterialTheme.colorScheme.onBackground) }

  /**
   * This icon is 19.dp while the back icon is 22.dp. Both share the onBackground tint.
   */
  internal val shareIcon: @Composable () -> Unit = { Icon(shareBoxIcon, "Share this page", Modifier.size(19.dp),
      MaterialTheme.colorScheme.onBackground) }
}
