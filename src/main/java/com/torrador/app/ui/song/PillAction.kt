package com.torrador.app.ui.song

/**
 * A labelled pill that can be switched on or off, and the action run when it is clicked.
 */
internal data class PillAction(val label: String, val isOn: Boolean, val onClick: () -> Unit)
