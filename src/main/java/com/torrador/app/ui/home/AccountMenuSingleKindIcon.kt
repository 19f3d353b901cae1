/*
 * Callable singleton that hands the shared singleKindIcon vector to Material's Icon with the
 * caller's tint and modifier and no description.
 */
package com.torrador.app.ui.home

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.torrador.app.ui.components.singleKindIcon

object AccountMenuSingleKindIcon {
    @Composable
    operator fun invoke(tint: Color, mod: Modifier) {
        Icon(singleKindIcon, null, mod, tint)
    }
}
