/*
 * Draws a blurred, offset copy of a shape behind a node's content, clipped so that it shows only
 * outside the shape. The cache block builds the outline path, and the draw lambda clips that path
 * out, translates, draws the path with a blur paint, and then draws the content. The Skia paint
 * and blur filter are kept across frames and closed on detach. Callers push new parameters through
 * update(), which chooses between rebuilding the cached path and a plain redraw.
 */
package org.jetbrains.crystal.decorations

import androidx.compose.ui.draw.CacheDrawModifierNode
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.addOutline
import androidx.compose.ui.graphics.asSkiaPath
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.node.DelegatingNode
import androidx.compose.ui.node.invalidateDraw
import androidx.compose.ui.unit.Dp
import org.jetbrains.skia.FilterTileMode
import org.jetbrains.skia.ImageFilter
import org.jetbrains.skia.Paint

internal class OutsideShadowNode(
    private var shape: Shape,
    private var blurRadius: Dp,
    private var offsetX: Dp,
    private var offsetY: Dp,
    private var shadowColor: Color
) : DelegatingNode() {
    /**
     * Off so that redraws are driven only by update(), which knows whether the path must be
     * rebuilt.
     */
    override val shouldAutoInvalidate: Boolean = false

    private var paint: Paint? = null
    private var filter: ImageFilter? = null
    /**
     * NaN marks that no filter has been built yet and compares unequal to any sigma.
     */
    private var paintSigma = Float.NaN

    /**
     * This block reruns on size or layout-direction changes and on invalidateDrawCache(), so a
     * plain redraw reuses the same outline path.
     */
    private val drawWithCacheModifierNode = delegate(CacheDrawModifierNode {
        val outline = shape.createOutline(size, layoutDirection, this)
        val clipPath = Path().apply {
            addOutline(outline)
        }

        onDrawWithContent {
            val originalSize = drawContext.size
            val canvas = drawContext.canvas

            canvas.save()
            try {
                // Cut out the shape itself so the shadow is only visible outside of it
                drawContext.transform.clipPath(clipPath, ClipOp.Difference)

                val offsetXPx = offsetX.toPx()
                val offsetYPx = offsetY.toPx()
                val blurRadiusPx = blurRadius.toPx()

                canvas.nativeCanvas.apply {
                    translate(offsetXPx, offsetYPx)
                    // The blur radius in pixels is used directly as the Gaussian sigma for both
                    // axes.
                    drawPath(clipPath.asSkiaPath(), shadowPaint(blurRadiusPx))
                    translate(-offsetXPx, -offsetYPx)
                }
            } finally {
                canvas.restore()
                drawContext.size = originalSize
            }

            // Content is drawn after restore, so the Difference clip does not cut it and it sits
            // above the shadow.
            drawContent()
        }
    })

    override fun onDetach() {
        release()
    }

    fun update(
        shape: Shape,
        blurRadius: Dp,
        offsetX: Dp,
        offsetY: Dp,
        shadowColor: Color
    ) {
        val shapeChanged = this.shape != shape

        this.shape = shape
        this.blurRadius = blurRadius
        this.offsetX = offsetX
        this.offsetY = offsetY
        this.shadowColor = shadowColor

        // A new shape needs the cached outline path to be rebuilt; other changes only need a redraw
        if (shapeChanged) {
            drawWithCacheModifierNode.invalidateDrawCache()
        } else {
            drawWithCacheModifierNode.invalidateDraw()
        }
    }

    private fun shadowPaint(sigma: Float): Paint {
        val existingPaint = paint
        return if (existingPaint == null) {
            // DECAL treats pixels outside the drawn path as transparent, so the blur fades out at
            // its edges.
            val newFilter = ImageFilter.makeBlur(sigma, sigma, FilterTileMode.DECAL)
            val newPaint = Paint().apply {
                color = shadowColor.toArgb()
                imageFilter = newFilter
            }

            filter = newFilter
            paintSigma = sigma
            paint = newPaint
            newPaint
        } else {
            // For example, 24.dp at density 2 gives a sigma of 48; the next frame at the same
            // density reuses the filter, and a density change rebuilds it.
            if (sigma != paintSigma) {
                val newFilter = ImageFilter.makeBlur(sigma, sigma, FilterTileMode.DECAL)
                existingPaint.imageFilter = newFilter
                // The old filter is closed only after the paint has switched to the new one.
                filter?.close()
                filter = newFilter
                paintSigma = sigma
            }

            // The color is set on every draw because update() can change shadowColor without
            // rebuilding the paint.
            existingPaint.color = shadowColor.toArgb()
            existingPaint
        }
    }

    private fun release() {
        paint?.close()
        paint = null

        filter?.close()
        filter = null

        // The reset makes the next draw after reattaching build a fresh paint and filter.
        paintSigma = Float.NaN
    }
}
