/*
 * Binds a BrowseViewModel as a one-argument function that hands a String to toggleFollowSuggested.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ToggleFollowSuggestedRef(receiver: Any) :
    FunctionReferenceImpl(1, receiver, BrowseViewModel::class.java, "toggleFollowSuggested", "toggleFollowSuggested(Ljava/lang/String;)V", 0), (String) -> Any? {
    /**
     * Invoking twice calls toggleFollowSuggested twice, and any toggling logic lives in the view
     * model.
     */
    override operator fun invoke(p0: String) {
        (this.receiver as BrowseViewModel).toggleFollowSuggested(p0)
    }
}
