/*
 * Binds one recent-search entry to the search handler, so that a later call with no arguments runs
 * that search again.
 */
package com.torrador.app.ui.search

import com.torrador.app.browse.RecentSearchEntry

internal class RecentSearchOpenAction(
  private val `$onRecentSearch`: (RecentSearchEntry) -> Unit,
  private val `$entry`: RecentSearchEntry,
) : Function0<Unit> {
  override fun invoke() {
    `$onRecentSearch`(`$entry`)
  }
}
