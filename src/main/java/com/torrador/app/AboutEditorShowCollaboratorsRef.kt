/*
 * Boolean callback that forwards each toggle value to onShowCollaboratorsChange on the wrapped
 * AboutEditorViewModel.
 */
package com.torrador.app

import com.torrador.app.artist.AboutEditorViewModel

private class AboutEditorShowCollaboratorsRef(
    private val vm: AboutEditorViewModel,
) : Function1<Boolean, Unit> {
    override fun invoke(show: Boolean) = vm.onShowCollaboratorsChange(show)
}
