/*
 * Boolean callback that passes each toggle value unchanged to onShowSocialLinksChange.
 */
package com.torrador.app

import com.torrador.app.artist.AboutEditorViewModel

private class AboutEditorShowSocialLinksRef(
    private val vm: AboutEditorViewModel,
) : Function1<Boolean, Unit> {
    override fun invoke(show: Boolean) = vm.onShowSocialLinksChange(show)
}
