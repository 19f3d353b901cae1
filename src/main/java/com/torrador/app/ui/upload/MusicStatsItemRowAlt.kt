/*
 * Renders the TrackStat at a list index as a StatRow, numbering positions from one rather than
 * zero.
 */
package com.torrador.app.ui.upload

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.torrador.app.upload.TrackStat

internal class MusicStatsItemRowAlt(
    private val items: List<TrackStat>,
    private val artworkUrlFor: (Track) -> String?,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val stat = items[index]
        // Index 0 is shown as position 1; artworkUrlFor is handed to StatRow unchanged.
        StatRow(
            position = index + 1,
            stat = stat,
            artworkUrlFor = artworkUrlFor,
        )
    }
}
