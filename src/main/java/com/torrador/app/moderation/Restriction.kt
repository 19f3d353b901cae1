package com.torrador.app.moderation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The signed-in listener's restriction state, as returned by the `my_restriction` RPC.
 *
 * [suspendedUntil] is the end of a time-boxed suspension (null on a permanent ban);
 * [note] is optional text attached to the restriction.
 */
@Serializable
data class Restriction(
    val restricted: Boolean = false,
    @SerialName("suspended_until") val suspendedUntil: String? = null,
    val note: String? = null,
) {
    val isPermanent: Boolean get() = restricted && suspendedUntil == null
}
