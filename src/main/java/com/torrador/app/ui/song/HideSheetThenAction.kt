/*
 * Suspends until the sheet has finished hiding, then runs action.
 */
package com.torrador.app.ui.song

import androidx.compose.material3.SheetState

private suspend fun HideSheetThenAction(sheetState: SheetState, action: () -> Unit) {
    sheetState.hide()
    action()
}
