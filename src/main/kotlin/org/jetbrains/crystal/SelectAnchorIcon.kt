package org.jetbrains.crystal

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.platform.images.GenericImageKeys

/**
 * The chevron drawn on a select's anchor to show that it opens a list.
 */
@Composable
internal fun SelectAnchorIcon(modifier: Modifier = Modifier) {
    Icon(GenericImageKeys.chevronDown, modifier = modifier)
}
