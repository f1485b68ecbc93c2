/*
 * Draws a blurred copy of whatever lies behind the node, then a fill colour over it, then the
 * node's own content. The blur comes from a Skia image filter held on a cached Paint: draw builds
 * that paint lazily, update discards it when the radius changes, and onDetach closes it so the
 * native objects are freed.
 */
package org.jetbrains.crystal.decorations

import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.toRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toSkiaRect
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.invalidateDraw
import org.jetbrains.skia.Canvas.SaveLayerFlags
import org.jetbrains.skia.Canvas.SaveLayerFlagsSet
import org.jetbrains.skia.Canvas.SaveLayerRec
import org.jetbrains.skia.FilterTileMode
import org.jetbrains.skia.ImageFilter
import org.jetbrains.skia.Paint

/**
 * Renders a blurred surface behind the layer that hosts the modifier.
 */
internal class BlurredBackgroundNode(
    private var fill: Color,
    private var blurRadius: Float,
) : Modifier.Node(), DrawModifierNode {

    /**
     * Both are native Skia objects that release closes together; filter is kept only so that it
     * can be closed as well.
     */
    private var paint: Paint? = null
    private var filter: ImageFilter? = null

    override fun ContentDrawScope.draw() {
        val canvas = drawContext.canvas
        val nativeCanvas = canvas.nativeCanvas
        // The layer starts from the current backdrop and is blurred by the paint's image filter on restore.
        nativeCanvas.saveLayer(
            SaveLayerRec(
                bounds = size.toRect().toSkiaRect(),
                paint = blurPaint(),
                saveLayerFlags = SaveLayerFlags(SaveLayerFlagsSet.InitWithPrevious),
            )
        )

        // Restoring right away, with nothing drawn into the layer, is what composites the blurred
        // copy of the backdrop back onto the canvas within the node's bounds.
        canvas.nativeCanvas.restore()

        drawRect(
            color = fill,
            size = size,
        )

        drawContent()
    }

    override fun onDetach() {
        release()
    }

    fun update(
        fill: Color,
        blurRadius: Float,
    ) {
        this.fill = fill
        // Only a changed radius forces a new paint; a fill change just needs the redraw requested
        // below.
        if (blurRadius != this.blurRadius) {
            this.blurRadius = blurRadius
            release()
        }
        invalidateDraw()
    }

    private fun blurPaint(): Paint {
        return paint ?: Paint().also { newPaint ->
            val blurFilter = ImageFilter.makeBlur(
                sigmaX = blurRadius,
                sigmaY = blurRadius,
                mode = FilterTileMode.CLAMP,
            )
            newPaint.imageFilter = blurFilter
            filter = blurFilter
            paint = newPaint
        }
    }

    private fun release() {
        paint?.close()
        paint = null
        filter?.close()
        filter = null
    }
}
