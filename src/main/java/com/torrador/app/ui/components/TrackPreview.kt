package com.torrador.app.ui.components

import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import com.torrador.app.data.storage.AudioStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Presentation helper that resolves a storage path to a signed URL and plays it as a preview
 * on [player].
 */
class TrackPreview(
    private val player: ExoPlayer,
    private val audioStorage: AudioStorage,
    private val onStateChange: (String?) -> Unit,
) {
    private var generation = 0

    /**
     * Starts previewing [audioPath], or stops it if this path is already playing.
     *
     * Reports [audioPath] as playing right away; if no signed URL can be resolved, the
     * playing path is reset to null.
     */
    internal fun toggle(audioPath: String, playingPath: String?, scope: CoroutineScope) {
        // A second tap on the path already playing stops it instead of restarting.
        if (playingPath == audioPath) { stop(); return }
        // Reported before the URL fetch so the UI marks the row as playing at once.
        onStateChange(audioPath)
        val token = ++generation
        scope.launch {
            val url = audioStorage.signedUrl(audioPath).getOrNull()
            if (token != generation) return@launch
            if (url == null) { onStateChange(null); return@launch }
            player.setMediaItem(MediaItem.fromUri(url))
            player.prepare()
            player.play()
        }
    }

    fun stop() {
        generation++
        player.stop()
        // Clearing the items means a later prepare() has nothing old to resume.
        player.clearMediaItems()
        onStateChange(null)
    }
}
