package org.jetbrains.crystal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.platform.WindowInfo
import androidx.compose.ui.unit.IntSize

import com.jetbrains.app.desktop.compose.LocalWindowDescriptor

import org.tinylog.kotlin.Logger

/**
 * Compares the window container size (pixels) with the window descriptor size
 * converted from dp to pixels with the current density. When the widths differ,
 * the container size is rescaled by the width ratio so that its width matches
 * the density-aware window width.
 */
@Composable
fun WindowContainerSizeFixer() {
    val density = LocalDensity.current
    val windowInfo = LocalWindowInfo.current
    val windowContainerSize = windowInfo.containerSize
    val windowSize = LocalWindowDescriptor.current.size

    // Check and update the container size (pixels) against the density-aware window width
    LaunchedEffect(density) {
        val containerWidth = windowContainerSize.width
        val densityAwareWindowWidth = with(density) { windowSize.width.roundToPx() }

        // The zero check keeps the ratio from dividing by zero.
        if (densityAwareWindowWidth != 0 && containerWidth != densityAwareWindowWidth) {
            // Example: container 2000x1200 px, window 1000 dp at density 1.5 gives 1500 px; ratio
            // ≈1.333, new size ≈1500x900. toInt truncates toward zero.
            val widthRatio = containerWidth.toFloat() / densityAwareWindowWidth
            val width = (containerWidth / widthRatio).toInt()
            val height = (windowContainerSize.height / widthRatio).toInt()
            updateWindowContainerSize(windowInfo, IntSize(width, height))
        }
    }
}

// Writes the new size into the private _containerSize state of the WindowInfo implementation
private fun updateWindowContainerSize(windowInfo: WindowInfo, newSize: IntSize) {
    try {
        windowInfo::class.java.declaredFields.firstOrNull {
            // Matches the state behind WindowInfoImpl.containerSize (Compose 1.8 to 1.12). If no such
            // field exists, nothing is changed and nothing is logged.
            it.type == MutableState::class.java && it.name == "_containerSize"
        }?.also { field ->
            field.isAccessible = true
            val value = field.get(windowInfo) as MutableState<IntSize>
            value.value = newSize
        }
    } catch (e: Exception) {
        // Any failure in the reflective write is only logged.
        Logger.warn(e, "Failed to update the window container size")
    }
}
