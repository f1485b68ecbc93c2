/*
 * Describes a shadow drawn outside a shape by its shape, blur radius, x and y offsets and colour.
 * Compose builds an OutsideShadowNode from these values with create, and when a new element
 * compares unequal to the previous one it calls update to hand all five values to the existing
 * node.
 */
package org.jetbrains.crystal.decorations

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.unit.Dp

internal class OutsideShadowElement(
    private val shape: Shape,
    private val blurRadius: Dp,
    private val offsetX: Dp,
    private val offsetY: Dp,
    private val shadowColor: Color,
) :
    ModifierNodeElement<OutsideShadowNode>() {

    override fun create(): OutsideShadowNode {
        return OutsideShadowNode(
            shape = shape,
            blurRadius = blurRadius,
            offsetX = offsetX,
            offsetY = offsetY,
            shadowColor = shadowColor,
        )
    }

    override fun update(node: OutsideShadowNode) {
        node.update(shape, blurRadius, offsetX, offsetY, shadowColor)
    }

    override fun toString(): String =
        "OutsideShadowElement(shape=$shape, blurRadius=$blurRadius, offsetX=$offsetX, offsetY=$offsetY, shadowColor=$shadowColor)"

    override fun hashCode(): Int {
        var result = shape.hashCode()
        result = result * 31 + blurRadius.hashCode()
        result = result * 31 + offsetX.hashCode()
        result = result * 31 + offsetY.hashCode()
        result = result * 31 + shadowColor.hashCode()
        return result
    }

    /**
     * Dp values are compared by value, so any unequal shape, radius, offset or colour makes the
     * elements unequal and leads to an update call; hashCode mixes the same five fields with
     * multiplier 31.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OutsideShadowElement) return false
        if (shape != other.shape) return false
        if (blurRadius != other.blurRadius) return false
        if (offsetX != other.offsetX) return false
        if (offsetY != other.offsetY) return false
        if (shadowColor != other.shadowColor) return false
        return true
    }
}
