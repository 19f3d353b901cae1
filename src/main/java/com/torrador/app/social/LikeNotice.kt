/*
 * Pairs a numeric id with whether it is liked.
 */
package com.torrador.app.social

data class LikeNotice(
    val id: Long,
    val liked: Boolean
)
