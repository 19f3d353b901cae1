/*
 * Holds seventeen fixed pieces of composable UI content: text labels, section headers, spacers,
 * empty-state messages and two icons. Each is a val of an object, so each lambda is created once,
 * when the object initializes, and the same instance is returned on every read. None takes
 * parameters or captures outer state. Colors and type styles come from MaterialTheme when the
 * lambda runs, so they follow the theme around the caller. The receiver type of each val limits
 * where it can be passed: a plain content slot, a lazy-list item or row content.
 */
package com.torrador.app.ui.artist

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torrador.app.ui.components.FlagIcon
import com.torrador.app.ui.components.SectionHeader
import com.torrador.app.ui.components.shareBoxIcon

internal object ComposableSingletons {
    /**
     * No color is passed, so Text uses the content color of whatever container it is placed in.
     */
    val `lambda-1`: @Composable () -> Unit = {
        Text(
            text = "Report",
            style = MaterialTheme.typography.bodyMedium,
        )
    }
    /**
     * The icon is fixed at 16dp and tinted onSurface to match surface-colored containers.
     */
    val `lambda-2`: @Composable () -> Unit = {
        FlagIcon(
            color = MaterialTheme.colorScheme.onSurface,
            modifier = Modifier.size(16.dp),
        )
    }
    /**
     * With the LazyItemScope receiver, this lambda can serve as a lazy-list item's content.
     */
    val `lambda-3`: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(32.dp))
    }
    val `lambda-4`: @Composable () -> Unit = {
        SectionHeader("Taste")
    }
    val `lambda-5`: @Composable () -> Unit = {
        SectionHeader("Top artists")
    }
    /**
     * This hint and the next share padding, color and style, so changing one alone makes them
     * differ.
     */
    val `lambda-6`: @Composable () -> Unit = {
        Text(
            text = "Pick up to 5 songs to lead your profile.",
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 2.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
    val `lambda-7`: @Composable () -> Unit = {
        Text(
            text = "Pick a release to lead your page.",
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 2.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
    val `lambda-8`: @Composable () -> Unit = {
        SectionHeader("Albums and EPs")
    }
    val `lambda-9`: @Composable () -> Unit = {
        SectionHeader("All tracks")
    }
    val `lambda-10`: @Composable () -> Unit = {
        Spacer(Modifier.height(12.dp))
    }
    val `lambda-11`: @Composable LazyItemScope.() -> Unit = {
        EmptyTabMessage("No albums or EPs yet.")
    }
    /**
     * This is the same 12dp gap as lambda-10, but its LazyItemScope receiver means only
     * item-content slots accept it.
     */
    val `lambda-12`: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(12.dp))
    }
    /**
     * The RowScope receiver fits a row content slot, and the Bold weight replaces the weight of
     * the inherited style.
     */
    val `lambda-13`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Upload music",
            fontWeight = FontWeight.Bold,
        )
    }
    val `lambda-14`: @Composable () -> Unit = {
        EmptyTabMessage("No public playlists yet.")
    }
    val `lambda-15`: @Composable () -> Unit = {
        SectionHeader("Playlists")
    }
    /**
     * The AutoMirrored arrow flips in right-to-left layouts, and contentDescription gives screen
     * readers a label.
     */
    val `lambda-16`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            modifier = Modifier.size(22.dp),
            tint = MaterialTheme.colorScheme.onBackground,
        )
    }
    val `lambda-17`: @Composable () -> Unit = {
        Icon(
            imageVector = shareBoxIcon,
            contentDescription = "Share this page",
            modifier = Modifier.size(19.dp),
            tint = MaterialTheme.colorScheme.onBackground,
        )
    }
}
