package org.jetbrains.crystal

import androidx.compose.material.RadioButtonColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.Color

/**
 * The [RadioButtonColors] built by [RadioButtonDefaults.colors]: a disabled radio shows its enabled
 * color with its alpha scaled by the matching disabled alpha.
 */
internal class DefaultRadioButtonColors(
    private val selectedColor: Color,
    private val unselectedColor: Color,
    private val selectedDisabledAlpha: Float,
    private val unselectedDisabledAlpha: Float,
) : RadioButtonColors {

    @Composable
    override fun radioColor(enabled: Boolean, selected: Boolean): State<Color> {
        val color = if (selected) selectedColor else unselectedColor
        val disabledAlpha = if (selected) selectedDisabledAlpha else unselectedDisabledAlpha
        return rememberUpdatedState(if (enabled) color else color.copy(alpha = color.alpha * disabledAlpha))
    }
}
