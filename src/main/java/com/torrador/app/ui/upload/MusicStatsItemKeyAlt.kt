/*
 * Turns a list index into a key by calling key with that index and its TrackStat.
 */
package com.torrador.app.ui.upload

import com.torrador.app.upload.TrackStat

internal class MusicStatsItemKeyAlt(
    private val key: (Int, TrackStat) -> Any,
    private val items: List<TrackStat>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
