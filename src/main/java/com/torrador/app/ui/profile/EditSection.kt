package com.torrador.app.ui.profile

/**
 * The three sections of the Edit Profile screen, each with the label shown for it.
 */
internal enum class EditSection(val label: String) { PROFILE("Profile"), LINKS("Links"), ACCOUNT("Account") }
