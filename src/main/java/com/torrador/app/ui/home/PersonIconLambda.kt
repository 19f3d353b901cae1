/*
 * Renders the filled Material Person vector through the (tint, modifier) composable slot type,
 * passing both arguments to Icon.
 */
package com.torrador.app.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * A null contentDescription marks the icon as decorative for accessibility services.
 */
internal val PersonIconLambda: @Composable (tint: Color, mod: Modifier) -> Unit = { tint, mod ->
    Icon(
        imageVector = Icons.Filled.Person,
        contentDescription = null,
        modifier = mod,
        tint = tint,
    )
}
