/*
 * A serializable pair of a display label and a URL for one link.
 */
package com.torrador.app.profile

import kotlinx.serialization.Serializable

@Serializable
data class CustomLink(val label: String, val url: String)
