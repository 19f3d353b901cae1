/*
 * Prefixes a single filter with the pair's key.
 */
package com.torrador.app.album

class ReleasedSinceFilterPrefix(private val pair: Pair<String, List<String>>) : (String) -> CharSequence {
    override fun invoke(filter: String): CharSequence {
        // Only filters that both start with "(" and end with ")" skip the dot, so "(x)" gives
        // key(x) and "x" gives key.x.
        val op = if (filter.startsWith("(") && filter.endsWith(")")) "" else "."
        return "${pair.first}$op$filter"
    }
}
