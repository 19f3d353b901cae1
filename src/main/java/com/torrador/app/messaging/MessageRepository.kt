package com.torrador.app.messaging

import com.torrador.app.data.remote.SupabaseModule
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import kotlin.text.Regex
import kotlin.text.RegexOption
import kotlinx.datetime.Clock
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.util.concurrent.CancellationException

/**
 * Reads and writes the direct-message inbox.
 *
 * A message body is trimmed and checked on the client before it is sent:
 * it must not be empty, must be at most [MAX_BODY] characters long, and
 * must not contain a link.
 */
class MessageRepository(
    private val client: SupabaseClient = SupabaseModule.client,
) {
    suspend fun inbox(userId: String): Result<List<ConversationSummary>> = runCatchingMessage {
        val conversations = client.from(CONVERSATIONS)
            .select {
                filter {
                    or {
                        eq("user_low", userId)
                        eq("user_high", userId)
                    }
                }
                order("last_message_at", Order.DESCENDING)
            }
            .decodeList<Conversation>()

        // Returning early here skips both follow-up queries, so isIn never gets an empty id list.
        if (conversations.isEmpty()) return@runCatchingMessage emptyList()

        // distinct() keeps repeated counterparts from being asked for twice. A counterpart with no
        // profile row gets a null counterpart in its summary.
        val counterpartIds = conversations.map { it.otherUserId(userId) }.distinct()

        val profilesById = client.from(PROFILES)
            .select(columns = Columns.list("id", "username", "avatar_path", "is_verified")) {
                filter { isIn("id", counterpartIds) }
            }
            .decodeList<ChatPerson>()
            .associateBy { it.id }

        val unreadRows = client.from(MESSAGES)
            .select(columns = Columns.list("conversation_id")) {
                filter {
                    isIn("conversation_id", conversations.map { it.id })
                    neq("sender_id", userId)
                    exact("read_at", null)
                }
            }
            .decodeList<UnreadRow>()

        // For example, unread rows for conversations a, a, b give {a=2, b=1}. Conversations with
        // no unread rows fall back to 0 below.
        val unreadByConversation = unreadRows.groupingBy { it.conversationId }.eachCount()

        // map keeps the newest-first order from the query.
        conversations.map { conversation ->
            ConversationSummary(
                conversation = conversation,
                other = profilesById[conversation.otherUserId(userId)],
                unreadCount = unreadByConversation[conversation.id] ?: 0,
            )
        }
    }

    /** Opens a conversation with [otherUserId] through the `open_conversation` RPC. */
    suspend fun openConversation(otherUserId: String): Result<String> = runCatchingMessage {
        client.postgrest.rpc(
            function = "open_conversation",
            parameters = buildJsonObject { put("p_other_user", otherUserId) },
        ).decodeAs<String>()
    }

    suspend fun messages(conversationId: String): Result<List<Message>> = runCatchingMessage {
        client.from(MESSAGES)
            .select {
                filter { eq("conversation_id", conversationId) }
                order("created_at", Order.ASCENDING)
            }
            .decodeList<Message>()
    }

    suspend fun send(conversationId: String, senderId: String, body: String): Result<Message> =
        runCatchingMessage {
            // Every check measures the trimmed text, and the trimmed text is what gets stored.
            val trimmed = body.trim()
            // A failed require throws IllegalArgumentException. runCatchingMessage turns it into
            // Result.failure, so callers see a failed Result rather than a thrown error.
            require(trimmed.isNotEmpty()) { "A message needs something in it." }
            require(trimmed.length <= MAX_BODY) { "Messages are limited to $MAX_BODY characters." }
            require(!containsLink(trimmed)) { "Links can't be sent in messages." }

            client.from(MESSAGES)
                .insert(
                    NewMessage(
                        conversationId = conversationId,
                        senderId = senderId,
                        body = trimmed,
                    ),
                ) { select() }
                .decodeList<Message>()
                .first()
        }

    /**
     * Shares a track into a chat. The body is a "Sent “title”" line, which
     * falls back to a neutral one when the title contains a link or the line
     * would be longer than [MAX_BODY].
     */
    suspend fun sendSong(
        conversationId: String,
        senderId: String,
        songId: String,
        title: String,
    ): Result<Message> = runCatchingMessage {
        // The caption is "Sent “" plus the trimmed title plus "”", which is 7 extra characters. So
        // a title of up to 1993 characters fits in MAX_BODY, and a longer one falls back to "Sent
        // a track". The title is not checked for being empty.
        val caption = "Sent “${title.trim()}”".takeUnless { containsLink(it) || it.length > MAX_BODY }
            ?: "Sent a track"

        client.from(MESSAGES)
            .insert(
                NewSongMessage(
                    conversationId = conversationId,
                    senderId = senderId,
                    body = caption,
                    songId = songId,
                    kind = "song",
                ),
            ) { select() }
            .decodeList<Message>()
            .first()
    }

    /** Deletes one message by its id. */
    suspend fun deleteMessage(messageId: String): Result<Unit> = runCatchingMessage {
        client.from(MESSAGES).delete {
            filter { eq("id", messageId) }
        }
    }

    /** Accepts a request by marking the conversation as accepted. */
    suspend fun accept(conversationId: String): Result<Unit> = runCatchingMessage {
        client.from(CONVERSATIONS)
            .update(update = { set("accepted", true) }) {
                filter { eq("id", conversationId) }
            }
    }

    /**
     * Declines a request by deleting the messages in [conversationId] that
     * [userId] did not send, then checks that none of them are left.
     */
    suspend fun declineRequest(conversationId: String, userId: String): Result<Unit> =
        runCatchingMessage {
            client.from(MESSAGES).delete {
                filter {
                    eq("conversation_id", conversationId)
                    neq("sender_id", userId)
                }
            }

            // Confirm the delete actually landed.
            val survivors = client.from(MESSAGES)
                .select(columns = Columns.list("id")) {
                    filter {
                        eq("conversation_id", conversationId)
                        neq("sender_id", userId)
                    }
                    // Only the presence of a row matters, so one row is enough.
                    limit(1)
                }
                .decodeList<MessageIdRow>()
            // This runs only after the delete has returned. It fails the whole call if even one
            // message from the other person is still there.
            require(survivors.isEmpty()) { "decline did not remove the request" }
        }

    suspend fun markRead(conversationId: String, userId: String): Result<Unit> =
        runCatchingMessage {
            client.from(MESSAGES)
                .update(update = { set("read_at", Clock.System.now().toString()) }) {
                    filter {
                        eq("conversation_id", conversationId)
                        neq("sender_id", userId)
                        // Messages that are already read keep their first read_at. Only messages
                        // from the other side are marked.
                        exact("read_at", null)
                    }
                }
        }

    /**
     * Finds up to 20 people whose username contains [query], leaving out
     * [excludeUserId].
     */
    suspend fun searchPeople(query: String, excludeUserId: String): Result<List<ChatPerson>> =
        runCatchingMessage {
            val needle = query.trim()
            // A blank query returns no people rather than matching every username through "%%".
            if (needle.isEmpty()) return@runCatchingMessage emptyList()

            client.from(PROFILES)
                .select(columns = Columns.list("id", "username", "avatar_path", "is_verified")) {
                    filter {
                        ilike("username", "%$needle%")
                        neq("id", excludeUserId)
                    }
                    limit(20)
                }
                .decodeList<ChatPerson>()
        }

    // Like runCatching, but lets cancellation through and only wraps exceptions.
    private inline fun <T> runCatchingMessage(block: () -> T): Result<T> =
        try {
            // Only Exception is caught, so Errors still propagate.
            Result.success(block())
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that a cancelled coroutine stops instead of returning a
            // failed Result.
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    @Serializable
    private data class MessageIdRow(val id: String)

    companion object {
        const val MAX_BODY = 2000

        private const val CONVERSATIONS = "conversations"
        private const val MESSAGES = "messages"
        private const val PROFILES = "profiles"

        // Matches URL schemes, "www." and bare domains with common top-level domains.
        private val LINK_PATTERN = Regex(
            """(https?://|www\.|\b[\w-]+\.(com|net|org|io|co|me|ly|gg|app|link|tv|fm|xyz|to|cc|info|biz|site|online|store|shop|club|live|uk|de|ru|nl|fr|es|it|pl|br|in)\b)""",
            RegexOption.IGNORE_CASE,
        )

        /**
         * This is public, so callers can run the same link check before sending.
         */
        fun containsLink(text: String): Boolean = LINK_PATTERN.containsMatchIn(text)
    }
}
