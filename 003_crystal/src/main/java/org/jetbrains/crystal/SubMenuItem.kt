package org.jetbrains.crystal

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import org.jetbrains.crystal.theme.MenuStyle

/**
 * A menu item that holds a submenu made of [children].
 */
class SubMenuItem(
    val children: List<MenuItem>,
    enabled: Boolean = true,
    tooltip: String? = null,
    accessibleContent: String?,
    testTag: String? = null,
    menuStyle: MenuStyle? = null,
    content: @Composable (Boolean) -> Unit,
) : MenuItem(
    enabled,
    false,
    false,
    null,
    tooltip,
    accessibleContent,
    testTag,
    menuStyle,
    content,
) {
    /**
     * Building a submenu with no entries fails here with IllegalArgumentException. This also
     * applies to the text constructor, because it delegates to the primary constructor.
     */
    init {
        require(children.isNotEmpty()) { "SubMenuItem must have at least one child" }
    }

    /**
     * Convenience constructor with a plain text label.
     */
    constructor(
        text: String,
        children: List<MenuItem>,
        enabled: Boolean = true,
        accessibleContent: String? = text,
        testTag: String? = null,
        menuStyle: MenuStyle? = null,
    ) : this(
        children = children,
        enabled = enabled,
        accessibleContent = accessibleContent,
        testTag = testTag,
        menuStyle = menuStyle,
        content = { Text(text = text) },
    )
}
