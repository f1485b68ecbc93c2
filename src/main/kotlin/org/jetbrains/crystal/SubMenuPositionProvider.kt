/*
 * Places a submenu popup beside its anchor item, a gap away, on the side the layout direction
 * prefers, then fits the popup into the window and returns its top-left corner. As a data class
 * over density alone, two providers with equal density compare equal.
 */
package org.jetbrains.crystal

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

internal data class SubMenuPositionProvider(
    private val density: Density
) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize
    ): IntOffset {
        // SubMenuGap is a Dp value, so it is turned into whole pixels with this density before any
        // arithmetic.
        val gap = with(density) { SubMenuGap.roundToPx() }

        val rightSpacing = windowSize.width - anchorBounds.right - gap
        val leftSpacing = anchorBounds.left - gap
        // Open on the preferred side, switching sides only when it doesn't fit and the other side has more room
        val x = if (layoutDirection == LayoutDirection.Ltr) {
            // Example, LTR, window width 1000, anchor 600..800, gap 4, popup 300 wide: right room
            // 196 is too small and left room 596 is larger, so x = 600 - 300 - 4 = 296.
            if (rightSpacing < popupContentSize.width && rightSpacing < leftSpacing) {
                anchorBounds.left - popupContentSize.width - gap
            } else {
                anchorBounds.right + gap
            }
        } else {
            if (leftSpacing < popupContentSize.width && leftSpacing < rightSpacing) {
                anchorBounds.right + gap
            } else {
                anchorBounds.left - popupContentSize.width - gap
            }
        }
        val y = anchorBounds.top

        val popupBounds = IntRect(x, y, x + popupContentSize.width, y + popupContentSize.height)
        val constrainedPopupBounds = popupBounds.constrainedIn(IntRect(0, 0, windowSize.width, windowSize.height))
        return IntOffset(constrainedPopupBounds.left, constrainedPopupBounds.top)
    }
}
