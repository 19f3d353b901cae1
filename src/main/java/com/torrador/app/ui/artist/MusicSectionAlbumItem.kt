/*
 * Renders the album at a given list index as a release tile. It first builds a ReleaseCard from
 * the album's fields, then binds a click handler to that one album and passes both to ReleaseTile.
 */
package com.torrador.app.ui.artist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.torrador.app.album.Album
import com.torrador.app.album.releaseKindLabel
import com.torrador.app.artist.ReleaseCard

private class MusicSectionAlbumItem(
    private val items: List<Album>,
    private val artworkUrlFor: (String?) -> String?,
    private val onOpenAlbum: (Album) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val album = items[index]
        // A null createdAt leaves the badge null, and take keeps a string shorter than four
        // characters whole.
        val card = ReleaseCard(
            id = album.id,
            title = album.title,
            label = releaseKindLabel(album.releaseKind),
            // Release year from the creation timestamp
            badge = album.createdAt?.take(4),
            coverUrl = album.coverPath,
            isPlayable = true,
            playCount = 0L,
        )
        // Keying remember on both the callback and the album keeps the same lambda across
        // recompositions, so ReleaseTile gets a new handler only when either input changes.
        val openAlbum = remember(onOpenAlbum, album) { { onOpenAlbum(album) } }
        ReleaseTile(card, artworkUrlFor, openAlbum)
    }
}
