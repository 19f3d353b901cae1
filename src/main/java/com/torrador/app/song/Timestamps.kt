/*
 * Converts loosely formatted timestamp strings into epoch milliseconds, returning null when no
 * parser accepts them; the sort, future-check and month-label helpers all build on millisOrNull.
 */
package com.torrador.app.song

import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Handles timestamp shapes with `Z`, offsets, no zone, or a space separator. */
object Timestamps {
    fun millisOrNull(timestamp: String?): Long? {
        if (timestamp.isNullOrBlank()) return null
        // Swapping a space separator for T lets the ISO parsers accept SQL-style timestamps.
        val normalized = timestamp.trim().replace(' ', 'T')
        return runCatching { OffsetDateTime.parse(normalized).toInstant().toEpochMilli() }
            .recoverCatching { Instant.parse(normalized).toEpochMilli() }
            .recoverCatching { LocalDateTime.parse(normalized).toInstant(ZoneOffset.UTC).toEpochMilli() }
            .getOrNull()
    }

    /**
     * Missing or unparseable values sort as epoch zero, ahead of every real time in ascending
     * order.
     */
    fun millisForSort(timestamp: String?): Long = millisOrNull(timestamp) ?: 0L

    fun isFuture(timestamp: String?): Boolean {
        val millis = millisOrNull(timestamp) ?: return false
        return millis > System.currentTimeMillis()
    }

    fun monthAndYear(timestamp: String?): String? {
        val millis = millisOrNull(timestamp) ?: return null
        return Instant.ofEpochMilli(millis)
            .atZone(ZoneId.systemDefault())
            .format(DateTimeFormatter.ofPattern("MMM yyyy", Locale.US))
    }
}
