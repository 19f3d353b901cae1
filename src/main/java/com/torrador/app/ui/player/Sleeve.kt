package com.torrador.app.ui.player

// A slot's sleeve: the song it belongs to (nullable) and its cover URL.
internal data class Sleeve(val songId: String?, val artworkUrl: String?)
