/*
 * Holds the composable lambdas for the song menu sheet: a standard drag handle and two icon slots.
 * Each one is created once through composableLambdaInstance with a fixed key and tracked set to
 * false, so callers share one instance across recompositions. The two icon lambdas take a Color
 * from the caller, so the sheet decides the tint and the lambda fixes only the shape and size.
 */
package com.torrador.app.ui.song

import androidx.compose.foundation.layout.size
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.torrador.app.ui.components.FlagIcon
import com.torrador.app.ui.components.singleKindIcon

// Shared composable lambdas used by SongMenuSheet.
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$SongMenuSheetKt` {
    internal val `lambda$921808363`: (Composer, Int) -> Unit = composableLambdaInstance(
        key = 921808363,
        tracked = false,
        block = @Composable {
            // Uses the Material default handle, so its size and color follow BottomSheetDefaults.
            BottomSheetDefaults.DragHandle()
        }
    ) as (Composer, Int) -> Unit
    /**
     * The tint parameter is passed straight to Icon; the icon drawn is the shared singleKindIcon
     * at 20 dp.
     */
    internal val `lambda$1138305172`: (Color, Composer, Int) -> Unit = composableLambdaInstance(
        key = 1138305172,
        tracked = false,
        block = @Composable { tint: Color ->
            Icon(
                imageVector = singleKindIcon,
                contentDescription = null,
                tint = tint,
                modifier = Modifier.size(20.dp),
            )
        }
    ) as (Color, Composer, Int) -> Unit
    /**
     * FlagIcon takes the tint as its first positional argument and is sized to 19 dp instead of 20
     * dp.
     */
    internal val `lambda$963372811`: (Color, Composer, Int) -> Unit = composableLambdaInstance(
        key = 963372811,
        tracked = false,
        block = @Composable { tint: Color ->
            FlagIcon(
                tint,
                modifier = Modifier.size(19.dp),
            )
        }
    ) as (Color, Composer, Int) -> Unit
}
