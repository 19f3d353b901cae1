/*
 * Draws the album at a list index as a ReleaseTile. It copies the album's fields into a
 * ReleaseCard and opens the album by its id on click.
 */
package com.torrador.app.ui.artist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.torrador.app.album.Album
import com.torrador.app.album.releaseKindLabel
import com.torrador.app.artist.ReleaseCard

class MusicSectionItem(
    private val items: List<Album>,
    private val artworkUrlFor: (String) -> String?,
    private val onOpenAlbum: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val album = items[index]
        // The year is the first four characters of createdAt, or null when createdAt is null, and
        // playCount is always zero.
        ReleaseTile(
            release = ReleaseCard(
                id = album.id,
                title = album.title,
                typeLabel = album.releaseKind.releaseKindLabel(),
                year = album.createdAt?.take(4),
                coverArtPath = album.coverPath,
                isAlbum = true,
                playCount = 0L,
            ),
            artworkUrlFor = artworkUrlFor,
            onClick = { onOpenAlbum(album.id) },
        )
    }
}
