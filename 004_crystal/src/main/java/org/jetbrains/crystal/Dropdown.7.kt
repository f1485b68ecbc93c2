package org.jetbrains.crystal

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LocalElevationOverlay
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.input.InputModeManager
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalInputModeManager
import androidx.compose.ui.unit.dp
import org.jetbrains.crystal.decorations.hoverable
import org.jetbrains.crystal.theme.MenuStyle
import org.jetbrains.crystal.theme.WithContentColor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Sub-menu panel: a hoverable, shadowed and bordered box holding the scrollable
 * list of the sub-menu's items.
 */
@Composable
private fun SubMenuPanel(
    menuStyle: MenuStyle,
    state: SubMenuItemContentState,
    scope: CoroutineScope,
    onExpandedChange: (Boolean) -> Unit,
    childHasExpandedSubMenuState: MutableState<Boolean>,
    item: SubMenuItem,
    onItemClick: (DropdownItem) -> Unit
) {
    val dropdownShape = RoundedCornerShape(menuStyle.cornerRadius)
    // Sizes the panel to the widest item's max intrinsic width, so every row shares one width.
    val modifier = Modifier.width(IntrinsicSize.Max)

    fun handleHoverEnter() {
        state.isHovered = true
    }

    // collapses the sub-menu once the pointer left it, unless a nested sub-menu is open
    fun handleHoverExit() {
        state.isHovered = false
        // The condition is read inside the launched coroutine, not at exit time, so a hover enter
        // recorded before the coroutine runs keeps the sub-menu open. An open nested sub-menu also
        // keeps it open.
        scope.launch {
            if (!state.isHovered && !childHasExpandedSubMenuState.value) {
                onExpandedChange(false)
            }
        }
    }

    val onHover = remember(state) { ::handleHoverEnter }
    // Keyed on the values the exit handler captures, so a new scope or callback replaces the
    // cached reference instead of leaving a stale one.
    val onHoverChange = remember(state, scope, onExpandedChange) { ::handleHoverExit }
    val hoverModifier = modifier
        .hoverable(onHover, onHoverChange)
        .shadow(SubMenuElevation, dropdownShape)
    val displayModifier = hoverModifier
        .border(1.dp, menuStyle.borderColor.current, dropdownShape)
        .background(menuStyle.backgroundColor.current, shape = dropdownShape)
        .padding(vertical = DropdownMenuVerticalPadding)

    Box(
        modifier = displayModifier,
        propagateMinConstraints = false
    ) {
        ScrollableDropdownContent(
            modifier = Modifier.padding(menuStyle.paddingValues),
            maxHeight = SubMenuMaxHeight
        ) {
            SubMenuItemList(item, onExpandedChange, onItemClick, childHasExpandedSubMenuState)
        }
    }
}

/**
 * Popup content of a sub-menu: tracks the focus and input mode managers, moves the
 * focus into the menu when it was opened via keyboard and draws the [SubMenuPanel]
 * with the menu's content color.
 */
@Composable
private fun SubMenuPopupContent(
    menuStyle: MenuStyle,
    focusManagerState: MutableState<FocusManager>,
    inputModeManagerState: MutableState<InputModeManager>,
    openedViaKeyboardState: MutableState<Boolean>,
    state: SubMenuItemContentState,
    scope: CoroutineScope,
    onExpandedChange: (Boolean) -> Unit,
    childHasExpandedSubMenuState: MutableState<Boolean>,
    item: SubMenuItem,
    onItemClick: (DropdownItem) -> Unit
) {
    // Refreshed on every composition so holders of these states use the managers of this popup
    // content.
    focusManagerState.value = LocalFocusManager.current
    inputModeManagerState.value = LocalInputModeManager.current

    // if opened with keyboard, focus first item
    if (openedViaKeyboardState.value) {
        // Keyed on Unit, so focus moves only once while this content stays composed, not on each
        // recomposition.
        LaunchedEffect(Unit) {
            // Read again when the effect starts because the flag may have changed since
            // composition.
            if (openedViaKeyboardState.value) {
                // Keyboard mode is requested before moving focus so the first item is focused as a
                // keyboard focus.
                inputModeManagerState.value.requestInputMode(InputMode.Keyboard)
                focusManagerState.value.moveFocus(FocusDirection.Next)
            }
        }
    }

    WithContentColor(menuStyle.contentColor, LocalElevationOverlay provides DropdownElevationOverlay) {
        SubMenuPanel(menuStyle, state, scope, onExpandedChange, childHasExpandedSubMenuState, item, onItemClick)
    }
}

/**
 * Dropdown item list that closes the dropdown before reporting the clicked item.
 */
@Composable
private fun DropdownMenuContent(
    items: List<DropdownItem>,
    onItemClick: (DropdownItem) -> Unit,
    handleClose: () -> Unit
) {
    val onClick = remember(handleClose, onItemClick) {
        { item: DropdownItem ->
            handleClose()
            onItemClick(item)
        }
    }
    DropdownContent(items, onClick)
}
