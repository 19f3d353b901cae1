package com.torrador.app.ui.library

/**
 * File-private; label holds each role's display text.
 */
private enum class PersonRole(val label: String) {
    OWNER("Owner"),
    COLLABORATOR("Collaborator"),
    INVITED("Invited"),
}
