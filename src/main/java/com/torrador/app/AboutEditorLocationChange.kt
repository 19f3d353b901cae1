/*
 * Adapts an AboutEditorViewModel into a (String) -> Unit that passes each string to
 * onLocationChange.
 */
package com.torrador.app

import com.torrador.app.artist.AboutEditorViewModel

private class AboutEditorLocationChange(private val receiver: AboutEditorViewModel) : (String) -> Unit {
    override fun invoke(p1: String) = receiver.onLocationChange(p1)
}
