/*
 * Adds an outside shadow to a Modifier by chaining an OutsideShadowElement. By default it draws a
 * 24.dp blur with no offset in translucent black around IslandShape.
 */
package org.jetbrains.crystal.decorations

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.jetbrains.crystal.IslandShape

fun Modifier.outsideShadow(
    shape: Shape = IslandShape,
    blurRadius: Dp = 24.dp,
    offsetX: Dp = 0.dp,
    offsetY: Dp = 0.dp,
    shadowColor: Color = Color(0x44000000)
): Modifier = this.then(
    OutsideShadowElement(
        shape = shape,
        blurRadius = blurRadius,
        offsetX = offsetX,
        offsetY = offsetY,
        shadowColor = shadowColor
    )
)
