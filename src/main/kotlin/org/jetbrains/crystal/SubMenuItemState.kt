package org.jetbrains.crystal

import kotlinx.coroutines.Job

/**
 * State class for managing sub-menu item state.
 *
 * @property closingJob The job responsible for closing the menu after a delay
 * @property isHovered Whether the mouse is hovering over this menu item
 * @property isFocused Whether this menu item has keyboard focus
 */
internal class SubMenuItemState {
    var closingJob: Job? = null
    /**
     * Plain vars, not Compose state, so changing them triggers no recomposition.
     */
    var isHovered = false
    var isFocused = false
}
