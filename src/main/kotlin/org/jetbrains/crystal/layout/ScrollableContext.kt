package org.jetbrains.crystal.layout

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize

/**
 * What a [ScrollableColumn] tells its content through [ModifierLocalScrollableContext]: the size and
 * window position of its viewport, and a way to scroll it.
 */
interface ScrollableContext {
    val size: IntSize
    val positionInWindow: Offset

    /** Scrolls by [amount] pixels and returns the amount consumed. */
    suspend fun scrollBy(amount: Float): Float
}
