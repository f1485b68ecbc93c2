package org.jetbrains.crystal.layout

import androidx.compose.ui.Alignment

/**
 * Enumeration of alignment options for badge placement relative to content.
 */
enum class BadgeAlignment {
  /**
   * Align badge to the top-start corner of the content.
   * The positioning direction is affected by text direction (LTR/RTL).
   */
  TopStart,

  /**
   * Align badge to the top-end corner of the content.
   * The positioning direction is affected by text direction (LTR/RTL).
   */
  TopEnd,

  /**
   * Align badge to the bottom-start corner of the content.
   * The positioning direction is affected by text direction (LTR/RTL).
   */
  BottomStart,

  /**
   * Align badge to the bottom-end corner of the content.
   * The positioning direction is affected by text direction (LTR/RTL).
   */
  BottomEnd;

  /**
   * The when has no else, so a new constant fails to compile until mapped. The Compose alignments
   * mirror start and end in right-to-left layout.
   */
  fun toAlignment() = when (this) {
    TopStart -> Alignment.TopStart
    TopEnd -> Alignment.TopEnd
    BottomStart -> Alignment.BottomStart
    BottomEnd -> Alignment.BottomEnd
  }
}
