/*
 * Keeps one NowPlayingUiState flow for the song on screen and feeds it from several repositories.
 * onSongChanged replaces the state for a new song and starts separate coroutines for credits,
 * lyrics and, once a user id is known, follow state and comments. Each async result is applied
 * only if the state's song id still matches, so late answers for an earlier song are dropped. Like
 * state is mirrored from the shared LikeStore flow collected in init. Follows, comment likes and
 * deletes update the state first and then call the repository, restoring or reloading on failure.
 */
package com.torrador.app.playback

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torrador.app.comments.CommentRepository
import com.torrador.app.comments.SongComment
import com.torrador.app.data.remote.ErrorMessages
import com.torrador.app.data.remote.RealtimeService
import com.torrador.app.data.storage.ImageStorage
import com.torrador.app.lyrics.LyricsRepository
import com.torrador.app.social.FollowRepository
import com.torrador.app.social.LikeRepository
import com.torrador.app.social.LikeStore
import com.torrador.app.song.FeedRepository
import com.torrador.app.song.Song
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Holds the current song's social and discovery state: like state from [LikeStore], follow
 * state, credits, comments, and lyrics.
 */
class NowPlayingViewModel(
    private val likeRepository: LikeRepository = LikeRepository(),
    private val followRepository: FollowRepository = FollowRepository(),
    private val commentRepository: CommentRepository = CommentRepository(),
    private val feedRepository: FeedRepository = FeedRepository(),
    private val lyricsRepository: LyricsRepository = LyricsRepository(),
    private val avatarStorage: ImageStorage = ImageStorage("avatars"),
) : ViewModel() {

    /**
     * All reads and writes go through this flow; the public uiState is a read-only view of it.
     */
    private val _uiState = MutableStateFlow(NowPlayingUiState())
    val uiState: StateFlow<NowPlayingUiState> = _uiState.asStateFlow()

    /**
     * Stays null until setUser; follow, comment-like and posting actions return early while it is
     * null.
     */
    private var userId: String? = null
    /**
     * Held outside the state so that resets in onSongChanged can carry it into the fresh state.
     */
    private var ownArtistId: String? = null
    /**
     * The active realtime comment watcher, kept so that starting a new one can cancel the old one.
     */
    private var commentsJob: Job? = null

    init {
        viewModelScope.launch {
            // Runs for the life of viewModelScope and recomputes isLiked against whatever song is
            // current at each emission; with no song the result is false.
            LikeStore.likedSongIds.collect { likedIds ->
                _uiState.update { state ->
                    state.copy(isLiked = state.song?.id?.let { it in likedIds } == true)
                }
            }
        }
    }

    /** Authenticated user; loads the per-user state for the current song. */
    fun setUser(userId: String) {
        this.userId = userId
        // Returns early inside loadForUser if no song is showing yet; the next onSongChanged will
        // load the user data instead.
        loadForUser()
    }

    /** The signed-in user's own artist profile, used to recognise their own songs. */
    fun setOwnArtistId(artistId: String?) {
        ownArtistId = artistId
        _uiState.update { it.copy(ownArtistId = artistId) }
        // The own-song check in refreshFollowState depends on this id, so follow state is
        // recomputed whenever it changes.
        refreshFollowState()
    }

    /**
     * A null song clears everything except ownArtistId. The same song id only refreshes the
     * display name and artwork without reloading. A new id replaces the whole state, dropping
     * comments, draft, reply target and error, and marks comments as loading.
     */
    fun onSongChanged(song: Song?, artistName: String?, artworkUrl: String?) {
        if (song == null) {
            _uiState.value = NowPlayingUiState(ownArtistId = ownArtistId)
            return
        }
        val sameSong = _uiState.value.song?.id == song.id
        if (sameSong) {
            _uiState.update { it.copy(artistName = artistName, artworkUrl = artworkUrl) }
            return
        }
        _uiState.value = NowPlayingUiState(
            song = song,
            artistName = artistName,
            artworkUrl = artworkUrl,
            isLoadingComments = true,
            ownArtistId = ownArtistId,
        )
        // Credits and lyrics do not depend on the user, so they load even before setUser is
        // called.
        loadCredits(song.id)
        loadLyrics(song.id)
        loadForUser()
    }

    private fun loadForUser() {
        userId ?: return
        val song = _uiState.value.song ?: return
        // Takes a synchronous snapshot; later like changes arrive through the collector started in
        // init.
        val isLiked = LikeStore.isLiked(song.id)
        _uiState.update { it.copy(isLiked = isLiked) }
        refreshFollowState()
        loadComments(song.id)
    }

    private fun refreshFollowState() {
        val uid = userId ?: return
        val song = _uiState.value.song ?: return
        // For the user's own song, following is forced to false and no request is made.
        val isOwnSong = song.artistId == ownArtistId
        if (isOwnSong) {
            _uiState.update { it.copy(isFollowingArtist = false) }
            return
        }
        viewModelScope.launch {
            // A failed lookup is treated as not following.
            val following = followRepository.isFollowing(uid, song.artistId).getOrDefault(false)
            _uiState.update { state ->
                if (state.song?.id == song.id) state.copy(isFollowingArtist = following) else state
            }
        }
    }

    private fun loadCredits(songId: String) {
        viewModelScope.launch {
            // Reuses the batch lookup with a single id; a failure or an empty list leaves credits
            // unchanged.
            val credits = feedRepository.songsByIds(listOf(songId)).getOrNull()?.firstOrNull()
            if (credits != null) {
                _uiState.update { state ->
                    if (state.song?.id == songId) state.copy(credits = credits) else state
                }
            }
        }
    }

    private fun loadLyrics(songId: String) {
        viewModelScope.launch {
            // A failed fetch yields null lyrics for the matching song.
            val lyrics = lyricsRepository.forSong(songId).getOrNull()
            _uiState.update { state ->
                if (state.song?.id == songId) state.copy(lyrics = lyrics) else state
            }
        }
    }

    private fun loadComments(songId: String) {
        viewModelScope.launch {
            val result = commentRepository.threadsForSong(songId, userId ?: return@launch)
            result.onSuccess { threads ->
                _uiState.update { state ->
                    if (state.song?.id == songId) state.copy(comments = threads, isLoadingComments = false) else state
                }
            }.onFailure { error ->
                Log.w("Torrador", "could not load comments", error)
                _uiState.update { it.copy(isLoadingComments = false) }
            }
        }
        // Starts the realtime watcher right away, without waiting for the fetch above. Each reload
        // after a post, pin or failed like restarts the watcher.
        if (_uiState.value.song?.id == songId) watchComments(songId)
    }

    private fun watchComments(songId: String) {
        // Cancelling first ensures at most one watcher is collecting at a time.
        commentsJob?.cancel()
        commentsJob = viewModelScope.launch {
            // Comment changes are filtered to this song, but comment_likes is unfiltered, so a
            // like on any comment triggers a refetch here.
            merge(
                RealtimeService.changes("song_comments", "song_id", songId),
                RealtimeService.changes("comment_likes"),
            ).collect {
                // Drops events that arrive after the user has moved to another song.
                if (_uiState.value.song?.id != songId) return@collect
                // Every event triggers a full thread refetch rather than applying the change
                // locally.
                commentRepository.threadsForSong(songId, userId ?: return@collect).onSuccess { threads ->
                    _uiState.update { state ->
                        if (state.song?.id == songId) state.copy(comments = threads) else state
                    }
                }
            }
        }
    }

    fun toggleLike() {
        val song = _uiState.value.song ?: return
        // LikeStore owns the like state; uiState picks up the new value through the init
        // collector.
        LikeStore.toggle(song.id, viewModelScope)
    }

    fun toggleFollow() {
        val uid = userId ?: return
        val song = _uiState.value.song ?: return
        if (_uiState.value.isOwnSong) return

        // Optimistic flip: for example, false shows true at once, and if follow fails the captured
        // false is restored.
        val wasFollowing = _uiState.value.isFollowingArtist
        _uiState.update { it.copy(isFollowingArtist = !wasFollowing) }
        viewModelScope.launch {
            val result = if (wasFollowing) {
                followRepository.unfollow(uid, song.artistId)
            } else {
                followRepository.follow(uid, song.artistId)
            }
            result.onFailure {
                _uiState.update { state -> state.copy(isFollowingArtist = wasFollowing) }
            }
        }
    }

    fun onCommentDraftChange(value: String) {
        // Drafts longer than 500 characters are truncated, and any shown error is cleared as soon
        // as the user edits.
        _uiState.update { state ->
            state.copy(commentDraft = value.take(500), errorMessage = null)
        }
    }

    fun replyTo(comment: SongComment?) {
        _uiState.update { it.copy(replyingTo = comment) }
    }

    fun focusComment(commentId: String?) {
        _uiState.update { it.copy(focusedCommentId = commentId) }
    }

    fun clearFocusedComment() {
        _uiState.update { it.copy(focusedCommentId = null) }
    }

    fun toggleCommentLike(commentId: String) {
        val uid = userId ?: return
        val song = _uiState.value.song ?: return
        val songId = song.id
        // A top-level comment counts as liked through isLikedByViewer, and a reply through its
        // thread's likedReplyIds.
        val wasLiked = _uiState.value.comments.any { thread ->
            (thread.comment.id == commentId && thread.isLikedByViewer) || commentId in thread.likedReplyIds
        }

        _uiState.update { state ->
            state.copy(
                comments = state.comments.map { thread ->
                    when {
                        // Example: likeCount 3 and not liked gives 4; unliking at a count of 0
                        // stays at 0 because of the floor.
                        thread.comment.id == commentId -> thread.copy(
                            likeCount = (thread.likeCount + if (wasLiked) -1 else 1).coerceAtLeast(0),
                            isLikedByViewer = !wasLiked,
                        )
                        // Reply counts live in the replyLikes map, and a missing entry counts as
                        // 0, so liking an unseen reply stores 1.
                        thread.replies.any { it.id == commentId } -> thread.copy(
                            likedReplyIds = if (wasLiked) thread.likedReplyIds - commentId else thread.likedReplyIds + commentId,
                            replyLikes = thread.replyLikes + (commentId to ((thread.replyLikes[commentId] ?: 0) + if (wasLiked) -1 else 1).coerceAtLeast(0)),
                        )
                        else -> thread
                    }
                },
            )
        }
        viewModelScope.launch {
            val result = if (wasLiked) {
                commentRepository.unlike(commentId, uid)
            } else {
                commentRepository.like(commentId, uid)
            }
            // On failure, refetch the comments from the server.
            if (result.isFailure) loadComments(songId)
        }
    }

    fun togglePin(comment: SongComment) {
        val songId = _uiState.value.song?.id ?: return
        viewModelScope.launch {
            // The pinned flag on the passed comment decides the direction. On success the list is
            // reloaded so the server's pin order shows.
            val result = if (comment.isPinned) commentRepository.unpin(comment.id) else commentRepository.pin(comment.id)
            result.onSuccess {
                loadComments(songId)
            }.onFailure { error ->
                _uiState.update {
                    it.copy(errorMessage = ErrorMessages.friendly(error, "Could not pin that."))
                }
            }
        }
    }

    fun postComment(positionMs: Int? = null) {
        val uid = userId ?: return
        val song = _uiState.value.song ?: return
        val body = _uiState.value.commentDraft.trim()
        // The isPostingComment flag blocks a second submit while a request is still running.
        if (body.isEmpty() || _uiState.value.isPostingComment) return
        if (body.length > 500) {
            _uiState.update {
                it.copy(errorMessage = "Comments are limited to 500 characters.")
            }
            return
        }
        // Link detection is delegated to CommentRepository; a match sets an error and the draft is
        // kept for editing.
        if (CommentRepository.containsLink(body)) {
            _uiState.update { it.copy(errorMessage = "Links aren't allowed in comments.") }
            return
        }

        // Captured before the launch, so changing the reply target mid-request does not change the
        // parent.
        val parent = _uiState.value.replyingTo
        _uiState.update { it.copy(isPostingComment = true, errorMessage = null) }
        viewModelScope.launch {
            // Only top-level comments carry a playback position; replies always send null.
            val result = commentRepository.add(
                songId = song.id,
                userId = uid,
                body = body,
                positionMs = if (parent == null) positionMs else null,
                parentId = parent?.id,
            )
            // On success the draft and reply target are cleared before the reload, so the composer
            // empties right away.
            result.onSuccess {
                _uiState.update { state ->
                    state.copy(
                        isPostingComment = false,
                        commentDraft = "",
                        replyingTo = null,
                    )
                }
                loadComments(song.id)
            }.onFailure { error ->
                _uiState.update { state ->
                    state.copy(
                        isPostingComment = false,
                        errorMessage = ErrorMessages.friendly(error, "Could not post that comment."),
                    )
                }
            }
        }
    }

    fun deleteComment(comment: SongComment) {
        // Removes either a whole top-level thread, along with its replies, or just the matching
        // reply inside any thread. On a failed delete the list is reloaded from the server.
        _uiState.update { state ->
            state.copy(
                comments = state.comments
                    .filterNot { it.comment.id == comment.id }
                    .map { thread -> thread.copy(replies = thread.replies.filterNot { it.id == comment.id }) },
            )
        }
        viewModelScope.launch {
            val result = commentRepository.delete(comment.id)
            if (result.isFailure) {
                val songId = _uiState.value.song?.id ?: return@launch
                loadComments(songId)
            }
        }
    }

    /**
     * Turns a stored avatar path into a public URL from the avatars storage.
     */
    fun authorAvatarUrl(path: String): String = avatarStorage.publicUrl(path)
}
