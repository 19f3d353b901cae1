package com.torrador.app

import com.torrador.app.changelog.WhatsNewViewModel

/**
 * Opens the What's New changelog.
 */
private suspend fun openWhatsNewOnSignIn(
    whatsNewViewModel: WhatsNewViewModel,
) {
    // No sign-in check happens here; callers decide when this runs.
    whatsNewViewModel.open()
}
