/*
 * Prefixes one filter with the pair's key.
 */
package com.torrador.app.album

class ByGenreFilterPrefix(private val pair: Pair<String, List<String>>) : (String) -> CharSequence {
    override fun invoke(filter: String): CharSequence {
        // A filter like "(a)" gives key(a), while "a" gives key.a.
        val op = if (filter.startsWith("(") && filter.endsWith(")")) "" else "."
        return "${pair.first}$op$filter"
    }
}
