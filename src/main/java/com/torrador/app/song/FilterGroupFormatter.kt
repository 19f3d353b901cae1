/*
 * Turns a column-and-filters pair into comma-joined filters, each prefixed with the column name.
 */
package com.torrador.app.song

object FilterGroupFormatter : (Pair<String, List<String>>) -> CharSequence {
    override fun invoke(it: Pair<String, List<String>>) = it.second.joinToString(",", transform = FilterItemFormatter(it))
}
