/*
 * Hides the sheet fully first, so onDismiss only runs afterwards.
 */
package com.torrador.app.ui.song

import androidx.compose.material3.SheetState

private suspend fun HideSheetThenDismiss(sheetState: SheetState, onDismiss: () -> Unit) {
    sheetState.hide()
    onDismiss()
}
