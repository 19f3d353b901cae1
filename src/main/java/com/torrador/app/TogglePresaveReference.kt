/*
 * Turns the browse view model's presave toggle into a callback that takes an id.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel

@Suppress("FunctionName")
fun TogglePresaveReference(viewModel: BrowseViewModel) = { id: String ->
    viewModel.togglePresave(id)
}
