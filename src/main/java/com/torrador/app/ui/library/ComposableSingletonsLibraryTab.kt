/*
 * Holds fixed composable lambdas for the library tab: vertical spacers, small icons, section
 * headers and an empty-history message. Each lambda lives in a singleton object, so the same
 * instance comes back on every access and every recomposition. Lambdas with a LazyItemScope
 * receiver can be passed directly as lazy list item content. Plain no-argument lambdas fit icon
 * slots. All colors and text styles are read from MaterialTheme when the lambda runs, so they
 * follow the active theme.
 */
package com.torrador.app.ui.library

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.torrador.app.ui.components.AlbumDiscIcon
import com.torrador.app.ui.components.PlaylistNoteIcon
import com.torrador.app.ui.components.SectionHeader

// Stateless composable pieces shared by the library tab.
internal object ComposableSingletonsLibraryTab {
    /**
     * Vertical gap between library sections. Its height comes from SectionGap.
     */
    internal val sectionGapSpacer: @Composable LazyItemScope.() -> Unit = @Composable {
        Spacer(modifier = Modifier.height(SectionGap))
    }

    /**
     * Smaller gap between cards, with its height taken from CardGap.
     */
    internal val cardGapSpacer: @Composable LazyItemScope.() -> Unit = @Composable {
        Spacer(modifier = Modifier.height(CardGap))
    }

    /**
     * The icon is decorative, so contentDescription is null and accessibility services skip it. It
     * uses the primary color, while the other row icons use onBackground.
     */
    internal val favoriteIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Filled.Favorite,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
    }

    /**
     * Both this and albumIcon use project icon composables rather than Material vectors, at the
     * same 20.dp size as the other row icons.
     */
    internal val playlistIcon: @Composable () -> Unit = @Composable {
        PlaylistNoteIcon(
            tint = MaterialTheme.colorScheme.onBackground,
            modifier = Modifier.size(20.dp),
        )
    }

    internal val albumIcon: @Composable () -> Unit = @Composable {
        AlbumDiscIcon(
            tint = MaterialTheme.colorScheme.onBackground,
            modifier = Modifier.size(20.dp),
        )
    }

    internal val artistIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Filled.Person,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.onBackground,
        )
    }

    /**
     * Only the title string differs between this and the other SectionHeader lambdas.
     */
    internal val listeningHistoryHeader: @Composable LazyItemScope.() -> Unit = @Composable {
        SectionHeader(title = "Listening history")
    }

    /**
     * The onSurfaceVariant color and bodyMedium style set this message apart from the row titles.
     * The 20.dp horizontal padding lines it up with the list content.
     */
    internal val listeningHistoryEmptyText: @Composable LazyItemScope.() -> Unit = @Composable {
        Text(
            text = "Songs you play will appear here.",
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }

    /**
     * Draws the same SectionGap height as sectionGapSpacer but is a separate instance.
     */
    internal val historySectionGapSpacer: @Composable LazyItemScope.() -> Unit = @Composable {
        Spacer(modifier = Modifier.height(SectionGap))
    }

    /**
     * Has a non-null description, so screen readers announce it. At 24.dp it is slightly larger
     * than the 20.dp row icons.
     */
    internal val newPlaylistIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Filled.Add,
            contentDescription = "New playlist",
            modifier = Modifier.size(24.dp),
            tint = MaterialTheme.colorScheme.onBackground,
        )
    }

    /**
     * Also has a description, so it is announced rather than skipped.
     */
    internal val settingsIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Filled.Settings,
            contentDescription = "Settings",
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.onBackground,
        )
    }

    /**
     * One of four header lambdas below that differ only in their title text.
     */
    internal val playlistsHeader: @Composable LazyItemScope.() -> Unit = @Composable {
        SectionHeader(title = "Playlists")
    }

    internal val likedSongsHeader: @Composable LazyItemScope.() -> Unit = @Composable {
        SectionHeader(title = "Liked songs")
    }

    internal val albumsHeader: @Composable LazyItemScope.() -> Unit = @Composable {
        SectionHeader(title = "Albums")
    }

    internal val artistsHeader: @Composable LazyItemScope.() -> Unit = @Composable {
        SectionHeader(title = "Artists")
    }
}
