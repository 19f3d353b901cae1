/*
 * String callback that forwards each search query, unchanged, to the DiscoverPeopleViewModel's
 * onQueryChange.
 */
package com.torrador.app

import com.torrador.app.messaging.DiscoverPeopleViewModel

private class DiscoverPeopleQueryChangeRef(
    private val vm: DiscoverPeopleViewModel,
) : Function1<String, Unit> {
    override fun invoke(query: String) = vm.onQueryChange(query)
}
