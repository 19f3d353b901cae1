/*
 * Turns an index-and-song key function into an index-only key lookup over items.
 */
package com.torrador.app.ui.home

import com.torrador.app.song.SongWithArtist

fun HomeTabChartKey(
    items: List<SongWithArtist>,
    key: (Int, SongWithArtist) -> Any,
): (Int) -> Any = { index -> key(index, items[index]) }
