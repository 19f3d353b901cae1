package com.torrador.app.ui.library

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Holds content lambdas that capture no state, so one shared instance of each is reused on every
 * recomposition instead of a new one being allocated. lambda_1 and lambda_3 read private backing
 * values through getters, while lambda_2 is stored directly. The LazyItemScope receivers mean
 * lambda_2 and lambda_3 can only run as lazy list item content.
 */
internal object ComposableSingletonsSavedAlbumsScreen {

    /**
     * A stable, singleton instance of the composable lambda for the back icon.
     */
    private val `lambda-1`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            tint = MaterialTheme.colorScheme.onBackground,
        )
    }

    /**
     * The back icon shown in the top bar of the saved albums screen.
     */
    val lambda_1: @Composable () -> Unit
        get() = `lambda-1`

    /**
     * "No saved albums yet" text
     */
    val lambda_2: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "No saved albums yet. Open an album and tap Save to keep it here.",
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }

    /**
     * A stable, singleton instance of the composable lambda for the spacer item.
     */
    private val `lambda-3`: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(32.dp))
    }

    /**
     * The trailing spacer item of the saved albums list.
     */
    val lambda_3: @Composable LazyItemScope.() -> Unit
        get() = `lambda-3`
}
