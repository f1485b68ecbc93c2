package org.jetbrains.crystal

import androidx.compose.foundation.Indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset

import com.jetbrains.app.desktop.compose.unit
import org.jetbrains.crystal.decorations.rememberDefaultIndication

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
    // lambda, and it is passed on to dropdownContent with the items. The default expandedState is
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
        dropdownContent(
            items = items,
            onItemClick = onItemClick,
            handleClose = handleClose
        )
    }
}
