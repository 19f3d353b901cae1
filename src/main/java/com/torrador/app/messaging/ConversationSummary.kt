package com.torrador.app.messaging

/** One inbox row: the conversation, the other participant's profile (null if gone) and its unread count. */
data class ConversationSummary(
    val conversation: Conversation,
    val other: ChatPerson?,
    val unreadCount: Int = 0,
) {
    val id: String get() = conversation.id

    /** Not yet accepted and asked for by the other side: [me] has to accept or decline. */
    fun isRequestFor(me: String): Boolean =
        !conversation.accepted && conversation.requestedBy != null && conversation.requestedBy != me

    /** Not yet accepted and asked for by [me]: waiting on the other side. */
    fun isPendingFrom(me: String): Boolean = !conversation.accepted && conversation.requestedBy == me
}
