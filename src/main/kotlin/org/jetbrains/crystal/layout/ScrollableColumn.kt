/*
 * Provides a vertically scrolling column with padded content and a scrollbar that shows either on
 * hover or all the time. ScrollableColumn measures its child through SubcomposeLayout so the
 * padded content rectangle can be worked out from the constraints and provided before the content
 * composes. It also keeps a ScrollableContextImpl tied to the scroll state, updates that context's
 * size and window position whenever the viewport is placed, and exposes it to descendants through
 * a modifier local. The scroll state and the viewport's root bounds reach the content through
 * composition locals. VerticalScrollable wraps content in a Box and draws a VerticalScrollbar at
 * the top end.
 */
package org.jetbrains.crystal.layout

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.v2.ScrollbarAdapter
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.modifier.modifierLocalOf
import androidx.compose.ui.modifier.modifierLocalProvider
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.IntSize

import com.jetbrains.app.desktop.compose.getUnit

import org.jetbrains.crystal.decorations.hoverable

/**
 * Descendants of a scrolling ScrollableColumn read its context through this modifier local;
 * outside one it stays null.
 */
val ModifierLocalScrollableContext = modifierLocalOf<ScrollableContext?> { null }

/**
 * Provided only around the content of a scrolling ScrollableColumn, so null means there is no
 * enclosing one.
 */
private val LocalVerticalScrollableState = compositionLocalOf<ScrollState?> { null }
/**
 * Root bounds of the scrolling viewport, rewritten on every global positioning; Rect.Zero before
 * the first placement.
 */
val LocalVerticalScrollableRect = compositionLocalOf { Rect.Zero }
/**
 * The padded content area in layout coordinates, or Rect.Zero when the column was measured with
 * unbounded constraints or has no room left.
 */
val LocalVerticalScrollableContentRect = compositionLocalOf { Rect.Zero }

/**
 * The vertical values become spacers above and below the content, and the horizontal values become
 * start and end padding.
 */
val DefaultScrollablePadding = PaddingValues(horizontal = getUnit(1), vertical = getUnit(1))

/**
 * Scrollable column container.
 *
 * It measures [content] using unbounded constraints so it is important to limit the height
 * of the content. Extra items are not measured and recycling doesn't occur.
 *
 * @param modifier The modifier to be applied to the layout.
 * @param padding individual padding of the content.
 * @param contentModifier Modifier of the scrollable content of the scrollable column.
 * @param scrollbarAlwaysVisible Whether the scrollbar should always be displayed
 * @param scrollbarPadding Minimum space to leave around the scrollbar.
 * @param scrollState State of scrollable column.
 * @param content Composable content of the [ScrollableColumn]
 */
@Composable
fun ScrollableColumn(
    modifier: Modifier = Modifier,
    padding: PaddingValues = DefaultScrollablePadding,
    contentModifier: Modifier = Modifier,
    contentAlignment: Alignment = Alignment.TopStart,
    scrollbarPadding: PaddingValues = DefaultScrollbarPadding,
    scrollState: ScrollState = rememberScrollState(),
    scrollingEnabled: Boolean = true,
    scrollbarAlwaysVisible: Boolean = false,
    content: @Composable ColumnScope.() -> Unit
) {
    // With scrolling off, content goes in a plain Column that fills the available size, with no
    // scrollbar, context or composition locals.
    if (!scrollingEnabled) {
        Column(modifier = modifier.padding(padding).fillMaxSize()) {
            content()
        }
        return
    }
    // Keyed on scrollState, so a new state gets a new context; the placeholder size and position
    // are replaced once onGloballyPositioned runs.
    val scope = remember(scrollState) {
        ScrollableContextImpl(
            size = IntSize.Zero,
            positionInWindow = Offset.Unspecified,
            scrollState = scrollState
        )
    }
    // Stored as state, so each new bounds value recomposes the content that reads
    // LocalVerticalScrollableRect.
    var layoutBoundsInRoot by remember { mutableStateOf(Rect.Zero) }
    // Top and bottom padding become VSpacers inside the scrolled Column, so they scroll along with
    // the content.
    val paddingTop = padding.calculateTopPadding()
    val paddingBottom = padding.calculateBottomPadding()
    SubcomposeLayout(modifier = modifier) { constraints ->
        val vspacerTop = paddingTop.roundToPx()
        val vspacerBottom = paddingBottom.roundToPx()
        // Height left for content after the spacers; for example, a max height of 400 px with 8 px
        // spacers leaves 384.
        val maxHeight = constraints.maxHeight - vspacerTop - vspacerBottom
        //we need to know if the `ScrollableColumn` is measured with infinite constraints
        //in order to pass this information to the scrollable content.
        val contentRect = if (constraints.maxWidth != Int.MAX_VALUE && constraints.maxHeight != Int.MAX_VALUE && maxHeight > 0) {
            // With 300 by 400 constraints and 8 px spacers this gives Rect(0, 8, 300, 392).
            Rect(0f,vspacerTop.toFloat(), constraints.maxWidth.toFloat(), (vspacerTop+maxHeight).toFloat())
        } else {
            Rect.Zero
        }

        // Composing inside measurement lets contentRect, taken from these constraints, be provided
        // to the content. Only the first measurable is measured and placed.
        val widget = subcompose(Unit) {
            CompositionLocalProvider(LocalVerticalScrollableContentRect provides contentRect) {
                val scrollbarAdapter = rememberScrollbarAdapter(scrollState)
                VerticalScrollable(
                    modifier = Modifier
                        .onGloballyPositioned {
                            // Refreshes the viewport geometry seen by the context and by
                            // LocalVerticalScrollableRect each time the viewport moves or resizes.
                            layoutBoundsInRoot = it.boundsInRoot()
                            scope.size = it.size
                            scope.positionInWindow = it.positionInWindow()
                        }
                        .modifierLocalProvider(ModifierLocalScrollableContext) { scope },
                    scrollbarAdapter = scrollbarAdapter,
                    contentAlignment = contentAlignment,
                    scrollbarAlwaysVisible = scrollbarAlwaysVisible,
                    scrollbarPadding = scrollbarPadding,
                ) {
                    val layoutDirection = LocalLayoutDirection.current
                    val startPadding = padding.calculateStartPadding(layoutDirection)
                    val endPadding = padding.calculateEndPadding(layoutDirection)
                    // Only start and end padding are applied as a modifier, resolved for the
                    // current layout direction.
                    Column(modifier = contentModifier.verticalScroll(scrollState).fillMaxWidth().padding(start = startPadding, end = endPadding)) {
                        CompositionLocalProvider(LocalVerticalScrollableState provides scrollState, LocalVerticalScrollableRect provides layoutBoundsInRoot) {
                            VSpacer(paddingTop)
                            content()
                            VSpacer(paddingBottom)
                        }
                    }
                }
            }
        }.first().measure(constraints)

        // The layout adopts the measured widget's size and places it at the origin.
        layout(widget.width, widget.height) {
            widget.place(0, 0)
        }
    }
}

@Composable
fun VerticalScrollable(
    scrollbarAdapter: ScrollbarAdapter,
    modifier: Modifier = Modifier,
    contentAlignment: Alignment = Alignment.TopStart,
    scrollbarPadding: PaddingValues = DefaultScrollbarPadding,
    scrollbarAlwaysVisible: Boolean = false,
    minScrollbarAlpha: Float = 0f,
    content: @Composable () -> Unit,
) {
    // Keyed on the flag, so changing scrollbarAlwaysVisible resets visibility to the new value.
    val showScrollbarState = remember(scrollbarAlwaysVisible) { mutableStateOf(scrollbarAlwaysVisible) }
    val mod = if (scrollbarAlwaysVisible) {
        Modifier
    } else {
        // Remembered lambdas keep hoverable's callbacks stable across recompositions; entering
        // shows the scrollbar and leaving hides it.
        val onHoverEnter = remember(showScrollbarState) { { -> showScrollbarState.value = true } }
        val onHoverExit = remember(showScrollbarState) { { -> showScrollbarState.value = false } }
        Modifier.hoverable(onEnter = onHoverEnter, onExit = onHoverExit)
    }
    Box(
        modifier = mod.then(modifier),
        contentAlignment = contentAlignment
    ) {
        // The scrollbar is composed after the content, so it is drawn over it at the top end.
        content()
        VerticalScrollbar(
            showScrollbarState.value,
            scrollbarAdapter = scrollbarAdapter,
            modifier = Modifier.align(Alignment.TopEnd),
            minAlpha = minScrollbarAlpha,
            paddings = scrollbarPadding,
        )
    }
}
