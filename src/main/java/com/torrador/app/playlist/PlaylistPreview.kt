/*
 * Display summary of a playlist: cover strings plus song count, empty by default.
 */
package com.torrador.app.playlist

data class PlaylistPreview(
    val covers: List<String> = emptyList(),
    val songCount: Int = 0,
)
