package com.torrador.app.upload

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset

/**
 * Two minutes, i.e. 120,000 ms.
 */
private const val INSIGHTS_TTL_MS = 2 * 60_000L

/**
 * Parse a timestamp into epoch millis. Tries an ISO Instant first, then a
 * timezone-less "yyyy-MM-dd HH:mm:ss" (anything after '+' is dropped), which
 * is assumed UTC. Blank or malformed → 0.
 */
private fun releaseEpochOf(timestamp: String?): Long {
    if (timestamp.isNullOrBlank()) return 0L
    return runCatching { Instant.parse(timestamp).toEpochMilli() }
        .getOrElse {
            runCatching {
                LocalDateTime
                    .parse(timestamp.replace(' ', 'T').substringBefore('+'))
                    .toInstant(ZoneOffset.UTC)
                    .toEpochMilli()
            }.getOrDefault(0L)
        }
}
