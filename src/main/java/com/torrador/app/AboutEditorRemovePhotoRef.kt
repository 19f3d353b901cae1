/*
 * A no-argument callback that calls removePhoto on the held view model.
 */
package com.torrador.app

import com.torrador.app.artist.AboutEditorViewModel

private class AboutEditorRemovePhotoRef(
    private val vm: AboutEditorViewModel,
) : Function0<Unit> {
    override fun invoke() = vm.removePhoto()
}
