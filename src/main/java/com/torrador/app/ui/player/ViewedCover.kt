package com.torrador.app.ui.player

/** A cover the user is looking at. */
data class ViewedCover(
    val artworkUrl: String?,
    val title: String,
    val artistName: String?,
)
