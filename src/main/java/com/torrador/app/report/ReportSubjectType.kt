package com.torrador.app.report

/** The object category recorded on the report row. */
enum class ReportSubjectType(val value: String) {
    /**
     * Each value is the lowercase string written to the report row.
     */
    ARTIST("artist"),
    SONG("song"),
    ALBUM("album"),
    PLAYLIST("playlist"),
    COMMENT("comment"),
    USER("user"),
}
