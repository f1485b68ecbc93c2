package org.jetbrains.crystal

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import org.jetbrains.crystal.theme.LocalMenuStyle

/**
 * Built disabled with no onClick, so selecting it in a Menu runs nothing.
 */
class MenuSeparator : MenuItem(
    enabled = false,
    accessibleContent = null,
    onClick = null,
    content = { MenuSeparatorView(it) }
),
    Separator

/**
 * Draws the menu separator as a divider in the menu style's separator colour and padding.
 */
@Composable
internal fun MenuSeparatorView(@Suppress("UNUSED_PARAMETER") active: Boolean) {
    val menuStyle = LocalMenuStyle.current
    Divider(
        modifier = Modifier.padding(menuStyle.separatorPadding),
        color = menuStyle.separatorColor.current
    )
}
