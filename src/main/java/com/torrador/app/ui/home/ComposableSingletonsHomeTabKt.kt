/*
 * Holds fixed composable blocks for the home tab. Each is built once as a field of this object, so
 * the same instance is reused across recompositions. The blocks supply shelf headers, skeleton
 * placeholders and a spacer as lazy-list items, plus a waveform icon slot that takes a tint and
 * modifier, and a messages icon. Each block records source information, then asks the Composer
 * whether to run. When it runs, it wraps its single call in trace events if tracing is active;
 * otherwise it skips to the group end. The only thing they share is the Composer passed in on each
 * call.
 */
package com.torrador.app.ui.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.torrador.app.ui.components.MessagesIcon
import com.torrador.app.ui.components.WaveformIcon

// Cached, non-capturing composable lambdas used by the home tab.
object `ComposableSingletons$HomeTabKt` {
  /**
   * Lazy item that shows the "Artists for you" shelf header. The integer key given to
   * composableLambdaInstance is repeated in traceEventStart, so trace output is tied to this
   * group.
   */
  internal val `lambda$_1740899332`: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(-1740899332, false) { `$this$item`: LazyItemScope, `$composer`: Composer,
          `$changed`: Int ->
    sourceInformation(`$composer`, "C267@11990L38:HomeTab.kt#u1lv3j")
    // $dirty starts as the caller's change flags. The item blocks add no bits of their own,
    // because they read no parameter values.
    var `$dirty` = `$changed`
    // Worked rule: ($dirty and 0x11) equals 16 only when bit 4 is set and bit 0 is clear. For
    // example, $changed = 16 masks to 16, so shouldExecute may allow a skip. $changed = 17 masks
    // to 17, so the body counts as changed.
    if (`$composer`.shouldExecute(`$dirty` and 0x11 != 16, `$dirty` and 1)) {
      // Trace events are emitted only while a trace is being recorded. Start and end always wrap
      // the same single call, so they stay paired.
      if (isTraceInProgress()) {
        traceEventStart(-1740899332, `$dirty`, -1,
            "com.torrador.app.ui.home.ComposableSingletons\$HomeTabKt.lambda\$-1740899332.<anonymous> (HomeTab.kt:267)")
      }
      // The 6 puts slot value 3 (static) in bits 1–3 for the literal title. The 2 sets the
      // defaults bit for the second parameter, so ShelfHeader applies its own default modifier
      // instead of the null given here.
      ShelfHeader("Artists for you", modifier = null, `$composer`, 6, 2)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      // Skipping jumps past this group and keeps whatever it emitted on the previous composition.
      `$composer`.skipToGroupEnd()
    }
  } as Function3<LazyItemScope, Composer, Int, Unit>

  /**
   * Icon slot that receives a tint and a modifier from its caller and forwards both to
   * WaveformIcon. Unlike the item blocks, it computes change bits for its own arguments.
   */
  internal val `lambda$403753533`: Function4<Color, Modifier, Composer, Int, Unit> =
      composableLambdaInstance(403753533, false) { tint: Color, iconModifier: Modifier, `$composer`: Composer,
          `$changed`: Int ->
    sourceInformation(`$composer`, "CN(tint:c#ui.graphics.Color,iconModifier)336@15981L50:HomeTab.kt#u1lv3j")
    var `$dirty` = `$changed`
    // When the caller left bits 1–2 at zero (unknown state for tint), the composer compares tint
    // with its stored value. It records 4 if the tint differs and 2 if it is the same.
    if (`$changed` and 6 == 0) {
      `$dirty` = `$dirty` or if (`$composer`.changed(tint)) 4 else 2
    }
    // The same check for iconModifier in bits 4–5: it records 32 if the modifier differs and 16 if
    // it is the same.
    if (`$changed` and 0x30 == 0) {
      `$dirty` = `$dirty` or if (`$composer`.changed(iconModifier)) 32 else 16
    }
    // Worked mask with 0x93: an unchanged tint and modifier plus bit 7 give 2|16|128 = 146, which
    // masks to 146, so a skip is allowed. A changed tint gives 4|16|128 = 148, which masks to 144,
    // so the body runs.
    if (`$composer`.shouldExecute(`$dirty` and 0x93 != 146, `$dirty` and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(403753533, `$dirty`, -1,
            "com.torrador.app.ui.home.ComposableSingletons\$HomeTabKt.lambda\$403753533.<anonymous> (HomeTab.kt:336)")
      }
      // $dirty and 0x7e keeps only bits 1–6, so WaveformIcon receives the change state already
      // worked out for tint and modifier. The final 4 sets the defaults bit of its third
      // parameter, so that parameter takes its default value.
      WaveformIcon(
            tint,
            iconModifier,
            null,
            `$composer`,
            `$dirty` and 0x7e,
        4
      )
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      `$composer`.skipToGroupEnd()
    }
  } as Function4<Color, Modifier, Composer, Int, Unit>

  /**
   * Lazy item that shows a skeleton placeholder for the starter shelf.
   */
  internal val `lambda$_325283611`: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(-325283611, false) { `$this$item`: LazyItemScope, `$composer`: Composer,
          `$changed`: Int ->
    sourceInformation(`$composer`, "C449@22556L22:HomeTab.kt#u1lv3j")
    var `$dirty` = `$changed`
    if (`$composer`.shouldExecute(`$dirty` and 0x11 != 16, `$dirty` and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(-325283611, `$dirty`, -1,
            "com.torrador.app.ui.home.ComposableSingletons\$HomeTabKt.lambda\$-325283611.<anonymous> (HomeTab.kt:449)")
      }
      // Passes 0 as change flags, because the only argument is the composer.
      StarterShelfSkeleton(`$composer`, 0)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      `$composer`.skipToGroupEnd()
    }
  } as Function3<LazyItemScope, Composer, Int, Unit>

  /**
   * Lazy item that shows the "New releases" header, with the same flags (6 static, 2 default
   * modifier) as the other headers.
   */
  internal val `lambda$1926242589`: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(1926242589, false) { `$this$item`: LazyItemScope, `$composer`: Composer,
          `$changed`: Int ->
    sourceInformation(`$composer`, "C491@24972L35:HomeTab.kt#u1lv3j")
    var `$dirty` = `$changed`
    if (`$composer`.shouldExecute(`$dirty` and 0x11 != 16, `$dirty` and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(1926242589, `$dirty`, -1,
            "com.torrador.app.ui.home.ComposableSingletons\$HomeTabKt.lambda\$1926242589.<anonymous> (HomeTab.kt:491)")
      }
      ShelfHeader("New releases", modifier = null, `$composer`, 6, 2)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      `$composer`.skipToGroupEnd()
    }
  } as Function3<LazyItemScope, Composer, Int, Unit>

  /**
   * Lazy item that shows the skeleton for the new-releases shelf, with no change flags.
   */
  internal val `lambda$1302126804`: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(1302126804, false) { `$this$item`: LazyItemScope, `$composer`: Composer,
          `$changed`: Int ->
    sourceInformation(`$composer`, "C492@25045L21:HomeTab.kt#u1lv3j")
    var `$dirty` = `$changed`
    if (`$composer`.shouldExecute(`$dirty` and 0x11 != 16, `$dirty` and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(1302126804, `$dirty`, -1,
            "com.torrador.app.ui.home.ComposableSingletons\$HomeTabKt.lambda\$1302126804.<anonymous> (HomeTab.kt:492)")
      }
      NewReleasesSkeleton(`$composer`, 0)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      `$composer`.skipToGroupEnd()
    }
  } as Function3<LazyItemScope, Composer, Int, Unit>

  /**
   * Lazy item that shows the "Recent plays" header.
   */
  internal val `lambda$_117403723`: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(-117403723, false) { `$this$item`: LazyItemScope, `$composer`: Composer,
          `$changed`: Int ->
    sourceInformation(`$composer`, "C534@27581L35:HomeTab.kt#u1lv3j")
    var `$dirty` = `$changed`
    if (`$composer`.shouldExecute(`$dirty` and 0x11 != 16, `$dirty` and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(-117403723, `$dirty`, -1,
            "com.torrador.app.ui.home.ComposableSingletons\$HomeTabKt.lambda\$-117403723.<anonymous> (HomeTab.kt:534)")
      }
      ShelfHeader("Recent plays", modifier = null, `$composer`, 6, 2)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      `$composer`.skipToGroupEnd()
    }
  } as Function3<LazyItemScope, Composer, Int, Unit>

  /**
   * Lazy item that shows the "Coming soon" header.
   */
  internal val `lambda$_903113482`: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(-903113482, false) { `$this$item`: LazyItemScope, `$composer`: Composer,
          `$changed`: Int ->
    sourceInformation(`$composer`, "C572@29814L34:HomeTab.kt#u1lv3j")
    var `$dirty` = `$changed`
    if (`$composer`.shouldExecute(`$dirty` and 0x11 != 16, `$dirty` and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(-903113482, `$dirty`, -1,
            "com.torrador.app.ui.home.ComposableSingletons\$HomeTabKt.lambda\$-903113482.<anonymous> (HomeTab.kt:572)")
      }
      ShelfHeader("Coming soon", modifier = null, `$composer`, 6, 2)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      `$composer`.skipToGroupEnd()
    }
  } as Function3<LazyItemScope, Composer, Int, Unit>

  /**
   * Lazy item that shows the recommended-playlists header.
   */
  internal val `lambda$_1688823241`: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(-1688823241, false) { `$this$item`: LazyItemScope, `$composer`: Composer,
          `$changed`: Int ->
    sourceInformation(`$composer`, "C596@31146L52:HomeTab.kt#u1lv3j")
    var `$dirty` = `$changed`
    if (`$composer`.shouldExecute(`$dirty` and 0x11 != 16, `$dirty` and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(-1688823241, `$dirty`, -1,
            "com.torrador.app.ui.home.ComposableSingletons\$HomeTabKt.lambda\$-1688823241.<anonymous> (HomeTab.kt:596)")
      }
      ShelfHeader("Recommended playlists for you", modifier = null, `$composer`, 6, 2)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      `$composer`.skipToGroupEnd()
    }
  } as Function3<LazyItemScope, Composer, Int, Unit>

  /**
   * Lazy item that shows a header for a shelf of playlists.
   */
  internal val `lambda$1820434296`: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(1820434296, false) { `$this$item`: LazyItemScope, `$composer`: Composer,
          `$changed`: Int ->
    sourceInformation(`$composer`, "C623@32732L44:HomeTab.kt#u1lv3j")
    var `$dirty` = `$changed`
    if (`$composer`.shouldExecute(`$dirty` and 0x11 != 16, `$dirty` and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(1820434296, `$dirty`, -1,
            "com.torrador.app.ui.home.ComposableSingletons\$HomeTabKt.lambda\$1820434296.<anonymous> (HomeTab.kt:623)")
      }
      ShelfHeader("Playlists by Torrador", modifier = null, `$composer`, 6, 2)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      `$composer`.skipToGroupEnd()
    }
  } as Function3<LazyItemScope, Composer, Int, Unit>

  /**
   * Lazy item that shows the "Featured playlists" header.
   */
  internal val `lambda$249014778`: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(249014778, false) { `$this$item`: LazyItemScope, `$composer`: Composer,
          `$changed`: Int ->
    sourceInformation(`$composer`, "C665@35237L41:HomeTab.kt#u1lv3j")
    var `$dirty` = `$changed`
    if (`$composer`.shouldExecute(`$dirty` and 0x11 != 16, `$dirty` and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(249014778, `$dirty`, -1,
            "com.torrador.app.ui.home.ComposableSingletons\$HomeTabKt.lambda\$249014778.<anonymous> (HomeTab.kt:665)")
      }
      ShelfHeader("Featured playlists", modifier = null, `$composer`, 6, 2)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      `$composer`.skipToGroupEnd()
    }
  } as Function3<LazyItemScope, Composer, Int, Unit>

  /**
   * Lazy item that adds a fixed 28 dp vertical gap between list entries.
   */
  internal val `lambda$_228066088`: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(-228066088, false) { `$this$item`: LazyItemScope, `$composer`: Composer,
          `$changed`: Int ->
    sourceInformation(`$composer`, "C691@36723L41:HomeTab.kt#u1lv3j")
    var `$dirty` = `$changed`
    if (`$composer`.shouldExecute(`$dirty` and 0x11 != 16, `$dirty` and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(-228066088, `$dirty`, -1,
            "com.torrador.app.ui.home.ComposableSingletons\$HomeTabKt.lambda\$-228066088.<anonymous> (HomeTab.kt:691)")
      }
      // The 6 marks the height modifier as static, since it is built from constants on every run.
      Spacer(Modifier.height(28.dp), `$composer`, 6)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      `$composer`.skipToGroupEnd()
    }
  } as Function3<LazyItemScope, Composer, Int, Unit>

  /**
   * Block with no parameters, used as content for a slot that expects a plain composable.
   */
  internal val `lambda$_1145903055`: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1145903055, false) { `$composer`: Composer, `$changed`: Int ->
    sourceInformation(`$composer`, "C793@40623L11,792@40568L203:HomeTab.kt#u1lv3j")
    // Only the two low bits matter here. For example, $changed = 2 means nothing changed and
    // nothing is forced, so 2 != 2 is false and a skip is allowed. $changed = 3 forces the body to
    // run.
    if (`$composer`.shouldExecute(`$changed` and 0x3 != 2, `$changed` and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(-1145903055, `$changed`, -1,
            "com.torrador.app.ui.home.ComposableSingletons\$HomeTabKt.lambda\$-1145903055.<anonymous> (HomeTab.kt:792)")
      }
      // The 432 equals 48 + 384. It marks the modifier (bits 4–6) and the "Messages" description
      // (bits 7–9) as static. Tint's bits 1–3 stay zero because the color is read from
      // MaterialTheme during composition, so MessagesIcon compares it itself. The final 0 requests
      // no default parameters.
      MessagesIcon(MaterialTheme.colorScheme.onBackground, Modifier.size(22.dp), "Messages",
          `$composer`, 432, 0)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      `$composer`.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>
}
