/*
 * Builds the switch colors for the Crystal theme, where any of the eight colors can be overridden
 * and each one left out falls back to a palette value chosen for a light or dark Material theme.
 */
package org.jetbrains.crystal

import androidx.compose.material.MaterialTheme
import androidx.compose.material.SwitchColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import org.jetbrains.crystal.theme.CrystalPalette

object SwitchDefaults {

    /**
     * Must be called during composition, because the default values read
     * MaterialTheme.colors.isLight.
     */
    @Composable
    fun colors(
        checkedThumbColor: Color = if (MaterialTheme.colors.isLight) {
            CrystalPalette.Grays.white100
        } else {
            CrystalPalette.General.windowBackground.dark
        },
        checkedTrackColor: Color = CrystalPalette.Blues.primaryAccent.current,
        uncheckedThumbColor: Color = checkedThumbColor,
        uncheckedTrackColor: Color = if (MaterialTheme.colors.isLight) {
            CrystalPalette.Grays.black20
        } else {
            CrystalPalette.Grays.white83
        },
        disabledCheckedThumbColor: Color = checkedThumbColor,
        disabledCheckedTrackColor: Color = if (MaterialTheme.colors.isLight) {
            // Disabled tracks take the base color at half its alpha, so an opaque accent with
            // alpha 1.0 becomes 0.5 and the switch looks faded.
            CrystalPalette.Blues.primaryAccent.light.copy(alpha = CrystalPalette.Blues.primaryAccent.light.alpha * 0.5f)
        } else {
            CrystalPalette.Blues.primaryAccent.dark.copy(alpha = CrystalPalette.Blues.primaryAccent.dark.alpha * 0.5f)
        },
        disabledUncheckedThumbColor: Color = checkedThumbColor,
        disabledUncheckedTrackColor: Color = if (MaterialTheme.colors.isLight) {
            // The same halving applies to the unchecked track, though the dark variant starts from
            // white53 rather than the enabled white83.
            CrystalPalette.Grays.black20.copy(alpha = CrystalPalette.Grays.black20.alpha * 0.5f)
        } else {
            CrystalPalette.Grays.white53.copy(alpha = CrystalPalette.Grays.white53.alpha * 0.5f)
        },
    ): SwitchColors =
        DefaultSwitchColors(
            checkedThumbColor = checkedThumbColor,
            checkedTrackColor = checkedTrackColor,
            uncheckedThumbColor = uncheckedThumbColor,
            uncheckedTrackColor = uncheckedTrackColor,
            disabledCheckedThumbColor = disabledCheckedThumbColor,
            disabledCheckedTrackColor = disabledCheckedTrackColor,
            disabledUncheckedThumbColor = disabledUncheckedThumbColor,
            disabledUncheckedTrackColor = disabledUncheckedTrackColor,
        )
}
