/*
 * Renders one row of a lazy list of release cards: the index picks a ReleaseCard from items, and
 * the tap action, chosen by card type, is passed to FeaturedOnCard.
 */
package com.torrador.app.ui.artist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.torrador.app.artist.ReleaseCard
import com.torrador.app.song.SongWithArtist

class AboutSectionItemContent(
    private val items: List<*>,
    private val artworkUrlFor: (String) -> String?,
    private val onOpenAlbum: (String) -> Unit,
    private val onPlaySong: (SongWithArtist) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Every element must be a ReleaseCard; any other type throws ClassCastException here.
        val item = items[index] as ReleaseCard
        // Albums open their page; single releases play their song.
        val onOpen: () -> Unit = remember(item, onOpenAlbum, onPlaySong) {
            {
                if (item.isAlbum) {
                    onOpenAlbum(item.id)
                } else {
                    // A single with no song does nothing when tapped.
                    item.song?.let { onPlaySong(it) }
                }
            }
        }
        FeaturedOnCard(item, artworkUrlFor, onOpen)
    }
}
