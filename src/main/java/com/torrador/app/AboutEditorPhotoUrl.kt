/*
 * Exposes photoUrl as a (String) -> String value whose result is exactly what the held view model
 * returns for the argument.
 */
package com.torrador.app

import com.torrador.app.artist.AboutEditorViewModel

// Function references delegating to AboutEditorViewModel.
private class AboutEditorPhotoUrl(private val receiver: AboutEditorViewModel) : (String) -> String {
    override fun invoke(p1: String): String = receiver.photoUrl(p1)
}
