package org.jetbrains.crystal.animations

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.asComposeImageBitmap
import androidx.compose.ui.graphics.drawscope.scale
import kotlinx.coroutines.delay
import org.jetbrains.skia.Bitmap
import org.jetbrains.skia.Codec

/**
 * Plays an animated image, such as a GIF, frame by frame with the durations the codec gives,
 * looping.
 *
 * @param codec The decoder of the animated image
 * @param scaleX Horizontal factor from the image's pixels to the drawn pixels
 * @param scaleY Vertical factor from the image's pixels to the drawn pixels
 * @param modifier Modifier to be applied to the animation container
 */
@Composable
fun GifAnimation(
    codec: Codec,
    scaleX: Float,
    scaleY: Float,
    modifier: Modifier = Modifier,
) {
    // Every frame is decoded once; Skia draws in the earlier frames a frame depends on.
    val frames = remember(codec) {
        List(codec.frameCount) { index ->
            val bitmap = Bitmap()
            bitmap.allocPixels(codec.imageInfo)
            codec.readPixels(bitmap, index)
            bitmap.asComposeImageBitmap()
        }
    }
    var frameIndex by remember(codec) { mutableIntStateOf(0) }

    Canvas(modifier) {
        scale(scaleX, scaleY, Offset.Zero) {
            drawImage(frames[frameIndex])
        }
    }

    LaunchedEffect(codec) {
        // A still image has one frame and nothing to play.
        if (frames.size < 2) return@LaunchedEffect
        val durations = codec.framesInfo.map { it.duration.toLong() }
        while (true) {
            delay(durations[frameIndex])
            frameIndex = (frameIndex + 1) % frames.size
        }
    }
}
