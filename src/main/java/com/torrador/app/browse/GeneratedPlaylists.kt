/*
 * Holds the set of retired shelf ids and maps an hour of the day to a day-part title.
 */
package com.torrador.app.browse

import java.time.LocalTime

/** Retired shelf ids. */
internal val RetiredShelves = setOf("because-liked", "rediscover")

/**
 * Hours 22 through 4 wrap past midnight into "Late Night"; by default it uses the current local
 * hour.
 */
fun dayPartTitle(hour: Int = LocalTime.now().hour): String = when (hour) {
    in 5..10 -> "Morning"
    in 11..16 -> "Afternoon"
    in 17..21 -> "Evening"
    else -> "Late Night"
}
