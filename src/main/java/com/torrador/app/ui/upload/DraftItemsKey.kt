/*
 * Maps an index to a key by applying key to the draft stored there.
 */
package com.torrador.app.ui.upload

import com.torrador.app.upload.UploadDraft

class DraftItemsKey(
    private val key: Function1<UploadDraft, Any>,
    private val items: List<UploadDraft>
) : Function1<Int, Any> {
    override fun invoke(index: Int) = key(items[index])
}
