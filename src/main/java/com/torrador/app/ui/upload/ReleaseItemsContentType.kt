/*
 * Maps an index to a content type by applying contentType to the release stored there.
 */
package com.torrador.app.ui.upload

import com.torrador.app.upload.ManagedRelease

class ReleaseItemsContentType(
    private val contentType: (ManagedRelease) -> Any?,
    private val items: List<ManagedRelease>
) : Function1<Int, Any?> {
    override fun invoke(index: Int) = contentType.invoke(items[index])
}
