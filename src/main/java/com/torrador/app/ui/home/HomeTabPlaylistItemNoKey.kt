package com.torrador.app.ui.home

// Default content type of a playlist item: none.
private val HomeTabPlaylistItemNoKey: (Any) -> Any? = { null }
