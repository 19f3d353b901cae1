/*
 * Wraps a BackgroundsViewModel as a function that returns imageUrl for the given name.
 */
package com.torrador.app

import com.torrador.app.backgrounds.BackgroundsViewModel

private class BackgroundImageUrl(
    private val viewModel: BackgroundsViewModel,
) : (String) -> String {
    override fun invoke(name: String): String = viewModel.imageUrl(name)
}
