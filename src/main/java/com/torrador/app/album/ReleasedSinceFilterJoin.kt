/*
 * Comma-joins the pair's filters, each prefixed with its key by ReleasedSinceFilterPrefix.
 */
package com.torrador.app.album

object ReleasedSinceFilterJoin : (Pair<String, List<String>>) -> CharSequence {
    override fun invoke(pair: Pair<String, List<String>>): CharSequence {
        return pair.second.joinToString(",", transform = ReleasedSinceFilterPrefix(pair))
    }
}
