package com.torrador.app

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.torrador.app.artist.ArtistPageUiState
import com.torrador.app.artist.ArtistTab
import com.torrador.app.data.storage.ImageStorage
import com.torrador.app.playback.PlayableTrack
import com.torrador.app.playback.PlayerViewModel
import com.torrador.app.share.ShareCard
import com.torrador.app.share.SharedLinks
import com.torrador.app.song.Song
import com.torrador.app.song.SongWithArtist
import kotlinx.coroutines.launch

private fun openExternalLink(context: Context, url: String) {
    // A URL with no handling app throws from startActivity; it is logged rather than crashing the
    // caller.
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }.onFailure { e -> android.util.Log.w("Torrador", "could not open $url", e) }
}

private fun playQueue(
    player: PlayerViewModel,
    songs: List<SongWithArtist>,
    artworkUrlFor: (String) -> String,
    startIndex: Int = 0,
    source: String? = null,
    sourceAlbumId: String? = null,
    shuffle: Boolean? = null,
) {
    player.playAll(
        songs.map { song ->
            PlayableTrack(song.toSong(), song.creditLine, song.artworkPath?.let { artworkUrlFor(it) })
        },
        startIndex.coerceIn(0, (songs.size - 1).coerceAtLeast(0)),
        sourceTitle = source,
        sourceAlbumId = sourceAlbumId,
        shuffle = shuffle,
    )
}

/**
 * Queue for an artist page: the songs of the current tab, or the full discography when the tapped
 * song isn't on that tab. Unplayable songs are left out, except the tapped one.
 */
private fun artistPageQueue(state: ArtistPageUiState, song: SongWithArtist): List<SongWithArtist> {
    val tabSongs = when (state.selectedTab) {
        ArtistTab.LIKED -> state.artistLikedSongs
        ArtistTab.MUSIC -> state.songs
        else -> state.popularSongs
    }
    // A song tapped from another list (for example, search within the page) isn't in the current
    // tab, so the whole discography is queued instead.
    val base = if (tabSongs.any { it.id == song.id }) tabSongs else state.songs
    // The tapped song stays even when unplayable, so the index lookup in playSong still finds it.
    return base.filter { it.isPlayable || it.id == song.id }
}

private fun playSong(player: PlayerViewModel, queue: List<SongWithArtist>, artworkUrlFor: (String) -> String, song: SongWithArtist, source: String? = null) {
    // This is -1 when the song isn't in the queue; the floor below then starts the one-song queue
    // at 0.
    val index = queue.indexOfFirst { it.id == song.id }
    // A song missing from the queue is played as a one-song queue.
    playQueue(player, if (index >= 0) queue else listOf(song), artworkUrlFor, index.coerceAtLeast(0), source)
}

/** Share a playlist as a cover-art card with its link; text-send fallback. */
private fun sharePlaylist(context: Context, playlistId: String, title: String, byline: String?, coverUrl: String?) {
    // Title line, optional byline and the playlist's link when one is available.
    val text = buildString {
        append(title)
        if (byline != null) append(" by $byline")
        append(" — a playlist on Torrador")
        SharedLinks.forPlaylist(playlistId)?.let { append('\n').append(it) }
    }
    // Send the cover-art card on the Activity's lifecycle scope; fall back to plain text if no
    // Activity is reachable.
    val activity = context.findActivity() as? ComponentActivity
    if (activity == null) {
        shareText(context, text, "Share playlist")
        return
    }
    // The card is built in a coroutine tied to the Activity, so it is cancelled if the Activity is
    // destroyed first.
    activity.lifecycleScope.launch {
        // When there is no byline, "Playlist" is shown on the card, while the text simply omits
        // the "by" part.
        val shared = ShareCard.share(activity, title, byline ?: "Playlist", coverUrl, text)
        // A card that couldn't be sent still shares the same text, so the link isn't lost.
        if (!shared) shareText(context, text, "Share playlist")
    }
}

private fun shareText(context: Context, text: String, title: String) {
    val intent = Intent(Intent.ACTION_SEND).apply { type = "text/plain"; putExtra(Intent.EXTRA_TEXT, text) }
    context.startActivity(Intent.createChooser(intent, title))
}

/** Invite a friend to Torrador — shares a link to the site when configured. */
private fun shareInvite(context: Context) {
    val text = buildString {
        append("Come find me on Torrador — free music from independent artists.")
        // The link is appended only when shared links are configured; otherwise only the message
        // is sent.
        if (SharedLinks.isConfigured) append("\nhttps://invite.example")
    }
    shareText(context, text, "Invite a friend")
}
