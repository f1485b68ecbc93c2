/*
 * Fades content out at its left and right edges. The content is drawn into an offscreen layer, and
 * then alpha gradients are drawn over it with DstIn, so each gradient only masks the pixels
 * already drawn. A fade width of zero skips its pass.
 */
package org.jetbrains.crystal.decorations

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Fades out the content over [startFade] at the start edge and [endFade] at the end edge.
 * Returns the modifier unchanged when [enabled] is false.
 */
fun Modifier.horizontalFadingEdge(
    startFade: Dp = 32.dp,
    endFade: Dp = 32.dp,
    enabled: Boolean = true,
): Modifier {
    if (!enabled) return this

    return this
        .graphicsLayer {
            // The offscreen layer makes DstIn act on this layer alone; drawn straight onto the
            // parent, the mask would also erase what lies behind.
            compositingStrategy = CompositingStrategy.Offscreen
        }
        .drawWithContent {
            drawContent()

            val startPx = startFade.toPx()
            val endPx = endFade.toPx()

            if (startPx > 0f) {
                // DstIn scales the content by the brush's alpha. With a 32dp fade at density 2,
                // startPx is 64, so a pixel at x = 32 keeps about half its alpha. Past 64, the
                // clamped black end keeps the content whole.
                drawRect(
                    brush = Brush.horizontalGradient(
                        colors = listOf(Color.Transparent, Color.Black),
                        startX = 0f,
                        endX = startPx,
                    ),
                    blendMode = BlendMode.DstIn,
                )
            }

            if (endPx > 0f) {
                drawRect(
                    brush = Brush.horizontalGradient(
                        colors = listOf(Color.Black, Color.Transparent),
                        startX = size.width - endPx,
                        endX = size.width,
                    ),
                    blendMode = BlendMode.DstIn,
                )
            }
        }
}
