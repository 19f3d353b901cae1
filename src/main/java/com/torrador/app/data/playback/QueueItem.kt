/*
 * Holds one queue entry with the details shown for it.
 */
package com.torrador.app.data.playback

data class QueueItem(
    val songId: String,
    val title: String,
    val artistName: String?,
    val artworkUrl: String?,
)
