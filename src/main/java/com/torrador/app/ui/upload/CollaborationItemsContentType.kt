/*
 * Maps an index to a content type by applying contentType to the song stored there.
 */
package com.torrador.app.ui.upload

import com.torrador.app.song.SongWithArtist

class CollaborationItemsContentType(
    private val contentType: (SongWithArtist) -> Any?,
    private val items: List<SongWithArtist>
) : Function1<Int, Any?> {
    override fun invoke(index: Int) = contentType.invoke(items[index])
}
