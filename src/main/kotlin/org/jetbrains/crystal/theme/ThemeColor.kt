package org.jetbrains.crystal.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * A struct that encapsulates two different colors - the light one and the dark one.
 * Suggests choosing between the colors based on the current theme light-ness.
 *
 * Color with two values: one used when the current theme is light (default material), and another used when the theme is dark.
 * Dark defaults to light, so one color serves both themes.
 */
data class ThemeColor(
    val light: Color,
    val dark: Color = light
) {
    /**
     * Callable only from composables because it reads MaterialTheme.colors; an omitted dark falls
     * back to light.
     *
     * Readable only during composition; dark falls back to light when omitted.
     */
    val current: Color
        /**
         * Resolved during composition from MaterialTheme.colors.isLight.
         */
        @Composable get() = if (MaterialTheme.colors.isLight) light else dark
}
