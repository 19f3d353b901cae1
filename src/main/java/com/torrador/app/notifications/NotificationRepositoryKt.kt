/*
 * Formats play counts as short milestone labels, truncating to whole thousands or millions.
 */
@file:JvmName("NotificationRepositoryKt")

package com.torrador.app.notifications

/** "1500" → "1K", "5000" → "5K", 1_000_000 → "1M". */
internal fun formatMilestone(plays: Long): String = when {
    // Integer division drops the remainder, so 2_500_000 gives "2M".
    plays >= 1_000_000 -> "${plays / 1_000_000}M"
    plays >= 1000 -> "${plays / 1000}K"
    else -> "$plays"
}
