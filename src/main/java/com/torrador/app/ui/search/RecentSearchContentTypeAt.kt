/*
 * Turns a list index into a content type by reading the recent-search entry at that index and
 * passing it to the captured content-type function.
 */
package com.torrador.app.ui.search

import com.torrador.app.browse.RecentSearchEntry

class RecentSearchContentTypeAt(
  private val `$contentType`: kotlin.jvm.functions.Function1<RecentSearchEntry, Any?>,
  private val `$items`: List<RecentSearchEntry>,
) : kotlin.jvm.functions.Function1<Int, Any?> {
  override fun invoke(it: Int): Any? {
    // An index outside the list makes this read throw.
    val `item`: RecentSearchEntry = `$items`[it]
    return `$contentType`.invoke(`item`)
  }
}
