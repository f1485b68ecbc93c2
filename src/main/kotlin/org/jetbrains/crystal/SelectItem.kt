/*
 * Describes one selectable menu entry: a value of type T plus the enabled, readOnly, unsafe,
 * tooltip, accessibility, test tag, style and content properties declared by ISelectItem. The
 * primary constructor stores each argument unchanged. The secondary constructor makes a text-only
 * item whose content draws Text(text), reusing the text as the default accessible content.
 */
package org.jetbrains.crystal

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import org.jetbrains.crystal.theme.MenuStyle

/**
 * A select item that can be rendered in a menu.
 * @property content Composable function that renders a content of the item.
 */
class SelectItem<T> : ISelectItem<T> {
    val value: T
    override val enabled: Boolean
    override val readOnly: Boolean
    override val unsafe: Boolean
    override val tooltip: String?
    override val accessibleContent: String?
    override val testTag: String?
    override val menuStyle: MenuStyle?
    override val content: @Composable (active: Boolean) -> Unit

    /**
     * accessibleContent has no default here, so every caller must pass it explicitly, even as
     * null.
     */
    constructor(
        value: T,
        enabled: Boolean = true,
        readOnly: Boolean = false,
        unsafe: Boolean = false,
        tooltip: String? = null,
        accessibleContent: String?,
        testTag: String? = null,
        menuStyle: MenuStyle? = null,
        content: @Composable (active: Boolean) -> Unit
    ) {
        this.value = value
        this.enabled = enabled
        this.readOnly = readOnly
        this.unsafe = unsafe
        this.tooltip = tooltip
        this.accessibleContent = accessibleContent
        this.testTag = testTag
        this.menuStyle = menuStyle
        this.content = content
    }

    /**
     * Tooltip is always null here, and the generated content ignores its active flag, so the text
     * looks the same whether active or not.
     */
    constructor(
        text: String,
        value: T,
        enabled: Boolean = true,
        readOnly: Boolean = false,
        unsafe: Boolean = false,
        accessibleContent: String? = text,
        testTag: String? = null,
        menuStyle: MenuStyle? = null
    ) : this(value, enabled, readOnly, unsafe, null, accessibleContent, testTag, menuStyle, { Text(text) })
}
