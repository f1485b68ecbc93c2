package org.jetbrains.crystal

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.input.InputModeManager
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalInputModeManager
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.jetbrains.app.desktop.compose.unit
import com.jetbrains.toolbox.platform.images.GenericImageKeys
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import org.jetbrains.crystal.decorations.hoverable
import org.jetbrains.crystal.layout.SpacedRow
import org.jetbrains.crystal.theme.CrystalPalette
import org.jetbrains.crystal.theme.LocalMenuStyle

// A submenu row that keeps its expanded state, handles keyboard and mouse input,
// and opens a popup with the child items beside it.
@Composable
private fun SubMenuItemContent(
    item: SubMenuItem,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    onItemClick: (DropdownItem) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val parentFocusRequester = remember { FocusRequester() }

    var openedViaKeyboard by remember { mutableStateOf(false) }
    val state = remember {
        object {
            /**
             * These are plain fields, not snapshot state, so changing them never triggers
             * recomposition.
             */
            var closeJob: Job? = null
            var isHovered = false
        }
    }
    var childHasExpandedSubMenu by remember { mutableStateOf(false) }

    fun cancelClose() {
        state.closeJob?.cancel()
        state.closeJob = null
    }

    fun handleMouseEnter() {
        state.isHovered = true
        cancelClose()
    }

    fun handleMouseLeave() {
        state.isHovered = false
        // While a child submenu is open, leaving does not close this one, because the pointer may
        // be moving into the child's popup.
        if (!childHasExpandedSubMenu) {
            cancelClose()
            // The close is queued in a coroutine rather than run at once, so a mouse enter that
            // follows before it runs (such as entering the popup column, which shares these
            // handlers) can cancel it.
            state.closeJob = scope.launch { onExpandedChange(false) }
        }
    }

    // A collapse coming from outside drops any pending close.
    LaunchedEffect(expanded) {
        if (!expanded) cancelClose()
    }

    // Closes this submenu once a child submenu has been closed and the pointer is gone.
    LaunchedEffect(Unit) {
        snapshotFlow { childHasExpandedSubMenu }
            .drop(1)
            .filter { !it }
            .collect {
                // Closes only when the pointer is not over the row or popup and no child submenu
                // was reopened in the meantime.
                if (!state.isHovered && !childHasExpandedSubMenu) {
                    onExpandedChange(false)
                }
            }
    }

    val wrappedItem = remember(item) {
        // Delegates every member to item and replaces only content, to add the direction chevron.
        object : DropdownItem by item {
            override val content: @Composable (Boolean) -> Unit = {
                SpacedRow(
                    space = 2.unit,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        item.content(it)
                    }

                    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
                    Icon(
                        key = if (isRtl) GenericImageKeys.chevronLeft else GenericImageKeys.chevronRight,
                        contentDescription = null,
                        size = 2.unit,
                        tint = CrystalPalette.General.secondaryIcon.current,
                    )
                }
            }
        }
    }

    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // In RTL the submenu opens to the left, so the arrow keys and the chevron are mirrored.
    val openKey = if (isRtl) Key.DirectionLeft else Key.DirectionRight
    val closeKey = if (isRtl) Key.DirectionRight else Key.DirectionLeft

    val itemModifier = Modifier
        .onFocusChanged { focusState ->
            if (focusState.isFocused) {
                // When focus returns to this row, no child submenu is treated as open any longer.
                childHasExpandedSubMenu = false
            }

            if (!focusState.isFocused && !childHasExpandedSubMenu) {
                // Closing on focus loss is queued like a mouse leave, so a mouse enter can still
                // cancel it.
                state.closeJob = scope.launch { onExpandedChange(false) }
            }
        }
        .focusRequester(parentFocusRequester)
        .onPreviewKeyEvent { keyEvent ->
            if (item.enabled && keyEvent.type == KeyEventType.KeyDown) {
                when (keyEvent.key) {
                    openKey, Key.Enter -> {
                        // This flag makes the popup move focus to its first item once it appears.
                        openedViaKeyboard = true
                        onExpandedChange(true)
                        true
                    }
                    closeKey -> {
                        // Consumed only when expanded. Otherwise it returns false and the key is
                        // not handled here.
                        if (expanded) {
                            onExpandedChange(false)
                            true
                        } else false
                    }
                    else -> false
                }
            } else false
        }

    val boxModifier = Modifier
        .hoverable(
            onEnter = ::handleMouseEnter,
            onLeave = ::handleMouseLeave,
        )

    Box(modifier = boxModifier) {
        Item(
            item = wrappedItem,
            onClick = { onExpandedChange(!expanded) },
            modifier = itemModifier,
        )

        // A disabled item never shows its popup, even when expanded is true.
        if (expanded && item.enabled) {
            val density = LocalDensity.current
            // The item's own style overrides the inherited one for its children.
            val menuStyle = item.menuStyle ?: LocalMenuStyle.current
            // These are captured from inside the popup content, so moves act on the focus managers
            // there. They stay null until that content has composed, which the safe calls allow
            // for.
            var focusManager by remember { mutableStateOf<FocusManager?>(null) }
            var inputModeManager by remember { mutableStateOf<InputModeManager?>(null) }

            val positionProvider = remember(density) {
                SubMenuPositionProvider(density)
            }
            val properties = PopupProperties(
                focusable = true,
            )

            Popup(
                popupPositionProvider = positionProvider,
                onDismissRequest = { onExpandedChange(false) },
                properties = properties,
                onKeyEvent = { keyEvent ->
                    if (keyEvent.type == KeyEventType.KeyDown) {
                        when (keyEvent.key) {
                            closeKey, Key.Escape -> {
                                onExpandedChange(false)
                                // Puts focus back on the row so keyboard navigation continues in
                                // the parent menu.
                                parentFocusRequester.requestFocus()
                                true
                            }
                            Key.DirectionDown -> {
                                inputModeManager?.requestInputMode(InputMode.Keyboard)
                                focusManager?.moveFocus(FocusDirection.Next)
                                true
                            }
                            Key.DirectionUp -> {
                                inputModeManager?.requestInputMode(InputMode.Keyboard)
                                focusManager?.moveFocus(FocusDirection.Previous)
                                true
                            }
                            else -> false
                        }
                    } else false
                }
            ) {
                focusManager = LocalFocusManager.current
                inputModeManager = LocalInputModeManager.current

                CompositionLocalProvider(LocalMenuStyle provides menuStyle) {
                    // Sharing the row's hover handlers lets the pointer move from the row into the
                    // popup without closing it.
                    Column(
                        modifier = Modifier.hoverable(
                            onEnter = ::handleMouseEnter,
                            onLeave = ::handleMouseLeave,
                        ),
                    ) {
                        // Holds at most one expanded child, so opening one child submenu collapses
                        // its siblings.
                        var expandedChild by remember { mutableStateOf<SubMenuItem?>(null) }

                        item.subMenuItems.forEach { child ->
                            if (child is SubMenuItem) {
                                SubMenuItemContent(
                                    item = child,
                                    expanded = expandedChild == child,
                                    onExpandedChange = { isExpanded ->
                                        expandedChild = if (isExpanded) child else null
                                        childHasExpandedSubMenu = isExpanded
                                    },
                                    onItemClick = onItemClick,
                                )
                            } else {
                                Item(
                                    item = child,
                                    onClick = { onItemClick(child) },
                                )
                            }
                        }
                    }
                }

                // Moves focus into the popup when it was opened from the keyboard.
                LaunchedEffect(Unit) {
                    // Runs once each time the popup content enters composition. The flag is
                    // cleared so that a later opening by mouse does not pull focus into the popup.
                    if (openedViaKeyboard) {
                        openedViaKeyboard = false
                        inputModeManager?.requestInputMode(InputMode.Keyboard)
                        focusManager?.moveFocus(FocusDirection.Next)
                    }
                }
            }
        }
    }
}
