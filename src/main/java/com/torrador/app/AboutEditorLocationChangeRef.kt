/*
 * Wraps the view model as a String callback that forwards each location unchanged to
 * onLocationChange.
 */
package com.torrador.app

import com.torrador.app.artist.AboutEditorViewModel

private class AboutEditorLocationChangeRef(
    private val vm: AboutEditorViewModel,
) : Function1<String, Unit> {
    override fun invoke(location: String) = vm.onLocationChange(location)
}
