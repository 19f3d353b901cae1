/*
 * Binds a BrowseViewModel as a no-argument function that calls its clearRecentSearches.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 0 matches invoke taking no parameters.
 */
internal class ClearRecentSearchesRef(receiver: Any) :
    FunctionReferenceImpl(0, receiver, BrowseViewModel::class.java, "clearRecentSearches", "clearRecentSearches()V", 0), () -> Any? {
    override operator fun invoke() {
        (this.receiver as BrowseViewModel).clearRecentSearches()
    }
}
