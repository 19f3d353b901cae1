/*
 * Wraps a BackgroundsViewModel as a callback that forwards each chosen BackgroundTab to selectTab
 * and returns nothing.
 */
package com.torrador.app

import com.torrador.app.backgrounds.BackgroundTab
import com.torrador.app.backgrounds.BackgroundsViewModel

private class BackgroundTabSelect(
    private val viewModel: BackgroundsViewModel,
) : (BackgroundTab) -> Unit {
    override fun invoke(tab: BackgroundTab) {
        viewModel.selectTab(tab)
    }
}
