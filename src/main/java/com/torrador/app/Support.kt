package com.torrador.app

/** Support contact and the moderation appeal text. */
object Support {
    /** Support e-mail address. */
    const val EMAIL = "contact@moderation.example"

    /** Appeal message pointing to [EMAIL]. */
    const val APPEAL =
        "If you think we've made a mistake, email $EMAIL " +
            "and we will take another look."
}
