/*
 * Declares an enum with exactly two profile image kinds, AVATAR and BANNER.
 */
package com.torrador.app.profile

enum class ProfileImage { AVATAR, BANNER }
