/*
 * Adapts an AboutEditorViewModel into a no-argument () -> Unit that calls removePhoto on each
 * invocation.
 */
package com.torrador.app

import com.torrador.app.artist.AboutEditorViewModel

private class AboutEditorRemovePhoto(private val receiver: AboutEditorViewModel) : () -> Unit {
    override fun invoke() = receiver.removePhoto()
}
