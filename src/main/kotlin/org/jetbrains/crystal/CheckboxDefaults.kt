package org.jetbrains.crystal

import androidx.compose.material.CheckboxColors
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import org.jetbrains.crystal.theme.CrystalPalette

object CheckboxDefaults {
  /**
   * Disabled colors default to half their enabled color's alpha, e.g. alpha 1.0 becomes 0.5. The
   * result is remembered per color set, so a new instance is built only when an input changes.
   * The unchecked color follows light or dark theme.
   */
  @Composable
  fun colors(
    checkedColor: Color = CrystalPalette.Blues.primaryAccent.current,
    uncheckedColor: Color = if (MaterialTheme.colors.isLight) CrystalPalette.Grays.black20 else CrystalPalette.Grays.white26,
    checkmarkColor: Color = CrystalPalette.Grays.white100,
    disabledCheckedColor: Color = checkedColor.copy(alpha = checkedColor.alpha * 0.5f),
    disabledUncheckedColor: Color = uncheckedColor.copy(alpha = uncheckedColor.alpha * 0.5f),
  ): CheckboxColors = remember(
    checkedColor,
    uncheckedColor,
    checkmarkColor,
    disabledCheckedColor,
    disabledUncheckedColor
  ) {
    // Unchecked states keep box and checkmark transparent, so only the border shows.
    DefaultCheckboxColors(
      checkedBorderColor = checkedColor,
      checkedBoxColor = checkedColor,
      checkedCheckmarkColor = checkmarkColor,
      uncheckedBorderColor = uncheckedColor,
      uncheckedBoxColor = Color.Transparent,
      uncheckedCheckmarkColor = Color.Transparent,
      disabledCheckedBorderColor = disabledCheckedColor,
      disabledCheckedBoxColor = disabledCheckedColor,
      disabledUncheckedBorderColor = disabledUncheckedColor,
      disabledUncheckedBoxColor = Color.Transparent,
    )
  }
}
