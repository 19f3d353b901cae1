@file:JvmName("RestrictionViewModelKt")

package com.torrador.app.moderation

import java.time.Duration
import java.time.Instant
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/** "1 hour", "3 hours", "2 days" up to two weeks, then an absolute date. Null if it reads as lifted. */
fun suspensionRemaining(until: String?): String? {
    if (until == null) return null
    // Parse as an ISO-8601 offset date-time; fall back to a bare instant at the local offset.
    val end: OffsetDateTime = runCatching { OffsetDateTime.parse(until) }.getOrNull()
        ?: runCatching { Instant.parse(until).atOffset(OffsetDateTime.now().offset) }.getOrNull()
        ?: return null
    val now = OffsetDateTime.now(end.offset)
    if (end.isBefore(now)) return null

    val hours = Duration.between(now, end).toHours()
    return when {
        hours < 1 -> "less than an hour"
        hours < 24 -> if (hours == 1L) "1 hour" else "$hours hours"
        hours < 24 * 14 -> {
            val days = (hours + 23) / 24
            if (days == 1L) "1 day" else "$days days"
        }
        else -> end.format(DateTimeFormatter.ofPattern("d MMMM", Locale.US))
    }
}
