package com.torrador.app

import com.torrador.app.ui.navigation.NavigationViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to NavigationViewModel.openArtist, taking one String as its only argument. It
 * passes the artist id to openArtist unchanged, with no validation at this level.
 */
internal class NavigationOpenArtistRef(receiver: NavigationViewModel) : FunctionReferenceImpl(1, receiver, NavigationViewModel::class.java, "openArtist", "openArtist(Ljava/lang/String;)V", 0), Function1<String, Any?> {
    override fun invoke(p0: String) {
        (receiver as NavigationViewModel).openArtist(p0)
    }
}
