/*
 * Describes a group heading inside a select list: the entry is fixed as disabled and read-only, so
 * it cannot be chosen, and the title constructor draws the text with SecondaryText.
 */
package org.jetbrains.crystal

import androidx.compose.runtime.Composable

class SelectSectionTitle(
    override val unsafe: Boolean = false,
    override val tooltip: String? = null,
    override val accessibleContent: String?,
    override val testTag: String? = null,
    override val content: @Composable (Boolean) -> Unit,
): ISelectItem<Nothing> {
    override val enabled: Boolean = false
    override val readOnly: Boolean = true

    /**
     * Uses the title as the accessible text unless another value is passed.
     */
    constructor(
        title: String,
        unsafe: Boolean = false,
        tooltip: String? = null,
        accessibleContent: String? = title,
        testTag: String? = null) : this (
        unsafe = unsafe,
        tooltip = tooltip,
        accessibleContent = accessibleContent,
        testTag = testTag,
        content = { SecondaryText(title) },
    )
}
