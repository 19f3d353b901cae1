/*
 * Maps each account kind to and from its wire string.
 */
package com.torrador.app.profile

enum class AccountType(val wire: String) {
    LISTENER("listener"),
    ARTIST("artist");

    val isArtist: Boolean get() = this == ARTIST

    companion object {
        /**
         * A null or unrecognised wire value falls back to ARTIST rather than failing.
         */
        fun from(wire: String?): AccountType = entries.firstOrNull { it.wire == wire } ?: ARTIST
    }
}
