/*
 * Adapts an AboutEditorViewModel into a (ByteArray) -> Unit that hands each byte array straight to
 * onPhotoCropped.
 */
package com.torrador.app

import com.torrador.app.artist.AboutEditorViewModel

private class AboutEditorPhotoCropped(private val receiver: AboutEditorViewModel) : (ByteArray) -> Unit {
    override fun invoke(p1: ByteArray) = receiver.onPhotoCropped(p1)
}
