/*
 * Forwards a String argument to BrowseViewModel.toggleFollowSuggested on one fixed view model and
 * returns nothing; this class does no checking of the argument before the call.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound function reference to BrowseViewModel.toggleFollowSuggested(id).
internal class BrowseToggleFollowSuggestedRef(receiver: BrowseViewModel) : FunctionReferenceImpl(1, receiver, BrowseViewModel::class.java, "toggleFollowSuggested", "toggleFollowSuggested(Ljava/lang/String;)V", 0), Function1<String, Any?> {
    override fun invoke(p0: String) {
        (receiver as BrowseViewModel).toggleFollowSuggested(p0)
    }
}
