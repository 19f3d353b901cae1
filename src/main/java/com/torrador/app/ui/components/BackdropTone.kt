package com.torrador.app.ui.components

/**
 * Backdrop tone parsed from its wire value: "light" maps to Light, anything else (including null)
 * maps to Dark.
 */
enum class BackdropTone {
    Dark,
    Light,
    ;

    companion object {
        /**
         * The match is case-sensitive, so "Light" maps to Dark.
         */
        fun from(wire: String?): BackdropTone =
            when (wire) {
                "light" -> Light
                else -> Dark
            }
    }
}
