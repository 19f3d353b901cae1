/*
 * Draws one row of a lazy album grid, where each entry of items is a list of albums laid out side
 * by side. For the row at the given index it builds a padded, full-width Row with animated
 * placement. It emits one AlbumTile per album, with a remembered click action and cover and title
 * modifiers made from the album id, and pads a single-album row with a Spacer. Flag checks and
 * skipping work as in the single-album list entry, and every replace group opened here is closed
 * before invoke returns.
 */
package com.torrador.app.ui.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.torrador.app.album.Album

class AlbumRowsContent(
    private val items: List<List<Album>>,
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
        // Flags for the scope (bits 2 and 4) and for the index (bits 16 and 32) are filled from
        // the composer only when the caller left them clear.
        if ((p4 and 6) == 0) {
            p4 = p4 or if (p3.changed(p1)) 4 else 2
        }
        if ((p4 and 0x30) == 0) {
            p4 = p4 or if (p3.changed(p2)) 32 else 16
        }
        if (p3.shouldExecute((p4 and 0x93) != 146, p4 and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    p4,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
                )
            }
            // row is the list of albums for this index, and a p2 outside items throws
            // IndexOutOfBoundsException.
            val row = items[p2]

            p3.startReplaceGroup(-25253286)
            sourceInformation(p3, "CN(row)*130@6609L523:SavedAlbumsScreen.kt#ez61vb")
            // On a 400 dp wide row, 32 dp of padding and one 14 dp gap leave 354 dp, so two tiles
            // get 177 dp each.
            Row(
                modifier =
                    with(p1) { Modifier.animateItem() }
                        .fillMaxWidth()
                        .padding(horizontal = (16.0).dp, vertical = (8.0).dp),
                horizontalArrangement = Arrangement.spacedBy((14.0).dp),
                verticalAlignment = Alignment.Top,
                content = {
                    p3.startReplaceGroup(365640329)
                    sourceInformation(p3, "*134@6928L22,134@6952L21,134@6975L21,134@6896L122")
                    for (album in row) {
                        val artworkUrlFor = artworkUrlFor
                        sourceInformationMarkerStart(p3, 1964932568, "CC(remember):SavedAlbumsScreen.kt#9igjgp")
                        // Reuse the click action while onOpenAlbum and album stay the same.
                        val invalid = p3.changed(onOpenAlbum) or p3.changed(album)
                        // The remembered slots follow loop order, so when a different album lands
                        // at a position, changed(album) rebuilds that position's action.
                        var temp: Any? = p3.rememberedValue()
                        if (invalid || temp === Composer.Empty) {
                            temp = OpenAlbumTileAction(onOpenAlbum, album)
                            p3.updateRememberedValue(temp)
                        }
                        val tmpFun = temp as (() -> Unit)
                        sourceInformationMarkerEnd(p3)
                        // Every tile takes weight 1, so a row of three albums splits the free
                        // width into thirds.
                        AlbumTile(
                            album = album,
                            artworkUrl = artworkUrlFor,
                            onClick = tmpFun,
                            coverModifier = sharedCover(album.id, p3, 0),
                            titleModifier = sharedTitle(album.id, p3, 0),
                            modifier = Modifier.weight(1.0F),
                            p3,
                            0,
                        )
                    }
                    p3.endReplaceGroup()
                    // A row holding a single album keeps it at half width.
                    if (row.size == 1) {
                        // Both branches open a group with its own key and share the
                        // endReplaceGroup below, so the composer can tell the spacer branch from
                        // the empty one.
                        p3.startReplaceGroup(365646336)
                        sourceInformation(p3, "135@7068L38")
                        Spacer(
                            modifier = Modifier.weight(1.0F),
                            p3,
                            0,
                        )
                    } else {
                        p3.startReplaceGroup(-1556879096)
                    }
                    p3.endReplaceGroup()
                },
                p3,
                0x36,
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
