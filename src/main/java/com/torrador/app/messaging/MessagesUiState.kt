package com.torrador.app.messaging

data class MessagesUiState(
    val conversations: List<ConversationSummary> = emptyList(),
    val selectedTab: MessageTab = MessageTab.PRIMARY,
    val query: String = "",
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val viewerId: String? = null,
    /** Request ids the viewer has already seen; excluded from the unseen request count. */
    val seenRequestIds: Set<String> = emptySet(),
    /** chatId → iso timestamp string. */
    val activeAt: Map<String, String> = emptyMap(),
    /** chatId → iso last_message_at at the time the chat was hidden. */
    val hiddenChats: Map<String, String> = emptyMap(),
    /** chatIds pinned to the top of the list. */
    val pinnedChatIds: Set<String> = emptySet(),
    val errorMessage: String? = null
) {
    /** Conversations with messages that are accepted or pending from the viewer. Pinned chats
     *  float to the top (stable, so the existing order holds within each group). */
    val primary: List<ConversationSummary>
        get() {
            val me = viewerId ?: return emptyList()
            return conversations
                .filter { !isHidden(it) && it.conversation.lastMessageBody != null
                    && (it.conversation.accepted || it.isPendingFrom(me)) }
                .sortedBy { it.id !in pinnedChatIds }
        }

    /** Requests addressed to the viewer that have messages. */
    val requests: List<ConversationSummary>
        get() {
            val me = viewerId ?: return emptyList()
            return conversations
                .filter { !isHidden(it) && it.isRequestFor(me) && it.conversation.lastMessageBody != null }
        }

    val requestCount: Int get() = requests.size

    /** Requests the viewer has not seen yet. */
    val unseenRequestCount: Int get() = requests.count { it.id !in seenRequestIds }

    /** Unread total for the Primary tab. */
    val primaryUnread: Int get() = primary.sumOf { it.unreadCount }

    /** A chat is hidden while the hidden generation matches its current last_message_at
     *  (a new message changes last_message_at and shows the chat again). */
    private fun isHidden(c: ConversationSummary): Boolean =
        hiddenChats[c.id] == c.conversation.lastMessageAt

    fun listFor(tab: MessageTab): List<ConversationSummary> = when (tab) {
        MessageTab.PRIMARY -> primary
        MessageTab.REQUESTS -> requests
    }

    fun visibleFor(tab: MessageTab): List<ConversationSummary> {
        val q = query.trim()
        val list = listFor(tab)
        return if (q.isEmpty()) list
        else list.filter { it.other?.username?.contains(q, ignoreCase = true) == true }
    }
}
