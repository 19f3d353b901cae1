/*
 * Boolean callback that passes each toggle value unchanged to onShowLocationChange.
 */
package com.torrador.app

import com.torrador.app.artist.AboutEditorViewModel

private class AboutEditorShowLocationRef(
    private val vm: AboutEditorViewModel,
) : Function1<Boolean, Unit> {
    override fun invoke(show: Boolean) = vm.onShowLocationChange(show)
}
