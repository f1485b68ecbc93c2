package org.jetbrains.crystal

/**
 * One option of a [SplitButton2]: the label shown on the main half and in the menu, whether it can
 * be run, the action the main half runs while it is selected, and its menu item's test tag.
 * Open, so [SplitButton2Layout] callers can carry more per option.
 */
open class SplitButtonOption(
    val text: String,
    val enabled: Boolean = true,
    val testTag: String? = null,
    val onClick: () -> Unit,
)
