package org.jetbrains.crystal

import androidx.compose.runtime.Composable
import org.jetbrains.crystal.theme.MenuStyle

/**
 * Represents an item within a dropdown, providing the essential attributes for rendering and interaction.
 *
 * Implementations should define how the item appears, its disabled/read-only states, tooltip text, accessibility
 * label, and UI test tag. The [content] slot is responsible for rendering the item's composable content.
 *
 * @property enabled Whether the item can be interacted with.
 * @property readOnly Whether the item is displayed but cannot be changed.
 * @property unsafe Whether the item is marked as unsafe.
 * @property clickable Whether this item should respond to clicks. Defaults to [enabled] and not [readOnly].
 * @property tooltip Optional tooltip text.
 * @property accessibleContent Optional accessibility label for screen readers.
 * @property content Composable block that renders the item's content, receiving a boolean flag.
 */
interface DropdownItem {
    val enabled: Boolean
    /**
     * This is recomputed on each read, so enabled=true with readOnly=true gives false. An override
     * replaces this rule and no longer follows those two properties.
     */
    val clickable: Boolean get() = enabled && !readOnly
    val readOnly: Boolean
    val unsafe: Boolean
    val tooltip: String?
    val accessibleContent: String?
    val testTag: String?
    /**
     * Returns null by default.
     * Override it to return different styling.
     */
    val menuStyle: MenuStyle? get() = null

    /**
     * Only the parameter type is fixed here. The Boolean's value comes from whoever renders the
     * item.
     */
    val content: @Composable (Boolean) -> Unit
}
