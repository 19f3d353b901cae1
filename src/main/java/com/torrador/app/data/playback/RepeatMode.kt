/*
 * Names the repeat choices; PlaybackState treats any value but OFF as always having a next and a
 * previous song.
 */
package com.torrador.app.data.playback

enum class RepeatMode {
    OFF,
    ALL,
    ONE,
}
