/*
 * Wraps a WhatsNewViewModel as a function returning imageUrl for the given name.
 */
package com.torrador.app

import com.torrador.app.changelog.WhatsNewViewModel

private class WhatsNewImageUrl(
    private val viewModel: WhatsNewViewModel,
) : (String) -> String {
    override fun invoke(name: String): String = viewModel.imageUrl(name)
}
