/*
 * Maps an index to a key by applying key to the song stored there.
 */
package com.torrador.app.ui.upload

import com.torrador.app.song.SongWithArtist

class CollaborationItemsKey(
    private val key: Function1<SongWithArtist, Any>,
    private val items: List<SongWithArtist>
) : Function1<Int, Any> {
    override fun invoke(index: Int) = key(items[index])
}
