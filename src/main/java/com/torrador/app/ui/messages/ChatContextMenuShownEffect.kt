/*
 * Sets the supplied flag to true, marking the context menu as shown.
 */
package com.torrador.app.ui.messages

import androidx.compose.runtime.MutableState

internal suspend fun chatContextMenuShownEffect(
    shownState: MutableState<Boolean>,
) {
    shownState.value = true
}
