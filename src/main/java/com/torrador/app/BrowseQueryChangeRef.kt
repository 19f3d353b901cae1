/*
 * Lets a caller push each new query String into BrowseViewModel.onQueryChange through a plain
 * Function1 on one fixed view model.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound function reference to BrowseViewModel.onQueryChange(query).
internal class BrowseQueryChangeRef(receiver: BrowseViewModel) : FunctionReferenceImpl(1, receiver, BrowseViewModel::class.java, "onQueryChange", "onQueryChange(Ljava/lang/String;)V", 0), Function1<String, Any?> {
    /**
     * Returns Unit, matching the V return in the descriptor; the text reaches the view model
     * exactly as passed.
     */
    override fun invoke(p0: String) {
        (receiver as BrowseViewModel).onQueryChange(p0)
    }
}
