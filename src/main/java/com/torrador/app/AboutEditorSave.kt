/*
 * Adapts an AboutEditorViewModel into a no-argument () -> Unit that calls save on each invocation.
 */
package com.torrador.app

import com.torrador.app.artist.AboutEditorViewModel

private class AboutEditorSave(private val receiver: AboutEditorViewModel) : () -> Unit {
    override fun invoke() = receiver.save()
}
