/*
 * Hides the sheet, then passes packageName to onShareTo once hiding completes.
 */
package com.torrador.app.ui.song

import androidx.compose.material3.SheetState

private suspend fun HideSheetThenShareTo(
    sheetState: SheetState,
    onShareTo: (String) -> Unit,
    packageName: String,
) {
    sheetState.hide()
    onShareTo(packageName)
}
