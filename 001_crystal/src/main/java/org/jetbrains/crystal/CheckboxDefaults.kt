package org.jetbrains.crystal

import androidx.compose.material.CheckboxColors
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import org.jetbrains.crystal.theme.CrystalPalette

object CheckboxDefaults {

  /**
   * Disabled colors default to half the enabled alpha, e.g. 1.0 becomes 0.5; unchecked color
   * follows light or dark theme.
   */
  @Composable
  public fun colors(
    checkedColor: Color = CrystalPalette.Blues.primaryAccent.current,
    uncheckedColor: Color = if (MaterialTheme.colors.isLight) CrystalPalette.Grays.black20 else CrystalPalette.Grays.white26,
    checkmarkColor: Color = CrystalPalette.Grays.white100,

    disabledCheckedColor: Color = checkedColor.copy(alpha = checkedColor.alpha * 0.5f),
    disabledUncheckedColor: Color = uncheckedColor.copy(alpha = uncheckedColor.alpha * 0.5f),
  ): CheckboxColors {
    // Keyed on every color, so the same CheckboxColors instance is reused until any input changes.
    return remember(checkedColor, uncheckedColor, checkmarkColor, disabledCheckedColor, disabledUncheckedColor) {
      DefaultCheckboxColors(
        checkedColor,
        checkedColor,
        checkmarkColor,
        uncheckedColor,
        Color.Transparent,
        Color.Transparent,
        disabledCheckedColor,
        disabledCheckedColor,
        disabledUncheckedColor,
        Color.Transparent,
      )
    }
  }

}
