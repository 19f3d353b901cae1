package com.torrador.app.ui.home

import com.torrador.app.song.SongWithArtist

// Chart rows carry no content type; the item is still looked up for its index.
fun HomeTabChartContentType(
    items: List<SongWithArtist>,
): (Int) -> Any? = { index -> items[index]; null }
