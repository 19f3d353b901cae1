/*
 * Bound action that sends an album id to NavigationViewModel.openAlbum.
 */
package com.torrador.app

import com.torrador.app.ui.navigation.NavigationViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class SignedInApp51OpenAlbum104(
    viewModel: NavigationViewModel,
) : FunctionReferenceImpl(1, viewModel, NavigationViewModel::class.java, "openAlbum", "openAlbum(Ljava/lang/String;)V", 0),
    Function1<String, Any?> {
    /**
     * The id reaches openAlbum unchanged; this class adds no checks of its own.
     */
    override fun invoke(albumId: String) {
        (receiver as NavigationViewModel).openAlbum(albumId)
    }
}
