package com.torrador.app

import com.torrador.app.ui.share.ShareProfile

/** A profile to share, with its artist id if there is one. */
internal data class ProfileShare(
    val profile: ShareProfile,
    val artistId: String?
)
