/*
 * Closes the sub-menu after SubMenuCloseDelay for each emitted value, but only if the item is not
 * hovered when the value arrives; the value itself is ignored.
 */
package org.jetbrains.crystal

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for handling close requests.
 */
internal class SubMenuItemCloseCollector(
    private val state: SubMenuItemState,
    private val onExpandedChange: (Boolean) -> Unit,
    private val childHasExpandedSubMenu: MutableState<Boolean>
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        if (!state.isHovered) {
            // Hover is not re-checked here after the wait.
            delay(SubMenuCloseDelay)
            requestSubMenuClose(state, onExpandedChange, childHasExpandedSubMenu)
        }
    }

}
