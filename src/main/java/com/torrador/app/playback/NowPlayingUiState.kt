package com.torrador.app.playback

import com.torrador.app.comments.CommentRepository
import com.torrador.app.comments.CommentThread
import com.torrador.app.comments.SongComment
import com.torrador.app.lyrics.Lyrics
import com.torrador.app.song.ArtistSummary
import com.torrador.app.song.Song
import com.torrador.app.song.SongWithArtist

/** UI state for the "now playing" screen. */
data class NowPlayingUiState(
    val song: Song? = null,
    val artistName: String? = null,
    val artworkUrl: String? = null,
    val isLiked: Boolean = false,
    val isFollowingArtist: Boolean = false,
    val comments: List<CommentThread> = emptyList(),
    val commentDraft: String = "",
    val isLoadingComments: Boolean = false,
    val isPostingComment: Boolean = false,
    /** When set, the draft is a reply to this comment. */
    val replyingTo: SongComment? = null,
    /** Id of the comment to bring into focus, if any. */
    val focusedCommentId: String? = null,
    /** The signed-in artist's id, so the screen knows whose song this is. */
    val ownArtistId: String? = null,
    /** Full metadata for the credits screen. */
    val credits: SongWithArtist? = null,
    /** Lyrics for the open song, when available. */
    val lyrics: Lyrics? = null,
    val errorMessage: String? = null,
) {
    /** True when there are non-empty lyrics to show. */
    val hasLyrics: Boolean get() = lyrics != null && !lyrics.isEmpty
    /** True when the open song is one of the signed-in artist's own uploads. */
    val isOwnSong: Boolean get() {
        // A screen with no open song has nothing to own, so this returns false before any id is
        // compared.
        val s = song ?: return false
        // A signed-out state (no ownArtistId) never counts as an own song, whatever the song's
        // artistId holds. Only an exact id match counts: ownArtistId "a1" with artistId "a1" gives
        // true, while "a1" with "a2", or null with anything, gives false.
        return ownArtistId != null && s.artistId == ownArtistId
    }

    /** Top-level comments plus their replies. */
    val commentCount: Int get() = comments.sumOf { 1 + it.replyCount }

    /** True when the draft contains a link. */
    val draftHasLink: Boolean get() = commentDraft.isNotBlank() && CommentRepository.containsLink(commentDraft)

    /**
     * The current song with its artist name stitched in, as a
     * [SongWithArtist]. Null when there is no song.
     */
    val songWithArtist: SongWithArtist?
        get() = song?.let { s ->
            SongWithArtist(
                id = s.id,
                artistId = s.artistId,
                title = s.title,
                description = s.description,
                audioPath = s.audioPath,
                artworkPath = s.artworkPath,
                durationMs = s.durationMs,
                albumId = s.albumId,
                trackNumber = s.trackNumber,
                genre = s.genre,
                playCount = s.playCount,
                createdAt = s.createdAt,
                artist = ArtistSummary(id = s.artistId, artistName = artistName ?: ""),
            )
        }

    /**
     * Whether the draft can be posted right now: non-blank, within the char cap,
     * with no link in the body, and no post already in flight.
     */
    val canPostComment: Boolean
        get() = commentDraft.isNotBlank() &&
            commentDraft.length <= 500 &&
            !draftHasLink &&
            !isPostingComment
}
