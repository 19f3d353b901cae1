/*
 * Serializable row that holds only an album id string.
 */
package com.torrador.app.album

import kotlinx.serialization.Serializable

@Serializable
internal data class AlbumIdRow(val id: String)
