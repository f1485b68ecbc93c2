package org.jetbrains.crystal

import androidx.compose.runtime.Composable

internal object `ComposableSingletons$SelectSectionsKt` {
  /**
   * Shared empty content; the hover flag is ignored.
   */
  internal val `lambda$-1181325628`: @Composable (Boolean) -> Unit = { isHovered ->
  }
}
