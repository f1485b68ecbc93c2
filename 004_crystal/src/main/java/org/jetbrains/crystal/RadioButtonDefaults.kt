package org.jetbrains.crystal

import androidx.compose.material.MaterialTheme
import androidx.compose.material.RadioButtonColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import org.jetbrains.crystal.theme.CrystalPalette

object RadioButtonDefaults {

    /**
     * The unselected default follows the Material light flag. The unselected disabled alpha copies
     * the selected one, so both are 0.5 when neither is given.
     */
    @Composable
    fun colors(
        selectedColor: Color = CrystalPalette.Blues.primaryAccent.current,
        unselectedColor: Color = if (MaterialTheme.colors.isLight)
            CrystalPalette.Grays.black28
        else
            CrystalPalette.Grays.white26,
        selectedDisabledAlpha: Float = 0.5f,
        unselectedDisabledAlpha: Float = selectedDisabledAlpha
    ): RadioButtonColors =
        remember(selectedColor, unselectedColor, selectedDisabledAlpha, unselectedDisabledAlpha) {
            // Remembered on all four inputs, so one instance is reused until any of them changes.
            DefaultRadioButtonColors(
                selectedColor,
                unselectedColor,
                selectedDisabledAlpha,
                unselectedDisabledAlpha
            )
        }
}
