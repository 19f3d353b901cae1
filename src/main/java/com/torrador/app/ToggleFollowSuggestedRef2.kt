/*
 * Binds a BrowseViewModel as a String-taking function that forwards each call to
 * toggleFollowSuggested.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1 matches the single String parameter of invoke.
 */
internal class ToggleFollowSuggestedRef2(receiver: Any) :
    FunctionReferenceImpl(1, receiver, BrowseViewModel::class.java, "toggleFollowSuggested", "toggleFollowSuggested(Ljava/lang/String;)V", 0), (String) -> Any? {
    override operator fun invoke(p0: String) {
        (this.receiver as BrowseViewModel).toggleFollowSuggested(p0)
    }
}
