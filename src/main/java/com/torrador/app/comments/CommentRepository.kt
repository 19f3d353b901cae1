/*
 * Fetches, posts, deletes, likes and pins song comments over the Supabase client, and screens
 * comment text for links. threadsForSong reads comment rows first, then the like rows for exactly
 * those ids, and builds threads from the two lists in memory. Every public call goes through
 * runCatchingComment, so failures come back as Result.failure while coroutine cancellation still
 * propagates.
 */
package com.torrador.app.comments

import com.torrador.app.data.remote.SupabaseModule
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.util.concurrent.CancellationException

/**
 * Reads and writes song comments and their likes. Threads are assembled here from the comment
 * rows of a song and the like rows on those comments.
 */
class CommentRepository(private val client: SupabaseClient = SupabaseModule.client) {

    /** Every comment on the song as threads, pinned first, then newest first, each with its own like roll-up. */
    suspend fun threadsForSong(songId: String, viewerId: String): Result<List<CommentThread>> =
        runCatchingComment {
            // Only the 300 newest rows of the song are read, so older comments and parents of
            // recent replies can fall outside the set.
            val rows = client.from(TABLE).select(COMMENT_WITH_AUTHOR) {
                filter { eq("song_id", songId) }
                order("created_at", Order.DESCENDING)
                limit(300)
            }.decodeList<SongComment>()

            // Returning here skips the likes query when there are no comment ids to filter on.
            if (rows.isEmpty()) return@runCatchingComment emptyList()

            val likes = client.from(LIKES_TABLE).select(Columns.list("comment_id", "user_id")) {
                filter { isIn("comment_id", rows.map { it.id }) }
            }.decodeList<CommentLikeRow>()

            // Counts likes per comment id; an id with no likes is absent, hence the "?: 0"
            // defaults below.
            val likeCounts = likes.groupingBy { it.commentId }.eachCount()
            val myLikes = likes.filter { it.userId == viewerId }.map { it.commentId }.toSet()

            // The "!!" cannot fail because the filter just kept only rows with a parentId.
            val repliesByParent = rows.filter { it.parentId != null }.groupBy { it.parentId!! }

            // Replies whose parent is not among the fetched rows are shown as threads of their own.
            val topLevel = rows.filter { !it.isReply }
            val topIds = topLevel.map { it.id }.toSet()
            // A reply whose parent is older than the 300 fetched rows lands here and becomes its
            // own thread.
            val orphans = rows.filter { it.isReply && it.parentId !in topIds }

            (topLevel + orphans).map { c ->
                val replies = (repliesByParent[c.id].orEmpty()).sortedBy { it.createdAt ?: "" }
                CommentThread(
                    comment = c,
                    replies = replies,
                    likeCount = likeCounts[c.id] ?: 0,
                    isLikedByViewer = c.id in myLikes,
                    replyLikes = replies.associate { it.id to (likeCounts[it.id] ?: 0) },
                    likedReplyIds = replies.map { it.id }.filter { it in myLikes }.toSet(),
                )
            }.sortedWith(compareByDescending<CommentThread> { it.isPinned }.thenByDescending { it.comment.createdAt ?: "" })
        }

    /** Post a comment or reply, optionally at a position in the song. */
    suspend fun add(
        songId: String,
        userId: String,
        body: String,
        positionMs: Int? = null,
        parentId: String? = null,
    ): Result<SongComment> = runCatchingComment {
        // Trimming first means a body of only spaces fails the next check.
        val cleaned = body.trim()
        // A failed require throws IllegalArgumentException, which runCatchingComment turns into a
        // failed Result carrying this message.
        require(cleaned.isNotEmpty()) { "A comment needs something in it." }
        require(!containsLink(cleaned)) { "Links aren't allowed in comments." }
        // The select inside insert returns the new row with its author embedded; if no row comes
        // back, first() throws and the call fails.
        client.from(TABLE).insert(
            NewComment(songId, userId, cleaned, positionMs, parentId),
        ) { select(COMMENT_WITH_AUTHOR) }.decodeList<SongComment>().first()
    }

    suspend fun delete(commentId: String): Result<Unit> = runCatchingComment {
        client.from(TABLE).delete { filter { eq("id", commentId) } }
        Unit
    }

    suspend fun like(commentId: String, userId: String): Result<Unit> = runCatchingComment {
        client.from(LIKES_TABLE).insert(CommentLikeRow(commentId, userId))
        Unit
    }

    suspend fun unlike(commentId: String, userId: String): Result<Unit> = runCatchingComment {
        client.from(LIKES_TABLE).delete {
            filter { eq("comment_id", commentId); eq("user_id", userId) }
        }
        Unit
    }

    suspend fun pin(commentId: String): Result<Unit> = runCatchingComment {
        // Pinning goes through a database function rather than a direct update, taking the id as
        // p_comment_id.
        client.postgrest.rpc(
            "pin_comment",
            buildJsonObject { put("p_comment_id", commentId) },
        )
        Unit
    }

    suspend fun unpin(commentId: String): Result<Unit> = runCatchingComment {
        client.postgrest.rpc(
            "unpin_comment",
            buildJsonObject { put("p_comment_id", commentId) },
        )
        Unit
    }

    // Cancellation is rethrown rather than turned into a failed result.
    private inline fun <T> runCatchingComment(block: () -> T): Result<T> =
        try {
            Result.success(block())
        } catch (e: CancellationException) {
            // On the JVM the coroutine CancellationException is this same class, so cancellation
            // is rethrown here before the general Exception branch can catch it.
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    companion object {
        private const val TABLE = "song_comments"
        private const val LIKES_TABLE = "comment_likes"

        /**
         * Embeds the author's profile in each comment row through the song_comments_user_id_fkey
         * relation.
         */
        private val COMMENT_WITH_AUTHOR = Columns.raw(
            "*, profiles!song_comments_user_id_fkey(id, username, avatar_path)",
        )

        const val MAX_BODY = 500

        // Undoes common disguises before matching: zero-width characters, bracketed, full-width
        // or spoken dots, and "hxxp"-style schemes.
        fun containsLink(text: String): Boolean = LINK.containsMatchIn(
            text
                .lowercase()
                .replace(ZERO_WIDTH, "")
                .replace(DISGUISED_DOT, ".")
                .replace(SPOKEN_DOT, ".$1")
                .replace(DISGUISED_HTTP, "http"),
        )

        private val LINK = Regex(
            "(https?://|www\\.|\\b[a-z0-9][a-z0-9-]*\\.(com|net|org|io|co|me|ly|gg|tv|app|xyz|link|shop|store|info|biz|dev|page|site|online|ru|de|uk|nl|fr|es|it|pl|lt|eu|us|cc|top|live|club|fm|gl)\\b)",
        )

        private val ZERO_WIDTH = Regex("[\\u200B\\u200C\\u200D\\u2060\\uFEFF]")
        /**
         * Turns "[dot]", "(.)" or "{dot}", with any surrounding spaces, and the full-width or
         * ideographic dot characters into a plain dot.
         */
        private val DISGUISED_DOT = Regex("\\s*[\\[({]\\s*(dot|\\.)\\s*[\\])}]\\s*|\\uFF0E|\\u3002|\\uFF61")
        private val SPOKEN_DOT = Regex("\\s+dot\\s+(com|net|org|io|gg|me|app|xyz|ly|link)\\b")
        /**
         * Rewrites "hxxp" or "h**p" to "http" so the scheme branch of LINK can match.
         */
        private val DISGUISED_HTTP = Regex("h[x*]{2}p")
    }
}
