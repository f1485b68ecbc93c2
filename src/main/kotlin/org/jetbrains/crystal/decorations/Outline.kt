package org.jetbrains.crystal.decorations

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jetbrains.app.desktop.compose.getUnit

/**
 * Modifier to draw a custom outline around the current element, 
 * including all elements within.
 *
 * ## Sample usage:
 * ```kotlin
 * Button(
 *     modifier = Modifier.outline(color = Color.Blue),
 *     onClick = { },
 *     content = { Text("Demo") }
 * )
 * ```
 *
 * @param color: the desired emphasis color.
 * @param shape: the shape of the border. Defaults to [RoundedCornerShape] of 0.5 units.
 * @param outlineWidth: the requested outline width.
 * @param outlineGap: the gap between the bounds of the original element and the
 * outline relative to the edge of the outline.
 */
fun Modifier.outline(
    color: Color,
    shape: Shape = RoundedCornerShape(getUnit(0.5)),
    outlineWidth: Dp = 1.dp,
    outlineGap: Dp = 2.dp,
): Modifier = drawWithContent {
    drawContent()

    val gap = outlineGap.toPx()

    // Moving the origin up-left by gap and growing the size by 2 * gap centers the outline on the
    // element. For example, a 100x40 px element with a 2 px gap gets a 104x44 outline at (-2, -2).
    drawContext.transform.translate(left = -gap, top = -gap)
    try {
        val w = size.width + 2 * gap
        val h = size.height + 2 * gap
        val strokeWidth = outlineWidth.toPx()

        // Sized to the enlarged bounds, so corner radii apply to the outline rather than the
        // element.
        val outline = shape.createOutline(Size(w, h), layoutDirection, this)
        drawOutline(
            outline = outline,
            color = color,
            style = Stroke(
                width = strokeWidth
            )
        )
    } finally {
        // Undoes the shift even if drawing throws, so later drawing is not offset.
        drawContext.transform.translate(left = gap, top = gap)
    }
}
