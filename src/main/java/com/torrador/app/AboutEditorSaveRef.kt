/*
 * A no-argument callback that runs save on the held view model.
 */
package com.torrador.app

import com.torrador.app.artist.AboutEditorViewModel

private class AboutEditorSaveRef(
    private val vm: AboutEditorViewModel,
) : Function0<Unit> {
    override fun invoke() = vm.save()
}
