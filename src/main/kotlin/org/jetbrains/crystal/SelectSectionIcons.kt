/*
 * Provides a hover-aware icon lambda that ignores its flag and renders nothing.
 */
package org.jetbrains.crystal

import androidx.compose.runtime.Composable

internal object SelectSectionIcons {
  internal val empty: @Composable (Boolean) -> Unit = { isHovered ->
  }
}
