/*
 * Adapts an AboutEditorViewModel into a (Boolean) -> Unit that passes each flag value unchanged to
 * onShowLocationChange.
 */
package com.torrador.app

import com.torrador.app.artist.AboutEditorViewModel

private class AboutEditorShowLocationChange(private val receiver: AboutEditorViewModel) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) = receiver.onShowLocationChange(p1)
}
