package org.jetbrains.crystal

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import org.jetbrains.crystal.theme.LocalMenuStyle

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
            is DropdownItem.SeparatorItem -> {
                SeparatorItem(item)
            }

            is SubMenuItem -> {
                SubMenuItemContent(
                    item = item,
                    expanded = expandedSubMenuIndex.value == index,
                    onExpandedChange = {
                        expandedSubMenuIndex.value = if (it) index else null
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
