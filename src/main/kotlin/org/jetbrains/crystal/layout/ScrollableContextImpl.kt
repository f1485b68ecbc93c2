/*
 * Adapts a ScrollState to ScrollableContext, holding mutable size and window position alongside it
 * and forwarding scroll requests.
 */
package org.jetbrains.crystal.layout

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize

internal class ScrollableContextImpl(
    override var size: IntSize,
    override var positionInWindow: Offset,
    private val scrollState: ScrollState
) : ScrollableContext {
    override suspend fun scrollBy(amount: Float): Float {
        // Returns 0 without scrolling while another scroll is in progress; otherwise returns the
        // amount scrollBy actually consumed.
        return if (scrollState.isScrollInProgress) 0f else scrollState.scrollBy(amount)
    }
}
