/*
 * Waits for the sheet to finish hiding before calling code.
 */
package com.torrador.app.ui.song

import androidx.compose.material3.SheetState

private suspend fun HideSheetThenCode(sheetState: SheetState, code: () -> Unit) {
    sheetState.hide()
    code()
}
