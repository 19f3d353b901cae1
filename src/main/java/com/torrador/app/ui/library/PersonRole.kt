package com.torrador.app.ui.library

/**
 * Label holds each role's display text.
 */
enum class PersonRole(val label: String) {
    OWNER("Owner"),
    COLLABORATOR("Collaborator"),
    INVITED("Invited"),
}
