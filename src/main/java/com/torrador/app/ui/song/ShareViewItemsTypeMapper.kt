/*
 * Maps a list index to a content type by applying contentType to that item; null results pass
 * through unchanged.
 */
package com.torrador.app.ui.song

import com.torrador.app.messaging.ConversationSummary

class ShareViewItemsTypeMapper(
    private val items: List<ConversationSummary>,
    private val contentType: (ConversationSummary) -> Any?
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
