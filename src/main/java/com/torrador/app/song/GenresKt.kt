/*
 * Shortens play counts for display: values below 1,000 stay unchanged, larger ones get K, M or B
 * with one truncated decimal.
 */
@file:JvmName("GenresKt")

package com.torrador.app.song

fun formatPlayCount(count: Long): String = when {
    count < 1_000 -> "$count"
    count < 1_000_000 -> {
        // Integer division truncates rather than rounds, so 12,345 gives 123 / 10.0 = 12.3, shown
        // as "12.3K"; from 100K up, the decimal is dropped.
        val v = (count / 100) / 10.0
        if (v >= 100) "${v.toInt()}K" else "${v.trimZero()}K"
    }

    count < 1_000_000_000 -> {
        val v = (count / 100_000) / 10.0
        if (v >= 100) "${v.toInt()}M" else "${v.trimZero()}M"
    }

    else -> {
        val v = (count / 100_000_000) / 10.0
        "${v.trimZero()}B"
    }
}

// Truncates to one decimal place and drops a trailing ".0"
private fun Double.trimZero(): String = ((this * 10).toLong() / 10.0).let {
    if (it % 1.0 == 0.0) it.toLong().toString() else it.toString()
}
