/*
 * Defines the closed set of pages the app can navigate to. Argument-free pages are data objects,
 * so each is a single instance. Pages that need input are data classes, whose equality and hashing
 * compare every constructor value. Because the interface is sealed, a `when` over Destination can
 * be exhaustive without an else branch.
 */
package com.torrador.app.ui.navigation

import com.torrador.app.browse.SearchFilter

// The pages that can be navigated to.
sealed interface Destination {
    // A main tab shown as a page.
    data class Tab(val tab: MainTab) : Destination

    /**
     * The query is stored as given, so two searches for the same text compare equal.
     */
    data class SearchResults(val query: String) : Destination
    data object Upload : Destination
    data object Feed : Destination
    data object Playlists : Destination

    data class SongPage(val songId: String) : Destination

    data class ArtistPage(val artistId: String) : Destination

    data class AlbumPage(val albumId: String) : Destination

    data class PlaylistPage(val playlistId: String) : Destination

    // Search scoped to one filter.
    data class ExploreDoor(val filter: SearchFilter) : Destination

    data object TopCharts : Destination
    data object NewReleases : Destination
    data object GenreGrid : Destination
    data class GenrePage(val genre: String) : Destination
    data class TagPage(val tag: String) : Destination
    /**
     * This holds a playlist id just like PlaylistPage, but it is a separate type, so a `when` can
     * route it differently.
     */
    data class MadeForYou(val playlistId: String) : Destination

    data object LikedSongs : Destination
    data object Favourites : Destination
    data object SavedAlbums : Destination
    data object Messages : Destination
    data object Settings : Destination

    data object EditProfile : Destination
    data object EditAbout : Destination
    data object MusicStats : Destination
    data object DiscoverPeople : Destination

    /**
     * All three values take part in equality, so the same artistId with a different name makes a
     * different destination.
     */
    data class Followers(
        val artistId: String,
        val userId: String,
        val name: String
    ) : Destination

    /**
     * Unlike Followers, this carries no artistId.
     */
    data class Following(
        val userId: String,
        val name: String
    ) : Destination

    data object BlockedAccounts : Destination
    data object Backgrounds : Destination
    data object Help : Destination
    data object SwitchAccount : Destination
    data object DeleteAccount : Destination

    data object ManageMusic : Destination
    data object MyAlbums : Destination
    data object MySongs : Destination
    data object AlbumEditor : Destination
    data class EditSong(val songId: String) : Destination
    /**
     * The title travels with the song id.
     */
    data class EditLyrics(
        val songId: String,
        val title: String
    ) : Destination
    data object CollabTrust : Destination

    /**
     * releaseKind is a plain String, so any value compiles.
     */
    data class AlbumUpload(val releaseKind: String) : Destination

    data object WhatsNew : Destination

    data object Idea : Destination

    data class Chat(val conversationId: String) : Destination

    /**
     * Adding a member here makes every exhaustive `when` over Destination without an else branch
     * fail to compile until it handles the new page.
     */
    data object ListeningHistory : Destination
}
