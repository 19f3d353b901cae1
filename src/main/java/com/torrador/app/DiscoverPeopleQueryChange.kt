/*
 * Adapts a DiscoverPeopleViewModel into a (String) -> Unit that passes each query string unchanged
 * to onQueryChange.
 */
package com.torrador.app

import com.torrador.app.messaging.DiscoverPeopleViewModel

private class DiscoverPeopleQueryChange(private val receiver: DiscoverPeopleViewModel) : (String) -> Unit {
    override fun invoke(p1: String) = receiver.onQueryChange(p1)
}
