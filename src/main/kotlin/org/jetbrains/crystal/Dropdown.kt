package org.jetbrains.crystal

import androidx.compose.foundation.Indication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeightIn
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.DropdownMenu
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalElevationOverlay
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.input.InputModeManager
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalInputModeManager
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.text
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.jetbrains.app.desktop.compose.unit
import com.jetbrains.toolbox.platform.images.GenericImageKeys
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import org.jetbrains.crystal.decorations.cursor
import org.jetbrains.crystal.decorations.hoverable
import org.jetbrains.crystal.decorations.rememberDefaultIndication
import org.jetbrains.crystal.layout.SpacedRow
import org.jetbrains.crystal.layout.VerticalScrollbar
import org.jetbrains.crystal.layout.DefaultScrollbarPadding
import org.jetbrains.crystal.theme.CrystalPalette
import org.jetbrains.crystal.theme.LocalMenuStyle
import org.jetbrains.crystal.theme.MenuStyle
import org.jetbrains.crystal.theme.WithContentColor

internal val SubMenuGap = 2.dp

private val SubMenuElevation = 8.dp

private val SubMenuMaxHeight = 300.dp

internal val SubMenuCloseDelay = 250.milliseconds

@Composable
private fun ItemContent(
    item: DropdownItem,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The item's own style overrides the ambient menu style.
    val menuStyle = item.menuStyle ?: LocalMenuStyle.current
    Row(
        modifier = modifier
            .semantics(true) {
                    if (!item.clickable) {
                        disabled()
                    }
                }
            .let { item.testTag?.let(it::testTag) ?: it }
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = rememberDefaultIndication(menuStyle.cornerRadius, if (item.unsafe) menuStyle.unsafeIndicationColor else menuStyle.indicationColor),
                enabled = item.enabled && item.clickable,
                onClick = onClick,
            )
            .fillMaxWidth()
            .sizeIn(minWidth = 160.dp, minHeight = 4.unit, maxWidth = 350.dp)
            .cursor(PointerIcon.Hand, item.clickable)
            .padding(menuStyle.itemPaddingValues),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Content alpha is full for clickable items, 0.74 for read-only ones and 0.5 for any other
        // non-clickable item.
        CompositionLocalProvider(
            LocalContentAlpha provides if (item.clickable) 1f else if (item.readOnly) 0.74f else 0.5f,
            LocalTextStyle provides MaterialTheme.typography.body1,
            LocalContentColor provides if (item.unsafe) menuStyle.unsafeContentColor.current else LocalContentColor.current,
        ) {
            item.content(false)
        }
    }
}

@Composable
fun Item(item: DropdownItem, onClick: () -> Unit, modifier: Modifier = Modifier) {
    when {
        // Separators are matched first, so they never get a tooltip or click handling.
        item is Separator -> SeparatorItem(item)
        // A tooltip wraps the item only when it is enabled; a disabled item with a tooltip renders
        // without one.
        item.enabled && item.tooltip != null -> {
            TooltipArea(item.tooltip) {
                ItemContent(item, onClick, modifier)
            }
        }

        else -> ItemContent(item, onClick, modifier)
    }
}

@Composable
private fun SeparatorItem(item: DropdownItem) {
    // A menu style set on the item overrides the ambient style.
    val menuStyle = item.menuStyle ?: LocalMenuStyle.current

    Divider(
        modifier = Modifier.padding(menuStyle.separatorPadding),
        color = menuStyle.separatorColor.current
    )
}

@Composable
fun DropdownContent(
    items: List<DropdownItem>,
    onItemClick: (DropdownItem) -> Unit
) {
    DropdownContentImpl(items, null, onItemClick)
}

@Composable
private fun DropdownContentImpl(
    items: List<DropdownItem>,
    /*
     * Reports whether a submenu of this content is currently expanded.
     */
    onHasExpandedChild: ((Boolean) -> Unit)?,
    onItemClick: (DropdownItem) -> Unit
) {
    // Index of the one submenu allowed open at a time; null when none is open, so opening another
    // submenu closes the previous one.
    val expandedSubMenuIndex = remember { mutableStateOf<Int?>(null) }
    if (onHasExpandedChild != null) {
        // Keyed on Unit, so the collector starts once and keeps the first callback. snapshotFlow
        // emits the initial false and then only on changes.
        LaunchedEffect(Unit) {
            snapshotFlow { expandedSubMenuIndex.value != null }.collect { onHasExpandedChild(it) }
        }
    }

    items.forEachIndexed { index, item ->
        when (item) {
            is Separator -> {
                SeparatorItem(item)
            }

            is SubMenuItem -> {
                SubMenuItemContent(
                    item = item,
                    expanded = expandedSubMenuIndex.value == index,
                    onExpandedChange = {
                        handleExpandedChange(index, expandedSubMenuIndex, it)
                    },
                    onItemClick = onItemClick
                )
            }

            else -> {
                // Items that are not clickable still render, but their clicks are ignored.
                val onClick = {
                    if (item.clickable) {
                        onItemClick(item)
                    }
                }

                Item(item, onClick)
            }
        }
    }
}

@Composable
internal fun ScrollableDropdownContent(
    maxHeight: Dp,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val state = rememberScrollState()
    val adapter = rememberScrollbarAdapter(state)
    var visibleScrollbar by remember { mutableStateOf(false) }
    // A NaN maxHeight means no height limit, so no scrolling, no scrollbar and no hover tracking.
    val hoverable = if (maxHeight.value.isNaN()) Modifier
    else Modifier.requiredHeightIn(max = maxHeight).hoverable(onEnter = { visibleScrollbar = true }, onExit = { visibleScrollbar = false })
    // The policy reads maxHeight, so it is rebuilt when maxHeight changes.
    val columnMeasurePolicy = remember(maxHeight) {
        object : MeasurePolicy {
            override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
                val contentPlaceable = measurables[0].measure(constraints)
                // A second measurable exists only when maxHeight is not NaN, matching the
                // scrollbar's condition below. The scrollbar takes the content's height so it
                // spans the visible area.
                val scrollbarPlaceable =
                    if (maxHeight.value.isNaN()) null
                    else measurables[1].measure(Constraints.fixedHeight(contentPlaceable.height))
                return layout(contentPlaceable.width, contentPlaceable.height) {
                    contentPlaceable.place(0, 0)
                    // The scrollbar is drawn above the content at the right edge
                    scrollbarPlaceable?.place(constraints.maxWidth - scrollbarPlaceable.width, 0, 1f)
                }
            }
        }
    }
    Layout(
        content = {
            val direction = LocalLayoutDirection.current
            Column(
                modifier
                    .fillMaxWidth()
                    .let { modifier -> if (maxHeight.value.isNaN()) modifier else modifier.verticalScroll(state) },
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) { content() }
            if (!maxHeight.value.isNaN()) VerticalScrollbar(visibleScrollbar, adapter, Modifier.height(maxHeight), minAlpha = 0.4f, paddings = PaddingValues(
                start = DefaultScrollbarPadding.calculateStartPadding(direction),
                end = DefaultScrollbarPadding.calculateEndPadding(direction)))
        },
        measurePolicy = columnMeasurePolicy, modifier = hoverable
    )
}

// Moves this rectangle inside [windowRect] without changing its size
internal fun IntRect.constrainedIn(windowRect: IntRect): IntRect {
    var x = left
    if (right > windowRect.right) x = windowRect.right - width
    // The left edge wins over the right. With a window of 0..100, a rect at left 80 and width 40
    // moves to x=60. A rect of width 150 goes to x=-50, is then clamped to 0, and overhangs the
    // right edge.
    if (x < windowRect.left) x = windowRect.left

    var y = top
    if (bottom > windowRect.bottom) y = windowRect.bottom - height
    if (y < windowRect.top) y = windowRect.top

    // Width and height come from the receiver, so the size never changes.
    return IntRect(x, y, x + width, y + height)
}

/**
 * ## Dropdown (Select)
 *
 * Dropdown is a dropdown that allows users to select one or more option from a list.
 *
 * ### General usage:
 * ```kotlin
 * Dropdown(
 *     items = listOf(DropdownItem.default("1", "Item 1"), DropdownItem.default("2", "Item 2")),
 *     anchor = { dropdownAnchor(text = "Anchor") }
 * )
 * ```
 *
 * ### With filter input:
 * ```kotlin
 * Dropdown(
 *     items = listOf(DropdownItem.default("1", "Item 1"), DropdownItem.default("2", "Item 2")),
 *     filterInput = { DefaultInput(filterQuery) },
 *     anchor = { dropdownAnchor(text = "Anchor") }
 * )
 * ```
 *
 * @param items the list of dropdown options.
 * @param modifier [Modifier] to be applied to the dropdown anchor.
 * @param dropdownModifier [Modifier] to be applied to the dropdown component.
 * @param maxHeight the maximum height of the used dropdown popup.
 * @param onOpen the callback function to be invoked when the dropdown opens.
 * @param onClose the callback function to be invoked when the dropdown closes.
 * @param onItemClick the callback function to be invoked when the item is clicked.
 * @param enabled whether the dropdown is enabled.
 * @param offset [DpOffset] for dropdown popup screen position.
 * @param expandedState [MutableState] of the current dropdown state.
 * @param anchorInteractionSource [MutableInteractionSource] for the dropdown component anchor.
 * @param anchorIndication [Indication] for the dropdown component anchor.
 * @param filterInput [Composable] filter input field.
 * @param anchor [Composable] anchor of the dropdown.
 *
 * @see DropdownItem
 */
@Composable
public fun Dropdown(
    items: List<DropdownItem>,
    modifier: Modifier = Modifier,
    dropdownModifier: Modifier = Modifier,
    maxHeight: Dp = Dp.Unspecified,
    onOpen: () -> Unit = {},
    onClose: () -> Unit = {},
    onItemClick: (DropdownItem) -> Unit = {},
    enabled: Boolean = true,
    offset: DpOffset = DpOffset(0.unit, 0.unit),
    expandedState: MutableState<Boolean> = remember { mutableStateOf(false) },
    anchorInteractionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    anchorIndication: Indication = rememberDefaultIndication(),
    filterInput: (@Composable () -> Unit)? = null,
    anchor: @Composable DropdownAnchorScope.() -> Unit,
) {
    // Everything except items and onItemClick goes to DropdownContainer unchanged; those two reach
    // only the content lambda, never the container. The container supplies handleClose to that
    // lambda, and it is passed on to DropdownMenuContent with the items. The default expandedState is
    // remembered at this call site, so the open flag survives recomposition but belongs to this
    // Dropdown alone. A caller that passes its own MutableState shares the same object with the
    // container and can read or set the expanded flag from outside. The default offset places the
    // popup with no shift on either axis.
    DropdownContainer(
        modifier = modifier,
        dropdownModifier = dropdownModifier,
        maxHeight = maxHeight,
        onOpen = onOpen,
        onClose = onClose,
        enabled = enabled,
        offset = offset,
        expandedState = expandedState,
        anchorInteractionSource = anchorInteractionSource,
        anchorIndication = anchorIndication,
        filterInput = filterInput,
        anchor = anchor
    ) { handleClose ->
        DropdownMenuContent(
            items = items,
            onItemClick = onItemClick,
            handleClose = handleClose
        )
    }
}

/**
 * Receiver of a dropdown's anchor: [toggle] opens or closes the dropdown, and [dropdownAnchor]
 * makes the element it is applied to open the dropdown on click.
 */
interface DropdownAnchorScope {
    fun toggle()

    fun Modifier.dropdownAnchor(): Modifier
}

/**
 * Wraps [anchor] content and exposes control over dropdown opening.
 * Example:
 * ```
 * DropdownContainer(
 *      modifier = Modifier
 *          .requiredWidth(50.dp),
 *      anchor = {
 *          Card {
 *              Text(...)
 *          }
 *      }
 * ) { close ->
 *      Item(
 *          item = MenuItem("Click me"),
 *          onClick = close
 *      )
 * }
 * ```
 */
@Composable
fun DropdownContainer(
    modifier: Modifier = Modifier,
    dropdownModifier: Modifier = Modifier,
    maxHeight: Dp = Dp.Unspecified,
    onOpen: () -> Unit = {},
    onClose: () -> Unit = {},
    enabled: Boolean = true,
    offset: DpOffset = DpOffset(0.dp, 0.unit),
    expandedState: MutableState<Boolean> = remember { mutableStateOf(false) },
    anchorInteractionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    anchorIndication: Indication = rememberDefaultIndication(),
    filterInput: (@Composable () -> Unit)? = null,
    anchor: @Composable DropdownAnchorScope.() -> Unit,
    content: @Composable (closeDropdown: () -> Unit) -> Unit,
) {
    val menuStyle = LocalMenuStyle.current
    // Keyed on expandedState and onClose so the same lambda is kept across recompositions. An
    // onClose lambda that is new each time recreates it.
    val closeDropdown = remember(expandedState, onClose) {
        {
            // The state is cleared before onClose runs, so onClose sees the dropdown as collapsed.
            expandedState.value = false
            onClose()
        }
    }
    // Not remembered: it is rebuilt on each composition, so the anchor always gets the current
    // enabled, onOpen and onClose.
    val dropdownAnchorScope = DropdownAnchorScopeImpl(
        expandedState = expandedState,
        onOpen = onOpen,
        onClose = onClose,
        enabled = enabled,
        interactionSource = anchorInteractionSource,
        anchorIndication = anchorIndication,
    )

    // Key events seen before the children get them; not consumed here
    val keyEventHandler = remember<(KeyEvent) -> Boolean> { { false } }
    Box(
        modifier = modifier.onPreviewKeyEvent(keyEventHandler),
        contentAlignment = Alignment.Center,
    ) {
        // A disabled anchor is drawn at half alpha. An enabled one keeps the inherited alpha.
        CompositionLocalProvider(
            LocalContentAlpha provides if (enabled) LocalContentAlpha.current else 0.5f,
            content = { anchor(dropdownAnchorScope) },
        )

        // Menu colour and elevation overlay apply only to the dropdown, not the anchor.
        WithContentColor(
            color = menuStyle.contentColor,
            LocalElevationOverlay provides DropdownElevationOverlay,
        ) {
            // Dismissal and the close passed to content use the same closeDropdown, so both
            // collapse the state and call onClose.
            AppDropdownMenuImpl(
                expanded = expandedState,
                onDismiss = closeDropdown,
                menuStyle = menuStyle,
                modifier = dropdownModifier,
                offset = offset,
                filterInput = filterInput,
                maxHeight = maxHeight,
                content = { content(closeDropdown) },
            )
        }
    }
}

internal val DropdownMenuVerticalPadding = 8.dp

internal val DropdownMenuInset = 0.dp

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

internal fun requestSubMenuClose(
    state: SubMenuItemState,
    onExpandedChange: (Boolean) -> Unit,
    childHasExpandedSubMenu: MutableState<Boolean>
) {
    // The state is read when the delay ends, not when the close was scheduled. So re-entering the
    // item, focusing it or opening a nested sub-menu in the meantime keeps this sub-menu open.
    if (!state.isHovered && !state.isFocused && !readChildHasExpandedSubMenu(childHasExpandedSubMenu)) {
        onExpandedChange(false)
    }
}

private fun cancelSubMenuClose(state: SubMenuItemState) {
    state.closingJob?.cancel()
    // Clearing the reference makes a later cancel a no-op.
    state.closingJob = null
}

// Closes the sub-menu after a short delay unless it is hovered or focused again in the meantime
private fun scheduleSubMenuClose(
    state: SubMenuItemState,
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

internal fun handleSubMenuMouseEnter(state: SubMenuItemState) {
    state.isHovered = true
    cancelSubMenuClose(state)
}

internal fun handleSubMenuMouseLeave(
    state: SubMenuItemState,
    scope: CoroutineScope,
    onExpandedChange: (Boolean) -> Unit,
    childHasExpandedSubMenu: MutableState<Boolean>
) {
    state.isHovered = false
    scheduleSubMenuClose(state, scope, onExpandedChange, childHasExpandedSubMenu)
}

private fun handleSubMenuFocusChanged(
    state: SubMenuItemState,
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
    state: SubMenuItemState,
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
    val onChildItemClick = remember(onExpandedChange, onItemClick) { { item: DropdownItem ->
        // Close the menu stack when any item is clicked
        onExpandedChange(false)
        // The stack is asked to close before the click is forwarded to the caller.
        onItemClick(item)
    } }

    DropdownContentImpl(
        items = children,
        onHasExpandedChild = onHasExpandedChild,
        onItemClick = onChildItemClick,
    )
}

/**
 * Sub-menu panel: a hoverable, shadowed and bordered box holding the scrollable
 * list of the sub-menu's items.
 */
@Composable
private fun SubMenuPanel(
    menuStyle: MenuStyle,
    state: SubMenuItemState,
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

    val onHoverEnter = remember(state) { ::handleHoverEnter }
    // Keyed on the values the exit handler captures, so a new scope or callback replaces the
    // cached reference instead of leaving a stale one.
    val onHoverExit = remember(state, scope, onExpandedChange) { ::handleHoverExit }
    val hoverModifier = modifier
        .hoverable(onHoverEnter, onHoverExit)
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
            subMenuChildren(item, onExpandedChange, onItemClick, childHasExpandedSubMenuState)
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
    focusManagerState: MutableState<FocusManager?>,
    inputModeManagerState: MutableState<InputModeManager?>,
    openedViaKeyboardState: MutableState<Boolean>,
    state: SubMenuItemState,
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
                // keyboard focus. The flag is cleared so that a later opening by mouse does not
                // pull focus into the popup.
                OpenViaKeyboardEffect(openedViaKeyboardState, inputModeManagerState, focusManagerState)(this)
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

    val openedViaKeyboard = remember { mutableStateOf(false) }
    val state = remember { SubMenuItemState() }
    val childHasExpandedSubMenu = remember { mutableStateOf(false) }

    // A collapse coming from outside drops any pending close.
    LaunchedEffect(expanded) {
        if (!expanded) cancelSubMenuClose(state)
    }

    // Closes this submenu once a child submenu has been closed and the pointer is gone.
    LaunchedEffect(Unit) {
        SubMenuItemFilterFlow(snapshotFlow { childHasExpandedSubMenu.value }.drop(1))
            .collect(SubMenuItemCloseCollector(state, onExpandedChange, childHasExpandedSubMenu))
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
        .semantics { itemSemantics(item, this) }
        .onFocusChanged { focusState ->
            focusChanged(state, scope, onExpandedChange, childHasExpandedSubMenu, focusState)
        }
        .focusRequester(parentFocusRequester)
        .onPreviewKeyEvent { keyEvent ->
            if (item.enabled && keyEvent.type == KeyEventType.KeyDown) {
                when (keyEvent.key) {
                    openKey, Key.Enter -> {
                        // This flag makes the popup move focus to its first item once it appears.
                        openedViaKeyboard.value = true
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
            onEnter = SubMenuMouseEnterAction(state),
            onExit = SubMenuMouseLeaveAction(state, scope, onExpandedChange, childHasExpandedSubMenu),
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
            val focusManager = remember { mutableStateOf<FocusManager?>(null) }
            val inputModeManager = remember { mutableStateOf<InputModeManager?>(null) }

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
                                inputModeManager.value?.requestInputMode(InputMode.Keyboard)
                                focusManager.value?.moveFocus(FocusDirection.Next)
                                true
                            }
                            Key.DirectionUp -> {
                                inputModeManager.value?.requestInputMode(InputMode.Keyboard)
                                focusManager.value?.moveFocus(FocusDirection.Previous)
                                true
                            }
                            else -> false
                        }
                    } else false
                }
            ) {
                CompositionLocalProvider(LocalMenuStyle provides menuStyle) {
                    SubMenuPopupContent(
                        menuStyle = menuStyle,
                        focusManagerState = focusManager,
                        inputModeManagerState = inputModeManager,
                        openedViaKeyboardState = openedViaKeyboard,
                        state = state,
                        scope = scope,
                        onExpandedChange = onExpandedChange,
                        childHasExpandedSubMenuState = childHasExpandedSubMenu,
                        item = item,
                        onItemClick = onItemClick,
                    )
                }
            }
        }
    }
}

/**
 * The popup menu of a [DropdownContainer]. The menu shows while expanded.value is true. Outside
 * dismissal, Escape inside the items and the items themselves all close it through the same
 * onDismiss.
 */
@Composable
private fun AppDropdownMenuImpl(
    expanded: MutableState<Boolean>,
    onDismiss: () -> Unit,
    menuStyle: MenuStyle,
    modifier: Modifier,
    offset: DpOffset,
    filterInput: (@Composable () -> Unit)?,
    maxHeight: Dp,
    content: @Composable () -> Unit,
) {
    // One close function is shared by onDismissRequest and the Escape handler.
    DropdownMenu(
        expanded = expanded.value,
        onDismissRequest = onDismiss,
        modifier = modifier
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
                    remember(onDismiss) {
                        // Closes the menu when Escape is pressed inside its content
                        { event: KeyEvent ->
                            if (event.type == KeyEventType.KeyDown && event.key == Key.Escape) {
                                // Only the KeyDown of Escape is consumed. Returning true stops
                                // it reaching the items, and every other event passes on with
                                // false.
                                onDismiss()
                                true
                            } else {
                                false
                            }
                        }
                    }
                ),
        ) {
            content()
        }
    }
}

/**
 * Marker for separator items: MenuSeparator and SelectSeparator implement it, and [Item]
 * and [DropdownContent] draw such items as a divider.
 */
interface Separator : DropdownItem
