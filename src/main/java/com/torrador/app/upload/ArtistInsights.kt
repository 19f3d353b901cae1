package com.torrador.app.upload

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ArtistInsights(
    val days: Int = 28,
    val from: String? = null,
    val plays: Long = 0,
    @SerialName("plays_before") val playsBefore: Long = 0,
    val likes: Long = 0,
    @SerialName("likes_before") val likesBefore: Long = 0,
    val followers: Long = 0,
    @SerialName("followers_before") val followersBefore: Long = 0,
    val series: List<InsightPoint> = emptyList(),
) {
    /** Variación % del período vs el anterior; null si no hay base con qué comparar. */
    fun changePercent(now: Long, before: Long): Int? {
        // A zero or negative base has no meaningful percentage, and zero would divide by zero.
        if (before <= 0) return null
        // Truncates toward zero: now 105, before 40 gives 162.5, reported as 162.
        return ((now - before).toDouble() / before * 100.0).toInt()
    }

    /** Pico de reproducciones de la serie (al menos 1). */
    val peak: Long get() = series.maxOfOrNull { it.plays }?.coerceAtLeast(1) ?: 1
}
