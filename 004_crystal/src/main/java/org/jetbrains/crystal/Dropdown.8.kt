package org.jetbrains.crystal

import androidx.compose.foundation.Indication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp

/**
 * The anchor and the popup menu. The menu shows while expandedState.value is true. Outside
 * dismissal, Escape inside the items and the items themselves all close it through the same
 * handleClose.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun DropdownContainer(
    modifier: Modifier?,
    dropdownModifier: Modifier,
    maxHeight: Dp,
    onOpen: () -> Unit,
    onClose: () -> Unit,
    enabled: Boolean,
    offset: DpOffset,
    expandedState: MutableState<Boolean>,
    anchorInteractionSource: MutableInteractionSource,
    anchorIndication: Indication?,
    filterInput: (@Composable () -> Unit)?,
    anchor: @Composable DropdownAnchorScope.() -> Unit,
    content: @Composable DropdownScope.() -> Unit
) {
    val anchorRequester = remember { FocusRequester() }
    val parentFocusManager: FocusManager = LocalFocusManager.current

    val anchorScope = DropdownAnchorScopeImpl(
        request = {
            if (anchorRequester.safeRequestFocus<IllegalArgumentException>() is RequestFocusResult.Success) {
                // Focus is cleared with force only after the anchor request succeeded. Focusing
                // the anchor is what calls onOpen, through its onFocusChanged handler.
                parentFocusManager.clearFocus(force = true)
            }
        },
        onOpen = onOpen,
        onClose = onClose,
        enabled = enabled,
        isExpanded = expandedState.value,
        offset = offset,
        interactionSource = anchorInteractionSource,
        indication = anchorIndication,
    )
    // One close function is shared by onDismissRequest, the Escape handler and the content
    // receiver, so every close path runs the anchor scope's handleClose.
    val handleClose: () -> Unit = anchorScope::handleClose
    // A null modifier falls back to the empty Modifier.
    Box(modifier = modifier ?: Modifier) {
        // Any focus gain on this box, whether from the request above or elsewhere, calls onOpen.
        Box(
            modifier = Modifier.focusRequester(anchorRequester)
                .onFocusChanged { if (it.isFocused) onOpen() }
        ) {
            anchor(anchorScope)
        }
        DropdownMenu(
            expanded = expandedState.value,
            onDismissRequest = handleClose,
            modifier = dropdownModifier
                .border(
                    width = 1.dp,
                    color = menuStyle.borderColor.current,
                    shape = RoundedCornerShape(menuStyle.cornerRadius)
                )
                .background(
                    color = menuStyle.backgroundColor.current,
                    shape = RoundedCornerShape(menuStyle.cornerRadius)
                ),
            offset = offset
        ) {
            // The optional filter input sits before ScrollableDropdownContent, outside its padding
            // and key handler. Escape typed into the filter therefore does not reach that handler.
            filterInput?.invoke()
            ScrollableDropdownContent(
                maxHeight,
                modifier = Modifier.padding(menuStyle.paddingValues)
                    .onPreviewKeyEvent(
                        remember(handleClose) {
                            // Closes the menu when Escape is pressed inside its content
                            { event: KeyEvent ->
                                if (event.type == KeyEventType.KeyDown && event.key == Key.Escape) {
                                    // Only the KeyDown of Escape is consumed. Returning true stops
                                    // it reaching the items, and every other event passes on with
                                    // false.
                                    handleClose()
                                    true
                                } else {
                                    false
                                }
                            }
                        }
                    ),
            ) {
                // handleClose is passed as the DropdownScope receiver, which lets items close the
                // menu.
                content(handleClose)
            }
        }
    }
}

/**
 * Separator, Separator.Default and SubMenuItem extend it in this file.
 */
sealed class MenuItem

object Separator : MenuItem() {
    /**
     * Separator and its nested Default are distinct MenuItem objects, and only Default overrides
     * toString.
     */
    object Default : MenuItem() {
        override fun toString(): String = "Separator"
    }
}

private class SubMenuItem(
    val content: @Composable DropdownScope.() -> Unit,
) : MenuItem()
object DropdownMenuItem {

    operator fun invoke(
        value: Boolean,
        onClick: () -> Unit,
        modifier: Modifier = Modifier,
        contentAlignment: Alignment = Alignment.CenterStart,
        content: @Composable MenuItemScope.() -> Unit
    ) {
        // The named argument selected routes to the private overload. The default check icon has a
        // Color.Unspecified tint, so no tint is applied.
        DropdownMenuItem(
            selected = value,
            onClick = onClick,
            modifier = modifier,
            selectedIcon = { Icon(imageVector = Icons.Default.Check, contentDescription = null, tint = Color.Unspecified) },
            contentAlignment = contentAlignment,
            content = content
        )
    }

    operator fun invoke(
        value: Boolean,
        onClick: () -> Unit,
        modifier: Modifier = Modifier,
        selectedIcon: @Composable MenuItemScope.() -> Unit,
        deselectedIcon: (@Composable MenuItemScope.() -> Unit)? = null,
        contentAlignment: Alignment = Alignment.CenterStart,
        content: @Composable MenuItemScope.() -> Unit
    ) {
        DropdownMenuItem(
            selected = value,
            onClick = onClick,
            modifier = modifier,
            selectedIcon = selectedIcon,
            deselectedIcon = deselectedIcon,
            contentAlignment = contentAlignment,
            content = content
        )
    }

    /**
     * Row and icon clicks run menuScope?.onClickCommon() first, then onClick. With a null
     * menuScope only onClick runs. The selected content color is read from LocalContentColor at
     * composition.
     */
    private operator fun invoke(
        selected: Boolean,
        onClick: () -> Unit,
        selectedIcon: @Composable MenuItemScope.() -> Unit,
        modifier: Modifier = Modifier,
        deselectedIcon: (@Composable MenuItemScope.() -> Unit)? = null,
        contentAlignment: Alignment = Alignment.CenterStart,
        content: @Composable MenuItemScope.() -> Unit
    ): MenuItemImpl = MenuItemImpl {
        FocusableRowContainer(
            onClick = {
                menuScope?.onClickCommon()
                onClick()
            },
            modifier = modifier,
            contentAlignment = contentAlignment,
            typography = menuStyle.typography,
            itemColors = menuStyle.itemColors.copy(
                isSelected = selected,
                selectedContentColor = LocalContentColor.current
            )

        ) {
            IconContainer(
                onClick = {
                    menuScope?.onClickCommon()
                    onClick()
                },
                selected = selected,
                selectedIcon = selectedIcon,
                deselectedIcon = deselectedIcon
            )
            // Item typography wraps only the content, not the icon.
            WithTextStyle(menuStyle.typography.itemTypography) {
                content()
            }
        }
    }

    /**
     * This variant has no click action. An item counts as selected exactly when selectedIcon is
     * given, the icon click does nothing, and content keeps the surrounding text style.
     */
    private operator fun invoke(
        selectedIcon: @Composable (MenuItemScope.() -> Unit)? = null,
        modifier: Modifier = Modifier,
        content: @Composable MenuItemScope.() -> Unit
    ): MenuItemImpl = MenuItemImpl {
        FocusableRowContainer(
            modifier = modifier,
            typography = menuStyle.typography,
            itemColors = menuStyle.itemColors.copy(
                isSelected = selectedIcon != null,
                selectedContentColor = LocalContentColor.current
            ),
            contentAlignment = Alignment.CenterStart
        ) {
            IconContainer(
                onClick = {},
                selected = selectedIcon != null,
                selectedIcon = selectedIcon,
            )
            content()
        }
    }
}
