package org.jetbrains.crystal.animations

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.nativeCanvas
import org.jetbrains.skia.skottie.Animation
import kotlin.math.min

/**
 * A composable function that renders Lottie animations using the Skottie library.
 *
 * @param animation The Skottie animation to display
 * @param loop Whether the animation should loop continuously. If false, the animation will play once and stop
 * @param srcRect The rectangle within the animation to display, defaults to the full animation bounds
 * @param modifier Modifier to be applied to the animation container
 * @throws IllegalArgumentException if srcRect has non-positive width or height
 */
@Composable
fun SkottieAnimation(
    animation: Animation,
    loop: Boolean = true,
    srcRect: Rect = Rect(0f, 0f, animation.width, animation.height),
    modifier: Modifier = Modifier,
) {
    // Width and height divide into scaleFactor below, so a zero or negative size would give an
    // infinite or negative scale.
    require(srcRect.right - srcRect.left > 0f && srcRect.bottom - srcRect.top > 0f) {
        "SkottieAnimation srcRect must have positive width and height, got $srcRect"
    }

    var frameTimeInSeconds by remember(animation) { 
        mutableStateOf(0f) 
    }

    // Render current animation based on frameTimeInSeconds
    Canvas(modifier) {
        // The smaller ratio fits the whole srcRect and keeps its aspect ratio, e.g. a 100x50
        // srcRect on a 300x300 canvas scales by min(3, 6) = 3.
        val scaleFactor = min(
            this@Canvas.size.width / (srcRect.right - srcRect.left),
            this@Canvas.size.height / (srcRect.bottom - srcRect.top),
        )
        withTransform(
            {
                scale(scaleFactor, scaleFactor, Offset.Zero)
                // Runs after the scale and is in srcRect units, so srcRect's top-left corner lands
                // at the canvas origin.
                translate(-srcRect.left, -srcRect.top)
            }
        ) {
            animation.seekFrameTime(frameTimeInSeconds)
                .render(drawContext.canvas.nativeCanvas)
        }
    }

    LaunchedEffect(animation) {
        // MIN_VALUE means no base frame yet, so the next frame becomes time zero.
        var lastFrameNanos = Long.MIN_VALUE
        while (true) {
            val animationEnded = withFrameNanos { frameTimeNanos ->
                // Compute next required animation time in seconds
                if (lastFrameNanos == Long.MIN_VALUE) {
                    lastFrameNanos = frameTimeNanos
                }
                val nextFrameTimeInSeconds = (frameTimeNanos - lastFrameNanos).toFloat() / 1_000_000_000
                if (nextFrameTimeInSeconds >= animation.duration) {
                    // This frame shows the final frame; clearing the base makes a looping
                    // animation restart at zero on the next one.
                    lastFrameNanos = Long.MIN_VALUE
                    frameTimeInSeconds = animation.duration
                } else {
                    frameTimeInSeconds = nextFrameTimeInSeconds
                }

                frameTimeInSeconds == animation.duration && !loop
            }

            if (animationEnded) {
                break
            }
        }
    }
}
