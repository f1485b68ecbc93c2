package org.jetbrains.crystal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.requiredHeightIn
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntRect
import org.jetbrains.crystal.decorations.hoverable
import org.jetbrains.crystal.layout.VerticalScrollbar
import org.jetbrains.crystal.layout.defaultScrollbarPadding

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
    else Modifier.requiredHeightIn(max = maxHeight).hoverable(onSurface = { visibleScrollbar = true }, onOutsideSurface = { visibleScrollbar = false })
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
            if (!maxHeight.value.isNaN()) VerticalScrollbar(visibleScrollbar, adapter, Modifier.height(maxHeight), alpha = 0.4f, padding = PaddingValues(
                start = defaultScrollbarPadding.calculateStartPadding(direction),
                end = defaultScrollbarPadding.calculateEndPadding(direction)))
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
