/*
 * Bound action that feeds each new query string to BrowseViewModel.onQueryChange.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class SignedInApp51OnQueryChange126(
    viewModel: BrowseViewModel,
) : FunctionReferenceImpl(1, viewModel, BrowseViewModel::class.java, "onQueryChange", "onQueryChange(Ljava/lang/String;)V", 0),
    Function1<String, Any?> {
    /**
     * Every invocation forwards the query unchanged, empty strings included.
     */
    override fun invoke(query: String) {
        (receiver as BrowseViewModel).onQueryChange(query)
    }
}
