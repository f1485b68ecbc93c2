package org.jetbrains.crystal

import androidx.compose.foundation.Indication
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

import com.jetbrains.app.desktop.compose.unit

import org.jetbrains.crystal.decorations.rememberDefaultIndication

/**
 * Dropdown whose selection runs the chosen item's own onClick. The open state lives in
 * expandedState, which defaults to a locally remembered flag; pass one in to open or close the
 * menu from outside.
 */
@Composable
fun Menu(
    items: List<MenuItem>,
    modifier: Modifier = Modifier,
    anchorModifier: Modifier = Modifier,
    dropdownModifier: Modifier = Modifier,
    maxHeight: Dp = Dp.Unspecified,
    onOpen: () -> Unit = {},
    onClose: () -> Unit = {},
    enabled: Boolean = true,
    offset: DpOffset = DpOffset(0.dp, 0.unit),
    expandedState: MutableState<Boolean> = remember { mutableStateOf(false) },
    anchorIndication: Indication? = rememberDefaultIndication(0.5.unit),
    anchor: @Composable () -> Unit
) {

    // Selection does nothing for entries that are not a MenuItem or whose onClick is null.
    Dropdown(
        items,
        modifier,
        dropdownModifier,
        maxHeight,
        onOpen,
        onClose,
        select = { (it as? MenuItem)?.onClick?.invoke() },
        enabled,
        offset,
        expandedState,
        anchorIndication,
        anchor = {
            Box(
                anchorModifier.dropdownAnchor(),
                contentAlignment = Alignment.TopStart
            ) {
                // anchorModifier styles this wrapper, not the anchor content itself.
                anchor()
            }
        }
    )
}
