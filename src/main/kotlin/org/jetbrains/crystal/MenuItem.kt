package org.jetbrains.crystal

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import org.jetbrains.crystal.theme.MenuStyle

/**
 * Represents an item within a dropdown menu.
 * Encapsulates the content, interaction callback, and accessibility properties of a dropdown entry.
 * Implements [DropdownItem] while adding specific behavior (e.g., click handling).
 */
open class MenuItem(
    override val enabled: Boolean = true,
    override val readOnly: Boolean = false,
    override val unsafe: Boolean = false,
    val onClick: (() -> Unit)? = null,
    override val tooltip: String? = null,
    override val accessibleContent: String?,
    override val testTag: String? = null,
    override val menuStyle: MenuStyle? = null,
    override val content: @Composable (active: Boolean) -> Unit
) : DropdownItem {
    /**
     * Convenience constructor for entries that use a simple [String] as label.
     *
     * @param text Label in the context menu
     * @param onClick Callback on item click
     * @param enabled Active if true
     * @param readOnly Marks the entry as read-only
     * @param unsafe Flags the entry as unsafe
     * @param accessibleContent String to display if accessibility is enabled (default: [text])
     * @param testTag Optional test tag
     */
    constructor(
        text: String,
        enabled: Boolean = true,
        readOnly: Boolean = false,
        unsafe: Boolean = false,
        accessibleContent: String? = text,
        testTag: String? = null,
        menuStyle: MenuStyle? = null,
        onClick: (() -> Unit)? = null
    ) : this(
        enabled = enabled,
        readOnly = readOnly,
        unsafe = unsafe,
        onClick = onClick,
        tooltip = null,
        accessibleContent = accessibleContent,
        testTag = testTag,
        menuStyle = menuStyle,
        content = { Text(text) }
    )
}
