/*
 * Lists the places in reported content a user can point to; each constant carries the value sent
 * as the violation area, plus a label and a hint.
 */
package com.torrador.app.report

/**
 * Where in the reported content the problem is.
 */
enum class ViolationArea(
    val value: String,
    val label: String,
    val hint: String
) {
    AUDIO("audio", "Audio", "A track or its recording"),
    IMAGE("image", "Images", "Cover art, profile picture or banner"),
    TEXT("text", "Text", "Name, handle, bio, titles or descriptions"),
    ACCOUNT("account", "The account holder", "Who they are or claim to be"),
    MESSAGES("message", "Direct messages", "What they sent you privately"),
    COMMENTS("comment", "Comments", "What they wrote under a track")
}
