/*
 * Bound action that sends an artist id to NavigationViewModel.openArtist.
 */
package com.torrador.app

import com.torrador.app.ui.navigation.NavigationViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class SignedInApp51OpenArtist105(
    viewModel: NavigationViewModel,
) : FunctionReferenceImpl(1, viewModel, NavigationViewModel::class.java, "openArtist", "openArtist(Ljava/lang/String;)V", 0),
    Function1<String, Any?> {
    /**
     * The id reaches openArtist unchanged; this class adds no checks of its own.
     */
    override fun invoke(artistId: String) {
        (receiver as NavigationViewModel).openArtist(artistId)
    }
}
