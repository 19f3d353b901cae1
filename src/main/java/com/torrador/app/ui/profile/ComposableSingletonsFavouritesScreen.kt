/*
 * Supplies fixed composable lambdas for the favourites screen, each a top-level val that is
 * created once and then shared. They cover a back-arrow icon, a bold "Save" label and three
 * lazy-list item bodies for loading, spacing and empty states. Colours and typography come from
 * MaterialTheme at the point of composition, so they follow the active theme.
 */
package com.torrador.app.ui.profile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.font.FontWeight

import com.torrador.app.ui.components.AppLoader

/**
 * Lambdas extracted from [FavouritesScreen] (Compose compiler singleton pattern).
 */
internal val `lambda$940265764`: @Composable () -> Unit = {
    Icon(
        Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back",
        tint = MaterialTheme.colorScheme.onBackground
    )
}

/**
 * The RowScope receiver means this lambda can only be passed where row content is expected.
 */
internal val `lambda$-443454361`: @Composable RowScope.() -> Unit = {
    Text("Save", style = MaterialTheme.typography.labelLarge,
        color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
}

/**
 * Shows the loading-state list item: the loader sits centred across the full width with 48 dp
 * above and below it, so the band is 96 dp plus the loader's height.
 */
internal val `lambda$893716221`: @Composable LazyItemScope.() -> Unit = {
    Box(Modifier
        .fillMaxWidth()
        .padding(vertical = 48.dp), contentAlignment = Alignment.Center) {
        AppLoader(color = MaterialTheme.colorScheme.primary)
    }
}

/**
 * Adds a fixed 20 dp vertical gap as its own list item.
 */
internal val `lambda$-970586919`: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(20.dp))
}

/**
 * Shows the empty-state list item, passing a fixed hint to EmptyNote.
 */
internal val `lambda$1999782260`: @Composable LazyItemScope.() -> Unit = {
    EmptyNote("Like some tracks and they turn up here to choose from.")
}
