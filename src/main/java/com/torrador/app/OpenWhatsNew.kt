/*
 * Wraps a WhatsNewViewModel as a suspending no-argument action that awaits open.
 */
package com.torrador.app

import com.torrador.app.changelog.WhatsNewViewModel

private class OpenWhatsNew(
    private val whatsNewViewModel: WhatsNewViewModel,
) : suspend () -> Unit {
    override suspend fun invoke() {
        whatsNewViewModel.open()
    }
}
