/*
 * Factory that creates filled indication nodes, handing its idle and active colors, corner radius
 * and optional external focus state to each node it creates.
 */
package org.jetbrains.crystal.decorations

import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.DelegatableNode
import androidx.compose.ui.unit.Dp

class FilledIndicationFactory(
    private val idleColor: Color,
    private val activeColor: Color,
    val cornerRadius: Dp,
    private val externalFocused: State<Boolean>?
) : AbstractIndicationFactory() {
    
    /**
     * Exposes the active color under another name, while the idle color stays private.
     */
    val backgroundColor get() = activeColor
    
    override fun create(interactionSource: InteractionSource): DelegatableNode {
        return FilledIndicationNode(
            interactionSource = interactionSource,
            idleColor = idleColor,
            activeColor = activeColor,
            cornerRadius = cornerRadius,
            externalFocused = externalFocused
        )
    }

    /**
     * Equality compares only the colors and the radius, so factories that differ just in
     * externalFocused compare equal.
     */
    override fun equals(other: Any?): Boolean =
        other is FilledIndicationFactory && idleColor == other.idleColor &&
            activeColor == other.activeColor &&
            cornerRadius == other.cornerRadius

    /**
     * The hash combines the same three fields as equals with the usual 31 multiplier, so it stays
     * consistent with equality.
     */
    override fun hashCode(): Int {
        var result = idleColor.hashCode()
        result = 31 * result + activeColor.hashCode()
        result = 31 * result + cornerRadius.hashCode()
        return result
    }
}
