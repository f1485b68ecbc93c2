package org.jetbrains.crystal.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Color with two values: one used when the current theme is light (default material), and another used when the theme is dark.
 */
data class ThemeColor(val light: Color, val dark: Color = light) {
    /**
     * Readable only during composition; dark falls back to light when omitted.
     */
    val current: Color
        @Composable get() = if (MaterialTheme.colors.isLight) light else dark
}
