package com.torrador.app.ui.components

import java.time.Duration
import java.time.Instant

// Render an approximate timestamp as "5m ago", "3h ago", etc. Parses
// ISO-8601 instants via java.time; unparseable input gives "".
fun relativeTime(timestamp: String?): String {
    if (timestamp == null) return ""
    val parsed = try {
        Instant.parse(normaliseIso(timestamp))
    } catch (_: Throwable) {
        null
    } ?: return ""
    val now = java.time.Instant.now()
    val seconds = Duration.between(parsed, now).seconds
    return when {
        // A future timestamp gives negative seconds, so it shows "now".
        seconds < 60 -> "now"
        // Integer division truncates. For example, 119 s gives "1m ago".
        seconds < 3600 -> "${seconds / 60}m ago"
        seconds < 86400 -> "${seconds / 3600}h ago"
        seconds < 604800 -> "${seconds / 86400}d ago"
        else -> "${seconds / 604800}w ago"
    }
}

// Short, denser form: "5m ago" -> "5m", "3h ago" -> "3h", etc. Kept
// on the same helper so timezone / parsing rules stay in one place.
fun shortRelativeTime(timestamp: String?): String {
    val full = relativeTime(timestamp)
    // "now" and "" have no suffix and pass through unchanged.
    return full.removeSuffix(" ago")
}

fun isWithinDays(timestamp: String?, days: Long): Boolean {
    if (timestamp == null) return false
    val parsed = try {
        Instant.parse(normaliseIso(timestamp))
    } catch (_: Throwable) {
        null
    } ?: return false
    // toDays truncates, so with days = 7 an age of 6 days 23 h passes and exactly 7 days fails.
    return Duration.between(parsed, java.time.Instant.now()).toDays() < days
}

// Turn a "+00:00" / "+00" suffix, or no offset at all, into a "Z" suffix
// that java.time.Instant.parse accepts.
private fun normaliseIso(value: String): String {
    if (value.endsWith("Z")) return value
    if (value.endsWith("+00:00")) return value.removeSuffix("+00:00") + "Z"
    if (value.endsWith("+00")) return value.removeSuffix("+00") + "Z"
    // Any other ending, such as "+02:00", also gets "Z" appended, and Instant.parse then throws,
    // so the result is "" or false.
    return value + "Z"
}
