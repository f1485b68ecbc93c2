package org.jetbrains.crystal

import androidx.compose.foundation.Indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import com.jetbrains.app.desktop.compose.getUnit
import org.jetbrains.crystal.decorations.rememberDefaultIndication

/**
 * Thin wrapper over Dropdown that runs the chosen item's onClick on selection; an item that isn't
 * a MenuItem, or has a null onClick, is ignored. Pass expandedState to open or close the menu from
 * outside; otherwise it is remembered per call site.
 *
 * Dropdown whose selection runs the chosen item's own onClick. The open state lives in
 * expandedState, which defaults to a locally remembered flag; pass one in to open or close the
 * menu from outside.
 */
@Composable
public fun Menu(
    items: List<MenuItem>,
    modifier: Modifier = Modifier,
    anchorModifier: Modifier = Modifier,
    dropdownModifier: Modifier = Modifier,
    maxHeight: Dp = Dp.Unspecified,
    onOpen: () -> Unit = {},
    onClose: () -> Unit = {},
    enabled : Boolean = true,
    offset: DpOffset = DpOffset(0.dp, getUnit(0)),
    expandedState: MutableState<Boolean> = remember { mutableStateOf(false) },
    anchorInteractionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    anchorIndication: Indication = rememberDefaultIndication(),
    anchor: @Composable () -> Unit,
) = Dropdown (
    items = items,
    modifier = modifier,
    dropdownModifier = dropdownModifier,
    maxHeight = maxHeight,
    onOpen = onOpen,
    onClose = onClose,
    // Selection does nothing for entries that are not a MenuItem or whose onClick is null.
    onItemClick = {(it as? MenuItem)?.onClick?.invoke()},
    enabled = enabled,
    offset = offset,
    expandedState = expandedState,
    anchorInteractionSource = anchorInteractionSource,
    anchorIndication = anchorIndication,
    anchor = {
        Box(
            anchorModifier.dropdownAnchor(),
            contentAlignment = Alignment.TopStart
        ) {
            // anchorModifier goes on this wrapping Box, not on the anchor content itself.
            // anchorModifier styles this wrapper, not the anchor content itself.
            anchor()
        }
    }
)
