/*
 * Binds a BrowseViewModel as a function that takes a RecentSearchEntry and passes it to
 * onRecentSearchRemoved.
 */
package com.torrador.app

import com.torrador.app.browse.BrowseViewModel
import com.torrador.app.browse.RecentSearchEntry
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The signature string names the entry type by its full JVM path,
 * com/torrador/app/browse/RecentSearchEntry.
 */
internal class RecentSearchRemovedRef(receiver: Any) :
    FunctionReferenceImpl(1, receiver, BrowseViewModel::class.java, "onRecentSearchRemoved", "onRecentSearchRemoved(Lcom/torrador/app/browse/RecentSearchEntry;)V", 0), (RecentSearchEntry) -> Any? {
    /**
     * The entry is passed on as given.
     */
    override operator fun invoke(p0: RecentSearchEntry) {
        (this.receiver as BrowseViewModel).onRecentSearchRemoved(p0)
    }
}
