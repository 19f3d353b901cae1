package com.torrador.app.ui.share

/**
 * Profile to share.
 *
 * @param name display name.
 * @param subtitle line shown with the name.
 * @param imageUrl optional image URL.
 */
data class ShareProfile(
    val name: String,
    val subtitle: String,
    val imageUrl: String?,
)
