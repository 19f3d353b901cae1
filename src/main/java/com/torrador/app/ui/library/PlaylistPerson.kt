package com.torrador.app.ui.library

/** One person in a playlist, with their role. */
data class PlaylistPerson(
    val userId: String,
    val name: String,
    val avatarPath: String?,
    val role: PersonRole,
    val isYou: Boolean,
)
