/*
 * Holds the bottom bar's tab icon lambdas. Each takes a tint colour, a modifier and the selected
 * flag, and passes all three to its glyph composable.
 */
package com.torrador.app.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.torrador.app.ui.components.LibraryStackIcon

/*
 * Shared tab icon lambdas for the bottom bar.
 */
public object ComposableSingletonsBottomBarKt {
  /**
   * Because this is a property of an object, every access returns the same lambda instance.
   */
  internal val searchTabIcon: @Composable (Color, Modifier, Boolean) -> Unit =
      { selectedColor: Color, modifier: Modifier, selected: Boolean ->
    SearchGlyph(selectedColor, modifier, selected)
  }

  internal val libraryTabIcon: @Composable (Color, Modifier, Boolean) -> Unit =
      { selectedColor: Color, modifier: Modifier, selected: Boolean ->
    LibraryStackIcon(selectedColor, modifier, selected = selected)
  }
}
