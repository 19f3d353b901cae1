/*
 * Joins a pair's filters with commas, each prefixed by the pair's key.
 */
package com.torrador.app.album

object ByGenreFilterJoin : (Pair<String, List<String>>) -> CharSequence {
    override fun invoke(pair: Pair<String, List<String>>): CharSequence {
        return pair.second.joinToString(",", transform = ByGenreFilterPrefix(pair))
    }
}
