/*
 * Shared header pieces for pages opened from settings. BackTitleRow puts a back IconButton holding
 * BackArrow beside a heavy headline title, and tints both with the theme's onBackground colour so
 * the arrow and the text match. Callers pass enabled = false to lock the back action while work
 * runs, as the delete-account page does while loading.
 */
package com.torrador.app.ui.profile

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** The settings screen's back arrow: 20dp, in the text colour. */
@Composable
internal fun BackArrow() {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Back",
        modifier = Modifier.size(20.dp),
        tint = MaterialTheme.colorScheme.onBackground,
    )
}

/** The back arrow and the title of a page that opens from settings. */
@Composable
internal fun BackTitleRow(title: String, onBack: () -> Unit, enabled: Boolean = true) {
    Row(
        modifier = Modifier.padding(start = 4.dp, top = 4.dp, end = 20.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Disabling the button only stops taps. The arrow keeps its onBackground tint because
        // BackArrow sets its tint explicitly and takes no enabled flag.
        IconButton(onClick = onBack, enabled = enabled) { BackArrow() }
        Text(
            title,
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Black,
            color = MaterialTheme.colorScheme.onBackground,
        )
    }
}
