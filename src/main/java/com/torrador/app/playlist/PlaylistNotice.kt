/*
 * Immutable notice carrying a numeric id and its display text.
 */
package com.torrador.app.playlist

data class PlaylistNotice(
    val id: Long,
    val text: String,
)
