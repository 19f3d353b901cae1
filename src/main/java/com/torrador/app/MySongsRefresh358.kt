/*
 * Zero-argument callback that asks the songs view model to refresh.
 */
package com.torrador.app

import com.torrador.app.song.MySongsViewModel

private class MySongsRefresh358(private val viewModel: MySongsViewModel) : () -> Unit {
    override fun invoke() { viewModel.refresh() }
}
