/*
 * Lists the help sections, each with a display label and a short blurb.
 */
package com.torrador.app.ui.help

internal enum class HelpSection(val label: String, val blurb: String) {
  RELEASING(label = "Releasing", blurb = "Uploading and putting music out"),
  ACCOUNT(label = "Account", blurb = "Your profile and your name"),
  LISTENING(label = "Listening", blurb = "Playback, playlists and messages"),
  SAFETY(label = "Safety", blurb = "Reporting and moderation");

}
