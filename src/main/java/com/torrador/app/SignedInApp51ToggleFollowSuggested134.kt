/*
 * Bound action forwarding an id to BrowseViewModel.toggleFollowSuggested.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1 and the String-to-void descriptor match the single id parameter of invoke.
 */
private class SignedInApp51ToggleFollowSuggested134(
    viewModel: BrowseViewModel,
) : FunctionReferenceImpl(1, viewModel, BrowseViewModel::class.java, "toggleFollowSuggested", "toggleFollowSuggested(Ljava/lang/String;)V", 0),
    Function1<String, Any?> {
    override fun invoke(id: String) {
        (receiver as BrowseViewModel).toggleFollowSuggested(id)
    }
}
