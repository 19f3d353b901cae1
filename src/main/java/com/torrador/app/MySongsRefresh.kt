/*
 * Suspending helper that awaits refresh on the given songs view model, so it can only be called
 * from a coroutine.
 */
package com.torrador.app

import com.torrador.app.song.MySongsViewModel

private suspend fun refreshMySongs(songsViewModel: MySongsViewModel) {
    songsViewModel.refresh()
}
