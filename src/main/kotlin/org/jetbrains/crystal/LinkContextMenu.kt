/*
 * Shows the hovered link's URL as a tooltip over a text area and opens a pointer-anchored context
 * menu on secondary click over a link. The menu's items come from a builder supplied through a
 * composition local. The URL is read lazily through a callback when the tooltip shows or a click
 * happens. The clicked URL is kept in state, so the items are rebuilt for it on recomposition.
 */
package org.jetbrains.crystal

import androidx.compose.material.CursorDropdownMenu
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import org.jetbrains.crystal.decorations.onSecondaryClick

/** Builds the link context menu from a clicked URL, or null if no menu applies. */
val LocalLinkMenuItems = compositionLocalOf<(@Composable (String) -> List<MenuItem>)?> { null }

@Composable
fun linkMenuItems(url: String?): List<MenuItem> {
    // Without a provided builder there are no items, so the menu never renders.
    val itemsFor = LocalLinkMenuItems.current ?: return emptyList()
    // A null URL, as before any right-click, yields no items.
    return if (url.isNullOrEmpty()) emptyList() else itemsFor(url)
}

/** Tracks the pointer position inside a text area, publishing null on exit. */
fun Modifier.trackTextPointer(onPosition: (Offset?) -> Unit): Modifier = this
    .onPointerEvent(PointerEventType.Move) { onPosition(it.changes.first().position) }
    .onPointerEvent(PointerEventType.Press) { onPosition(it.changes.first().position) }
    .onPointerEvent(PointerEventType.Exit) { onPosition(null) }

/**
 * Hovered-link tooltip and right-click context-menu for a text area.
 */
@Composable
fun InlineLinkArea(hoveredUrl: () -> String?, hasLinks: Boolean, content: @Composable () -> Unit) {
    var menuUrl by remember { mutableStateOf<String?>(null) }
    val expanded = remember { mutableStateOf(false) }
    // Setting menuUrl on click recomposes this, so the items match the clicked link.
    val items = linkMenuItems(menuUrl)
    // Secondary clicks are only handled when a builder exists and the text contains links.
    val canOpenMenu = LocalLinkMenuItems.current != null && hasLinks
    TooltipArea(
        tooltip = if (hasLinks) ({
            val url = hoveredUrl()
            if (url != null) Tooltip { Text(url) }
        }) else null,
        modifier = Modifier.onSecondaryClick(canOpenMenu) {
            // Read at click time; a click off any link gives null and opens nothing.
            val url = hoveredUrl()
            if (url != null) {
                menuUrl = url
                expanded.value = true
            }
        },
    ) {
        content()
        LinkContextMenu(expanded, items)
    }
}

/** Right-click menu rendered at the pointer, reusing the re-themeable custom Menu. */
@Composable
fun LinkContextMenu(expanded: MutableState<Boolean>, items: List<MenuItem>, enabled: Boolean = true) {
    // With no items nothing is shown, even if expanded is true.
    if (items.isEmpty()) return
    HoldPopupOpen(enabled && expanded.value)
    // Dismissal only clears expanded; menuUrl keeps the last clicked link.
    CursorDropdownMenu(enabled && expanded.value, onDismissRequest = { expanded.value = false }) {
        Menu(items, expandedState = expanded, anchor = emptyLinkContextMenuContent)
    }
}
