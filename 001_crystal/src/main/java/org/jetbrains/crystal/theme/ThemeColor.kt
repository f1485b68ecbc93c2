package org.jetbrains.crystal.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * A struct that encapsulates two different colors - the light one and the dark one.
 * Suggests choosing between the colors based on the current theme light-ness.
 */
data class ThemeColor(
    val light: Color,
    val dark: Color = light
) {
    /**
     * Callable only from composables because it reads MaterialTheme.colors; an omitted dark falls
     * back to light.
     */
    val current: Color
        @get:JvmName("getCurrent")
        @Composable get() = if (MaterialTheme.colors.isLight) light else dark
}
