/*
 * Turns the view model into a ByteArray callback that hands the cropped photo bytes to
 * onPhotoCropped.
 */
package com.torrador.app

import com.torrador.app.artist.AboutEditorViewModel

private class AboutEditorPhotoCroppedRef(
    private val vm: AboutEditorViewModel,
) : Function1<ByteArray, Unit> {
    override fun invoke(photo: ByteArray) = vm.onPhotoCropped(photo)
}
