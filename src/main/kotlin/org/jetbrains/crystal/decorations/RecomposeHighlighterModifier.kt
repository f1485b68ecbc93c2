package org.jetbrains.crystal.decorations

import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.invalidateDraw
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.min

/**
 * Draws a border over the element after it recomposes, from blue after one recomposition to red
 * after ten or more; the border and the count go away when no recomposition came for 3 seconds.
 */
internal class RecomposeHighlighterModifier : Modifier.Node(), DrawModifierNode {

    private var compositions = 0
    private var resetJob: Job? = null

    fun incrementCompositions() {
        compositions++
        invalidateDraw()
        resetJob?.cancel()
        resetJob = coroutineScope.launch {
            delay(3000)
            compositions = 0
            invalidateDraw()
        }
    }

    override fun ContentDrawScope.draw() {
        drawContent()
        if (compositions > 0) {
            val strokeWidth = 2.dp.toPx()
            drawRect(
                color = lerp(Color.Blue, Color.Red, min(compositions, 10) / 10f),
                topLeft = Offset(strokeWidth / 2, strokeWidth / 2),
                size = Size(size.width - strokeWidth, size.height - strokeWidth),
                style = Stroke(strokeWidth),
            )
        }
    }
}
