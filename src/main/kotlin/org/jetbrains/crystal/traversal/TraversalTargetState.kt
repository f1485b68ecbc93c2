package org.jetbrains.crystal.traversal

import androidx.compose.ui.focus.FocusRequester

@ExperimentalCrystalApi
internal class TraversalTargetState {
    /**
     * True also when a child of this target holds focus.
     */
    var isFocused: Boolean = false

    /**
     * A focus requester that can be used to request focus on this traversal target.
     */
    val focusRequester = FocusRequester()
}
