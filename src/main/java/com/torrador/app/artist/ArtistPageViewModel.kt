package com.torrador.app.artist

private fun yearOf(iso: String): String? =
    com.torrador.app.song.Timestamps.millisOrNull(iso)?.let {
        java.time.Instant.ofEpochMilli(it)
            .atZone(java.time.ZoneId.systemDefault()).year.toString()
    }

/**
 * Compacts a raw play count into a readable string with one decimal at most:
 * 950 → "950", 1 234 → "1.2K", 12 000 → "12K", 1 500 000 → "1.5M".
 */
fun formatPlays(count: Long): String = when {
    count >= 1_000_000L -> "${(count / 1_000_000.0).shorten()}M"
    count >= 1_000L      -> "${(count / 1_000.0).shorten()}K"
    else                 -> count.toString()
}

private fun Double.shorten(): String {
    // Drop the fraction once it reaches two digits (10K, 100K, …) and keep one digit otherwise.
    val pretty = if (this >= 10.0) this.toInt().toString() else "%.1f".format(this)
    // For example, 1 000 gives 1.0, printed as "1", so the result is "1K".
    return pretty.removeSuffix(".0")
}

/**
 * Tries a strict ISO-8601 instant first, then a space-separated form read as UTC with any '+'
 * offset dropped. Blank or unparseable input gives 0.
 */
private fun epochOf(iso: String?): Long = if (iso.isNullOrBlank()) 0L else runCatching { java.time.Instant.parse(iso).toEpochMilli() }
    .getOrElse {
        runCatching {
            val normalized = iso.replace(' ', 'T').substringBefore('+')
            java.time.LocalDateTime.parse(normalized).toInstant(java.time.ZoneOffset.UTC).toEpochMilli()
        }.getOrDefault(0L)
    }
