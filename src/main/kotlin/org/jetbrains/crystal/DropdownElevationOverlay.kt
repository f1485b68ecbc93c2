package org.jetbrains.crystal

import androidx.compose.material.ElevationOverlay
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * Elevation overlay that never tints surfaces: it always returns a transparent color.
 */
object DropdownElevationOverlay : ElevationOverlay {
    /**
     * Color and elevation are both ignored, so dropdown surfaces keep their own color at every
     * elevation.
     */
    @Composable
    override fun apply(color: Color, elevation: Dp): Color {
        return Color.Transparent
    }
}
