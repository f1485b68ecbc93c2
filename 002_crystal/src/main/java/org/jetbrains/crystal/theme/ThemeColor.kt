package org.jetbrains.crystal.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Dark defaults to light, so one color serves both themes.
 */
data class ThemeColor(val light: Color, val dark: Color = light) {
    val current: Color
        /**
         * Resolved during composition from MaterialTheme.colors.isLight.
         */
        @Composable get() = if (MaterialTheme.colors.isLight) light else dark
}
