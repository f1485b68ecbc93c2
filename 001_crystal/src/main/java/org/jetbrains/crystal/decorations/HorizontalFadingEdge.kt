package org.jetbrains.crystal.decorations

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp

/**
 * Fades out the content over [startFade] at the start edge and [endFade] at the end edge.
 * Returns the modifier unchanged when [enabled] is false.
 */
fun Modifier.horizontalFadingEdge(
    startFade: Dp,
    endFade: Dp,
    enabled: Boolean,
): Modifier =
    if (!enabled) this else graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }.drawWithContent {
        // DstIn keeps drawn pixels scaled by the brush alpha. The offscreen layer confines that to
        // this content rather than what lies behind.
        drawContent()
        val start = startFade.toPx()
        val end = endFade.toPx()
        if (start > 0f) {
            drawRect(
                brush = Brush.horizontalGradient(listOf(Color.Transparent, Color.Black), startX = 0f, endX = start),
                blendMode = BlendMode.DstIn,
            )
        }
        // A zero fade is skipped. With width 100px and end 16px, alpha falls from 84px to 100px.
        if (end > 0f) {
            drawRect(
                brush = Brush.horizontalGradient(
                    listOf(Color.Black, Color.Transparent),
                    startX = size.width - end,
                    endX = size.width,
                ),
                blendMode = BlendMode.DstIn,
            )
        }
    }
