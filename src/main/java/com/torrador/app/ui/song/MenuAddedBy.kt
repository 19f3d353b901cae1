/*
 * Data class; its equality also compares the onOpen lambda by reference.
 */
package com.torrador.app.ui.song

data class MenuAddedBy(val name: String, val avatarUrl: String?, val isYou: Boolean, val addedAt: String?, val onOpen: (() -> Unit)?) {
}
