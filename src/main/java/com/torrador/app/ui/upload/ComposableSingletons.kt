/*
 * Holds ready-made composable lambdas for two screens, with one nested object per screen. Each
 * lambda is a val inside an object, so it is built once when that object is first used, and the
 * same instance can then be handed to layouts on every recomposition. Lambdas with a LazyItemScope
 * receiver fit lazy-list item slots. Those taking a String or Color draw whatever the caller
 * passes in, and the rest take no input. The objects share no state and need no call order.
 */
package com.torrador.app.ui.upload

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torrador.app.ui.components.AppLoader
import com.torrador.app.ui.components.MoreHorizIcon
import com.torrador.app.ui.components.SectionHeader

/** Composable lambdas shared by the manage-music and music-stats screens. */
object ComposableSingletons {
    /**
     * Lambdas for the manage-music screen. None of them reads any input, so each draws the same
     * content every time it runs.
     */
    object ManageMusicScreenKt {
        internal val lambda_1536544689: @Composable () -> Unit = {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back",
                Modifier.size(20.dp), tint = MaterialTheme.colorScheme.onBackground)
        }
        /**
         * This note about credited collaborations uses the same padding, colour and bodySmall
         * style as MusicStatsScreenKt.lambda_22105844, so the two screens match.
         */
        internal val lambda_405220488: @Composable LazyItemScope.() -> Unit = {
            Text(
                "Released by other artists. You are credited on these; only the artist " +
                    "who published them can make changes.",
                Modifier.padding(start = 20.dp, end = 20.dp, bottom = 6.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        /**
         * Adds 32 dp of empty space as a list item, the same as
         * MusicStatsScreenKt.lambda_1738567236.
         */
        internal val lambda_1313294309: @Composable LazyItemScope.() -> Unit = {
            Spacer(Modifier.height(32.dp))
        }
        /**
         * Loading item: a fixed 160 dp full-width box with the 24 dp loader centred, so the list
         * keeps its height while loading.
         */
        internal val lambda_1789455644: @Composable LazyItemScope.() -> Unit = {
            Box(Modifier.fillMaxWidth().height(160.dp), contentAlignment = Alignment.Center) { AppLoader(Modifier.size(24.dp)) }
        }
        /**
         * Empty state for the drafts list, passing two fixed strings to StudioEmpty.
         */
        internal val lambda_439143028: @Composable LazyItemScope.() -> Unit = {
            StudioEmpty("No drafts", "Save an upload as a draft and finish it later, here or on the website.")
        }
        /**
         * Passes the muted onSurfaceVariant colour, a 16 dp size and the text "Draft options" to
         * MoreHorizIcon.
         */
        internal val lambda_1549058017: @Composable () -> Unit = {
            MoreHorizIcon(MaterialTheme.colorScheme.onSurfaceVariant, Modifier.size(16.dp), "Draft options")
        }
        /**
         * Uses the theme's error colour, which marks this as a destructive action.
         */
        internal val lambda_1326947160: @Composable () -> Unit = {
            Text("Delete draft", color = MaterialTheme.colorScheme.error)
        }
    }

    /**
     * Lambdas for the music-stats screen. Unlike ManageMusicScreenKt, four of these take caller
     * input: one a String and three a Color.
     */
    object MusicStatsScreenKt {
        /**
         * Draws the same 20 dp back arrow as ManageMusicScreenKt.lambda_1536544689, written with
         * named arguments.
         */
        internal val lambda_925186556: @Composable () -> Unit = {
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Back",
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.onBackground,
            )
        }
        /**
         * Loading item like the manage screen's, but 200 dp tall instead of 160 dp.
         */
        internal val lambda_1628682467: @Composable LazyItemScope.() -> Unit = {
            Box(Modifier.fillMaxWidth().height(200.dp), contentAlignment = Alignment.Center) {
                AppLoader(Modifier.size(24.dp))
            }
        }
        /**
         * Shows the caller's text as a bold titleLarge heading; maxLines = 1 keeps a long value to
         * a single line rather than wrapping.
         */
        internal val lambda_1696290771: @Composable (String) -> Unit = { shown: String ->
            Text(shown, color = MaterialTheme.colorScheme.onBackground,
                fontWeight = FontWeight.Bold, maxLines = 1,
                style = MaterialTheme.typography.titleLarge)
        }
        /**
         * The tint comes from the caller and is passed to PlayCountIcon unchanged.
         */
        internal val lambda_2021686491: @Composable (Color) -> Unit = { tint: Color ->
            PlayCountIcon(tint)
        }
        /**
         * A null content description leaves this icon out of accessibility output; it is drawn at
         * 13 dp, against 14 dp for the person icon below.
         */
        internal val lambda_1966776348: @Composable (Color) -> Unit = { tint: Color ->
            Icon(Icons.Filled.Favorite, null, Modifier.size(13.dp), tint = tint)
        }
        internal val lambda_1568063581: @Composable (Color) -> Unit = { tint: Color ->
            Icon(Icons.Filled.Person, null, Modifier.size(14.dp), tint = tint)
        }
        internal val lambda_266923643: @Composable LazyItemScope.() -> Unit = {
            SectionHeader("All tracks · all time")
        }
        /**
         * Shown in the track list when there is nothing to list.
         */
        internal val lambda_393029036: @Composable LazyItemScope.() -> Unit = {
            EmptyNote("Nothing published yet.")
        }
        internal val lambda_1896447381: @Composable LazyItemScope.() -> Unit = {
            SectionHeader("Collaborations · all time")
        }
        /**
         * States that collaboration figures are already included in the totals, so readers do not
         * add them twice.
         */
        internal val lambda_22105844: @Composable LazyItemScope.() -> Unit = {
            Text(
                "Released by other artists, with you credited. Counted in the totals above.",
                Modifier.padding(start = 20.dp, end = 20.dp, bottom = 6.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        internal val lambda_1738567236: @Composable LazyItemScope.() -> Unit = {
            Spacer(Modifier.height(32.dp))
        }
    }
}
