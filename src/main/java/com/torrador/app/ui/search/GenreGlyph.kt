package com.torrador.app.ui.search

/** Themed line-glyphs for genre tiles. */
enum class GenreGlyph {
    CAP, MIC, GUITAR, HORNS, WAVE, DRUM, KEYS, NOTE, MOON, FILM, FLASK, GLOBE;

    companion object {
        /** Picks a glyph by the first keyword group found in the genre name; falls back to NOTE. */
        fun forGenre(genre: String): GenreGlyph {
            // Lowercased first so keyword matching ignores case.
            val g = genre.lowercase()
            // Branches are tested top to bottom and the first match wins, so "Pop Rock" gives MIC,
            // not HORNS. Matches are substrings, so "Drum & Bass" gives WAVE. An empty name gives
            // NOTE.
            return when {
                "hip" in g || "rap" in g || "trap" in g -> CAP
                "r&b" in g || "soul" in g || "pop" in g -> MIC
                "rock" in g || "metal" in g -> HORNS
                "indie" in g || "folk" in g || "country" in g -> GUITAR
                "electronic" in g || "house" in g || "techno" in g || "drum" in g || "bass" in g -> WAVE
                "afro" in g || "latin" in g -> DRUM
                "classical" in g || "jazz" in g -> KEYS
                "ambient" in g || "lo-fi" in g || "lofi" in g -> MOON
                "soundtrack" in g || "score" in g -> FILM
                "experimental" in g -> FLASK
                "world" in g || "other" in g -> GLOBE
                else -> NOTE
            }
        }
    }
}
