/*
 * Exposes the select anchor icon as a composable lambda that passes the caller's modifier to
 * SelectAnchorIcon.
 */
package org.jetbrains.crystal

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal object SelectIcons {
  internal val anchor: @Composable (Modifier) -> Unit = { iconModifier ->
    SelectAnchorIcon(
      modifier = iconModifier,
    )
  }
}
