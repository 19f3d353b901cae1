package com.torrador.app.song

class FilterItemFormatter(private val pair: Pair<String, List<String>>) : (String) -> CharSequence {
    override fun invoke(filter: String): CharSequence {
        // Parenthesized filters are appended to the column without a dot separator
        val grouped = filter.startsWith("(") && filter.endsWith(")")
        // With pair.first "title", "eq.x" gives "title.eq.x" and "(a,b)" gives "title(a,b)".
        return "${pair.first}${if (grouped) "" else "."}$filter"
    }
}
