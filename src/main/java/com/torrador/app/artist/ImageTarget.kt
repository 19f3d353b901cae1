/*
 * Defines the two image kinds, avatar and banner, that can be targeted.
 */
package com.torrador.app.artist

enum class ImageTarget { AVATAR, BANNER }
