package com.torrador.app.share

import android.net.Uri

/**
 * Builds and parses the share links for songs, artists, albums and playlists.
 * Building requires the public share host.
 */
object SharedLinks {
    private const val PATH = "/open"

    // Query keys on the share URL.
    private const val SONG = "s"
    private const val ARTIST = "a"
    private const val ALBUM = "al"
    private const val PLAYLIST = "p"

    /** Whether a share host is set for this build. */
    fun isConfigured(): Boolean = "https://share.example".isNotBlank()

    fun forSong(id: String): String? = build(SONG, id)
    fun forArtist(id: String): String? = build(ARTIST, id)
    fun forAlbum(id: String): String? = build(ALBUM, id)
    fun forPlaylist(id: String): String? = build(PLAYLIST, id)

    private fun build(key: String, id: String): String? {
        // A blank id yields null.
        if (!isConfigured() || id.isBlank()) return null
        // Uri.encode escapes reserved characters, and getQueryParameter decodes them again in
        // parse.
        return "https://share.example$PATH?$key=${Uri.encode(id)}"
    }

    /**
     * Parse a share link into its target, or null when the URI isn't one. The path may carry a
     * trailing ".html"; keys are checked song first, then artist, album and playlist.
     */
    fun parse(uri: Uri?): Target? {
        if (uri == null) return null
        // Only the path is checked, so any scheme or host with "/open" or "/open.html" matches.
        if (uri.path?.removeSuffix(".html") != PATH) return null
        // A link with several keys opens the first non-blank one in this order.
        uri.getQueryParameter(SONG)?.takeIf { it.isNotBlank() }?.let { return Target.Song(it) }
        uri.getQueryParameter(ARTIST)?.takeIf { it.isNotBlank() }?.let { return Target.Artist(it) }
        uri.getQueryParameter(ALBUM)?.takeIf { it.isNotBlank() }?.let { return Target.Album(it) }
        uri.getQueryParameter(PLAYLIST)?.takeIf { it.isNotBlank() }?.let { return Target.Playlist(it) }
        return null
    }

    sealed interface Target {
        data class Song(val id: String) : Target
        data class Artist(val id: String) : Target
        data class Album(val id: String) : Target
        data class Playlist(val id: String) : Target
    }
}
