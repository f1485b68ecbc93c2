package org.jetbrains.crystal

/**
 * Mouse enter action for sub-menu items.
 */
internal class SubMenuMouseEnterAction(
    private val state: SubMenuItemState
) : () -> Unit {
    /**
     * Wraps handleSubMenuMouseEnter as a reusable callback bound to one state.
     */
    override fun invoke() = handleSubMenuMouseEnter(state)
}
