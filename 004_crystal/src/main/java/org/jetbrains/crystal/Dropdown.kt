package org.jetbrains.crystal

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import kotlin.time.Duration.Companion.milliseconds
import org.jetbrains.crystal.decorations.cursor
import org.jetbrains.crystal.decorations.rememberDefaultIndication
import org.jetbrains.crystal.theme.LocalMenuStyle
import com.jetbrains.app.desktop.compose.unit

internal val SubMenuGap = 2.dp

private val SubMenuElevation = 8.dp

private val SubMenuMaxHeight = 300.dp

internal val SubMenuCloseDelay = 150.milliseconds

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

private val DropdownMenuVerticalPadding = 8.dp

private val DropdownMenuInset = 48.dp
