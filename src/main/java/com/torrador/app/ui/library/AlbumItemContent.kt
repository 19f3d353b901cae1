/*
 * Draws one entry of a lazy album list. The list calls invoke with its item scope, an index into
 * items, the composer and a flags word. The index selects the album, and a click action bound to
 * that album is kept in the composer's remembered slot. sharedCover and sharedTitle map the album
 * id to the cover and title modifiers of an animated AlbumRow.
 */
package com.torrador.app.ui.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier

import com.torrador.app.album.Album

class AlbumItemContent(
    private val items: List<Album>,
    private val artworkUrlFor: (Album) -> String?,
    private val onOpenAlbum: (Album) -> Unit,
    private val sharedCover: (String, Composer, Int) -> Modifier,
    private val sharedTitle: (String, Composer, Int) -> Modifier,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        p1: LazyItemScope,
        p2: Int,
        p3: Composer,
        p4: Int,
    ) {
        var p4 = p4
        sourceInformation(p3, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Bits 2 and 4 record whether the scope changed, and the composer is asked only when the
        // caller set neither. Bits 16 and 32 do the same for the index.
        if ((p4 and 6) == 0) {
            p4 = p4 or if (p3.changed(p1)) 4 else 2
        }
        if ((p4 and 0x30) == 0) {
            p4 = p4 or if (p3.changed(p2)) 32 else 16
        }
        // A masked value of 146 means both arguments were recorded as unchanged with bit 1 clear,
        // so the composer may skip to the group end.
        if (p3.shouldExecute((p4 and 0x93) != 146, p4 and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    p4,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
                )
            }
            // An index outside items throws IndexOutOfBoundsException.
            val album = items[p2]

            p3.startReplaceGroup(-648973017)
            sourceInformation(
                p3,
                "CN(album)*140@7297L22,140@7321L21,140@7344L21,140@7266L124:SavedAlbumsScreen.kt#ez61vb",
            )
            val artworkUrlFor = artworkUrlFor
            sourceInformationMarkerStart(p3, 1641634262, "CC(remember):SavedAlbumsScreen.kt#9igjgp")
            // Reuse the click action while onOpenAlbum and album stay the same.
            val invalid = p3.changed(onOpenAlbum) or p3.changed(album)
            var rememberedValue: Any? = p3.rememberedValue()
            // Composer.Empty means the slot was never filled, so the first composition also stores
            // a new action.
            if (invalid || rememberedValue === Composer.Empty) {
                rememberedValue = OpenAlbumRowAction(onOpenAlbum, album)
                p3.updateRememberedValue(rememberedValue)
            }
            val content = rememberedValue as (() -> Unit)
            sourceInformationMarkerEnd(p3)
            AlbumRow(
                album = album,
                artworkUrl = artworkUrlFor,
                onClick = content,
                coverModifier = sharedCover(album.id, p3, 0),
                titleModifier = sharedTitle(album.id, p3, 0),
                modifier = with(p1) { Modifier.animateItem() },
                p3,
                0,
            )
            p3.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            p3.skipToGroupEnd()
        }
        return
    }
}
