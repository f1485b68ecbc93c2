package org.jetbrains.crystal

/**
 * Built disabled with no onClick, so selecting it in a Menu runs nothing.
 */
class MenuSeparator : MenuItem(
    disabled = true,
    icon = null,
    onClick = null,
    content = { MenuSeparatorView(it) }
),
    Separator
