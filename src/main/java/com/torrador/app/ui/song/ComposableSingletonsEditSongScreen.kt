/*
 * Holds three composable lambdas that the edit-song screen can pass as slot content: a back-arrow
 * icon, a bold Save label and an info note. Each one is built once through
 * composableLambdaInstance with a fixed key and tracked set to false. The screen therefore reuses
 * the same instance on every recomposition instead of allocating a new lambda. None of them reads
 * outside state. Colors and typography come from MaterialTheme when the lambda runs, so they
 * follow whichever theme wraps the caller.
 */
package com.torrador.app.ui.song

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Shared composable lambdas used by EditSongScreen.
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$EditSongScreenKt` {
    /**
     * The cast turns the runtime lambda back into the plain function type that slot parameters
     * expect, which is why the object suppresses unchecked-cast warnings.
     */
    internal val `lambda$_1654533281`: (Composer, Int) -> Unit = composableLambdaInstance(
        key = -1654533281,
        tracked = false,
        block = @Composable {
            // The Back description gives this icon an accessibility label, unlike the decorative
            // info icon further down.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Back",
                tint = MaterialTheme.colorScheme.onBackground,
            )
        }
    ) as (Composer, Int) -> Unit
    /**
     * The RowScope parameter fits slots whose content is laid out inside a Row, such as button
     * content; the scope itself is ignored.
     */
    internal val `lambda$43937826`: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(
        key = 43937826,
        tracked = false,
        block = @Composable { _: RowScope ->
            Text(
                text = "Save",
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    ) as (RowScope, Composer, Int) -> Unit
    /**
     * The AnimatedVisibilityScope parameter fits AnimatedVisibility content, so the caller can
     * animate the note in and out; the scope is not used.
     */
    internal val `lambda$_2129593441`: (AnimatedVisibilityScope, Composer, Int) -> Unit = composableLambdaInstance(
        key = -2129593441,
        tracked = false,
        block = @Composable { _: AnimatedVisibilityScope ->
            Row(
                modifier = Modifier.padding(top = 10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // A null description marks the icon as decorative because the text beside it
                // carries the meaning. The 1 dp top padding lines the 15 dp icon up with the first
                // line of text under Alignment.Top.
                Icon(
                    imageVector = Icons.Outlined.Info,
                    contentDescription = null,
                    modifier = Modifier
                        .padding(top = 1.dp)
                        .size(15.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(modifier = Modifier.width(6.dp))
                // The Text has no weight, so it is measured against the width left after the icon
                // and spacer, and it wraps onto more lines while the icon stays pinned at the top.
                Text(
                    text = "New artists get a request when you save. Until they accept, the track may be hidden from listeners.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    ) as (AnimatedVisibilityScope, Composer, Int) -> Unit
}
