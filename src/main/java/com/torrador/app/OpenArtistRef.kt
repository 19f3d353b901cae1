/*
 * Binds a NavigationViewModel as a one-argument function that passes a String to its openArtist.
 */
package com.torrador.app

import com.torrador.app.ui.navigation.NavigationViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class OpenArtistRef(receiver: Any) :
    FunctionReferenceImpl(1, receiver, NavigationViewModel::class.java, "openArtist", "openArtist(Ljava/lang/String;)V", 0), (String) -> Any? {
    /**
     * Each call is forwarded at once; nothing is queued or deduplicated here.
     */
    override operator fun invoke(p0: String) {
        (this.receiver as NavigationViewModel).openArtist(p0)
    }
}
