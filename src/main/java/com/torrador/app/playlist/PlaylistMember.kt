package com.torrador.app.playlist

/** A playlist member with display name, optional avatar and whether it is the current user. */
data class PlaylistMember(
    val userId: String,
    val name: String,
    val avatarPath: String?,
    val isYou: Boolean
)
