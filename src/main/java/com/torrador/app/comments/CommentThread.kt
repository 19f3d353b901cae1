package com.torrador.app.comments

/**
 * Comentario raíz con sus respuestas ya agrupadas.
 *
 * [isLikedByViewer] y [likedReplyIds] indican qué reacciones son del usuario
 * actual.
 */
data class CommentThread(
    val comment: SongComment,
    val replies: List<SongComment> = emptyList(),
    /** Total de reacciones del comentario raíz. */
    val likeCount: Int = 0,
    val isLikedByViewer: Boolean = false,
    /** commentId (de las respuestas) → cuántas reacciones tiene. */
    val replyLikes: Map<String, Int> = emptyMap(),
    /** IDs de las respuestas que el usuario actual ya likeó. */
    val likedReplyIds: Set<String> = emptySet(),
) {
    /**
     * Computed from replies on every read, so it always matches the list; e.g. three replies give
     * 3.
     */
    val replyCount get() = replies.size
    /**
     * Only the root comment's pin flag counts; pin flags on replies are ignored here.
     */
    val isPinned   get() = comment.isPinned
}
