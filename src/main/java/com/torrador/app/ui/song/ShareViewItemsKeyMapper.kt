/*
 * Maps a list index to a lazy-list key by applying key to the item at that index.
 */
package com.torrador.app.ui.song

import com.torrador.app.messaging.ConversationSummary

class ShareViewItemsKeyMapper(
    private val items: List<ConversationSummary>,
    private val key: (ConversationSummary) -> Any
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
