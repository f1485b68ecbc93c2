package org.jetbrains.crystal

import androidx.compose.foundation.Indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalElevationOverlay
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import com.jetbrains.app.desktop.compose.unit
import org.jetbrains.crystal.decorations.rememberDefaultIndication
import org.jetbrains.crystal.theme.LocalMenuStyle
import org.jetbrains.crystal.theme.WithContentColor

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
 *      DropdownMenuItem(
 *          onClick = close
 *      ) {
 *          TextRegular("Click me")
 *      }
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
    val colors = LocalMenuStyle.current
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
        indication = anchorIndication,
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
            content = { with(dropdownAnchorScope) { anchor(dropdownAnchorScope) } },
        )

        // Menu colour and elevation overlay apply only to the dropdown, not the anchor.
        WithContentColor(
            contentColor = colors.contentColor,
            LocalElevationOverlay provides DropdownElevationOverlay,
        ) {
            // Dismissal and the close passed to content use the same closeDropdown, so both
            // collapse the state and call onClose.
            AppDropdownMenuImpl(
                expanded = expandedState,
                onDismiss = closeDropdown,
                styles = colors,
                modifier = dropdownModifier,
                offset = offset,
                filterInput = filterInput,
                maxHeight = maxHeight,
                content = { content(closeDropdown) },
            )
        }
    }
}
