/*
 * Renders one recent-search row in a lazy list. For a given index it reads the entry, builds or
 * reuses a click callback and a remove callback bound to that entry, and passes them with the two
 * image URL lookups to RecentSearchRow. Each callback is kept in its own remembered slot. A
 * callback is rebuilt only when its slot is empty or when its handler or the entry has changed, so
 * the row otherwise gets the same callback objects on each recomposition. The dirty bits decide
 * whether the body runs or the group is skipped.
 */
package com.torrador.app.ui.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.torrador.app.browse.RecentSearchEntry

import kotlin.jvm.functions.Function4

/**
 * The entries list is read by position. The two URL lookups pass through to the row unchanged, and
 * each handler is wrapped by one of the two actions.
 */
class RecentSearchItemContent(
  private val `$items`: List<RecentSearchEntry>,
  private val `$artworkUrlFor`: kotlin.jvm.functions.Function1<RecentSearchEntry, String?>,
  private val `$artistImageUrlFor`: kotlin.jvm.functions.Function1<RecentSearchEntry, String?>,
  private val `$onRecentSearch`: kotlin.jvm.functions.Function1<RecentSearchEntry, Unit>,
  private val `$onRemoveRecentSearch`: kotlin.jvm.functions.Function1<RecentSearchEntry, Unit>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
  override fun invoke(
    `$this$item`: LazyItemScope,
    it: Int,
    `$composer`: Composer,
    `$changed`: Int,
  ) {
    sourceInformation(`$composer`, "CN(it)178@8834L22:LazyDsl.kt#428nma")
    // Low bits record whether the scope and the index changed since the last composition.
    var `$dirty` = `$changed`
    // If the caller gave no bits for the scope, the composer is asked: 4 means the scope changed
    // and 2 means it is unchanged.
    if ((`$changed` and 6) == 0) {
      `$dirty` = (if (`$composer`.changed(`$this$item`)) 4 else 2) or `$changed`
    }
    // The index gets the same treatment, with 32 for changed and 16 for unchanged.
    if ((`$changed` and 0x30) == 0) {
      `$dirty` = `$dirty` or (if (`$composer`.changed(it)) 32 else 16)
    }
    // Example: with $changed at 0 and neither the scope nor the index changed, $dirty becomes 2 or
    // 16 = 18. Then 18 and 0x93 gives 18, which is not 146, so the first argument is true.
    if (`$composer`.shouldExecute((`$dirty` and 0x93) != 146, `$dirty` and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(802480018, `$dirty`, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
      }
      // The index must lie within $items, or this read throws.
      val entry: RecentSearchEntry = `$items`[it]
      `$composer`.startReplaceGroup(1864544948)
      sourceInformation(`$composer`, "CN(entry)*256@11310L25,257@11368L31,252@11118L299:SearchTab.kt#tb4ajq")
      // The two remember blocks must stay in this order. Each rememberedValue call reads the next
      // slot, so swapping them would give the click slot's value to the remove action.
      sourceInformationMarkerStart(`$composer`, -78394851, "CC(remember):SearchTab.kt#9igjgp")
      // The non-short-circuit or makes both changed calls run, so both values are recorded on
      // every pass.
      val clickInvalid = `$composer`.changed(`$onRecentSearch`) or `$composer`.changed(entry)
      var onClick = `$composer`.rememberedValue()
      // Composer.Empty means nothing has been stored yet, as on the first composition, so a new
      // action is created and stored.
      if (clickInvalid || onClick === Composer.Empty) {
        onClick = RecentSearchOpenAction(`$onRecentSearch`, entry)
        `$composer`.updateRememberedValue(onClick)
      }
      sourceInformationMarkerEnd(`$composer`)
      sourceInformationMarkerStart(`$composer`, -78392989, "CC(remember):SearchTab.kt#9igjgp")
      // The same rule as for the click callback applies here, keyed on the remove handler and the
      // entry.
      val removeInvalid = `$composer`.changed(`$onRemoveRecentSearch`) or `$composer`.changed(entry)
      var onRemove = `$composer`.rememberedValue()
      if (removeInvalid || onRemove === Composer.Empty) {
        onRemove = RecentSearchRemoveAction(`$onRemoveRecentSearch`, entry)
        `$composer`.updateRememberedValue(onRemove)
      }
      sourceInformationMarkerEnd(`$composer`)
      // The casts hold because these two slots are only ever filled with the open and remove
      // actions created above.
      RecentSearchRow(
        entry,
        `$artworkUrlFor`,
        `$artistImageUrlFor`,
        onClick as Function0<Unit>,
        onRemove as Function0<Unit>,
        `$composer`,
        0,
      )
      `$composer`.endReplaceGroup()
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      // When execution is not needed, the row's earlier output is kept.
      `$composer`.skipToGroupEnd()
    }
  }
}
