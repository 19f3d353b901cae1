/*
 * Holds composable values that each take a tint colour and a modifier, so a menu can draw an icon
 * in whatever colour and size its caller chooses. Because they are top-level vals, each is created
 * once and the same instance is handed out on every read.
 */
package com.torrador.app.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Like every entry here except the second, this one only points at another value of the same
 * (Color, Modifier) type, so reading it yields that value's instance.
 */
internal val accountMenuLambda1: @Composable (Color, Modifier) -> Unit = accountMenuLambda1Content

/**
 * The only entry written inline: draws the filled Edit icon with a null content description,
 * marking it decorative for accessibility, and passes tint and modifier straight through.
 */
internal val accountMenuLambda2: @Composable (Color, Modifier) -> Unit = { tint, mod ->
        Icon(
            Icons.Filled.Edit, null, modifier = mod, tint = tint
        )
}

internal val accountMenuLambda3: @Composable (Color, Modifier) -> Unit = accountMenuLambda3Content

internal val accountMenuLambda4: @Composable (Color, Modifier) -> Unit = accountMenuLambda4Content

internal val accountMenuLambda5: @Composable (Color, Modifier) -> Unit = accountMenuLambda5Content

internal val accountMenuLambda6: @Composable (Color, Modifier) -> Unit = accountMenuLambda6Content

internal val accountMenuLambda7: @Composable (Color, Modifier) -> Unit = accountMenuLambda7Content

internal val accountMenuLambda8: @Composable (Color, Modifier) -> Unit = accountMenuLambda8Content

internal val accountMenuLambda9: @Composable (Color, Modifier) -> Unit = accountMenuLambda9Content

internal val accountMenuLambda10: @Composable (Color, Modifier) -> Unit = accountMenuLambda10Content

internal val accountMenuLambda11: @Composable (Color, Modifier) -> Unit = accountMenuLambda11Content
