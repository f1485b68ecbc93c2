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
    content: @Composable (isSelected: Boolean) -> Unit,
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
     * Rejects an empty child list at construction with IllegalArgumentException, so a submenu
     * always has something to open.
     *
     * Building a submenu with no entries fails here with IllegalArgumentException. This also
     * applies to the text constructor, because it delegates to the primary constructor.
     */
    init {
        if (children.isEmpty())
            throw IllegalArgumentException("SubMenuItem must have at least one child")
    }

    /**
     * Convenience constructor with a plain text label.
     *
     * Text-only form: never sets a tooltip, shows plain Text, and gives screen readers the text
     * unless accessibleContent is passed.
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
        tooltip = null,
        accessibleContent = accessibleContent,
        testTag = testTag,
        menuStyle = menuStyle,
        content = { Text(text = text) },
    )
}
