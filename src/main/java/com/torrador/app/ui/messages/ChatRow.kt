package com.torrador.app.ui.messages

import com.torrador.app.messaging.Message

/** A row in the chat: a day separator, a message, or the pending row. */
internal sealed interface ChatRow {
    /** Key that tells rows apart. */
    val key: String

    data class Day(val label: String, override val key: String) : ChatRow
    data class Item(val message: Message) : ChatRow {
        /**
         * Keyed by message id, so the key stays stable while other message fields change.
         */
        override val key: String get() = message.id
    }
    /** A row for something still pending. */
    data object Pending : ChatRow {
        /**
         * Constant key, shared by every Pending row.
         */
        override val key = "pending"
    }
}
