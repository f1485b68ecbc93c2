package org.jetbrains.crystal

import androidx.compose.runtime.Composable

internal object `ComposableSingletons$MenuKt` {
  /**
   * Shared empty content; the hover flag is ignored.
   */
  internal val `lambda$1917117966`: @Composable (Boolean) -> Unit = { isHovered ->
  }
}
