@file:JvmName("AlbumKt")

package com.torrador.app.album

/** Human label for a release kind. */
fun releaseKindLabel(kind: String?): String = when (kind) {
    "single" -> "Single"
    "ep" -> "EP"
    else -> "Album"
}
