package org.jetbrains.crystal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.input.InputModeManager
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.text
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.milliseconds

internal val DropdownMenuVerticalPadding = 8.dp

internal val DropdownMenuInset = 0.dp

private val SubMenuCloseDelay = 250.milliseconds

internal class SubMenuItemContentState {
    var isHovered: Boolean = false
    var isFocused: Boolean = false
    var closingJob: Job? = null
}

private fun readExpandedSubMenuIndex(state: MutableState<Int?>): Int? = state.value

private fun writeExpandedSubMenuIndex(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

private fun readIsScrollbarVisible(state: MutableState<Boolean>): Boolean = state.value

private fun writeIsScrollbarVisible(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readFocusManager(state: MutableState<FocusManager>): FocusManager = state.value

private fun writeFocusManager(state: MutableState<FocusManager>, value: FocusManager) {
    state.value = value
}

private fun readInputModeManager(state: MutableState<InputModeManager>): InputModeManager = state.value

private fun writeInputModeManager(state: MutableState<InputModeManager>, value: InputModeManager) {
    state.value = value
}

private fun readOpenedViaKeyboard(state: MutableState<Boolean>): Boolean = state.value

private fun writeOpenedViaKeyboard(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readChildHasExpandedSubMenu(state: MutableState<Boolean>): Boolean = state.value

private fun writeChildHasExpandedSubMenu(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun requestSubMenuClose(
    state: SubMenuItemContentState,
    onExpandedChange: (Boolean) -> Unit,
    childHasExpandedSubMenu: MutableState<Boolean>
) {
    // The state is read when the delay ends, not when the close was scheduled. So re-entering the
    // item, focusing it or opening a nested sub-menu in the meantime keeps this sub-menu open.
    if (!state.isHovered && !state.isFocused && !readChildHasExpandedSubMenu(childHasExpandedSubMenu)) {
        onExpandedChange(false)
    }
}

private fun cancelSubMenuClose(state: SubMenuItemContentState) {
    state.closingJob?.cancel()
    // Clearing the reference makes a later cancel a no-op.
    state.closingJob = null
}

// Closes the sub-menu after a short delay unless it is hovered or focused again in the meantime
private fun scheduleSubMenuClose(
    state: SubMenuItemContentState,
    scope: CoroutineScope,
    onExpandedChange: (Boolean) -> Unit,
    childHasExpandedSubMenu: MutableState<Boolean>
) {
    // Any earlier pending close is cancelled first, so at most one close job exists per item and
    // the delay restarts from the latest leave or blur.
    cancelSubMenuClose(state)
    state.closingJob = scope.launch {
        // A cancel during this 250 ms delay stops the job before it can close anything.
        delay(SubMenuCloseDelay)
        requestSubMenuClose(state, onExpandedChange, childHasExpandedSubMenu)
    }
}

private fun handleSubMenuMouseEnter(state: SubMenuItemContentState) {
    state.isHovered = true
    cancelSubMenuClose(state)
}

private fun handleSubMenuMouseLeave(
    state: SubMenuItemContentState,
    scope: CoroutineScope,
    onExpandedChange: (Boolean) -> Unit,
    childHasExpandedSubMenu: MutableState<Boolean>
) {
    state.isHovered = false
    scheduleSubMenuClose(state, scope, onExpandedChange, childHasExpandedSubMenu)
}

private fun handleSubMenuFocusChanged(
    state: SubMenuItemContentState,
    scope: CoroutineScope,
    onExpandedChange: (Boolean) -> Unit,
    childHasExpandedSubMenu: MutableState<Boolean>,
    hasFocus: Boolean
) {
    state.isFocused = hasFocus
    if (hasFocus) {
        cancelSubMenuClose(state)
    } else if (!state.isHovered) {
        scheduleSubMenuClose(state, scope, onExpandedChange, childHasExpandedSubMenu)
    }
}

private fun itemSemantics(item: DropdownItem, semantics: SemanticsPropertyReceiver) {
    with(semantics) {
        role = Role.Button
        if (!item.enabled) disabled()
        // The text property is set only when accessibleContent is non-null.
        item.accessibleContent?.let { text = AnnotatedString(it) }
    }
}

private val ItemContentBody: @Composable (item: DropdownItem) -> Unit = {
    it.content(false)
}

internal val ItemBody: @Composable (
    item: DropdownItem,
    onClick: () -> Unit,
    modifier: Modifier
) -> Unit = { item, onClick, modifier ->
    ItemContent(
        item = item,
        onClick = onClick,
        modifier = modifier
    )
}

// Tracks which sub-menu of the list is expanded; collapsing only clears it if it is still this one
private fun handleExpandedChange(index: Int, expandedSubMenuIndex: MutableState<Int?>, expanded: Boolean) {
    if (expanded) {
        writeExpandedSubMenuIndex(expandedSubMenuIndex, index)
    } else if (readExpandedSubMenuIndex(expandedSubMenuIndex) == index) {
        writeExpandedSubMenuIndex(expandedSubMenuIndex, null)
    }
}

private fun focusChanged(
    state: SubMenuItemContentState,
    coroutineScope: CoroutineScope,
    onExpandedChange: (Boolean) -> Unit,
    childHasExpandedSubMenu: MutableState<Boolean>,
    focus: FocusState
) {
    handleSubMenuFocusChanged(state, coroutineScope, onExpandedChange, childHasExpandedSubMenu, focus.hasFocus)
}

@Composable
private fun subMenuChildren(
    item: SubMenuItem,
    onExpandedChange: (Boolean) -> Unit,
    onItemClick: (DropdownItem) -> Unit,
    childHasExpandedSubMenu: MutableState<Boolean>
) {
    val children = item.children
    val onHasExpandedChild = remember { { value: Boolean ->
        writeChildHasExpandedSubMenu(childHasExpandedSubMenu, value)
    } }

    // The wrapper is rebuilt whenever either callback changes, so it never calls a stale one.
    val onItemClick2 = remember(onExpandedChange, onItemClick) { { it: DropdownItem ->
        // Close the menu stack when any item is clicked
        onExpandedChange(false)
        // The stack is asked to close before the click is forwarded to the caller.
        onItemClick(it)
    } }

    DropdownContentImpl(
        items = children,
        onHasExpandedChild = onHasExpandedChild,
        onItemClick = onItemClick2,
    )
}
