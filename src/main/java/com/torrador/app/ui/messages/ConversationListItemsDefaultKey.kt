/*
 * Supplies a key function that ignores its argument and always returns null.
 */
package com.torrador.app.ui.messages

object ConversationListItemsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
