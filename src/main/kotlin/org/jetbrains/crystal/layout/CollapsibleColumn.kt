/*
 * Lays out a header above a body that switches between collapsed and expanded content through
 * AccordionSwitch, and scrolls the column into view once an expansion animation ends. ColumnHeader
 * gets the title, click and padding arguments, while expanded and collapsed content are each
 * wrapped in a Column behind a CollapsibleColumnSpacer. The column's modifier chain records its
 * layout coordinates and attaches a BringIntoViewRequester. The scope handed to expanded content
 * reads both of them to size the scroll request against the rect from LocalVerticalScrollableRect.
 */
package org.jetbrains.crystal.layout

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.toRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.toSize
import com.jetbrains.app.desktop.compose.getUnit
import kotlinx.coroutines.launch
import org.jetbrains.crystal.theme.CrystalPalette

/**
 * What the expanded content of a [CollapsibleColumn] can do with its column.
 */
interface CollapsibleColumnScope {
    /** Scrolls the enclosing scrollable so the column, or as much of its top as fits, is in view. */
    fun bringContentIntoView()
}

@Composable
fun CollapsibleColumn(
    titleContent: @Composable RowScope.() -> Unit,
    accessibleContent: String,
    modifier: Modifier = Modifier,
    headerModifier: Modifier = Modifier,
    enabled: Boolean = true,
    expanded: Boolean = true,
    onHeaderClick: () -> Unit  = {},
    headerPadding: PaddingValues = if (enabled) defaultColumnHeaderPadding else nonClickableColumnHeaderPadding,
    titleContentColor: Color = CrystalPalette.General.secondaryText.current,
    titleContentStyle: TextStyle = MaterialTheme.typography.body1,
    accordionSwitchModifier: Modifier = Modifier,
    customContent: (@Composable RowScope.() -> Unit)? = null,
    onAnimationStart: ((isContentVisible: Boolean) -> Unit)? = null,
    onAnimationEnd: ((isContentVisible: Boolean) -> Unit)? = null,
    collapsedContent: (@Composable () -> Unit)? = null,
    expandedContent: @Composable CollapsibleColumnScope.() -> Unit,
) {
    // rememberUpdatedState makes the coroutine launched by the remembered scope read the newest
    // parent rect rather than the one from the first composition.
    val parentScrollableRect by rememberUpdatedState(LocalVerticalScrollableRect.current)
    // Filled in by onGloballyPositioned; while it is still null the size falls back to Size.Zero
    // and the whole column is requested instead of a clipped part.
    var layoutCoordinates: LayoutCoordinates? = remember { null }
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    val coroutineScope = rememberCoroutineScope()
    // Remembered once so expanded content and the animation wrapper share one scope object across
    // recompositions.
    val scope = remember {
        object : CollapsibleColumnScope {
            override fun bringContentIntoView() {
                coroutineScope.launch {
                    // bringIntoView suspends, hence the launch on the composition's coroutine
                    // scope.
                    val size = layoutCoordinates?.size?.toSize() ?: Size.Zero
                    val parentScrollableHeight = parentScrollableRect.height
                    // Content taller than the scrollable parent: reveal only its top part
                    val rectToReveal =
                        if (size != Size.Zero && size.height > parentScrollableHeight)
                            // With a parent height of 400 and a column 1000 high, the rect runs
                            // from top 0 to bottom 400 across the full width, so only the column's
                            // first 400 pixels are brought in.
                            size.toRect().copy(top = 0.0f, bottom = parentScrollableHeight)
                        else null
                    // A null rect asks for the element's whole bounds, which is the case when the
                    // column fits or has not been measured yet.
                    bringIntoViewRequester.bringIntoView(rectToReveal)
                }
            }
        }
    }
    // The requester and the position callback sit on the outer Column, so the rect measured and
    // revealed covers the header and the body together.
    Column(modifier = modifier
        .bringIntoViewRequester(bringIntoViewRequester)
        .onGloballyPositioned { layoutCoordinates = it }
    ) {
        ColumnHeader(
            accessibleContent,
            headerModifier,
            titleContentColor,
            titleContentStyle,
            enabled,
            expanded,
            headerPadding,
            onHeaderClick,
            customContent,
            titleContent
        )
        Column {
            // Keyed on onAnimationEnd so a new caller callback replaces the wrapper; scrolling
            // happens only when the animation ends with content shown, and the caller's callback
            // runs after that request is launched.
            val onAnimationEndWrapper: (Boolean) -> Unit = remember(onAnimationEnd) {
                { isContentVisible: Boolean ->
                    if (isContentVisible) {
                        scope.bringContentIntoView()
                    }
                    onAnimationEnd?.invoke(isContentVisible)
                }
            }
            AccordionSwitch(
                modifier = accordionSwitchModifier,
                isExpanded = expanded,
                onAnimationStart = onAnimationStart,
                onAnimationEnd = onAnimationEndWrapper,
                collapsedContent = collapsedContent?.let {
                    {
                        // When collapsedContent is null, null is passed on instead of a wrapper,
                        // and the spacer appears only in the expanded state.
                        Column {
                            CollapsibleColumnSpacer()
                            collapsedContent()
                        }
                    }
                },
                expandedContent = {
                    Column {
                        CollapsibleColumnSpacer()
                        expandedContent(scope)
                    }
                }
            )
        }
    }
}

/**
 * Puts the same gap between the header and whichever body is shown; its height comes from
 * getUnit(1) and is added on top of the given modifier.
 */
@Composable
fun CollapsibleColumnSpacer(modifier: Modifier = Modifier) {
    Spacer(modifier.height(getUnit(1)))
}
