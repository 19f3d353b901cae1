/*
 * Adapts an AboutEditorViewModel into a String callback, passing each value straight to
 * onAboutChange.
 */
package com.torrador.app

import com.torrador.app.artist.AboutEditorViewModel

private class AboutEditorAboutChangeRef(
    private val vm: AboutEditorViewModel,
) : Function1<String, Unit> {
    override fun invoke(about: String) = vm.onAboutChange(about)
}
