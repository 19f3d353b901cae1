/*
 * Invoking the object like a function draws the filled Material settings icon in the caller's tint
 * and modifier. It has no content description.
 */
package com.torrador.app.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

object AccountMenuSettingsIcon {
    @Composable
    operator fun invoke(tint: Color, mod: Modifier) {
        Icon(Icons.Filled.Settings, null, mod, tint)
    }
}
