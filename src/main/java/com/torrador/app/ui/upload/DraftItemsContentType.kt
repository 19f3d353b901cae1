/*
 * Maps an index to a content type by applying contentType to the draft stored there.
 */
package com.torrador.app.ui.upload

import com.torrador.app.upload.UploadDraft

class DraftItemsContentType(
    private val contentType: (UploadDraft) -> Any?,
    private val items: List<UploadDraft>
) : Function1<Int, Any?> {
    override fun invoke(index: Int) = contentType.invoke(items[index])
}
