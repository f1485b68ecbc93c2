/*
 * Default select anchor icon: passes the caller's modifier straight to SelectAnchorIcon.
 */
package org.jetbrains.crystal

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal val defaultSelectAnchorIcon: @Composable (Modifier) -> Unit =
  { iconModifier: Modifier ->
      SelectAnchorIcon(modifier = iconModifier)
    }
