/*
 * Compares string-to-count entries by count, largest first, by swapping the arguments.
 */
package com.torrador.app.playlist

import kotlin.comparisons.compareValues

class PlaylistsContainingSortedByDescending<T> : Comparator<Map.Entry<String, Int>> {
    override fun compare(a: Map.Entry<String, Int>, b: Map.Entry<String, Int>): Int = compareValues(b.value, a.value)
}
