/*
 * Wraps the quiet sync as a no-argument callback; the trailing Unit discards any result.
 */
package com.torrador.app

import com.torrador.app.messaging.MessagesViewModel

@Suppress("FunctionName")
fun ChatSyncQuietlyRef(viewModel: MessagesViewModel) = {
    viewModel.syncQuietly()
    Unit
}
