package com.torrador.app.lyrics

/**
 * Editor mode. WRITE edits the lyrics text; SYNC is the tap-to-sync flow
 * that stamps a time onto each line.
 */
enum class LyricsMode { WRITE, SYNC }
