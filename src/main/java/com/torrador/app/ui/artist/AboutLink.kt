package com.torrador.app.ui.artist

import com.torrador.app.listen.ListenPlatform
import com.torrador.app.profile.SocialPlatform

/**
 * One outbound link on the About tab.
 */
sealed interface AboutLink {
    /** Music platform link. */
    data class Music(val platform: ListenPlatform, val url: String) : AboutLink

    /** Social profile; [handle] is the username on [platform]. */
    data class Social(val platform: SocialPlatform, val handle: String) : AboutLink

    /** Freeform "anything else" link — literal label + URL. */
    data class Custom(val label: String, val url: String) : AboutLink
}
