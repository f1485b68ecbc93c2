package org.jetbrains.crystal

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal object `ComposableSingletons$SelectKt` {
  /**
   * Shared anchor icon content that applies the caller's modifier.
   */
  internal val `lambda$-1156787380`: @Composable (Modifier) -> Unit = { iconModifier ->
    SelectAnchorIcon(
      modifier = iconModifier,
    )
  }
}
