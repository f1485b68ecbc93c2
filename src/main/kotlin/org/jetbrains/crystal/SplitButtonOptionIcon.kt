package org.jetbrains.crystal

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.platform.images.GenericImageKeys

/**
 * Chevron icon shown on the secondary part of a split button.
 */
internal val splitButtonOptionIcon: @Composable (SplitButtonOption) -> Unit =
  { _: SplitButtonOption ->
      Icon(GenericImageKeys.chevronDown)
    }
