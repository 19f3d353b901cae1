/*
 * Runs story only after the suspending hide of the sheet returns.
 */
package com.torrador.app.ui.song

import androidx.compose.material3.SheetState

private suspend fun HideSheetThenStory(sheetState: SheetState, story: () -> Unit) {
    sheetState.hide()
    story()
}
