package org.jetbrains.crystal.decorations

import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.unit.Dp

/**
 * Draws a solid rounded rect ([idleColor] when idle, [activeColor] otherwise) behind the
 * content.
 *
 * [externalFocused] is read inside `draw`, so focus changes don't re-create the node.
 */
internal class FilledIndicationNode(
    interactionSource: InteractionSource,
    private val idleColor: Color,
    private val activeColor: Color,
    private val cornerRadius: Dp,
    private val externalFocused: State<Boolean>?,
) : AbstractIndicationNode(interactionSource) {

    /**
     * Own focus and externalFocused are merged, and a null externalFocused counts as unfocused. Dp
     * converts to px on each draw, so it follows the current density.
     */
    override fun ContentDrawScope.draw() {
        val effectivelyFocused = isFocused || externalFocused?.value == true
        val fillColor = if (isPressed || isHovered || effectivelyFocused) activeColor else idleColor
        // Skip the fill when it is fully transparent, so a transparent `idleColor` renders
        // nothing at rest.
        if (fillColor.alpha > 0f) {
            val cornerPx = cornerRadius.toPx()
            drawRoundRect(
                color = fillColor,
                cornerRadius = CornerRadius(cornerPx, cornerPx),
                size = size,
            )
        }
        // Content draws after the fill, so it sits on top of the rounded rect.
        drawContent()
    }
}
