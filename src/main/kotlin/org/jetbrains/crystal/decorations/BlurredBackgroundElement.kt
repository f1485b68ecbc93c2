/*
 * Holds the fill and blur radius of a blurred backdrop; Compose calls create to build a new
 * BlurredBackgroundNode and, when a new element is unequal to the previous one, calls update to
 * push the values into the existing node.
 */
package org.jetbrains.crystal.decorations

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.ModifierNodeElement

internal class BlurredBackgroundElement(
    private val fill: Color,
    private val blurRadius: Float,
) : ModifierNodeElement<BlurredBackgroundNode>() {

    override fun create(): BlurredBackgroundNode = BlurredBackgroundNode(
        fill = fill,
        blurRadius = blurRadius,
    )

    override fun update(node: BlurredBackgroundNode) {
        node.update(
            fill = fill,
            blurRadius = blurRadius,
        )
    }

    override fun toString(): String =
        "BlurredBackgroundElement(fill=$fill, blurRadius=$blurRadius)"

    override fun hashCode(): Int {
        var result = fill.hashCode()
        result = result * 31 + blurRadius.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BlurredBackgroundElement) return false
        if (fill != other.fill) return false
        // compareTo treats NaN as equal to itself, which matches the Float hashCode used above.
        if (blurRadius.compareTo(other.blurRadius) != 0) return false
        return true
    }
}
