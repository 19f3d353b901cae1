/*
 * Holds an album and passes its id to the presave toggle when invoked.
 */
package com.torrador.app.ui.home

import com.torrador.app.album.Album

private class TogglePresaveClick(
    private val onTogglePresave: (String) -> Unit,
    private val album: Album,
) : () -> Unit {
    override fun invoke() {
        onTogglePresave(album.id)
    }
}
