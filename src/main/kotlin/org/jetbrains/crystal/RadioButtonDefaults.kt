package org.jetbrains.crystal

import androidx.compose.material.MaterialTheme
import androidx.compose.material.RadioButtonColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import org.jetbrains.crystal.theme.CrystalPalette

/**
 * Unselected color follows the light or dark theme. Disabled states reuse the enabled colors with
 * reduced alpha: 0.5 unless overridden, and the unselected alpha follows the selected one by
 * default.
 */
object RadioButtonDefaults {
    /**
     * Creates a [RadioButtonColors] that represents the default colors used in a [RadioButton].
     *
     * @param selectedColor the color used when the radio button is enabled and selected
     * @param unselectedColor the color used when the radio button is enabled and is not selected
     * @param selectedDisabledAlpha the alpha applied to [selectedColor] when the radio button is
     * not enabled
     * @param unselectedDisabledAlpha the alpha applied to [unselectedColor] when the radio button
     * is not enabled
     *
     * The unselected default follows the Material light flag. The unselected disabled alpha copies
     * the selected one, so both are 0.5 when neither is given.
     */
    @Composable
    fun colors(
        selectedColor: Color = CrystalPalette.Blues.primaryAccent.current,
        unselectedColor: Color =
            if (MaterialTheme.colors.isLight) CrystalPalette.Grays.black28 else CrystalPalette.Grays.white26,
        selectedDisabledAlpha: Float = 0.5f,
        unselectedDisabledAlpha: Float = selectedDisabledAlpha
    ): RadioButtonColors = remember(
        selectedColor, unselectedColor, selectedDisabledAlpha, unselectedDisabledAlpha
    ) {
        // Remembered on all four inputs, so recompositions with unchanged colors reuse the same
        // instance.
        DefaultRadioButtonColors(
            selectedColor,
            unselectedColor,
            selectedDisabledAlpha,
            unselectedDisabledAlpha
        )
    }
}
