/*
 * Renders one album row of a lazy list by index. It takes the album at that index and reads its
 * track and save counts from the maps. It binds each callback to that album and passes everything
 * to AlbumRow with item animation.
 */
package com.torrador.app.ui.album

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.torrador.app.album.Album

class AlbumItemContent(
    private val items: List<Album>,
    private val trackCounts: Map<String, Int>,
    private val saveCounts: Map<String, Long>,
    private val coverUrlFor: (Album) -> String?,
    private val onOpen: (Album) -> Unit,
    private val onEdit: (Album) -> Unit,
    private val confirmingDelete: MutableState<Album?>,
) {

    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val album = items[index]
        // Albums missing from either map show a count of zero instead of failing.
        val trackCount = trackCounts[album.id] ?: 0

        val saveCount = saveCounts[album.id] ?: 0L

        val onOpenClick = remember(onOpen, album) {
            ({
                onOpen(album)
            })
        }

        val onEditClick = remember(onEdit, album) {
            ({
                onEdit(album)
            })
        }

        val onDeleteClick = remember(album) {
            ({
                // Delete only records the album in the shared state; nothing is removed here.
                confirmingDelete.value = album
            })
        }
        AlbumRow(
            album = album,
            trackCount = trackCount,
            saveCount = saveCount,
            coverUrlFor = coverUrlFor,
            onOpen = onOpenClick,
            onEdit = onEditClick,
            onDelete = onDeleteClick,
            modifier = with(scope) { Modifier.animateItem() },
        )
    }
}
