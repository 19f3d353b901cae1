/*
 * Maps an index to a key by applying key to the release stored there.
 */
package com.torrador.app.ui.upload

import com.torrador.app.upload.ManagedRelease

class ReleaseItemsKey(
    private val key: Function1<ManagedRelease, Any>,
    private val items: List<ManagedRelease>
) : Function1<Int, Any> {
    override fun invoke(index: Int) = key(items[index])
}
