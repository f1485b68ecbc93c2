/*
 * Stand-in for the host application platform's UI image API (com.jetbrains.toolbox.platform.ui.images),
 * which no registry serves. Written from the library's callers: getUiImage(key) gives a UiImage,
 * whose resolveImage() decodes the key's classpath resource once and paints it.
 */
package com.jetbrains.toolbox.platform.ui.images

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toComposeImageBitmap
import com.jetbrains.toolbox.platform.image.ImageKey
import java.util.concurrent.ConcurrentHashMap
import org.jetbrains.skia.Image

/** An image the UI can show. */
class UiImage(private val key: ImageKey) {
    /** The decoded image, loaded on first use. */
    fun resolveImage(): ResolvedImage = ResolvedImage(
        bitmaps.getOrPut(key.path) { decode(key.path) },
        key.allowTint
    )
}

/** A decoded image and whether it may be tinted. */
class ResolvedImage(private val bitmap: ImageBitmap, val allowTint: Boolean) {
    fun painter(): Painter = BitmapPainter(bitmap)
}

/** The [UiImage] that [key] names. */
fun getUiImage(key: ImageKey): UiImage = UiImage(key)

private val bitmaps = ConcurrentHashMap<String, ImageBitmap>()

private fun decode(path: String): ImageBitmap {
    val bytes = UiImage::class.java.classLoader.getResourceAsStream(path)?.use { it.readBytes() }
        ?: error("No image resource $path")
    return Image.makeFromEncoded(bytes).toComposeImageBitmap()
}
