/*
 * Draws a rounded search row whose text belongs to the caller: each edit goes out through
 * onQueryChange and comes back as query, so the field keeps no text state of its own. Whether
 * query is empty decides two things on each recomposition. It decides whether the placeholder
 * layer sits under the input, and whether the trailing slot shows a clear button or a spacer.
 */
package com.torrador.app.ui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.torrador.app.ui.theme.AppShapes

/**
 * The app's one-line search box: a search glyph, the [query] (or the [placeholder] while it is
 * empty, changing with an animation), and a clear action once something is typed. The keyboard's
 * search key calls [onSearch].
 */
@Composable
fun AppSearchField(
    query: String,
    onQueryChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "Search",
    onSearch: () -> Unit = {},
) {
    // Padding is set on the start side only. The end gap comes from the trailing clear button or
    // the 12 dp spacer, so typed text never runs into the right edge.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(44.dp)
            .clip(AppShapes.input)
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(start = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Filled.Search, null, tint = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        // Weight 1 gives this box all the width left after the glyph, the gap and the trailing
        // slot, and the text field fills it.
        Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
            // The placeholder is composed before BasicTextField, so the input is drawn on top of
            // it and still takes taps. It leaves the composition on the first typed character. A
            // new placeholder arriving while the query is empty animates in as a new target state.
            if (query.isEmpty()) AnimatedContent(targetState = placeholder, label = "searchWord", content = searchWordLambda)
            BasicTextField(
                value = query,
                onValueChange = onQueryChange,
                singleLine = true,
                textStyle = MaterialTheme.typography.bodyMedium.copy(color = MaterialTheme.colorScheme.onBackground),
                cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { onSearch() }),
                modifier = Modifier.fillMaxWidth(),
            )
        }
        if (query.isNotEmpty()) {
            // Clearing only sends an empty string to the caller. The caller's state update is what
            // hides this button and brings the placeholder back.
            IconButton(onClick = { onQueryChange("") }, content = clearIconLambda)
        } else {
            Spacer(Modifier.width(12.dp))
        }
    }
}
