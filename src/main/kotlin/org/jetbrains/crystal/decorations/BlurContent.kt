/*
 * Modifier that renders a node's content through a Gaussian blur, drawing it inside a Skia save
 * layer whose paint carries a blur image filter.
 */
package org.jetbrains.crystal.decorations

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.toRect
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.skiaPaint
import androidx.compose.ui.graphics.toSkiaRect
import androidx.compose.ui.unit.Dp
import org.jetbrains.skia.Canvas
import org.jetbrains.skia.FilterTileMode
import org.jetbrains.skia.ImageFilter

fun Modifier.blurContent(sigma: Dp, tileMode: FilterTileMode = FilterTileMode.DECAL): Modifier = graphicsLayer {
    compositingStrategy = CompositingStrategy.Offscreen
}.drawWithContent {
    // Sigma is converted with the current density for both axes; for example, 4.dp at density 2
    // gives 8px.
    val sigmaPx = sigma.toPx()
    // Draw the content into a blurred Skia layer covering the whole node.
    drawIntoCanvas {
        val canvas = it.nativeCanvas
        val rect = size.toRect().toSkiaRect()
        val paint = androidx.compose.ui.graphics.Paint().skiaPaint
        paint.imageFilter = ImageFilter.makeBlur(sigmaPx, sigmaPx, tileMode)
        // Everything drawn until restore goes into this layer and is blurred when restore
        // composites it back.
        canvas.saveLayer(Canvas.SaveLayerRec(rect, paint))
        drawContent()
        canvas.restore()
    }
}
