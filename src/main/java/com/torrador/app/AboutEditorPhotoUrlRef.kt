/*
 * Looks up a photo URL for each key through photoUrl and returns its nullable result as is.
 */
package com.torrador.app

import com.torrador.app.artist.AboutEditorViewModel

private class AboutEditorPhotoUrlRef(
    private val vm: AboutEditorViewModel,
) : Function1<String, String?> {
    override fun invoke(key: String): String? = vm.photoUrl(key)
}
