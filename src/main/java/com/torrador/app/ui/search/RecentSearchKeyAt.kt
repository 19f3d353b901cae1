/*
 * Turns an index into a key by reading the recent-search entry at that position and passing it to
 * the captured key function.
 */
package com.torrador.app.ui.search

import com.torrador.app.browse.RecentSearchEntry

class RecentSearchKeyAt(
  private val `$key`: kotlin.jvm.functions.Function1<RecentSearchEntry, Any>,
  private val `$items`: List<RecentSearchEntry>,
) : kotlin.jvm.functions.Function1<Int, Any?> {
  override fun invoke(it: Int): Any? {
    val `item`: RecentSearchEntry = `$items`[it]
    return `$key`.invoke(`item`)
  }
}
