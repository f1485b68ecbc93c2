/*
 * Binds a sub-menu item's state, scope, expansion callback and child-expanded holder into a
 * no-argument callback.
 */
package org.jetbrains.crystal

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Mouse leave action for sub-menu items.
 */
internal class SubMenuMouseLeaveAction(
    private val state: SubMenuItemState,
    private val scope: CoroutineScope,
    private val onExpandedChange: (Boolean) -> Unit,
    private val childHasExpandedSubMenu: MutableState<Boolean>
) : () -> Unit {

    /**
     * Arguments are fixed at construction, so a different callback or scope needs a new instance.
     */
    override fun invoke() =
        handleSubMenuMouseLeave(state, scope, onExpandedChange, childHasExpandedSubMenu)

}
