/*
 * Shared composable slot contents for the settings screen, each created once in a single object so
 * callers reuse the same instance instead of building a new lambda. One plain back-arrow lambda
 * needs no parameter. Every other entry takes a Color, so the caller picks the tint when it
 * invokes the slot.
 */
package com.torrador.app.ui.profile

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.ComposeCompilerApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Shared composable lambdas of the settings screen; the tinted icons are defined in their own lambda classes.
@OptIn(ComposeCompilerApi::class)
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$SettingsScreenKt` {
    /**
     * This is a plain lambda rather than a composableLambdaInstance wrapper. It reads onBackground
     * from MaterialTheme each time it composes, so the arrow follows the active color scheme, and
     * "Back" gives it an accessible label.
     */
    internal val `lambda$198256648`: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", modifier = Modifier.size(20.dp), tint = MaterialTheme.colorScheme.onBackground)
    }

    /**
     * This and the entries below wrap a body singleton's INSTANCE, each under its own distinct
     * integer key, with the tracked flag false. The cast is unchecked because of the suppression
     * above, so a body that does not accept exactly one Color fails only when invoked.
     */
    internal val `lambda$1694672754`: @Composable (Color) -> Unit = composableLambdaInstance(1694672754, false, `ComposableSingletons$SettingsScreenKt$lambda$1694672754$1`.INSTANCE) as @Composable (Color) -> Unit

    internal val `lambda$_543672613`: @Composable (Color) -> Unit = composableLambdaInstance(-543672613, false, `ComposableSingletons$SettingsScreenKt$4`.INSTANCE) as @Composable (Color) -> Unit

    internal val `lambda$_1946356142`: @Composable (Color) -> Unit = composableLambdaInstance(-1946356142, false, `ComposableSingletons$SettingsScreenKt$3`.INSTANCE) as @Composable (Color) -> Unit

    internal val `lambda$310030391`: @Composable (Color) -> Unit = composableLambdaInstance(310030391, false, `ComposableSingletons$SettingsScreenKt$lambda$310030391$1`.INSTANCE) as @Composable (Color) -> Unit

    internal val `lambda$360712366`: @Composable (Color) -> Unit = composableLambdaInstance(360712366, false, `ComposableSingletons$SettingsScreenKt$lambda$360712366$1`.INSTANCE) as @Composable (Color) -> Unit

    internal val `lambda$2009070842`: @Composable (Color) -> Unit = composableLambdaInstance(2009070842, false, `ComposableSingletons$SettingsScreenKt$lambda$2009070842$1`.INSTANCE) as @Composable (Color) -> Unit

    internal val `lambda$606387313`: @Composable (Color) -> Unit = composableLambdaInstance(606387313, false, `ComposableSingletons$SettingsScreenKt$lambda$606387313$1`.INSTANCE) as @Composable (Color) -> Unit

    internal val `lambda$1424282674`: @Composable (Color) -> Unit = composableLambdaInstance(1424282674, false, `ComposableSingletons$SettingsScreenKt$lambda$1424282674$1`.INSTANCE) as @Composable (Color) -> Unit

    internal val `lambda$266847001`: @Composable (Color) -> Unit = composableLambdaInstance(266847001, false, `ComposableSingletons$SettingsScreenKt$lambda$266847001$1`.INSTANCE) as @Composable (Color) -> Unit

    /**
     * Bodies numbered $1 to $4 are not in declaration order: this entry uses $1, the next uses $2,
     * and the two near the top use $4 and $3.
     */
    internal val `lambda$_1135836528`: @Composable (Color) -> Unit = composableLambdaInstance(-1135836528, false, `ComposableSingletons$SettingsScreenKt$1`.INSTANCE) as @Composable (Color) -> Unit

    internal val `lambda$_1475376840`: @Composable (Color) -> Unit = composableLambdaInstance(-1475376840, false, `ComposableSingletons$SettingsScreenKt$2`.INSTANCE) as @Composable (Color) -> Unit

    internal val `lambda$1077366615`: @Composable (Color) -> Unit = composableLambdaInstance(1077366615, false, `ComposableSingletons$SettingsScreenKt$lambda$1077366615$1`.INSTANCE) as @Composable (Color) -> Unit
}
