/*
 * Binds one recent-search entry to the remove handler, so that a later call with no arguments
 * removes that entry.
 */
package com.torrador.app.ui.search

import com.torrador.app.browse.RecentSearchEntry

internal class RecentSearchRemoveAction(
  private val `$onRemoveRecentSearch`: (RecentSearchEntry) -> Unit,
  private val `$entry`: RecentSearchEntry,
) : Function0<Unit> {
  override fun invoke() {
    `$onRemoveRecentSearch`(`$entry`)
  }
}
