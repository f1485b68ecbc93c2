/*
 * Draws a gradient strip pinned to the start or end edge of a Box, fading between the opaque and
 * transparent colors of the current LocalBlinkerStyle. StartBlinker and EndBlinker choose the
 * alignment and gradient direction. HorizontalBlinker turns the two colors into a horizontal
 * brush, and Blinker lays it out as a Spacer. An unspecified Dp is detected by its NaN value: the
 * width then falls back to the style's size, and Blinker fills the parent along any unspecified
 * dimension.
 */
package org.jetbrains.crystal.layout

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import org.jetbrains.crystal.theme.LocalBlinkerStyle

@Deprecated("Use .horizontalFadingEdge() instead")
@Composable
public fun BoxScope.StartBlinker(
    width: Dp = Dp.Unspecified,
    zIndex: Float = 1f,
): Unit = with(LocalBlinkerStyle.current) {
    HorizontalBlinker(
        alignment = Alignment.CenterStart,
        fromColor = opaqueColor.current,
        toColor = transparentColor.current,
        width = width.takeIf { !it.value.isNaN() } ?: size,
        zIndex = zIndex,
    )
}

@Deprecated("Use .horizontalFadingEdge() instead")
@Composable
public fun BoxScope.EndBlinker(
    width: Dp = Dp.Unspecified,
    zIndex: Float = 1f,
): Unit = with(LocalBlinkerStyle.current) {
    // The colors are swapped relative to StartBlinker, so the strip is opaque at the end edge and
    // fades toward the content.
    HorizontalBlinker(
        alignment = Alignment.CenterEnd,
        fromColor = transparentColor.current,
        toColor = opaqueColor.current,
        width = width.takeIf { !it.value.isNaN() } ?: size,
        zIndex = zIndex,
    )
}


@Composable
private fun BoxScope.HorizontalBlinker(
    alignment: Alignment,
    fromColor: Color,
    toColor: Color,
    width: Dp = Dp.Unspecified,
    zIndex: Float = 1f,
) {
    val brush: Brush = Brush.horizontalGradient(
        colors = listOf(fromColor, toColor)
    )
    Blinker(
        alignment = alignment,
        brush = brush,
        width = width,
        zIndex = zIndex,
    )
}

@Composable
private fun BoxScope.Blinker(
    alignment: Alignment,
    brush: Brush,
    height: Dp = Dp.Unspecified,
    width: Dp = Dp.Unspecified,
    zIndex: Float = 1f,
) {
    Spacer(
        modifier = Modifier
            .align(alignment)
            .zIndex(zIndex)
            .background(brush)
            .let {
                // HorizontalBlinker never passes a height, so here it stays unspecified and the
                // strip always fills the full height of the Box.
                height.takeIf { !height.value.isNaN() }
                      ?.let(it::height)
                      ?: it.fillMaxHeight()
            }
            .let {
                width.takeIf { !width.value.isNaN() }
                     ?.let(it::width)
                     ?: it.fillMaxWidth()
            }
    )
}
