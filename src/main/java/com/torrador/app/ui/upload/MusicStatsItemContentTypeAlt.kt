/*
 * Maps a list index to a content type, returning null for every index.
 */
package com.torrador.app.ui.upload

import com.torrador.app.upload.TrackStat

internal class MusicStatsItemContentTypeAlt(
    private val items: List<TrackStat>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
