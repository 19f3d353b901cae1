package com.torrador.app.playback

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Advances the seek bar's position while a song plays. Does nothing when [playing] is false; otherwise it
 * ticks every 200 ms, refreshing the player's position and saving progress.
 *
 * Play count: once the play counter reports that a song's listened time makes it count, a listening event
 * is recorded for it and its play count is bumped.
 */
internal suspend fun trackProgress(model: PlayerViewModel, scope: CoroutineScope, playing: Boolean) {
    if (!playing) return
    while (true) {
        delay(200L)
        model.musicPlayer.refreshPosition()
        model.rememberProgress()
        // Credits the same 200 ms the delay waited; a non-null id is the song the counter now
        // reports as counted.
        val songId = model.playCounter.addListenedTime(200L)
        if (songId != null) {
            val playId = UUID.randomUUID().toString()
            scope.launch { model.listeningEvents.record(songId, playId) }
            // Falls back to 0 when no song is current or the counted song is no longer the current
            // one.
            var songCount = 0L
            model._currentSong.value?.let {
                if (it.id == songId) {
                    songCount = it.playCount
                }
            }
            PlayCountStore.countPlay(songId, songCount)
        }
    }
}
