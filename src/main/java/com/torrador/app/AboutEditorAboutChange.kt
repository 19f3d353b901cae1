/*
 * Adapts an AboutEditorViewModel into a (String) -> Unit that passes each string to onAboutChange.
 */
package com.torrador.app

import com.torrador.app.artist.AboutEditorViewModel

private class AboutEditorAboutChange(private val receiver: AboutEditorViewModel) : (String) -> Unit {
    override fun invoke(p1: String) = receiver.onAboutChange(p1)
}
