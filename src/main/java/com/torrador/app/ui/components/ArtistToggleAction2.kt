/*
 * Fixes one artist into the toggle callback so a click needs no arguments.
 */
package com.torrador.app.ui.components

import com.torrador.app.song.ArtistSummary

internal class ArtistToggleAction2(
    private val onToggle: (ArtistSummary) -> Unit,
    private val artist: ArtistSummary,
) : () -> Unit {
    override fun invoke() = onToggle(artist)
}
